/*
 * Shows a paged list of customers read from a local offline database, filtered by a shortcut (all,
 * my or near) plus query parameters that arrive as JSON in the launching intent. onCreate builds
 * the handler, then the views. initView parses the parameters and then either checks whether
 * offline data must be downloaded or waits for a location fix first. Local query results, network
 * replies and download results all reach the one shared handler, which swaps or appends dataList,
 * refreshes the adapter and toggles the empty and location-failure views. Location fixes are
 * stored as queryPos and restart the offline check. The chosen shortcut is saved when the screen
 * is left.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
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

public class CustomerLabelActivity extends Activity implements View.OnClickListener
{
	/**
	 * Created on the first showWindow call and reused afterwards; only its list adapter and
	 * listeners are replaced each time.
	 */
	private PopupWindow popupWindow;
	/**
	 * Index 0 is treated as the all shortcut, 1 as my and 2 as near, both when setting the title
	 * and when a popup row is picked.
	 */
	private String[] popup_down_names;
	private ListView lv_group;
	
	private TextView tv_screenresult, tv_locfail, tv_nodata;
	private LinearLayout ll_nodata, ll_left_search, ll_right_select, ll_center, layout_locfail;
	private TextView tv_title;
	private CustomListview listView;
	
	/**
	 * Parameters handed to queryCustomerData: the parsed intent JSON, one screening key, queryPos,
	 * and the page, shortcut and model_type keys that toGetLocalData writes on every query.
	 */
	private HashMap<String, String> paramHashMap;
	/**
	 * Baseline copy of the intent parameters plus queryPos, without page or screening keys;
	 * screening results reset paramHashMap from it, and the search screen receives it.
	 */
	private HashMap<String, String> intentHashMap;
	
	/**
	 * Preference key for currentShortcut, written in back() and read in parseJsonToMap, so the
	 * next visit opens on the same shortcut.
	 */
	private static final String CMLABELSHORTCUTKEY = "cmlabel_shortcutkey";
	private String currentShortcut;
	
	private WqLocationClient locationclient;
	private KaoQinLocationListener locationListener;
	
	/**
	 * The adapter gets this same list object, so adding an id after a detail screen changes what
	 * the adapter marks without another setIds call.
	 */
	private ArrayList<String> noapproveids;
	private CMCustomerInfoAdapter adapter;
	private ArrayList<CMCustomerInfo> dataList;
	/**
	 * Set to 1 by torefreshLocalDdata and raised by one for each history (load more) request.
	 */
	private int curpage = 1;
	/**快捷查询**/
	private static final String SHORTCUTKEY_ALL = "all";
	private static final String SHORTCUTKEY_NEAR = "near";
	private static final String SHORTCUTKEY_MY = "my";
	
	private Handler handler;
	private static final int LOCALDATA_GET_END = 10;
	
	/**
	 * True means the next local result replaces dataList; false means it is appended as a further
	 * page.
	 */
	private boolean isRefreshLocalData = false;
	private CustomDialog progressDialog;
	
	/**
	 * Id of the last customer opened, read in onActivityResult to add it to the unapproved ids.
	 */
	private String selectcCmid;
	/**
	 * False while the near shortcut waits for a location; the location callback then starts
	 * loading instead of the caller.
	 */
	private boolean isAutoGetLocalData = true;
	/**
	 * Counts location attempts; its remainder modulo 3 picks the provider for the next attempt.
	 */
	private int freshtimes = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_main);
		// The handler must exist before initView, which can start an offline download or a local
		// query that both post to it.
		initHandler();
		initView();
		// Sent after initView because the reply writes the ids into the adapter that initView
		// creates.
		sendReqLocStatus();
	}
	
	/******************************************************初始化*********************************************************/
	
	private void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					case LOCALDATA_GET_END:
						// The list built by toGetLocalData; it is null when queryCustomerData
						// returns null, and then only the footer and dialog are updated.
						ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
						if(results != null)
						{
							// A batch of fewer than 10 rows is taken as the last page: 7 rows
							// hides the more footer, while 10 shows it unless history loading is
							// already visible.
							if(results.size() < 10)
							{
								listView.hiddenMore();
							}
							else
							{
								if(!listView.getIsHistoryShow())
								{
									listView.showMore();
								}
							}
							// Appending changes dataList in place without a setData call, so the
							// list last given to the adapter must be dataList itself.
							if(isRefreshLocalData)
							{
								dataList = results;
								adapter.setData(dataList);
							}
							else
							{
								dataList.addAll(results);
							}
							
							// The empty state is judged on the whole list: a refresh that returns
							// nothing shows the no-data text and hides the location-failure
							// layout.
							if(dataList.size() == 0)
							{
								ll_nodata.setVisibility(View.VISIBLE);
								tv_nodata.setVisibility(View.VISIBLE);
								layout_locfail.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
							}
							else
							{
								ll_nodata.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
								layout_locfail.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							
							
							adapter.notifyDataSetChanged();
						}
						// Only page loads end the footer's history state; refreshes come from
						// torefreshLocalDdata and have no footer to end.
						if(!isRefreshLocalData)
						{
							listView.onHistoryComplete();
						}
						// Closes whichever dialog is up, whether it was shown for a location fix
						// or for an offline download.
						dismissProgressDialog();
						break;
					
					/*未审批客户id列表*/
					case CMReqEvent.CM_REQ_CUSTOMER_LOCATIONSTATUS:
						CMRspCustomerLocationStatusEvt statisRsp = (CMRspCustomerLocationStatusEvt) msg.obj;
						// Only a valid reply replaces the ids; a failed one keeps the previous
						// list, or null.
						if(statisRsp.isValidResult())
						{
							noapproveids = statisRsp.getNoapproveids();
							adapter.setIds(noapproveids);
							adapter.notifyDataSetChanged();
						}
						break;
						
					/*离线数据有更新时重新下载*/
					case 18:
						RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt)msg.obj;
						if(cacheCheckEvt.isValidResult())
						{
							if(cacheCheckEvt.isHaveUpdate())
							{
								showGetOfflineDialog();
								CMUtil.getOfflineData(CustomerLabelActivity.this,handler);
							}
						}
						listView.onRefreshComplete("");
						break;
					case 19:
					{
						// This branch casts the message to a download reply. A valid one clears
						// the three update flags that isGetOffline checks. Both outcomes reload
						// page 1, so the list shows whatever the database now holds.
						RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt)msg.obj;
						if(cacheGetdataEvt.isValidResult())
						{
							/*保存到本地*/
							ActivityUtil.savePreference(CustomerLabelActivity.this, "dept", false);
							ActivityUtil.savePreference(CustomerLabelActivity.this, "emp", false);
							ActivityUtil.savePreference(CustomerLabelActivity.this, "cm", false);
							torefreshLocalDdata();
							dismissProgressDialog();	
							Toast.makeText(CustomerLabelActivity.this, "数据下载成功", Toast.LENGTH_LONG).show();
						}
						else
						{
							String message = cacheGetdataEvt.message;
							// Falls back to a fixed network-failure text when the reply has no
							// message.
							if(message == null || message.length() == 0){
								message = "网络连接失败,请重试!";
							}
							torefreshLocalDdata();
							dismissProgressDialog();
							Toast.makeText(CustomerLabelActivity.this, "数据下载失败，原因：" + message, Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			}
		};
	}
	
	private void initView()
	{
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		TextView tv_left = (TextView) findViewById(R.id.cm_topbar_tv_right);
		tv_left.setVisibility(View.GONE);
		ImageView img_arrow = (ImageView) findViewById(R.id.cm_topbar_img_arrow);
		img_arrow.setVisibility(View.VISIBLE);
		ll_center = (LinearLayout) findViewById(R.id.cm_topbar_ll_center);
		ll_center.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.cm_topbar_tv_center);
		
		// Order must match the index rule used for the title and the popup: all, my, near.
		popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name);
		
		ll_left_search = (LinearLayout) findViewById(R.id.cm_id_switchbar_left);
		ll_left_search.setOnClickListener(this);
		ll_right_select = (LinearLayout) findViewById(R.id.cm_id_switchbar_right);
		ll_right_select.setOnClickListener(this);
		tv_screenresult = (TextView) findViewById(R.id.cm_id_main_screenresult);
		ll_nodata = (LinearLayout) findViewById(R.id.cm_id_main_nodata);
		tv_nodata = (TextView) findViewById(R.id.cm_id_main_tv_nodata);
		layout_locfail = (LinearLayout) findViewById(R.id.cm_id_main_layout_locfail);
		tv_locfail = (TextView) findViewById(R.id.cm_id_main_tv_locfail);
		tv_locfail.setOnClickListener(this);
		
		listView = (CustomListview) findViewById(R.id.cm_id_main_listView);
		// This same list object goes to the adapter, which the append path in the handler relies
		// on.
		dataList = new ArrayList<CMCustomerInfo>(1);
		adapter = new CMCustomerInfoAdapter(this, dataList, true);
		listView.setAdapter(adapter);
		// Hidden until the first page shows whether there is more to load.
		listView.hiddenMore();
		listView.setonRefreshListener(new CustomListview.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull to refresh asks the server whether cached data changed rather than
				// reloading the local pages directly.
				sendCacheCheck();
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener()
		{
			@Override
			public void onHistory()
			{
				curpage++;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
			}
			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Item positions are one ahead of dataList, so position 3 opens dataList.get(2);
				// the bound check skips rows past the data, such as a footer.
				if(position - 1 < dataList.size())
				{
					CMCustomerInfo userinfo = dataList.get(position-1);
					Intent it = new Intent(CustomerLabelActivity.this,CMLabelDetailsActivity.class);
					// Remembered so that onActivityResult knows which customer the detail screen
					// changed.
					selectcCmid = userinfo.id;
					it.putExtra("cmId", selectcCmid);
					it.putExtra("location", userinfo.location);
					it.putExtra("labeltype", userinfo.labelType);
					startActivityForResult(it, 0);
				}
			}
		});
		// Must run before the isAutoGetLocalData check, because it clears that flag when the near
		// shortcut first needs a location.
		parseJsonToMap();
		if(isAutoGetLocalData)
		{
			isGetOffline();
		}
	}
	
	/******************************************************数据获取*********************************************************/
	
	/**获取未审批客户id**/
	private void sendReqLocStatus()
	{
		// The reply reaches the handler under CMReqEvent.CM_REQ_CUSTOMER_LOCATIONSTATUS.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		CMReqCustomerLocationStatusEvt statusReq = new CMReqCustomerLocationStatusEvt(auth_code);
		new CMHttpThread(handler, statusReq).start();
	}
	
	/**
	 * An empty timestamp table means no offline data has been stored yet, so a download starts.
	 * Otherwise a download happens only if one of the dept, emp or cm update flags is set; with
	 * all three false, page 1 is read from the local database.
	 */
	private void isGetOffline(){
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if(timeStampHashmap.isEmpty()){
			showGetOfflineDialog();
			CMUtil.getOfflineData(this,handler);
		}else{
			//三个字段有一个变化就需要拉取离线数据
			boolean isdeptupdate = ActivityUtil.getPreference(this, "dept", false);
			boolean isempupdate = ActivityUtil.getPreference(this, "emp", false);
			boolean iscmupdate = ActivityUtil.getPreference(this, "cm", false);
			
			if(!isdeptupdate && !isempupdate && !iscmupdate){
				torefreshLocalDdata();
			}else
			{
				showGetOfflineDialog();
				CMUtil.getOfflineData(this,handler);
			}
			
		}
	}
	
	private void sendCacheCheck()
	{
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		
		String deptstamp = timeStampHashmap.get("dept");
		String empstamp = timeStampHashmap.get("emp");
		String cmstamp = timeStampHashmap.get("cm");
		String cmtypestamp = timeStampHashmap.get("cmtype");
		String cmdiststamp = timeStampHashmap.get("cmdist");
		String cmrelationver = timeStampHashmap.get("cmrelation");
		// Joins the four customer-related stamps with '#', for example "s1#s2#s3#s4".
		// String.format writes "null" for a stamp that is missing from the table.
		String cmStr = String.format("%s#%s#%s#%s", cmstamp, cmtypestamp, cmdiststamp,cmrelationver);
		
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		ReqCacheCheckEvt cacheCheckEvt = new ReqCacheCheckEvt(auth_code, deptstamp, empstamp, cmStr);
		// The reply comes back through the shared handler, where the refresh header is ended.
		new CustomLoginHttpThread(handler, cacheCheckEvt).start();
	}
	
	/**从第一页重新加载本地数据**/
	private void torefreshLocalDdata()
	{
		// Page 1 in replace mode, so the handler swaps dataList instead of appending to it.
		curpage = 1;
		isRefreshLocalData = true;
		toGetLocalData(curpage);
	}
	
	/******************************************************方法*********************************************************/
	
	private void parseJsonToMap()
	{
		// Reset here so that a later call only keeps auto-loading off when near still lacks a
		// position.
		isAutoGetLocalData = true;
		intentHashMap = new HashMap<String, String>();
		paramHashMap = new HashMap<String, String>();
		String jsonStr = getIntent().getStringExtra("jsonStr");
		
		try
		{
			JSONObject jsonobj = new JSONObject(jsonStr);
			Iterator<String> iterator = jsonobj.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				// getString turns any JSON value into text, so numbers and booleans are stored as
				// strings.
				String value = jsonobj.getString(key);
				paramHashMap.put(key, value);
			}
		}
		catch (JSONException e)
		{
		}
		
		// Copied before any page, shortcut or screening keys are added, giving a baseline to reset
		// to.
		intentHashMap.putAll(paramHashMap);
		
		// Defaults to the my shortcut when nothing has been saved.
		currentShortcut = ActivityUtil.getPreference(this, CMLABELSHORTCUTKEY, SHORTCUTKEY_MY);
		
		if(currentShortcut.equals(SHORTCUTKEY_ALL))
		{
			tv_title.setText(popup_down_names[0]);
		}
		else if(currentShortcut.equals(SHORTCUTKEY_NEAR))
		{
			
			tv_title.setText(popup_down_names[2]);
			String queryPos = paramHashMap.get("queryPos");
			// Without a stored position, the near list waits for a fix; the location callback then
			// calls isGetOffline.
			if(queryPos == null || queryPos.trim().length()==0)
			{
				isAutoGetLocalData = false;
				showProgressDialog();
				startGetLocation();
			}
			
		}
		else
		{
			// Any saved value other than all or near is normalised to my.
			currentShortcut = SHORTCUTKEY_MY;
			tv_title.setText(popup_down_names[1]);
		}
	}
	
	private void toGetLocalData(int pageNo)
	{
		// These three keys are rewritten on every query, so resetting paramHashMap elsewhere never
		// loses them.
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShortcut);
		paramHashMap.put("model_type", "customerlabel");
		// The query runs on the calling thread; the result is posted rather than handled here, so
		// dataList changes after this method returns.
		ArrayList<CMCustomerInfo> customers = OfflineDataManager.getInstance(this).queryCustomerData(paramHashMap);
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = customers;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		
			case R.id.cm_topbar_img_left:
				back();
				break;
			case R.id.cm_id_switchbar_left:
				Intent searchitent = new Intent(this, CMSearchingActivity.class);
				// Sends the baseline parameters, not paramHashMap, so the search starts without
				// the current screening key.
				searchitent.putExtra("intentHashMap", intentHashMap);
				searchitent.putExtra("shortcutKey", currentShortcut);
				searchitent.putExtra("type", "customerlabel");
				
				searchitent.putExtra("noapproveids", noapproveids);
				startActivityForResult(searchitent, 0);
				overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out);
				break;
			case R.id.cm_id_switchbar_right:
				Intent screenitent = new Intent(this, CMScreeningActivity.class);
				startActivityForResult(screenitent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.cm_topbar_ll_center:
			
				ArrayList<String> list = new ArrayList<String>();
				// The popup offers the two shortcuts not already shown in the title, matched by
				// title text.
				if(tv_title.getText().equals(popup_down_names[0]))
				{
					list.add(popup_down_names[1]);
					list.add(popup_down_names[2]);
				}
				else if(tv_title.getText().equals(popup_down_names[1]))
				{
					list.add(popup_down_names[0]);
					list.add(popup_down_names[2]);
				}
				else if(tv_title.getText().equals(popup_down_names[2]))
				{
					list.add(popup_down_names[0]);
					list.add(popup_down_names[1]);
				}
				
				showWindow(view, list);
				break;
			case R.id.cm_id_main_tv_locfail:
				// Retry for the location-failure view; a new attempt uses the next provider in the
				// rotation.
				showProgressDialog();
				startGetLocation();
				break;
			default:
				break;
		}
	}
	
	private void showWindow(View parent, final ArrayList<String> list)
	{
		// The list view and popup are built once; later calls only swap in a new adapter for the
		// given list.
		if (popupWindow == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			
			View view = layoutInflater.inflate(R.layout.cm_popup_list, null);
			
			lv_group = (ListView) view.findViewById(R.id.cm_lvPopup);
			
			popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this, list, false);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);
		
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Changing the shortcut drops the screening keys and hides the screening result,
				// but keeps queryPos.
				isAutoGetLocalData = true;
				paramHashMap.remove("queryDistId");
				paramHashMap.remove("queryTypeId");
				
				tv_screenresult.setVisibility(View.GONE);
				String text = list.get(position);
				if(popup_down_names[0].equals(text))
				{
					currentShortcut = SHORTCUTKEY_ALL;
				}
				else if(popup_down_names[1].equals(text))
				{
					currentShortcut = SHORTCUTKEY_MY;
				}
				else if(popup_down_names[2].equals(text))
				{
					currentShortcut = SHORTCUTKEY_NEAR;
					
					String queryPos = paramHashMap.get("queryPos");
					//如果还有位置信息就不去获取新的位置了
					if(queryPos == null || queryPos.trim().length()==0)
					{
						isAutoGetLocalData = false;
						showProgressDialog();
						startGetLocation();
					}
				}
				
				tv_title.setText(text);
				
				if(ll_nodata.getVisibility() == View.VISIBLE)
				{
					ll_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// Clears the visible list at once; the new rows arrive later through the handler,
				// or after a location fix.
				dataList.clear();
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				listView.hiddenMore();
				if(isAutoGetLocalData)
					torefreshLocalDdata();
				if(popupWindow != null)
				{
					popupWindow.dismiss();
				}
			}
		});
		
		lv_group.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				
				// A release below three rows, each as tall as Utils.getAnScreenHeightNum(44)
				// returns, dismisses the popup; returning false still lets row clicks through.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y > Utils.getAnScreenHeightNum(44) * 3)
					{
						if (popupWindow != null)
						{
							popupWindow.dismiss();
						}
					}
				}
				return false;
			}
		});
	}
	
	private void showProgressDialog()
	{
		// The location and download messages share one dialog, so a second call only changes the
		// text of a dialog already showing.
		if (progressDialog == null)
		{
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.customer_str_lochint));
		if (!progressDialog.isShowing())
		{
			progressDialog.show(false);
		}
	}
	
	private void showGetOfflineDialog(){
		if(progressDialog == null)
		{
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if(!progressDialog.isShowing())
		{
			progressDialog.show(false);
		}
	}
	
	private void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			// Dropped after dismissal, so the next show builds a new dialog.
			progressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode alone; every child screen here is started with request code 0.
		switch (resultCode)
		{
			case CMConfig.CM_RESULT_SCREEN_BACK:/*筛选*/
				// Rebuilds the parameters from the baseline plus the single returned key and
				// value, so only the latest screening applies.
				paramHashMap.clear();
				paramHashMap.putAll(intentHashMap);
				String key = data.getStringExtra("key");
				String value = data.getStringExtra("value");
				paramHashMap.put(key, value);
				
				tv_screenresult.setVisibility(View.VISIBLE);
				
				torefreshLocalDdata();
				break;
			
			case CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK:
				// A returned labelType of 1 marks the opened customer as unapproved; a missing
				// extra reads as 2 and adds nothing.
				if(data.getIntExtra("labelType", 2) == 1)
				{
					// The list may still be null if the status reply never arrived, so it is
					// created and given to the adapter first.
					if(noapproveids == null)
					{
						noapproveids = new ArrayList<String>();
						adapter.setIds(noapproveids);
					}
					if(!noapproveids.contains(selectcCmid))
						noapproveids.add(selectcCmid);
				}
				backFresh();
				break;
			case CMConfig.CM_RESULT_SEARCH_MODIFY_BACK:
				// The search screen returns the whole unapproved id list, which replaces the
				// current one.
				noapproveids = (ArrayList<String>) data.getSerializableExtra("noapproveids");
				adapter.setIds(noapproveids);
				backFresh();
				break;
			
			default:
				break;
		}
	}
	//查看详情口操作后刷新
	private void backFresh(){
		// Same reload steps as choosing a shortcut in the popup, but the screening parameters are
		// kept.
		isAutoGetLocalData = true;
		if(SHORTCUTKEY_NEAR.equals(currentShortcut))
		{
			String queryPos = paramHashMap.get("queryPos");
			//如果还有位置信息就不去获取新的位置了
			if(queryPos == null || queryPos.trim().length()==0)
			{
				isAutoGetLocalData = false;
				showProgressDialog();
				startGetLocation();
			}
		}
		if(ll_nodata.getVisibility() == View.VISIBLE)
		{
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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		
			case KeyEvent.KEYCODE_BACK:
				// back() finishes the activity, and super.onKeyDown still runs afterwards.
				back();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back()
	{
		// Saves the shortcut before finishing so that parseJsonToMap restores it on the next
		// visit.
		ActivityUtil.savePreference(this, CMLABELSHORTCUTKEY, currentShortcut);
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy()
	{
		 stopGetLocation();
		 // Closes the offline database that this screen's queries opened through the shared
		 // manager.
		 OfflineDataManager.getInstance(this).closeDataBase();
		super.onDestroy();
	}
	
	/******************************************************定位*********************************************************/
	
	private void startGetLocation(){
		if(locationListener == null){
			locationListener = new KaoQinLocationListener();
		}
		
		if(locationclient == null){
			locationclient = new WqLocationClient(locationListener);
		}
		//依次轮换定位服务商
		if(freshtimes % 3 == 0){
			locationclient.setBdOnly();
		}
		else if(freshtimes % 3 == 2){
			locationclient.setGdOnly();
		}
		else{
			locationclient.setTxOnly();
		}
		// After 10000 ms without a fix, the listener's onTimeOut runs.
		locationclient.setTimeout(10000);
		// init and start are called on every attempt, even when the client already exists.
		locationclient.init(this);
		locationclient.start();
		
		freshtimes++;
	}
	
	private void stopGetLocation(){
		if(locationclient != null){
			locationclient.stop();
		}
	}
	
	class KaoQinLocationListener implements WqLocationListener
	{
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation)
		{
			// Stops the client on the first result so that it doesn't keep reporting; the view
			// work is posted with runOnUiThread to the main thread.
			stopGetLocation();
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(wqLocation != null){
						// Latitude then longitude, joined by a comma, for example "31.2,121.5".
						String postition = String.format("%s,%s", wqLocation.getLatitude(), wqLocation.getLongitude());
						// Stored in both maps so that later resets from intentHashMap and the
						// search screen keep the position.
						intentHashMap.put("queryPos", postition);
						paramHashMap.put("queryPos", postition);
						isGetOffline();
					}else{
						dismissProgressDialog();
						// A null location shows the location-failure layout with its retry text in
						// place of the list.
						ll_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
						layout_locfail.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@Override
		public void onTimeOut()
		{
			stopGetLocation();
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// A timeout leaves the same failure view as a null location.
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
