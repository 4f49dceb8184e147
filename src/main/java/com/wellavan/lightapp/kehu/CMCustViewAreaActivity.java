/*
 * Lets the user pick an area in two panes and returns the choice to the calling screen. Category
 * names and their area lists are loaded from the local database by CMUtil.parseAreaFromDatabase.
 * The result is delivered to the Handler, which fills the left list and shows the first category's
 * areas on the right. Tapping a category swaps the right-hand areas. Tapping an area with children
 * opens CMCustViewAreaChildActivity, and a result code of 102 from it is passed back up. An area
 * without children is returned at once as name, areaId and the incoming code.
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
import com.wellavan.lightapp.kehu.model.CMFilterData;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

/**
 * 客户视图--》区域搜索本级或下级
 */
public class CMCustViewAreaActivity extends Activity implements View.OnClickListener{
	/**
	 * The caller's request code is echoed back in every result, so the caller can tell which field
	 * asked for the area.
	 */
	private String code;
	/*-------加载数据相关的常量和消息定义------*/
	private static final int LOCALDATA_GET_SUCC = 10;
	private static final int LOCALDATA_GET_FAIL = 11;

	private ExpandableListView rightListView;
	private ListView leftListView;	
	private CMLeftDataAdapter leftDataAdapter;
	private CMRightDataAdapter rightDataAdapter;
	private ArrayList<String> leftDataList;
	private ArrayList<CMFilterItem> rightDataList;
	private ArrayList<CMFilterData> filterdataList;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setContentView(R.layout.customer_screening);
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		initHandler();
		initView();
	}

	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_SUCC: // 获取本地化数据成功
					// The adapters were built around earlier empty lists, so the freshly parsed
					// lists are applied here through setData.
					if (leftDataList != null) {
						leftDataAdapter.setData(leftDataList);
						leftDataAdapter.notifyDataSetChanged();
					}
					// The first category's areas are shown by default. An empty filterdataList
					// leaves the right pane empty.
					if (filterdataList.size()>0) {
						rightDataList = filterdataList.get(0).filterItemList;
						if(rightDataList != null){
							rightDataAdapter.setData(rightDataList);
							rightDataAdapter.notifyDataSetChanged();
						}		
					}
					break;
				case LOCALDATA_GET_FAIL: // 获取本地化数据失败
					Toast.makeText(CMCustViewAreaActivity.this, "离线数据加载失败", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
	}
	
	private void initView() {
		/*-------标题栏相关控件-------*/
		TextView tv_title = (TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_title.setOnClickListener(this);
		TextView tv_show = (TextView) findViewById(R.id.customer_topbar_tv_center);
		tv_show.setText(R.string.cm_str_addcustomer_cmareaselect);
		TextView tv_done = (TextView) findViewById(R.id.customer_topbar_tv_right);
		tv_done.setVisibility(View.GONE);
		
		leftListView = (ListView) findViewById(R.id.customer_id_screening_list);
		leftDataList = new ArrayList<String>(1);
		leftDataAdapter = new CMLeftDataAdapter(this, leftDataList);
		leftListView.setAdapter(leftDataAdapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected position is stored on the adapter because the group-click handler
				// reads it to pick the matching filter.
				leftDataAdapter.selctIndex = position;
				leftDataAdapter.notifyDataSetChanged();
				rightDataList = filterdataList.get(position).filterItemList;
				// A null area list is replaced with an empty one, so the adapter always receives a
				// list.
				if (rightDataList == null) {
					rightDataList = new ArrayList<CMFilterItem>(1);
				}
				rightDataAdapter.setData(rightDataList);
				rightDataAdapter.notifyDataSetChanged();
			}
		});
		
		rightListView = (ExpandableListView) findViewById(R.id.customer_id_screening_exlist);
		rightListView.setGroupIndicator(null);
		rightDataList = new ArrayList<CMFilterItem>(1);
		rightDataAdapter = new CMRightDataAdapter(this, rightDataList);
		rightListView.setAdapter(rightDataAdapter);
		
		rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group with children opens the child screen with its name, its children and the
				// selected category's filter. A leaf group returns its own name and id directly.
				int childsize = rightDataList.get(groupPosition).childList.size();				
				if (childsize>0) {
					Intent intent = new Intent(CMCustViewAreaActivity.this,CMCustViewAreaChildActivity.class);
					intent.putExtra("title", rightDataList.get(groupPosition).name);
					intent.putExtra("childdata", rightDataList.get(groupPosition).childList);
					intent.putExtra("filter", filterdataList.get(leftDataAdapter.selctIndex).filter);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", rightDataList.get(groupPosition).name);
					intent.putExtra("areaId", rightDataList.get(groupPosition).id);					
					intent.putExtra("code", code);					
					setResult(RESULT_OK, intent);
					back();
				}
				// Returning false leaves the list's default group-click handling in place.
				return false;
			}
		});

		toGetLocaldata();
	}

	/**
	 * The database read runs on the calling thread. Success or failure is posted as a message, and
	 * the Handler applies it after onCreate returns.
	 */
	private void toGetLocaldata() {//同步查询数据库
		leftDataList = new ArrayList<String>(1);
		filterdataList = new ArrayList<CMFilterData>(1);
		// New lists are created first so the parse fills them without touching the lists the
		// adapters currently hold.
		boolean bSucc = CMUtil.parseAreaFromDatabase(this, leftDataList, filterdataList);
		if (bSucc) {
			Message msg = new Message();
			msg.what = LOCALDATA_GET_SUCC;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = LOCALDATA_GET_FAIL;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			back();
			break;
		}
		default: {
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		switch (resultCode) {
		// 102 is the child screen's selection result. Its Intent is forwarded with the code added,
		// so the child must supply data or putExtra fails on null.
		case 102:
			data.putExtra("code", code);
			setResult(RESULT_OK, data);
			back();
			break;

		default:
			break;
		}
	}  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.customer_topbar_tv_left: // 返回按钮
			back();
			break;
		}
	}
	
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
