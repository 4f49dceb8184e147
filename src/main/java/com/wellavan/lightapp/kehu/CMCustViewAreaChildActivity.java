/*
 * Shows a two-pane area picker: the left list holds the top-level items passed in the "childdata"
 * extra, and the expandable right list shows the childList of whichever left item was tapped last.
 * The right pane starts with the children of item 0. Both click listeners read the shared
 * rightDataList field, so right-hand group positions always refer to the list on screen. Tapping a
 * right group that has no children returns its id and name to the caller with result code 102 and
 * closes the screen; the back key and the top-left button close it without a result.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftChildDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightChildDataAdapter;

import java.util.ArrayList;

public class CMCustViewAreaChildActivity extends Activity implements
		View.OnClickListener {

	private ListView leftListView;

	private ExpandableListView rightListView;

	private CMLeftChildDataAdapter leftDataAdapter;

	private CMRightChildDataAdapter rightDataAdapter;

	/**
	 * Top-level items from the launching intent; they back the left adapter, and index 0 seeds the
	 * right pane, so the list must not be empty or get(0) throws IndexOutOfBoundsException.
	 */
	private ArrayList<CMFilterItem> intentDataList;

	/**
	 * Children now shown on the right; the left click listener replaces it and the group click
	 * listener indexes into it.
	 */
	private ArrayList<CMFilterItem> rightDataList;

	private String intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_screening);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.customer_topbar_tv_center);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		TextView  tv_right = (TextView) findViewById(R.id.customer_topbar_tv_right);
		tv_right.setVisibility(View.GONE);
		intentDataList = (ArrayList<CMFilterItem>) getIntent().getSerializableExtra("childdata");
		intentFilter = getIntent().getStringExtra("filter");
		leftListView = (ListView) findViewById(R.id.customer_id_screening_list);
		leftDataAdapter = new CMLeftChildDataAdapter(this,	intentDataList);
		leftListView.setAdapter(leftDataAdapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The adapter reads selctIndex to mark the chosen row, and notifyDataSetChanged
				// redraws the list with the new mark.
				leftDataAdapter.selctIndex = position;
				leftDataAdapter.notifyDataSetChanged();
				ArrayList<CMFilterItem> childList = intentDataList.get(position).childList;
				// A left item without children leaves the right pane showing the previous item's
				// children.
				if (childList != null){
					rightDataList = childList;
					// rightDataAdapter is assigned later in initView, but clicks can only arrive
					// after onCreate returns, so it is set by then.
					rightDataAdapter.setData(rightDataList);
					rightDataAdapter.notifyDataSetChanged();
				}	
			}
		});

		rightListView = (ExpandableListView) findViewById(R.id.customer_id_screening_exlist);
		// Passing null removes the default expand/collapse arrow from the groups.
		rightListView.setGroupIndicator(null);
		rightDataList = intentDataList.get(0).childList;
        rightDataAdapter = new CMRightChildDataAdapter(this, rightDataList);
		rightListView.setAdapter(rightDataAdapter);
		rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group with an empty childList is a leaf and ends the selection; groups with
				// children fall through to the default handling.
				int childSize = rightDataList.get(groupPosition).childList.size();
				if (childSize == 0){
					Intent intentdata = new Intent();
					intentdata.putExtra("areaId", rightDataList.get(groupPosition).id);
					intentdata.putExtra("name", rightDataList.get(groupPosition).name);
					// The caller reads "areaId" and "name" from this intent under result code 102.
					setResult(102, intentdata);
					back();
				}
				// Returning false lets the list still expand or collapse groups that have
				// children.
				return false;
			}
		});
	}

	// 事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key runs back() for the slide-out animation; super.onKeyDown is still called
		// afterwards.
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.customer_topbar_tv_left:
			back();
			break;
		}
	}

	/**
	 * The transition is overridden right after finish() so the screen slides out to the right.
	 */
	private void back() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

}
