/*
 * Shows a two-pane picker for one screening filter. The left list holds the items passed in as
 * "childdata". Tapping a left item loads its childList into the right expandable list. Choosing a
 * right-hand group that has no children, or any child row, looks up region ids for that item's id.
 * It returns them as "value", with the incoming "filter" string as "key", under
 * CM_RESULT_SCREENCHILD_BACK, then closes. rightDataList is shared by the left click handler and
 * both right handlers, so the right handlers always index into whichever list was loaded last.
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
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftChildDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightChildDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

/**
 * 〈子列表类〉
 * 从List过来的信息们
 */
public class CMScreeningChildActivity extends Activity implements View.OnClickListener{

	private ListView            leftListView;
	private ExpandableListView  rightListView;

	private CMLeftChildDataAdapter  leftDataAdapter;
	private CMRightChildDataAdapter rightDataAdapter;
	/**
	 * Top-level items from the intent; the code reads index 0 during setup, so this must be
	 * non-null and non-empty.
	 */
	private ArrayList<CMFilterItem> intentDataList;
	private ArrayList<CMFilterItem> rightDataList;
	/**
	 * Filter name taken from the intent and echoed back unchanged as the "key" extra of the
	 * result.
	 */
	private String       intentFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_screening);
		initView();
	}
	
	private void initView(){
		TextView tv_back=(TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_back.setOnClickListener(this); 
		TextView tv_title=(TextView) findViewById(R.id.customer_topbar_tv_center);
		String title=getIntent().getStringExtra("title");
		tv_title.setText(title);
		TextView tv_right=(TextView) findViewById(R.id.customer_topbar_tv_right);
		tv_right.setVisibility(View.GONE);
		// Unchecked cast of the serialized extra; a missing extra leaves this null and setup fails
		// further down.
		intentDataList = (ArrayList<CMFilterItem>) getIntent().getSerializableExtra("childdata");
		intentFilter   = getIntent().getStringExtra("filter");

		leftListView = (ListView) findViewById(R.id.customer_id_screening_list);
		leftDataAdapter=new CMLeftChildDataAdapter(this, intentDataList); 
		leftListView.setAdapter(leftDataAdapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				//设置左边的listview中被选中的item的样式
				leftDataAdapter.selctIndex = position;
				leftDataAdapter.notifyDataSetChanged();

				// An item without a childList still moves the left highlight, but the right pane
				// keeps showing the previous item's entries.
				if(null != intentDataList.get(position).childList) {
					rightDataList = intentDataList.get(position).childList;
					// rightDataAdapter is assigned further down in initView, but taps can only
					// arrive after initView has returned, so it is set by then.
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
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Each group's childList must be non-null; a size of 0 marks a leaf, which is
				// returned immediately instead of expanded.
				int childCount = rightDataList.get(groupPosition).childList.size();
				if(0 == childCount) {//如果是最后一级,则返回结果
					Intent intentdata=new Intent();	
					//将key和value传回去
					intentdata.putExtra("key", intentFilter);
					//查询区域id集合
					ArrayList<String> distId = OfflineDataManager.getInstance(CMScreeningChildActivity.this)
							.queryCustomerDistId(rightDataList.get(groupPosition).id);
					// The region ids are passed to CMUtil.join with ',' as separator, forming the
					// single string sent back as "value".
					String value = CMUtil.join(distId.toArray(), ',');
					intentdata.putExtra("value", value);
					setResult(CMConfig.CM_RESULT_SCREENCHILD_BACK,intentdata);
					back();	
				}

				// Returning false keeps the list's default click handling, so groups that have
				// children still expand and collapse.
				return false;
			}
		});
		
		rightListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intentdata=new Intent();	
				//将key和value传回去
				intentdata.putExtra("key", intentFilter);
				//查询区域id集合
				ArrayList<String> distIds = OfflineDataManager.getInstance(CMScreeningChildActivity.this)
						.queryCustomerDistId(rightDataList.get(groupPosition).childList.get(childPosition).id);
				String value = CMUtil.join(distIds.toArray(), ',');
				intentdata.putExtra("value", value);
				setResult(CMConfig.CM_RESULT_SCREENCHILD_BACK,intentdata);
				back();
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back() applies the slide-out animation; the event is still passed on to the
			// superclass afterwards.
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
		switch (v.getId()) {
		case R.id.customer_topbar_tv_left:
			back();
			break;

		default:
			break;
		}
	}
	
	/**
	 * overridePendingTransition is called right after finish so the custom exit animation replaces
	 * the default one.
	 */
	private void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
