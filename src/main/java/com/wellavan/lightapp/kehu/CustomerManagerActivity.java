/*
 * Lists customers from a local offline database for one of three trade types, chosen by the
 * "tradeType" value in the JSON the activity is launched with. It supports paging,
 * pull-to-refresh, three shortcut filters (all, mine, nearby) and entry points to the search,
 * screening, detail and add screens. On start it parses the JSON into maps and restores the saved
 * shortcut, then either downloads offline data through CMUtil or queries the local database. Local
 * query results and HTTP replies all arrive as messages on one Handler, which updates the list.
 * The nearby filter first runs a location request whose listener stores "queryPos" and then
 * resumes loading.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerManagerActivity extends Activity implements View.OnClickListener{
    /**
     * Preference keys under which back() stores the chosen shortcut, one per trade type, so the
     * filter is restored on the next launch.
     */
    private static final String CMSHORTCUTKEY = "cm_shortcutkey";
    private static final String AGENCYSHORTCUTKEY = "agency_shortcutkey";
    private static final String STORESHORTCUTKEY = "store_shortcutkey";
    /**
     * Shortcut values sent to the local query as "shortcutKey"; they map to popup_down_names
     * indexes 0, 1 and 2 respectively.
     */
    private static final String SHORTCUTKEY_ALL = "all";
    private static final String SHORTCUTKEY_MY = "my";
    private static final String SHORTCUTKEY_NEAR = "near";
    /**
     * Preference keys that default to true and are set false once the first-run cover for that
     * trade type has been shown.
     */
    private static final String CM_FIRSTINKEY = "cm_firstinkey";
    private static final String AGENCY_FIRSTINKEY = "agency_firstinkey";
    private static final String STORE_FIRSTINKEY = "store_firstinkey";
    /**
     * Message code the local query posts to the handler; the handler also handles the codes 18 and
     * 19.
     */
    private static final int LOCALDATA_GET_END = 10;
    private CustomListview listView;
    private PopupWindow popupWindow;
    private TextView tv_title;
    private PopupWindow popupAddWindow;
    private ListView lv_group;
    private ArrayList<CMCustomerInfo> dataList;
    private CMCustomerInfoAdapter adapter;
    private LinearLayout ll_left_search;
    private LinearLayout ll_right_select;
    private LinearLayout ll_nodata;
    private TextView tv_nodata;
    private FrameLayout flayout_cover;
    private ImageView img_cover_title;
    private ImageView img_cover_refresh;
    private TextView tv_locfail;
    private TextView tv_add;
    private TextView tv_screenresult;
    private LinearLayout layout_locfail;
    private String[] popup_down_names;
    private String[] popup_down_add;
    private String currentShortcut;
    private Handler handler;
    /**
     * Page number sent as "page.currentPage"; it resets to 1 on a refresh and grows by one on each
     * history (load-more) pull.
     */
    private int curpage = 1;
    /**
     * When true, a result page replaces dataList; when false, it is appended to it.
     */
    private boolean isRefreshLocalData = false;//是否是刷新本地数据
    public int tradeTypeIndex = 1;// 1=CM; 2=渠道商; 3=网点
    private LinearLayout ll_center;
    private CustomDialog progressDialog;
    private WqLocationClient locationclient;
    private KaoQinLocationListener locationListener;
    /**
     * Cleared when the nearby filter still needs a position, so the load waits for the location
     * callback instead of running immediately.
     */
    private boolean isAutoGetLocalData = true;
    /**
     * Counts location attempts; startGetLocation uses it modulo 3 to rotate between the three
     * location sources.
     */
    private int freshtimes = 0;// 获取位置点次数
    /**
     * Parsed launch values plus any "queryPos" found later; used as the base when paramHashMap is
     * reset after screening.
     */
    private HashMap<String, String> intentHashMap;// 传递数据
    private HashMap<String, String> paramHashMap;// 传递数据， 随时修改
    private HashMap<String,String> jsonHashmap;//传递数据，不做修改
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ActivityUtil.setNoTitle(this);
	setContentView(R.layout.cm_layout_main);
	initHandler();
	initView();
    }
    
    private void initHandler() {
	handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    // Every case runs on the main thread, so the view updates here are made on the UI
		    // thread.
		    switch(msg.what){
		    case LOCALDATA_GET_END:
		    {
			ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
			if(results!=null){
				// Fewer than 10 rows is taken to mean the last page, so the load-more footer is
				// hidden; for example, 7 rows hides it and 10 rows shows it unless a history load
				// is still showing.
				if(results.size() < 10){
					listView.hiddenMore();
					}
				else{
				    if (!listView.getIsHistoryShow()) {
					listView.showMore();
				    }
				}
				// On a refresh the result list itself becomes dataList and is handed to the
				// adapter; on a page append it is added to the existing list.
				if(isRefreshLocalData){
					dataList = results;
					adapter.setData(dataList);
				}else{
					dataList.addAll(results);
				}
				
				// An empty combined list shows the no-data panel and hides the location-failure
				// panel and the list.
				if(dataList.size() == 0){
					ll_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.VISIBLE);
					layout_locfail.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}else{
					ll_nodata.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					layout_locfail.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
				adapter.notifyDataSetChanged();
			}
			// Only a load-more request has a pending history footer to close.
			if(!isRefreshLocalData){
			    listView.onHistoryComplete();  
			}
			dismissProgressDialog();
		    }
			break;

		    // The payload is cast to a RspCacheCheckEvt; a valid reply that reports an update
		    // starts a full offline download, whose result comes back as case 19.
		    case 18:
		    {
				// 离线数据更新检查结果
				RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt)msg.obj;
				if(cacheCheckEvt.isValidResult() && cacheCheckEvt.isHaveUpdate()){
					//获取离线数据
					showGetOfflineDialog();
					CMUtil.getOfflineData(CustomerManagerActivity.this, handler);
				}
				// The pull-to-refresh header is closed whatever the check result.
				listView.onRefreshComplete("");
		    }
				break;
	    
		    case 19:
		    {
		    	 // On success the three update flags are cleared so isGetOffline will not force
		    	 // another download, page 1 is reloaded, and the first-run cover may appear.
		    	 RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt)msg.obj;
				 if(cacheGetdataEvt.isValidResult()){
					// 成功更新数据
					ActivityUtil.savePreference(CustomerManagerActivity.this, "dept", false);
					ActivityUtil.savePreference(CustomerManagerActivity.this, "emp", false);
					ActivityUtil.savePreference(CustomerManagerActivity.this, "cm", false);
					torefreshLocalDdata();
					dismissProgressDialog();
					showFirstInPage();
					Toast.makeText(CustomerManagerActivity.this, "\u6570\u636e\u4e0b\u8f7d\u6210\u529f", Toast.LENGTH_LONG).show();
					// This break leaves the switch, so the failure steps below run only when the
					// result is not valid.
					break;
				 }
				 // 失败
				 String message = cacheGetdataEvt.message;
				 // A null or empty server message is replaced by a fixed text before the toast is
				 // shown.
				 if(message == null || message.length() == 0){
					message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5!";
				 }
				 // Even after a failed download, the list is reloaded from whatever the local
				 // database already holds.
				 torefreshLocalDdata();
				 dismissProgressDialog();
				 Toast.makeText(CustomerManagerActivity.this, "\u6570\u636e\u4e0b\u8f7d\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + message, Toast.LENGTH_LONG).show();
		    }
		    	break;

		    default:
		    	break;
		    }
		}
		
	};
}

    private void initView() {
	((ImageView)findViewById(R.id.cm_topbar_img_left)).setOnClickListener(this);
	tv_add = (TextView)findViewById(R.id.cm_topbar_tv_right);
	tv_add.setOnClickListener(this);
	((ImageView)findViewById(R.id.cm_topbar_img_arrow)).setVisibility(View.VISIBLE);
	ll_center = (LinearLayout)findViewById(R.id.cm_topbar_ll_center);
	ll_center.setOnClickListener(this);
	tv_title = (TextView)findViewById(R.id.cm_topbar_tv_center);
	
	ll_left_search = (LinearLayout)findViewById(R.id.cm_id_switchbar_left);
	ll_left_search.setOnClickListener(this);
	ll_right_select = (LinearLayout)findViewById(R.id.cm_id_switchbar_right);
	ll_right_select.setOnClickListener(this);
	tv_screenresult = (TextView)findViewById(R.id.cm_id_main_screenresult);
	
	ll_nodata = (LinearLayout)findViewById(R.id.cm_id_main_nodata);
	layout_locfail = (LinearLayout)findViewById(R.id.cm_id_main_layout_locfail);
	
	tv_nodata = (TextView)findViewById(R.id.cm_id_main_tv_nodata);
	tv_locfail = (TextView)findViewById(R.id.cm_id_main_tv_locfail);
	tv_locfail.setOnClickListener(this);
	listView = (CustomListview)findViewById(R.id.cm_id_main_listView);
	dataList = new ArrayList<CMCustomerInfo>(1);
	// The adapter is created with the same list object as dataList, so clearing or appending to
	// dataList changes what it shows.
	adapter = new CMCustomerInfoAdapter(this,dataList,false);
	listView.setAdapter(adapter);
	listView.hiddenMore();
	
	listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
	    @Override
	    public void onRefresh() {
		
		//每次下拉刷新时都请求更新离线数据
		sendCacheCheck();
		
	    }
	});
	listView.setonHistoryListener(new CustomListview.onHistoryListener() {
	    @Override
		    public void onHistory() {
		    	// Load-more asks for the next page and appends it, for example going from page 1
		    	// to page 2.
		    	curpage += 1;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
		    }
	});
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View view, int position,
		    long arg3) {
		// List positions are one greater than dataList indexes, so position 1 opens
		// dataList.get(0); a position past the end of the data is ignored.
		if(position-1 < dataList.size()){
			CMCustomerInfo userinfo = dataList.get(position-1);
			Intent it = new Intent(CustomerManagerActivity.this,CMCustomerDetailsActivity.class);
			it.putExtra("cmId", userinfo.id);
			it.putExtra("jsonhashmap", jsonHashmap);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	    }});
	
	flayout_cover = (FrameLayout)findViewById(R.id.cm_id_main_layout_cover);
	flayout_cover.setOnClickListener(this);
	img_cover_title = (ImageView)findViewById(R.id.cm_id_main_img_covertitle);
	img_cover_refresh = (ImageView)findViewById(R.id.cm_id_main_img_coverrefresh);
	
	parseJsonToMap();
	
	// Stays false when the nearby shortcut has no position yet; the location callback then calls
	// isGetOffline itself.
	if(isAutoGetLocalData){
	    isGetOffline();	            // 判断是否获取离线数据
	}
	
    }
    
    /**
     * Downloads offline data when no timestamps are stored yet, or when any of the "dept", "emp"
     * or "cm" update flags is true; otherwise it loads page 1 from the local database.
     */
    private void isGetOffline(){
    	HashMap<String,String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if(timeStampHashmap.isEmpty()){
		    showGetOfflineDialog();
		    CMUtil.getOfflineData(this, handler);
		}else{
			boolean isdeptupdate = ActivityUtil.getPreference(this, "dept", false);
		    boolean isempupdate = ActivityUtil.getPreference(this, "emp", false);
		    boolean iscmupdate = ActivityUtil.getPreference(this, "cm", false);
		    if(!isdeptupdate && !isempupdate && !iscmupdate){
		    	torefreshLocalDdata();
		    }else{
		    	showGetOfflineDialog();
		    	CMUtil.getOfflineData(this,handler);
		    }
		}
    }
    

    private void sendCacheCheck() {
		// Sends the stored version stamps so the server can tell whether newer offline data
		// exists; the reply is handled by the handler.
		HashMap<String,String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		String deptstamp = timeStampHashmap.get("dept");
		String empstamp = timeStampHashmap.get("emp");
		String cmstamp = timeStampHashmap.get("cm");
		String cmtypestamp = timeStampHashmap.get("cmtype");
		String cmdiststamp = timeStampHashmap.get("cmdist");
		String cmrelationver = timeStampHashmap.get("cmrelation");
		// The four customer stamps are joined with '#', for example "5#3#7#2"; a missing stamp is
		// formatted as the text "null".
		String cmStr = String.format("%s#%s#%s#%s", cmstamp,cmtypestamp,cmdiststamp,cmrelationver);
		String auth_code = ActivityUtil.getPreference(this, "_token", "");	 	
		
		ReqCacheCheckEvt cacheCheckEvt = new ReqCacheCheckEvt(auth_code,deptstamp,empstamp,cmStr);
		// The request runs on its own thread, so this method returns before the reply arrives.
		CustomLoginHttpThread cacheCheckThread = new CustomLoginHttpThread(handler,cacheCheckEvt);
		cacheCheckThread.start();
	}

    private void torefreshLocalDdata() {
    	    	
    	// Starts over at page 1 in replace mode, so the next result page replaces dataList instead
    	// of being appended.
    	curpage = 1;
		isRefreshLocalData = true;
		toGetLocalData(curpage);
	}
    
    
    /**
     * 将intent中的jsonStr解析到jsonHashmap，并赋值给 intentHashMap 和 paramHashMap
     */
    @SuppressWarnings("unchecked")
    private void parseJsonToMap() {
    	// Resets all three maps and the auto-load flag, then fills them from the "jsonStr" extra;
    	// if parsing fails, the maps stay empty and the CM branch below is taken.
    	isAutoGetLocalData = true;
    	intentHashMap = new HashMap<String, String>();
    	paramHashMap = new HashMap<String, String>();
    	jsonHashmap = new HashMap<String,String>();
		String jsonStr = getIntent().getStringExtra("jsonStr");
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			Iterator<String> iterator = jsonobj.keys();  
	        while (iterator.hasNext()) {  
	            String key = iterator.next();  
	            String value = jsonobj.getString(key);
	            jsonHashmap.put(key, value);
	        }
		} catch (JSONException e) {
		}
		
		intentHashMap.putAll(jsonHashmap);
		paramHashMap.putAll(jsonHashmap);
		
		// tradeType "2" or "3" selects the matching saved shortcut and popup string arrays; any
		// other value, including a missing one, uses the CM arrays.
		String tradeType = jsonHashmap.get("tradeType");
		if("2".equalsIgnoreCase(tradeType)){ // 渠道商， 显示渠道商下拉
			tradeTypeIndex = 2;
			currentShortcut = ActivityUtil.getPreference(this,AGENCYSHORTCUTKEY,SHORTCUTKEY_MY);
			
			popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name_agency);
			popup_down_add = getResources().getStringArray(R.array.cm_popup_down_add_agency);
		}else if("3".equalsIgnoreCase(tradeType)){ // 网点， 显示网点下拉
			tradeTypeIndex = 3;
			currentShortcut = ActivityUtil.getPreference(this,STORESHORTCUTKEY,SHORTCUTKEY_MY);
			
			popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name_store);
			popup_down_add = getResources().getStringArray(R.array.cm_popup_down_add_store);
		}else{ // CM, 显示CM下拉
			tradeTypeIndex = 1;
			currentShortcut = ActivityUtil.getPreference(this,CMSHORTCUTKEY,SHORTCUTKEY_MY);
			
			popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name);
			popup_down_add = getResources().getStringArray(R.array.cm_popup_down_add);
		}
		
		// Index 0 is the all filter, 1 the my filter and 2 the nearby filter; a stored value
		// matching none of these is reset to the my filter.
		if(currentShortcut.equals(SHORTCUTKEY_ALL))
		    tv_title.setText(popup_down_names[0]);
		else if(currentShortcut.equals(SHORTCUTKEY_NEAR)){
		    tv_title.setText(popup_down_names[2]);
		    String queryPos = paramHashMap.get("queryPos");
		    // Nearby without a known position turns off the automatic load and waits for the
		    // location callback, which adds "queryPos" and then loads.
		    if (queryPos == null || queryPos.trim().length() == 0 ) { // 需要异步获取数据
			isAutoGetLocalData = false;
			showProgressDialog();
			startGetLocation();
		    }
		}
		else{
		    currentShortcut = SHORTCUTKEY_MY;
		    tv_title.setText(popup_down_names[1]);
		}
    }
    
    /**
     * Shows the guide cover once per trade type: the flag is saved as false before the cover is
     * made visible, so later calls leave the cover hidden.
     */
    private void showFirstInPage(){
    	if(tradeTypeIndex == 2){ // 渠道商覆盖层
    	    boolean agency_first = ActivityUtil.getPreference(this, AGENCY_FIRSTINKEY, true);
    	    if(agency_first){
    	    	ActivityUtil.savePreference(this, AGENCY_FIRSTINKEY, false);
    	    	img_cover_title.setImageResource(R.drawable.cm_main_cover_title_agency);
    	    	flayout_cover.setVisibility(View.VISIBLE);
    	    }
    	}else if(tradeTypeIndex == 3){ // 网点覆盖层
    	    boolean store_first = ActivityUtil.getPreference(this, STORE_FIRSTINKEY, true);
    	    if(store_first){
    	    	ActivityUtil.savePreference(this, STORE_FIRSTINKEY, false);
    	    	img_cover_title.setImageResource(R.drawable.cm_main_cover_title_store);
    	    	flayout_cover.setVisibility(View.VISIBLE);
    	    }
    	}else if(tradeTypeIndex == 1){ // CM覆盖层
    	    boolean cm_first = ActivityUtil.getPreference(this, CM_FIRSTINKEY, true);
    	    if(cm_first){
    	    	ActivityUtil.savePreference(this, CM_FIRSTINKEY, false);
    	    	img_cover_title.setImageResource(R.drawable.cm_main_cover_title);
    	    	flayout_cover.setVisibility(View.VISIBLE);
    	    }
    	}
    }
    
    private void toGetLocalData(int pageNo) {
		// The page number and current shortcut are written into the shared query map on every
		// call, so they always override older values.
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShortcut);
		// The database query runs on the calling thread; its result is posted as a message so that
		// replacing or appending dataList is handled in one place.
		ArrayList<CMCustomerInfo> customers = OfflineDataManager.getInstance(this).queryCustomerData(paramHashMap);
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = customers;
		handler.sendMessage(msg);
		
	}

	@Override
    public void onClick(View view) {
	switch(view.getId()){
	case R.id.cm_id_main_tv_locfail:
	    showProgressDialog();
	    startGetLocation();
	    break;
	// The first tap on the cover swaps the title image for the refresh image; the second tap
	// restores the title image and hides the cover.
	case R.id.cm_id_main_layout_cover:
	    if(img_cover_refresh.getVisibility() == View.GONE){
		img_cover_title.setVisibility(View.GONE);
		img_cover_refresh.setVisibility(View.VISIBLE);
	    }else{
		img_cover_title.setVisibility(View.VISIBLE);
		img_cover_refresh.setVisibility(View.GONE);
		flayout_cover.setVisibility(View.GONE);
	    }
	    break;
	case R.id.cm_id_switchbar_left:
	    Intent searchitent = new Intent(this, CMSearchingActivity.class);
		
		// The search screen gets the launch values and the current shortcut so it can query with
		// the same scope.
		searchitent.putExtra("intentHashMap", intentHashMap);
		searchitent.putExtra("jsonHashMap", jsonHashmap);
		searchitent.putExtra("shortcutKey", currentShortcut);
		startActivityForResult(searchitent,  0);
		overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out); 
	    break;
	case R.id.cm_id_switchbar_right:
	    Intent screenitent = new Intent(this, CMScreeningActivity.class);
		startActivityForResult(screenitent, 0);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
	    break;
	case R.id.cm_topbar_img_left:
	    back();
	    break;
	// The popup offers the two filters other than the one shown in the title; if the title matches
	// none of them, the list is empty.
	case R.id.cm_topbar_ll_center:
	    ArrayList<String> list = new ArrayList<String>();
		if(tv_title.getText().equals(popup_down_names[0])){
			list.add(popup_down_names[1]);
			list.add(popup_down_names[2]);
		}else if(tv_title.getText().equals(popup_down_names[1])){
			list.add(popup_down_names[0]);
			list.add(popup_down_names[2]);
		}else if(tv_title.getText().equals(popup_down_names[2])){
			list.add(popup_down_names[0]);
			list.add(popup_down_names[1]);
		}
		showWindow(view, list);
	    break;
	case R.id.cm_topbar_tv_right:
	    // Index 0 opens the add-customer screen and index 1 opens the contact picker; see
	    // showAddWindow.
	    ArrayList<String> addpoplist = new ArrayList<String>();
		addpoplist.add(popup_down_add[0]);
		addpoplist.add(popup_down_add[1]);
		showAddWindow(view,addpoplist);
		break;
	default:
	    break;
	}
	
    }
    
    private void showWindow(View parent, final ArrayList<String> list) {
		// The popup is built once and reused; only its adapter and listeners are replaced on each
		// call.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE); //获取系统服务
			View view = layoutInflater.inflate(R.layout.cm_popup_list, null);// 引入弹窗布局
			
			lv_group = (ListView)view.findViewById(R.id.cm_lvPopup);
			
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		lv_group = (ListView)popupWindow.getContentView().findViewById(R.id.cm_lvPopup);
		
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,list,false);
		
		lv_group.setAdapter(groupAdapter);// 设置菜单显示的模板
		
		popupWindow.setFocusable(true);// 让popupWindow获取焦点，这样点击其他地方才能关闭popupWindow
		popupWindow.setOutsideTouchable(true);// 点击popupWindow以外的地方，让popupWindow消失，同时监听backPress消失事件也会被激活
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		
		popupWindow.showAsDropDown(parent, 0, 0);
        
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view,
			    int position, long id) {
				
				// Changing the shortcut drops the screening filters "queryDistId" and
				// "queryTypeId", hides the screen-result label and clears the list before
				// reloading from page 1.
				isAutoGetLocalData = true;
				paramHashMap.remove("queryDistId");
				paramHashMap.remove("queryTypeId");
				tv_screenresult.setVisibility(View.GONE);
				
				String text = list.get(position);
			    if(popup_down_names[0].equals(text))
					currentShortcut = SHORTCUTKEY_ALL;
				else if(popup_down_names[1].equals(text))
					currentShortcut = SHORTCUTKEY_MY;
				else if(popup_down_names[2].equals(text)){
					currentShortcut = SHORTCUTKEY_NEAR;
					String queryPos = paramHashMap.get("queryPos");
			        // Nearby without a stored position waits for the location callback instead of
			        // loading now.
			        if (queryPos == null || queryPos.trim().length() == 0 ) { // 需要异步获取数据
			    		isAutoGetLocalData = false;
						showProgressDialog();
						startGetLocation();
					}
				}
				
				tv_title.setText(text);
				
				if(ll_nodata.getVisibility() == View.VISIBLE){
				    ll_nodata.setVisibility(View.GONE);
				    listView.setVisibility(View.VISIBLE);
				}
				dataList.clear();
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				listView.hiddenMore();
				if(isAutoGetLocalData)
					torefreshLocalDdata();
				
				
				if(popupWindow != null )
				    popupWindow.dismiss();
		    }
		});
		
		lv_group.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
			// The popup fills the parent, so a touch released below three rows of the scaled
			// 44-unit height dismisses it; returning false lets the list still handle item clicks.
			int y = (int) event.getY();//获得触摸位置  
               if (event.getAction() == MotionEvent.ACTION_UP) {//弹起  
                        if (y > Utils.getAnScreenHeightNum(44)*3) {//超出按钮布局区域  
                               if (popupWindow != null) {//窗口存在  
                                 popupWindow.dismiss();//关闭窗口  
                               }  
                        }  
               }  
               return false;  
            }  

			
		});
	}
    private void showAddWindow(View parent, final ArrayList<String> list) {
		if (popupAddWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE); //获取系统服务
			View view = layoutInflater.inflate(R.layout.cm_add_popup_list, null,true);// 引入弹窗布局
			lv_group = (ListView)view.findViewById(R.id.cm_addlvPopup);
			// The add menu is half the screen wide and as tall as its items.
			popupAddWindow = new PopupWindow(view, Global.getGlobal().getScreenWidth()/2,LayoutParams.WRAP_CONTENT);
		}
		lv_group = (ListView)popupAddWindow.getContentView().findViewById(R.id.cm_addlvPopup);
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,list,true);
		lv_group.setAdapter(groupAdapter);// 设置菜单显示的模板
		popupAddWindow.setFocusable(true);// 让popupWindow获取焦点，这样点击其他地方才能关闭popupWindow
		popupAddWindow.setOutsideTouchable(true);// 点击popupWindow以外的地方，让popupWindow消失，同时监听backPress消失事件也会被激活

		popupAddWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		
		popupAddWindow.showAsDropDown(parent, 0, 0);
        
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
					if(popupAddWindow != null ){
					    popupAddWindow.dismiss();
					}
					
					String text = list.get(position);
					if(popup_down_add[0].equals(text)){
						Intent addCustomerIntent = new Intent(CustomerManagerActivity.this, CMAddCustomerActivity.class);
						addCustomerIntent.putExtra("jsonhashmap", jsonHashmap);
						startActivityForResult(addCustomerIntent, 0);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}else if(popup_down_add[1].equals(text)){
						// 从通讯录选择联系人
						Intent intent = new Intent(Intent.ACTION_PICK,  
						ContactsContract.Contacts.CONTENT_URI);  
						// Request code 105 marks the contact pick; onActivityResult reads the
						// chosen contact only when it comes back with RESULT_OK and this code.
						startActivityForResult(intent, 105);  
					}
					
		    }
		});
	}
    
    /**
     * The location wait and the offline download share one dialog object; each call only changes
     * its message and shows it if hidden.
     */
    private void showProgressDialog() {
    	if(progressDialog == null){
    		progressDialog = new CustomDialog(this);
    	}
    	progressDialog.setMessage(getString(R.string.customer_str_lochint));
    	if(!progressDialog.isShowing()){
    		progressDialog.show(false);
    	}
	}
    //更新离线数据提示框
    private void showGetOfflineDialog(){
    	if(progressDialog == null){
    		progressDialog = new CustomDialog(this);
    	}
    	progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
    	if(!progressDialog.isShowing()){
    		progressDialog.show(false);
    	}
    }
    
    /**
     * The dialog is released after dismissal, so the next show call creates a new one.
     */
    private void dismissProgressDialog(){
    	if(progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    		progressDialog =null;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// The switch is on the result code returned by the child screen; the request code is checked
	// only for the contact pick.
	switch (resultCode) {
	case CMConfig.CM_RESULT_SCREEN_BACK:
	    // 搜索结果
	    paramHashMap.clear();
	    paramHashMap.putAll(intentHashMap);
	    
	    String key = data.getStringExtra("key");
	    String value =data.getStringExtra("value");
	    paramHashMap.put(key, value);
	    
	    tv_screenresult.setVisibility(View.VISIBLE);
	    
	    torefreshLocalDdata();
	    break;
	// An add, a detail edit or a search edit all clear the list and reload it with the current
	// filter.
	case CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK:
	case CMConfig.CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK:
	case CMConfig.CM_RESULT_SEARCH_MODIFY_BACK:
	    // 刷新
	    backFresh();
	    break;

	case Activity.RESULT_OK:
		
		if(requestCode == 105){		
			Uri contactData = data.getData();
			ContentResolver cr = getContentResolver();
			// 游标
			Cursor cursor = cr.query(contactData, null, null, null, null);
			String name = "";
			String phoneNumber = "";
			// The name comes from the picked contact row; the phone query then keeps only the
			// first number found, and the number stays empty if the contact has none.
			if (cursor != null && cursor.moveToFirst()) {
				//获取联系人姓名
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// 查询取出联系电话
				Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
						, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);  
				// 有可能没有关联任何号码
				while (phones.moveToNext()) {
					//获取联系电话
					phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					break;
				}
				phones.close();
			}
			if(cursor != null){
				cursor.close();
			}
			
			// The add screen is opened with the picked name and number filled in.
			Intent addCustomerIntent = new Intent(this, CMAddCustomerActivity.class);
			addCustomerIntent.putExtra("linkamn_name", name);
			addCustomerIntent.putExtra("linkamn_mobile", phoneNumber);
			addCustomerIntent.putExtra("jsonhashmap", jsonHashmap);
			startActivityForResult(addCustomerIntent, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
		
		
		break;

	default:
	    break;
	}
    }

    /**
     * Same reload as after a filter change, but the current shortcut and query values are kept.
     */
    private void backFresh() {
	isAutoGetLocalData = true;
	if (SHORTCUTKEY_NEAR.equals(currentShortcut)) {
	    String queryPos = paramHashMap.get("queryPos");
		if (queryPos == null || queryPos.trim().length() == 0 ) { // 需要异步获取数据
			isAutoGetLocalData = false;
			showProgressDialog();
			startGetLocation();
		}
	}

	if(ll_nodata.getVisibility() == View.VISIBLE){
		ll_nodata.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	dataList.clear();
	adapter.setData(dataList);
	adapter.notifyDataSetChanged();
	listView.hiddenMore();
	if(isAutoGetLocalData)
		torefreshLocalDdata();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // Saves the shortcut and finishes before the default back handling also runs.
	    back();
	    break;
	default:
	    break;
	}
	return super.onKeyDown(keyCode, event);
    }

    private void back() {
    	// Saves the current shortcut under the key for this trade type, which parseJsonToMap reads
    	// on the next launch.
    	if(tradeTypeIndex == 2)
    		ActivityUtil.savePreference(this, AGENCYSHORTCUTKEY, currentShortcut);
    	else if(tradeTypeIndex == 3)
    		ActivityUtil.savePreference(this, STORESHORTCUTKEY, currentShortcut);
    	else
    		ActivityUtil.savePreference(this, CMSHORTCUTKEY, currentShortcut);
    	
    setResult(RESULT_OK);
	CustomerManagerActivity.this.finish();
	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    
    @Override
    protected void onDestroy() {
	// Stops any running location request and closes the offline database when the activity goes
	// away.
	stopGetLocation();
	OfflineDataManager.getInstance(this).closeDataBase();
    	super.onDestroy();
    }
    
    /**
     * 开始获取定位信息
     */
    private void startGetLocation() {

	// The listener and client are created lazily and reused; each call reselects the source,
	// re-initializes the client and starts it.
	if (locationListener == null) {
	    locationListener = new KaoQinLocationListener();
	}
	if (locationclient == null) {
	    locationclient = new WqLocationClient(locationListener);
	}

	// Rotation by attempt count: attempt 0 uses setBdOnly, attempt 1 setTxOnly, attempt 2
	// setGdOnly, and attempt 3 uses setBdOnly again.
	if (freshtimes % 3 == 0) { // 只设置 百度
	    locationclient.setBdOnly();
	} else if (freshtimes % 3 == 2) { // 只设置 高德
	    locationclient.setGdOnly();
	} else { // 只设置 腾讯
	    locationclient.setTxOnly();
	}

	// After 10000 ms without a fix, the listener's onTimeOut is called.
	locationclient.setTimeout(10000); // 10秒

	locationclient.init(this);
	locationclient.start();// 开始定位
	
	freshtimes++;
    }

    /**
     * 停止获取定位信息
     */
    private void stopGetLocation() {
	// Safe to call before any location request, since the client is only created in
	// startGetLocation.
	if (locationclient != null) {
	    locationclient.stop();// 停止定位
	}
    }
    
    /**
     * 定位信息接收
     * 
     */
    class KaoQinLocationListener implements WqLocationListener {
	@Override
	public void OnReceivedLocation(final WqLocation wqLocation) {
	    // Stops the client first so that only one fix is used, then switches to the UI thread
	    // before touching the maps and views.
	    stopGetLocation();
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    if (wqLocation != null) {
		    	// The position is stored as "latitude,longitude", for example "31.2,121.4", in
		    	// both maps, so a later screening reset keeps it.
		    	String postition = String.format("%s,%s", wqLocation.getLatitude(),wqLocation.getLongitude());
				intentHashMap.put("queryPos", postition);
				paramHashMap.put("queryPos", postition);
				// Continues through the normal offline check and load now that the nearby filter
				// has a position.
				isGetOffline();
		    } else {
				// A null location is treated like a timeout: the location-failure panel, whose
				// text retries on click, replaces the list.
				dismissProgressDialog();
			    ll_nodata.setVisibility(View.VISIBLE);
			    tv_nodata.setVisibility(View.GONE);
			    layout_locfail.setVisibility(View.VISIBLE);
			    listView.setVisibility(View.GONE);
		    }
		}
	    });

	}

	@Override
	public void onTimeOut() {
	    // Runs on the UI thread, where it hides the dialog and shows the location-failure panel in
	    // place of the list and the no-data text.
	    stopGetLocation();
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    dismissProgressDialog();
		    ll_nodata.setVisibility(View.VISIBLE);
		    tv_nodata.setVisibility(View.GONE);
		    layout_locfail.setVisibility(View.VISIBLE);
		    listView.setVisibility(View.GONE);
		}
	    });
	}

    }

}
