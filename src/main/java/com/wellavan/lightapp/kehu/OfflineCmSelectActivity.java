/*
 * Lets the user pick a customer from a locally stored offline copy of customer data and returns
 * the chosen id and name to the calling activity. Filters come from a JSON intent extra and from a
 * remembered shortcut (all, my, near); for "near" without a stored position, a location fix is
 * taken first and loading waits for it. isGetOffline either downloads fresh offline data (no
 * stored timestamps, or an update flag set) or queries the local database page by page. Local
 * query results and HTTP responses all arrive as Messages on one Handler, which updates the list
 * and the shared paging state held in curpage and isRefreshLocalData.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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

public class OfflineCmSelectActivity extends Activity implements View.OnClickListener{
    
    /**
     * Preference key for the last chosen shortcut; back() writes it and parseJsonToMap reads it,
     * falling back to SHORTCUTKEY_NEAR for any unknown or missing value.
     */
    private final static String SHORTCUTKEY = "customer_shortcutkey";
    private final static String SHORTCUTKEY_ALL = "all";
    private final static String SHORTCUTKEY_MY = "my";
    private final static String SHORTCUTKEY_NEAR = "near";
    
    private PopupWindow popupWindow;
    private ListView lv_group;
    private LinearLayout ll_center,ll_left_search,ll_right_select;
    private TextView tv_title,tv_nodata,tv_locfail,tv_screenresult;
    private CustomListview listView;
    private String[] popup_down_names;
    /**
     * Backing list shown by adapter; a refresh swaps in a new list and passes it to the adapter,
     * while loading more appends to the list the adapter already holds.
     */
    private ArrayList<CMCustomerInfo> dataList;
    private CMCustomerInfoAdapter adapter;
    /**
     * Sent to the database as "page.currentPage"; reset to 1 by torefreshLocalDdata and raised by
     * one on each load-more.
     */
    private int curpage = 1; //当前页
    /**
     * True means the next LOCALDATA_GET_END result replaces the list; false means it is appended
     * and the load-more footer is completed.
     */
    private boolean isRefreshLocalData = false; //是否是首次加载本地数据
    /**
     * Cleared while a location is pending for the "near" shortcut, so no query runs until
     * OnReceivedLocation calls isGetOffline.
     */
    private boolean isAutoGetLocalData = true; //是否是自动去获取本地数据 
    private String currentShortcut;
    
    private LinearLayout ll_nodata; //没有数据页面
    private LinearLayout layout_locfail; //定位失败页面
    private CustomDialog progressDialog;
    
    /**
     * Parameters passed to queryCustomerData; toGetLocalData adds page, shortcut and approval
     * entries on each call.
     */
    private HashMap<String,String> paramHashMap;
    /**
     * Base filters from the intent plus the located position; screening results rebuild
     * paramHashMap from this map so an earlier screening key does not linger.
     */
    private HashMap<String,String> intentHashMap;
    private HashMap<String,String> jsonHashmap;
    /**
     * Intent extra "code", returned unchanged in every result from back().
     */
    private String code;
    
    private WqLocationClient locationclient;
    private KaoQinLocationListener locationListener;
    /**
     * Number of location attempts so far; its remainder modulo 3 picks the mode set on the
     * location client.
     */
    private int freshtimes = 0;
    
    /**
     * Message.what for results of a local database query posted by toGetLocalData.
     */
    private static final int LOCALDATA_GET_END = 10;
    
	private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.cm_layout_main);
        initHandler();
        initView();
    }
    
    
    private void initHandler(){
 	   // Created in onCreate without a Looper argument, so it is bound to the main thread and
 	   // every case below may touch views directly.
 	   handler = new Handler(){
 		   @Override
 		   public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			switch (msg.what) {
 				case LOCALDATA_GET_END:
 					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>)msg.obj;
 					if (results != null) {
 						// A page with fewer than 10 rows is treated as the last one: 7 rows hides
 						// the footer, 10 rows shows it if it is not already visible.
 						if (results.size() < 10) {
     						//已经全部加载完成,去掉末行
     						listView.hiddenMore();
     					} else {
     						//末行未显示时才显示末行
     						if (!listView.getIsHistoryShow()) {
     							listView.showMore();
     						}
     					}
 						
     					// On refresh the result becomes the new list object and the adapter is
     					// pointed at it, so dataList and the adapter's data remain the same list
     					// for later appends.
     					if (isRefreshLocalData) {
     						dataList = results;
     						adapter.setData(dataList);
     					} else {
     						dataList.addAll(results);
     					}
     					
     					// The check runs on the merged list, so an empty later page does not hide
     					// rows that were already loaded.
     					if (dataList.size() == 0) {
     						//显示nodata布局
     						ll_nodata.setVisibility(View.VISIBLE);
     						tv_nodata.setVisibility(View.VISIBLE);
     						layout_locfail.setVisibility(View.GONE);
     						listView.setVisibility(View.GONE);
     					} else {
     						ll_nodata.setVisibility(View.GONE);
     						tv_nodata.setVisibility(View.VISIBLE);
     						layout_locfail.setVisibility(View.GONE);
     						listView.setVisibility(View.VISIBLE);
     					}
     					
     					adapter.notifyDataSetChanged();
 					}
 					
 					// Only the load-more path started the footer's loading state, so only it is
 					// completed here.
 					if (!isRefreshLocalData) {
 						listView.onHistoryComplete();
 					}
 					
 					dismissProgressDialog();
 					break;
 				// Cache-check response; a valid result reporting an update shows the download
 				// dialog and starts a download, and in every case the pull-to-refresh header is
 				// closed.
 				case 18:
 			    	//检查离线数据是否是最新的
 					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
 					if (cacheCheckEvt.isValidResult()) {
 						if (cacheCheckEvt.isHaveUpdate()) {
 							//有更新
 							showGetOfflineDialog();
 							//获取离线数据
 							CMUtil.getOfflineData(OfflineCmSelectActivity.this,handler);
 						}
 					}
 					
 					listView.onRefreshComplete("");
 			    	break;
 				// Download response; success clears the three update flags so isGetOffline stops
 				// forcing downloads, and both outcomes reload page 1 from the local database.
 				case 19:
 			    	//获取offline最新的通信录
 					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
 			    	if(cacheGetdataEvt.isValidResult()) {
 			    		//重置更新状态
 						ActivityUtil.savePreference(OfflineCmSelectActivity.this, "dept", false);
 						ActivityUtil.savePreference(OfflineCmSelectActivity.this, "emp", false);
 						ActivityUtil.savePreference(OfflineCmSelectActivity.this, "cm", false);
 						
 						torefreshLocalDdata();
 						dismissProgressDialog();
 						Toast.makeText(OfflineCmSelectActivity.this, "数据下载成功", Toast.LENGTH_LONG).show();
 			    	} else {
 			    		// An empty or null server message falls back to a generic network-failure
 			    		// text for the toast.
 			    		String reason = cacheGetdataEvt.message;
 			    		if(reason == null || reason.length() == 0) {
 			    			reason = "网络连接失败,请重试!";
 			    		}
 			    		
 			    		torefreshLocalDdata();
 			    		dismissProgressDialog();
 			    		Toast.makeText(OfflineCmSelectActivity.this, "数据下载失败，原因：" + reason, Toast.LENGTH_LONG).show();
 			    	}
 			    	
 			    	break;
 			}
 		}
 	   };
    }
    
    
    /**
     * Binds views and listeners before parseJsonToMap, which needs tv_title and popup_down_names
     * assigned because it sets the title text.
     */
    private void initView(){
    	ImageView img_back = (ImageView)findViewById(R.id.cm_topbar_img_left);
    	img_back.setOnClickListener(this);

        TextView tv_right = (TextView)findViewById(R.id.cm_topbar_tv_right);
        tv_right.setVisibility(View.GONE);
    	
        final ImageView img_arrow = (ImageView)findViewById(R.id.cm_topbar_img_arrow);
        img_arrow.setVisibility(View.VISIBLE);
    	ll_center = (LinearLayout)findViewById(R.id.cm_topbar_ll_center);
    	ll_center.setOnClickListener(this);
    	tv_title = (TextView)findViewById(R.id.cm_topbar_tv_center);
    	popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name);
    	
    	ll_left_search = (LinearLayout)findViewById(R.id.cm_id_switchbar_left);
    	ll_left_search.setOnClickListener(this);
    	ll_right_select = (LinearLayout)findViewById(R.id.cm_id_switchbar_right);
    	ll_right_select.setOnClickListener(this);
    	
    	tv_screenresult = (TextView)findViewById(R.id.cm_id_main_screenresult);
    	
    	ll_nodata = (LinearLayout)findViewById(R.id.cm_id_main_nodata);
    	tv_nodata = (TextView)findViewById(R.id.cm_id_main_tv_nodata);
    	layout_locfail = (LinearLayout)findViewById(R.id.cm_id_main_layout_locfail);
    	tv_locfail = (TextView)findViewById(R.id.cm_id_main_tv_locfail);
    	tv_locfail.setOnClickListener(this);
    	
    	listView = (CustomListview)findViewById(R.id.cm_id_main_listView);
    	dataList = new ArrayList<CMCustomerInfo>(1);
		adapter = new CMCustomerInfoAdapter(this, dataList,false);
		listView.setAdapter(adapter);
		listView.hiddenMore();
		// Pull-to-refresh checks the server for newer offline data rather than re-querying the
		// database directly.
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		// Load-more requests the next page and marks the result for appending.
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			
			public void onHistory() {
				curpage++;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				// List positions are offset by one from dataList, so position 1 selects
				// dataList.get(0); positions past the loaded data are ignored.
				if ((position - 1) < dataList.size()) {
					CMCustomerInfo userinfo = dataList.get(position - 1);
					back(userinfo.id,userinfo.name);
				}
			}
		});
		
		// Loading starts here only when parseJsonToMap has not deferred it for a pending location
		// fix.
		parseJsonToMap();
		if (isAutoGetLocalData) {
			isGetOffline();
		}
    }
    
    /**
     * Chooses between download and local query: no stored timestamps means the offline data was
     * never fetched, and any true "dept", "emp" or "cm" flag means it is stale.
     */
    private void isGetOffline(){
    	//是否是存在时间戳,存在则获取, 不存在发请求
		HashMap<String,String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if (timeStampHashmap.isEmpty()) {
			showGetOfflineDialog();
			CMUtil.getOfflineData(OfflineCmSelectActivity.this,handler);
		} else {
			boolean isdeptupdate = ActivityUtil.getPreference(this, "dept", false);
			boolean isempupdate = ActivityUtil.getPreference(this, "emp", false);
			boolean iscmupdate = ActivityUtil.getPreference(this, "cm", false);
			if(isdeptupdate  || isempupdate|| iscmupdate) {
				showGetOfflineDialog();
				CMUtil.getOfflineData(OfflineCmSelectActivity.this,handler);
			} else {
				//去查找数据
				torefreshLocalDdata();
			}
		}
    }
    
    /**
     * Sends the stored timestamps to the server on a CustomLoginHttpThread; the response is
     * delivered to handler and processed by the cache-check case.
     */
    private void sendCacheCheck() {
    	HashMap<String,String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
    	//是否获取offline最新的通信录
    	String deptstamp = timeStampHashmap.get("dept");
    	String empstamp = timeStampHashmap.get("emp");
    	String cmstamp = timeStampHashmap.get("cm");
    	String cmtypestamp = timeStampHashmap.get("cmtype");
    	String cmdiststamp = timeStampHashmap.get("cmdist");
    	String cmrelationver = timeStampHashmap.get("cmrelation");
    	
    	// The four customer-related stamps are joined with '#', e.g. "5#2#3#1"; a missing key is
    	// written as "null" by String.format.
    	String cmStr = String.format("%s#%s#%s#%s", cmstamp,cmtypestamp,cmdiststamp,cmrelationver);
    	
    	String auth_code = ActivityUtil.getPreference(this, "_token", "");
    	ReqCacheCheckEvt cacheCheckEvt = new ReqCacheCheckEvt(auth_code, deptstamp, empstamp, cmStr);
    	CustomLoginHttpThread httpthread = new CustomLoginHttpThread(handler, cacheCheckEvt);
		httpthread.start();
    }
    
    /**
     * Restarts paging at page 1 and marks the result to replace the current list.
     */
    private void torefreshLocalDdata(){
    	curpage = 1; //去获取数据
		isRefreshLocalData = true;
		toGetLocalData(curpage);
    }
    
    /**
     * 解析json数据
     */
    private void parseJsonToMap(){
    	// Each call rebuilds all three maps; the JSON extra's keys are copied into both the intent
    	// map and the query map, and keys read before a JSON error are kept.
    	isAutoGetLocalData = true;
    	intentHashMap = new HashMap<String, String>();
    	paramHashMap = new HashMap<String, String>();
    	jsonHashmap = new HashMap<String, String>();
    	
    	code = getIntent().getStringExtra("code");
    	String jsonStr = getIntent().getStringExtra("jsonStr");
    	if(jsonStr!=null && jsonStr.length()>0){
    		// 解析数据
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
    	}
    	
    	
    	//获取是否是那种状态
    	currentShortcut = ActivityUtil.getPreference(this, SHORTCUTKEY, SHORTCUTKEY_NEAR);
		if(currentShortcut.equals(SHORTCUTKEY_ALL)){
			tv_title.setText(popup_down_names[0]);
		}else if(currentShortcut.equals(SHORTCUTKEY_MY)){
			tv_title.setText(popup_down_names[1]);
		}else{
			currentShortcut = SHORTCUTKEY_NEAR;
			tv_title.setText(popup_down_names[2]);
			
			// "near" needs a position; without one, loading is deferred and a location request
			// starts behind the progress dialog.
			String queryPos = paramHashMap.get("queryPos");
    		if (queryPos == null || queryPos.trim().length() == 0) {
    			isAutoGetLocalData = false;
    			showProgressDialog();
    			startGetLocation();
    		}
		}
    }
    
    /**
     * Queries the database synchronously on the calling thread, then posts the rows to handler so
     * all list updates go through the LOCALDATA_GET_END case.
     */
    private void toGetLocalData(int pageNo) {
    	//从本地获取数据
    	paramHashMap.put("page.currentPage", String.valueOf(pageNo));
    	paramHashMap.put("shortcutKey", currentShortcut);
    	paramHashMap.put("approvaled", "true");
    	
    	ArrayList<CMCustomerInfo> arrayListreturn = OfflineDataManager.getInstance(OfflineCmSelectActivity.this).queryCustomerData(paramHashMap); 
    	Message msg = new Message();
    	msg.what = LOCALDATA_GET_END;
    	msg.obj = arrayListreturn;
    	handler.sendMessage(msg);
	}
    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			back("","");
			return;
		case R.id.cm_topbar_ll_center:
			// The popup offers the two shortcuts other than the one currently shown in the title.
			ArrayList<String> list = new ArrayList<String>();
			if (tv_title.getText().equals(popup_down_names[0])) {
				list.add(popup_down_names[1]);
				list.add(popup_down_names[2]);
			} else if (tv_title.getText().equals(popup_down_names[1])) {
				list.add(popup_down_names[0]);
				list.add(popup_down_names[2]);
			}  else if (tv_title.getText().equals(popup_down_names[2])) {
				list.add(popup_down_names[0]);
				list.add(popup_down_names[1]);
			}
			
			showWindow(v, list);
			break;
		case R.id.cm_id_switchbar_left:
			// The search screen receives the current filters and shortcut; a selection made there
			// comes back with result code 100.
			Intent searchitent = new Intent(OfflineCmSelectActivity.this, CMSearchingActivity.class);
			searchitent.putExtra("intentHashMap", intentHashMap);
			searchitent.putExtra("jsonHashMap", jsonHashmap);
			searchitent.putExtra("shortcutKey", currentShortcut);
			searchitent.putExtra("type", "offlinecmselect");
			startActivityForResult(searchitent,0);
			overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out);
			break;
		case R.id.cm_id_switchbar_right:
			Intent screenitent = new Intent(OfflineCmSelectActivity.this,CMScreeningActivity.class);
			startActivityForResult(screenitent, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
			
		case R.id.cm_id_main_tv_locfail:
			showProgressDialog();
			startGetLocation();
			break;
		}
	}
	
	
	/**
	 * The popup and its list are created once and reused; only the adapter is replaced with the
	 * given entries on each call.
	 */
	private void showWindow(View parent,final ArrayList<String> list) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_popup_list, null);
			lv_group = (ListView)view.findViewById(R.id.cm_lvPopup);
			popupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		}
		
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this, list,false);
		lv_group.setAdapter(groupAdapter);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.showAsDropDown(parent,0,0);
		// 监听listview选项
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				// Picking a shortcut drops the district and type screening filters, clears the
				// list, and reloads page 1 unless a location fix must come first.
				isAutoGetLocalData = true;
				//把参数执行去掉
				paramHashMap.remove("queryDistId");
				paramHashMap.remove("queryTypeId");
				tv_screenresult.setVisibility(View.GONE);
							
				String text = list.get(position);
				if(popup_down_names[0].equals(text)){
					currentShortcut = SHORTCUTKEY_ALL;
				}else if(popup_down_names[1].equals(text)){
					currentShortcut = SHORTCUTKEY_MY;
				}else if(popup_down_names[2].equals(text)){
					currentShortcut = SHORTCUTKEY_NEAR;
					
					//去定位, 查找范围内得数据, 去判断是否存在
		    		String queryPos = paramHashMap.get("queryPos");
		    		if (queryPos == null || queryPos.trim().length() == 0) {
		    			isAutoGetLocalData = false;
		    			showProgressDialog();
		    			startGetLocation();
		    		}
				}
				
				tv_title.setText(text);
				
				// Restores the list view if the no-data layout was showing, so the reload has
				// somewhere to appear.
				if (ll_nodata.getVisibility() == View.VISIBLE) {
					ll_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				dataList.clear();
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				listView.hiddenMore();
				if (isAutoGetLocalData) {
					//去获取本地数据
					torefreshLocalDdata();
				}
				
				
				
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// An ACTION_UP below three times the value returned by Utils.getAnScreenHeightNum(44)
		// closes the popup; returning false keeps item clicks working.
		lv_group.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int y=(int)event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y>Utils.getAnScreenHeightNum(44)*3) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				
				return false;
			}
		});
	}
	
	
	/**
	 * Both dialog helpers share one CustomDialog and differ only in the message they set.
	 */
	private void showProgressDialog(){
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.customer_str_lochint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	private void showGetOfflineDialog(){
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	/**
	 * Dropping the reference makes the next show create a new dialog instead of reusing a
	 * dismissed one.
	 */
	private void dismissProgressDialog(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Result code 100 forwards a selection made on the search screen; a screening result resets
	 * parameters to the base filters and adds its single key and value.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 100:
				String cmid = data.getStringExtra("cmid");
				String name = data.getStringExtra("name");
				back(cmid,name);
				break;
			case CMConfig.CM_RESULT_SCREEN_BACK:
				paramHashMap.clear();
				paramHashMap.putAll(intentHashMap);
				
				String key = data.getStringExtra("key");
				String value = data.getStringExtra("value");
				
				paramHashMap.put(key, value);
				//选择出来展示条件
				tv_screenresult.setVisibility(View.VISIBLE);
				torefreshLocalDdata();
				break;
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back("","");
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Every exit saves the current shortcut and returns RESULT_OK; a plain back or close sends
	 * empty cmid and name.
	 */
	private void back(String cmid, String name){
		ActivityUtil.savePreference(this, SHORTCUTKEY, currentShortcut);
		
		Intent intentdata = new Intent();
		intentdata.putExtra("cmid", cmid);
		intentdata.putExtra("name", name);
		intentdata.putExtra("code", code);
		
		setResult(Activity.RESULT_OK, intentdata);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
    /**
     * Stops any pending location request and closes the database before the activity goes away.
     */
    @Override
    protected void onDestroy() {
    	stopGetLocation();
    	OfflineDataManager.getInstance(this).closeDataBase();
    	super.onDestroy();
    }
    
    
    /**
     * Attempts cycle through three client modes: attempt 0 calls setBdOnly, 1 setTxOnly, 2
     * setGdOnly, then 3 starts over with setBdOnly, each with a 10-second timeout.
     */
    private void startGetLocation() {
    	if (locationListener == null) {
    		locationListener = new KaoQinLocationListener();
		}
    	
    	if (locationclient == null) {
    		locationclient = new WqLocationClient(locationListener);
    	}
    	
    	if (freshtimes % 3 == 0) {
    		locationclient.setBdOnly();
    	} else if (freshtimes % 3 == 2) {
    		locationclient.setGdOnly();
    	} else {
    		locationclient.setTxOnly();
    	}
    	
    	locationclient.setTimeout(10*1000);
    	locationclient.init(this);
    	
    	locationclient.start();
    	freshtimes++;
	}
    
    private void stopGetLocation() {
    	if (this.locationclient!=null) {
    		locationclient.stop();
		}
	}
    
    /**
     * Location callbacks switch to the UI thread before touching views; a fix stores "lat,lng" as
     * "queryPos" in both maps and resumes loading, while a null fix or a timeout shows the
     * location-failure layout, whose tv_locfail retries in the next mode.
     */
    class KaoQinLocationListener implements WqLocationListener {
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
			
			OfflineCmSelectActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (wqLocation != null) {
						//定位成功,保存经纬度
						String postition = String.format("%s,%s", wqLocation.getLatitude(), wqLocation.getLongitude());
						intentHashMap.put("queryPos", postition);
						paramHashMap.put("queryPos", postition);
						
						isGetOffline();
					} else {
						//定位失败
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
			stopGetLocation();
			OfflineCmSelectActivity.this.runOnUiThread(new Runnable() {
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
