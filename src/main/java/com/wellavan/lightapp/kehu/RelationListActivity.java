/*
 * Shows a paged list of related stores or agencies for one customer, read from local offline
 * storage rather than from the network. initView reads the customer id and tradeType from the
 * intent, builds the shared query map and adapter, and loads page 1. The list's load-more listener
 * asks for the next page. toGetLocalData runs the query on the calling thread and posts the rows
 * to the handler. The handler either replaces or appends rows, depending on isRefreshLocalData. It
 * then shows or hides the "more" footer and switches between the list and the empty placeholder.
 * initHandler must run before initView, because initView ends by sending a message to the handler.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关联门店与代理商列表
 */
public class RelationListActivity extends Activity implements View.OnClickListener{
	
	//本地数据读取完成
	private static final int LOCALDATA_GET_END = 10;

	//关联门店与代理商列表
	private ArrayList<CMCustomerInfo> dataList;
	/**
	 * The adapter is bound to dataList. A refresh hands it a new list through setData, while
	 * appending changes dataList in place, so both paths end with notifyDataSetChanged.
	 */
	private CMCustomerInfoAdapter adapter;
	
	//返回按钮
	private ImageView cm_topbar_img_left;
	
	//无数据提示框
	private LinearLayout ll_nodata;
	
	//是否刷新本地数据
	private boolean isRefreshLocalData = false;
	
	//关联门店与代理商列表
	private CustomListview listView;
	
	//客户管理本地数据handler
	private Handler handler;
	
	//页号
	private int  curpage = 1;
	
	//客户id
	private String cmId;
	
	//交易对象类型，2为代理商
	private String tradeType;
	
	//查询参数
	private HashMap<String, String> paramHashMap;
	
	/**
	 * The order matters: initView triggers the first load, which calls handler.sendMessage, so the
	 * handler must already exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_relationlist);
		initHandler();
		initView();
	}
	
	/**
	 * 功能描述：初始化Handler
	 */
	private void initHandler(){		
		// The handler is built inside onCreate on the main thread, so messages are handled on the
		// UI thread after the current callback returns.
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_END:
					ArrayList<CMCustomerInfo> resultd = (ArrayList<CMCustomerInfo>) msg.obj;
					if(resultd != null){
						// 不足一页时隐藏“更多”
						if(resultd.size()<10){
							listView.hiddenMore();
						}else{
							if(!listView.getIsHistoryShow())
								listView.showMore();
						}
						// A refresh (page 1) replaces the whole list; a load-more page is appended
						// after the rows already shown.
						if(isRefreshLocalData){
							dataList = resultd;		
							adapter.setData(dataList);
						}else{
							dataList.addAll(resultd);
						}	
						
						// The empty check runs after the merge, so appending an empty page to a
						// non-empty list keeps the list visible.
						if (dataList.size() == 0) {
							ll_nodata.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							ll_nodata.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}					
					// Load-more requests always report completion to the list view, even when the
					// query returned null.
					if(!isRefreshLocalData){
						listView.onHistoryComplete();
					}	
					break;
				default:
					break;
				}
			}
			
		};
	}
	
	/**
	 * 功能描述：初始化页面
	 */
	private void initView(){
		cm_topbar_img_left = (ImageView)findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);
		
		TextView cm_topbar_tv_center = (TextView)findViewById(R.id.cm_topbar_tv_center);
		cmId = getIntent().getStringExtra("cmId");
		tradeType = getIntent().getStringExtra("tradeType");
		paramHashMap = new HashMap<String, String>();
		paramHashMap.put("tradeType", tradeType);
		// Only the string "2" selects the agency title; any other value, including a missing extra
		// (null), selects the store title.
		if("2".equals(tradeType)){ // 代理商
			cm_topbar_tv_center.setText(getString(R.string.cm_str_agencylist));
		}else{
			cm_topbar_tv_center.setText(getString(R.string.cm_str_storelist));
		}
		
		TextView cm_topbar_tv_right = (TextView)findViewById(R.id.cm_topbar_tv_right);
		cm_topbar_tv_right.setVisibility(View.GONE);
		
		ll_nodata = (LinearLayout) findViewById(R.id.cm_id_relationlist_nodata);		
		listView = (CustomListview) findViewById(R.id. cm_id_relationlist_listView);
		dataList = new ArrayList<CMCustomerInfo>(1);	
		adapter = new CMCustomerInfoAdapter(this, dataList, false);
		listView.setAdapter(adapter);
		
		listView.hiddenMore();
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			public void onRefresh() {
				listView.onRefreshComplete("");											 
			}
		});
		
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			public void onHistory() {
				// The page number is raised before the query and the result is appended. For
				// example, after the first load curpage is 1, so the first load-more asks for page
				// 2.
				++curpage;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
		
		// 请求本地数据
		torefreshLocalDdata();
	}
	
	/**
	 * 功能描述：重置本地数据
	 */
	private void torefreshLocalDdata() {	
		// Resets paging to page 1 and sets replace mode so the handler swaps out the current list.
		curpage = 1;
		isRefreshLocalData = true;
		toGetLocalData(curpage);
	}
	
	/**
	 * 功能描述：读取指定页的本地数据
	 */
	private void toGetLocalData(int pageNo){
		// Overwrites the page entry in the shared query map; the tradeType entry was put there
		// once in initView and is reused on every page.
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));		
		ArrayList<CMCustomerInfo> records;
		if("2".equals(tradeType)){ //代理商
			records = OfflineDataManager.getInstance(this).queryAgencyData(cmId,paramHashMap);
		}else{
			records = OfflineDataManager.getInstance(this).queryStoreData(cmId,paramHashMap);
		}

		// The query has already finished synchronously at this point; the rows are handed to the
		// handler so the UI is updated in its message callback.
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = records;
		handler.sendMessage(msg);
	}	
	
	/**
	 * 功能描述：点击事件
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.cm_topbar_img_left:
			back();
			break;
		}
	}
	
	/**
	 * 功能描述：返回
	 */
	private void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}


}
