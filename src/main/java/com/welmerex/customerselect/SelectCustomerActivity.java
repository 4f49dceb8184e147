/*
 * Lets the user pick a customer from a paged list fetched over HTTP, and returns the chosen id and
 * name to the calling screen as the activity result. The query parameters start from a JSON string
 * passed in the intent. The saved scope (all, my or near) picks which query runs, and the near
 * scope first waits for a location fix when no queryPos is known. A pull refresh resets to page 1
 * and bumps a generation counter, while load-more asks for the next page. Each reply passes
 * through a per-request handler that drops stale replies before the shared handler updates the
 * list. The search, screening and add-customer screens are started for a result, and their result
 * codes either return a customer, swap one filter and refresh, or just refresh.
 */
package com.welmerex.customerselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.customerselect.http.CustomerHttpThread;
import com.welmerex.customerselect.http.ReqCustomerEvent;
import com.welmerex.customerselect.http.event.ReqQueryDataEvt;
import com.welmerex.customerselect.http.event.RspQueryDataEvt;
import com.welmerex.customerselect.model.CustomerConfig;
import com.welmerex.customerselect.model.CustomerInfo;
import com.welmerex.customerselect.model.CustomerInfoAdapter;
import com.welmerex.customerselect.model.CustomerPopupAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.kehu.CMAddCustomerActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCustomerActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The preference key under which the chosen scope is saved in back() and read again in
	 * parseJsonToMap(). The three constants below are its only recognised values.
	 */
	private static final String SHORTCUTKEY = "customer_shortcutkey";
	private static final String SHORTCUTKEY_ALL = "all";
	private static final String SHORTCUTKEY_MY = "my";
	private static final String SHORTCUTKEY_NEAR = "near";
	private Handler handler;
	private LinearLayout ll_left_search;
	private LinearLayout ll_right_select;
	private String jsonStr;
	/**
	 * Holds the parameters parsed from the intent plus any location fix. It acts as the baseline
	 * that screening results are layered on, and it is what gets passed to the search screen.
	 */
	private HashMap<String,String> intentHashMap;
	/**
	 * The working query sent with each request. It starts as a copy of intentHashMap and also
	 * carries the page number, the scope and any one screening filter.
	 */
	private HashMap<String,String> paramHashMap;
	private LinearLayout ll_center;
	private TextView tv_title;
	private LinearLayout ll_nodata;
	private TextView tv_nodata;
	private CustomListview listView;
	
	private CustomerInfoAdapter adapter;
	private CustomDialog progressDialog;
	private WqLocationClient locationclient;
	
	private TextView tv_locfail;
	// 存储数据：
	private ArrayList<CustomerInfo> dataList;
	
	/**
	 * Page bookkeeping: curpage is the last page asked for, and totalPage comes from the last
	 * valid reply (default 1). Load-more is only allowed while curpage is below totalPage.
	 */
	private int curpage = 1;
	private int totalPage = 1;
	
	private KaoQinLocationListener locationListener;
	/**
	 * True while the request in flight is a refresh, meaning the reply replaces the list; false
	 * means a load-more, whose reply is appended.
	 */
	private boolean isRefresh = false;
	/**
	 * A generation counter, bumped on each refresh. A reply is only applied if the counter has not
	 * changed since its request was sent.
	 */
	private int queryGen;
	private String[] popup_down_names;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private ListView lv_addgroup; // 添加客户弹窗的列表
	private String currentShortcut;
	
	private PopupWindow popupAddWindow; //popwindow 添加客户
	/**
	 * Trade type codes split from the comma-separated login value. Its size decides whether
	 * tapping add opens the add screen directly (one code), shows a chooser (more than one), or
	 * does nothing (empty).
	 */
	private ArrayList<String> splitTradetypeList = new ArrayList<String>(); //splitTradetypeList 打开此界面启用的customer_trade_type
	/**
	 * When false, the list does not start a refresh on its own, because the location callback will
	 * call torefresh() once a fix arrives.
	 */
	private boolean isAutoRefresh = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_main);
		
		initHandler();
		initView();
		
		
	}
	
	private void initHandler(){
		// The shared reply handler. It is only reached through the per-request handler built in
		// toGetData, so replies from before the latest refresh never get here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ReqCustomerEvent.CUSTOMER_REQ_QUERYDATA:
					RspQueryDataEvt querydataRspEvt = (RspQueryDataEvt)msg.obj;
					if( querydataRspEvt.isValidResult() ){
						// An unparseable page count falls back to 1. That hides the load-more
						// footer, since curpage is at least 1.
						totalPage = Utils.parseToInt(querydataRspEvt.totalPage, 1);
						if( curpage >= totalPage ){
							listView.hiddenMore();
						}else{
							if( !listView.getIsHistoryShow() ){
								listView.showMore();
							}
						}
						
						if( querydataRspEvt.customerList != null ){
							// On refresh the reply list becomes dataList and is handed to the
							// adapter. On load-more the new rows are appended to the existing
							// dataList.
							if( isRefresh ){
								dataList = querydataRspEvt.customerList;
								adapter.setData(querydataRspEvt.customerList);
							}else{
								dataList.addAll(querydataRspEvt.customerList);
							}
							if( dataList.size() == 0 ){
								ll_nodata.setVisibility(View.VISIBLE);
								tv_nodata.setVisibility(View.VISIBLE);
								tv_locfail.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								
							}else{
								ll_nodata.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
								tv_locfail.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						}
						
					}
					
					// A failed load-more gives back its page number. For example, if curpage went
					// from 2 to 3 and the request failed, curpage returns to 2, so the next
					// load-more asks for page 3 again.
					if( !querydataRspEvt.isValidResult() && !isRefresh && curpage > 1 ){
						curpage--;
					}
					// The list's refresh or load-more state is ended whether or not the reply was
					// valid.
					if( isRefresh ){
						listView.onRefreshComplete("");
					}else{
						listView.onHistoryComplete();
					}
					
					dismissProgressDialog();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initView(){
		TextView tv_back = (TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_back.setOnClickListener(this);
		
		TextView tv_add = (TextView) findViewById(R.id.customer_topbar_tv_right);
		tv_add.setOnClickListener(this);
		// With no trade types configured, the add button is hidden, so the add branch in onClick
		// cannot be reached.
		String cm_tradetype = CustomLoginGlobal.getGlobal().getCmTradeType(this);
		if(cm_tradetype==null || cm_tradetype.equalsIgnoreCase("")){
			tv_add.setVisibility(View.GONE);
		}else{
			Utils.splitStr(cm_tradetype, ',', splitTradetypeList);
		}
		
		ImageView img_add = (ImageView)findViewById(R.id.customer_topbar_img_arrow);
		img_add.setVisibility(View.VISIBLE);
		
		ll_center = (LinearLayout)findViewById(R.id.customer_topbar_ll_center);
		ll_center.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.customer_topbar_tv_center);
		popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name);
		
		ll_left_search = (LinearLayout)findViewById(R.id.customer_id_switchbar_left);
		ll_left_search.setOnClickListener(this);
		
		ll_right_select = (LinearLayout)findViewById(R.id.customer_id_switchbar_right);
		ll_right_select.setOnClickListener(this);
		
		ll_nodata = (LinearLayout)findViewById(R.id.customer_id_main_nodata);
		tv_nodata = (TextView)findViewById(R.id.customer_id_main_tv_nodata);
		tv_locfail = (TextView)findViewById(R.id.customer_id_main_tv_locfail);
		tv_locfail.setOnClickListener(this);
		listView = (CustomListview) findViewById(R.id.customer_id_main_listView);
		dataList = new ArrayList<CustomerInfo>(1);
		
		adapter = new CustomerInfoAdapter(this,dataList);
		listView.setAdapter(adapter);
		// The footer stays hidden until a reply shows that more than one page exists.
		listView.hiddenMore();
		// Set a listener to be invoked when the list should be refreshed.
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			public void onRefresh() { 
				torefresh();
			}
		});
		
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			public void onHistory() {
				// At the last page no request is sent; the footer is hidden and the load-more
				// state is closed at once.
				if( curpage < totalPage ){
					curpage ++ ;
					isRefresh = false;
					toGetData(curpage);
				}else{
					listView.hiddenMore();
					listView.onHistoryComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of dataList: position 1 maps to dataList[0]. The
				// check ignores positions past the end of the data.
				if( position-1 < dataList.size() ){
					CustomerInfo userinfo = dataList.get(position-1);
					back(userinfo.id, userinfo.name);
				}
			}
		});
		
		// This must run after the views are bound, because it sets tv_title and may open the
		// progress dialog.
		parseJsonToMap();
		if(isAutoRefresh){
			listView.showRefresh();	
		}
	}
	
	private void torefresh(){
		// Resets paging and invalidates any reply still in flight, so a late page from the old
		// query cannot be merged into the new list.
		curpage = 1;
		totalPage = 1;
		isRefresh = true;
		queryGen++;
		toGetData(curpage);
	}
	
	private void parseJsonToMap(){
		// Missing or malformed JSON is swallowed, leaving both maps empty, so the query then runs
		// with only the page and scope keys.
		isAutoRefresh = true; 
		// 保存前的搜索条件：
		jsonStr = getIntent().getStringExtra("jsonStr");
		intentHashMap = new HashMap<String,String>();
		paramHashMap = new HashMap<String,String>();
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			Iterator<String> iterator = jsonobj.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonobj.getString(key);
				intentHashMap.put(key, value);
				paramHashMap.put(key, value);
			}
		} catch (JSONException e) {
			
		}
		
		// The saved scope defaults to near. Any stored value other than all or my is also treated
		// as near and corrected in currentShortcut.
		currentShortcut = ActivityUtil.getPreference(this, SHORTCUTKEY, SHORTCUTKEY_NEAR);
		if( currentShortcut.equals(SHORTCUTKEY_ALL) ){
			tv_title.setText(popup_down_names[0]);
		}else if( currentShortcut.equals(SHORTCUTKEY_MY) ){
			tv_title.setText(popup_down_names[1]);
		}else{
			currentShortcut = SHORTCUTKEY_NEAR;
			tv_title.setText(popup_down_names[2]);
			String queryPos = paramHashMap.get("queryPos");
			// Near needs a position. Without one, the auto refresh is suppressed and a location
			// fix is requested instead; its callback then starts the refresh.
			if( queryPos == null || queryPos.trim().length() == 0 ){
				isAutoRefresh = false;
				showProgressDialog();
				startGetLocation();
			}
		}
	}
	
	private void toGetData(int pageNo){
		
		// The token is read on every request, so a refreshed token takes effect on the next page.
		String auth_code = ActivityUtil.getPreference(this,"_token", "");
		
		// 设置分页号：
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShortcut);
		
		ReqQueryDataEvt querydataEvt = new ReqQueryDataEvt(auth_code, paramHashMap);
		// Replies of a request sent before the latest refresh are dropped; a dropped load-more
		// reply still ends the load-more state.
		final int gen = queryGen;
		final boolean isHistory = !isRefresh;
		Handler reqHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The generation and the mode are captured when the request is sent. A stale
				// refresh reply is dropped silently, while a stale load-more reply still closes
				// the list's load-more state so the footer does not stay busy.
				if( gen == queryGen ){
					handler.handleMessage(msg);
				}else if( isHistory ){
					listView.onHistoryComplete();
				}
			}
		};
		CustomerHttpThread querydataThread= new CustomerHttpThread(reqHandler, querydataEvt);
		querydataThread.start();
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.customer_id_switchbar_left: //搜索
			Intent searchitent = new Intent(this,SearchingActivity.class);
			// The search screen gets the baseline parameters and the current scope; it does not
			// get the screening filter held only in paramHashMap.
			searchitent.putExtra("jsonHashmap", intentHashMap);
			searchitent.putExtra("shortcutKey", currentShortcut);
			startActivityForResult(searchitent,0);
			this.overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out);
			break;
		case R.id.customer_id_switchbar_right: //筛选
			Intent screenitent = new Intent(this,ScreeningActivity.class);
			startActivityForResult(screenitent,0);
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// Tapping the location-failure text retries the fix, using the next provider mode in
		// startGetLocation's rotation.
		case R.id.customer_id_main_tv_locfail: //重新定位
			showProgressDialog();
			startGetLocation();
			break;
		case R.id.customer_topbar_tv_left:  // 返回
			back("", "");
			break;
		case R.id.customer_topbar_ll_center://选择框
			// The dropdown lists the two scope names other than the one in the title, in array
			// order. For example, a title of names[1] offers names[0] and names[2].
			ArrayList<String> list = new ArrayList<String>();
			if( tv_title.getText().equals(popup_down_names[0]) ){
				list.add(popup_down_names[1]);
				list.add(popup_down_names[2]);
			}else if( tv_title.getText().equals(popup_down_names[1]) ){
				list.add(popup_down_names[0]);
				list.add(popup_down_names[2]);
			}else if( tv_title.getText().equals(popup_down_names[2]) ){
				list.add(popup_down_names[0]);
				list.add(popup_down_names[1]);
			}
			showWindow(view,list);
			break;
		case R.id.customer_topbar_tv_right: //添加
			if( splitTradetypeList.size() == 1){
				// 直接点击进入页面
				Intent addCustomerIntent = new Intent(this,CMAddCustomerActivity.class);
				HashMap<String,String> jsonhashmap = new HashMap<String, String>();
				jsonhashmap.put("tradeType", splitTradetypeList.get(0));
				addCustomerIntent.putExtra("jsonhashmap", jsonhashmap);
				this.startActivityForResult(addCustomerIntent,0);
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}else if( splitTradetypeList.size() > 1){
				//弹出popwindow 供用户选择
				ArrayList<String> addpoplist = new ArrayList<String>();
				for (int i = 0; i < splitTradetypeList.size(); i++) {
					// Codes 1, 2 and 3 each get their own label; any other code adds no row.
					if("1".equalsIgnoreCase(splitTradetypeList.get(i))){
						addpoplist.add(getString(R.string.cm_str_addcostumer));
					}else if("2".equalsIgnoreCase(splitTradetypeList.get(i))){
						addpoplist.add(getString(R.string.cm_str_addagency));
					}else if("3".equalsIgnoreCase(splitTradetypeList.get(i))){
						addpoplist.add(getString(R.string.cm_str_addstore));
					}
				}
				showAddWindow(view,addpoplist);
			}
			break;
		default:
			break;
		}
	}
	
	
	
	private void showWindow(View parent,final ArrayList<String> list) {
		// The popup and its list view are built once and reused. The adapter and the click
		// listener are replaced on each call, so clicks resolve against the latest list.
		if (popupWindow == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customer_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.customer_lvPopup);
			popupWindow = new PopupWindow(view, Utils.getScreenWidthNum(110),LayoutParams.WRAP_CONTENT);// 弹出窗体的大小
		}

		CustomerPopupAdapter groupAdapter = new CustomerPopupAdapter(this,
				list);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset is half the clicked view's width minus half the popup's width. For example,
		// a 300 px popup under a 200 px view gives -150 + 100 = -50.
		popupWindow.showAsDropDown(tv_title, -popupWindow.getWidth()
				/ 2 + parent.getWidth() / 2, 0);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				isAutoRefresh =true;
				// Changing scope drops these two filter keys, so a screening choice does not carry
				// over into the new scope.
				paramHashMap.remove("queryDistId");
				paramHashMap.remove("queryTypeId");
				
				String text = list.get(position);
				if( popup_down_names[0].equals(text) ){
					currentShortcut = SHORTCUTKEY_ALL;
				}else if( popup_down_names[1].equals(text) ){
					currentShortcut = SHORTCUTKEY_MY;
				}else if( popup_down_names[2].equals(text)  ){
					currentShortcut = SHORTCUTKEY_NEAR;
					String queryPos = paramHashMap.get("queryPos");
					if( queryPos == null || queryPos.trim().length() == 0 ){
						isAutoRefresh = false;
						showProgressDialog();
						startGetLocation();
					}
				}
				tv_title.setText(text);
				
				if( ll_nodata.getVisibility() == View.VISIBLE ){
					ll_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
				// The old rows are cleared right away, so the previous scope's customers are not
				// shown while the new query loads.
				dataList.clear();
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				listView.hiddenMore();
				if(isAutoRefresh){
					listView.showRefresh();
				}
				if( popupWindow != null ){
					popupWindow.dismiss();
				}
			}
		});
	}
	
	private void showAddWindow(View parent,final ArrayList<String> list) {
		if (popupAddWindow == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cm_add_popup_list, null,true);
			lv_addgroup = (ListView) view.findViewById(R.id.cm_addlvPopup);
			popupAddWindow = new PopupWindow(view,Global.getGlobal().getScreenWidth()/2,LayoutParams.WRAP_CONTENT);// 弹出窗体的大小
		}

		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,list,true);
		lv_addgroup.setAdapter(groupAdapter);
		popupAddWindow.setFocusable(true);
		popupAddWindow.setOutsideTouchable(true);
		popupAddWindow.setBackgroundDrawable(new BitmapDrawable());
		popupAddWindow.showAsDropDown(parent, 0, 0);

		lv_addgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if( popupAddWindow != null ){
					popupAddWindow.dismiss();
				}
				HashMap<String,String> jsonhashmap = new HashMap<String, String>();
				// The tapped row's position is used directly as an index into splitTradetypeList.
				jsonhashmap.put("tradeType", splitTradetypeList.get(position));
				Intent addCustomerIntent = new Intent(SelectCustomerActivity.this,CMAddCustomerActivity.class);
				addCustomerIntent.putExtra("jsonhashmap", jsonhashmap);
				startActivityForResult(addCustomerIntent,0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	
	private void showProgressDialog() {
		// A new dialog is created on each call; dismissProgressDialog closes it and clears the
		// field.
		progressDialog = new CustomDialog(this);
		progressDialog
				.setMessage(getString(R.string.customer_str_lochint));
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stopping location first keeps a late fix or timeout from calling torefresh or touching
		// views after destruction.
		stopGetLocation();
		super.onDestroy();
		dismissProgressDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so only the result code tells the
		// outcomes apart.
		switch (resultCode) {
		case CustomerConfig.RESULT_SEARCH_BACK:
		{
			String cmid = data.getStringExtra("cmid");
			String name = data.getStringExtra("name");
			back(cmid, name);
		}
			break;
		case CustomerConfig.RESULT_SCREEN_BACK:
		{
			// The working map is reset to the baseline before the single returned key and value
			// are added, so only one screening filter is active at a time. The location and
			// parameters from the intent are kept.
			paramHashMap.clear();
			paramHashMap.putAll(intentHashMap);
			String key = data.getStringExtra("key");
			String value = data.getStringExtra("value");
			paramHashMap.put(key, value);
			listView.showRefresh();
		}
			break;
		case CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK:
		{
			listView.showRefresh();
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always finishes with empty id and name. The event is then still passed to the
		// superclass.
		case KeyEvent.KEYCODE_BACK: {
			back("", "");
		}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(String cmid, String name) {
		// The scope is saved on every exit, so the next opening starts on the same scope.
		ActivityUtil.savePreference(SelectCustomerActivity.this,SHORTCUTKEY, currentShortcut);
		Intent intentdata = new Intent();
		intentdata.putExtra("cmid", cmid);
		intentdata.putExtra("name", name);
		// The result is RESULT_OK even when nothing was chosen; empty strings for cmid and name
		// signal that case.
		setResult(Activity.RESULT_OK, intentdata);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * Counts location attempts and is never reset. Its value mod 3 picks the provider mode, so
	 * each retry moves on to the next mode.
	 */
	private int freshtimes = 0;
	private void startGetLocation() {
		if (locationListener == null) {
			locationListener = new KaoQinLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		// The mode follows freshtimes % 3: 0 uses setBdOnly, 1 uses setTxOnly and 2 uses
		// setGdOnly. The first attempt is 0, and the fourth attempt returns to the first mode.
		if (freshtimes % 3 == 0) {
			locationclient.setBdOnly();
		} else if (freshtimes % 3 == 2) {
			locationclient.setGdOnly();
		} else {
			locationclient.setTxOnly();
		}
		// A fix not received within 10000 ms ends in onTimeOut.
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();
		freshtimes++;
	}

	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	/**
	 * Both callbacks stop the client and then switch to the UI thread before touching views or the
	 * parameter maps.
	 */
	class KaoQinLocationListener implements WqLocationListener {

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (wqLocation != null) {
						// The position is stored as "latitude,longitude" in both maps. Keeping it
						// in intentHashMap means a later screening reset still has it.
						String postition = String.format("%s,%s",wqLocation.getLatitude(), wqLocation.getLongitude());
						intentHashMap.put("queryPos", postition);
						intentHashMap.put("queryPosType","1");
						paramHashMap.put("queryPos", postition);
						paramHashMap.put("queryPosType","1");
						// torefresh sends the request but does not close the progress dialog; the
						// reply handler does that.
						torefresh();  
					}else{
						dismissProgressDialog();
						// A null fix is handled like a timeout: the no-data panel shows the retry
						// text instead of the empty-list text.
						ll_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
						tv_locfail.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					ll_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					tv_locfail.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			});
		}
		
	}
	
}
