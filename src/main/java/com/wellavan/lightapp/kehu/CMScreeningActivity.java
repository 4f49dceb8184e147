/*
 * Filter screen for the customer list: a left list of categories and a right expandable list of
 * the selected category's options, both loaded from the local database through
 * CMUtil.parseFilterFromDatabase. The position of a left item is used as the index into
 * filterdataList. Picking an option without children returns its category's filter as "key" and
 * the option id as "value" with CM_RESULT_SCREEN_BACK. Picking an option with children opens
 * CMScreeningChildActivity, and that screen's CM_RESULT_SCREENCHILD_BACK result is passed back
 * unchanged.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMFilterData;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

/**
 * 客户列表筛选界面
 */
public class CMScreeningActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes that toGetLocaldata posts to report whether the load succeeded.
	 */
	private static final int LOCALDATA_GET_SUCC		= 10;
	private static final int LOCALDATA_GET_FAIL		= 11;
	
	private ListView leftListView;  // 左侧数据列表
    private CMLeftDataAdapter leftDataAdapter;  // 左侧数据适配器
    private ArrayList<String> leftDataList;  // 左侧部分数据列表
    
    private ExpandableListView rightListView;  // 右侧数据列表
    private CMRightDataAdapter rightDataAdapter;  // 右侧数据适配器
    private ArrayList<CMFilterItem> rightDataList;  // 右侧部分数据列表
    
	private Handler handler;
	private ArrayList<CMFilterData> filterdataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_screening);
		initHandler();
		initView();
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_SUCC:
					// toGetLocaldata replaced leftDataList with the loaded list, so setData gives
					// the adapter that list instead of the empty one it was built with.
					if(leftDataList != null) {
						leftDataAdapter.setData(leftDataList);
						leftDataAdapter.notifyDataSetChanged();
					}
					// The right side starts with the first category's options.
					rightDataList = filterdataList.get(0).filterItemList;
					if(rightDataList != null) {
						rightDataAdapter.setData(rightDataList);
						rightDataAdapter.notifyDataSetChanged();
					}
					break;
				case LOCALDATA_GET_FAIL: {
					Toast.makeText(
							CMScreeningActivity.this,
							"离线数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
					break;

				default:
					break;
				}
			}
		};
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.customer_topbar_tv_center);
		tv_title.setText(R.string.customer_str_screening);
		TextView tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
		tv_right.setVisibility(View.GONE);
		
		leftListView = (ListView) findViewById(R.id.customer_id_screening_list);
		// 设置初始部分数据
		leftDataList = new ArrayList<String>(1);
		leftDataAdapter = new CMLeftDataAdapter(this, leftDataList);
		leftListView.setAdapter(leftDataAdapter);
		
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Records the chosen category; the group click reads it back to find the filter
				// key to return.
				leftDataAdapter.selctIndex = position;
				leftDataAdapter.notifyDataSetChanged();
				
				rightDataList = filterdataList.get(position).filterItemList;
				// A category without items gets an empty list so the right adapter still has data.
				if(rightDataList == null) {
					rightDataList = new ArrayList<CMFilterItem>(1);
				}
				rightDataAdapter.setData(rightDataList);
				rightDataAdapter.notifyDataSetChanged();
			}
		});
		
		rightListView = (ExpandableListView) findViewById(R.id.customer_id_screening_exlist);
		rightListView.setGroupIndicator(null);
		// 设置初始部分数据
		rightDataList = new ArrayList<CMFilterItem>(1);
		rightDataAdapter = new CMRightDataAdapter(this, rightDataList);
		rightListView.setAdapter(rightDataAdapter);
		
		rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// A group with children opens the child screen; a group without children ends this
				// screen with its id as the result.
				int childsize=rightDataList.get(groupPosition).childList.size();
				if(childsize>0){
					Intent intent=new Intent(CMScreeningActivity.this,CMScreeningChildActivity.class);
					intent.putExtra("title",rightDataList.get(groupPosition).name);
					intent.putExtra("childdata",rightDataList.get(groupPosition).childList);
					intent.putExtra("filter", filterdataList.get(leftDataAdapter.selctIndex).filter);
					// Only the result code is checked in onActivityResult, so the request code 0
					// is not used.
					startActivityForResult(intent, 0);
					CMScreeningActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}else{
					Intent intentdata=new Intent();
					intentdata.putExtra("key",filterdataList.get(leftDataAdapter.selctIndex).filter);
					intentdata.putExtra("value",rightDataList.get(groupPosition).id);
					setResult(CMConfig.CM_RESULT_SCREEN_BACK, intentdata);
					back();
				}
				
				// Returning false leaves the group click to ExpandableListView's default handling.
				return false;
			}
		});
		
		toGetLocaldata();
	}
	
	/**
	 * Parses on the calling thread into fresh lists; the outcome is posted as a message, so the
	 * views are updated on a later handler pass.
	 */
	private void toGetLocaldata() {
		leftDataList = new ArrayList<String>(1);
		filterdataList = new ArrayList<CMFilterData>(1);
		boolean ree = CMUtil.parseFilterFromDatabase(this, leftDataList,filterdataList);
		if(ree){
			Message msg = new Message();
			msg.what = LOCALDATA_GET_SUCC;
			handler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = LOCALDATA_GET_FAIL;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Closes with the reverse slide animation; the key is then still passed to super.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
			// The child's result intent is forwarded as this screen's result; other result codes
			// are ignored.
			case CMConfig.CM_RESULT_SCREENCHILD_BACK:
				setResult(CMConfig.CM_RESULT_SCREEN_BACK, data);
				back();
				break;
				
			default:
				break;
			
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.customer_topbar_tv_left:
			back();
			break;
		}
	}
	
	/**
	 * Finishes with the reverse of the slide used when the child screen opens.
	 */
	private void back(){
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

}
