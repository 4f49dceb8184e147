/*
 * Searches customers in the offline database by the typed text and pages the results into a
 * pull-to-refresh list. Local query results and the network replies all go to one Handler, which
 * does every list and adapter update. The network replies are the cache check, the offline data
 * download and the location status. The "type" extra picks the mode. "customerlabel" marks
 * unapproved customers and opens label details, "offlinecmselect" returns the tapped customer's id
 * and name, and anything else opens customer details. When a child screen reports a change,
 * ismodify makes back() return CM_RESULT_SEARCH_MODIFY_BACK, adding noapproveids in label mode.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 〈搜索 客户〉
 */
public class CMSearchingActivity extends Activity implements View.OnClickListener{
	
	/**完成获取本地数据*/
	private static final int LOCALDATA_GET_END  = 10;

	private EditText searchEt;
	/**
	 * Its label switches between cancel and search as the box empties or fills; onClick picks its
	 * action by comparing this label text.
	 */
	private Button   cancelBut;	
	
	private CustomListview listView;
	private LinearLayout ll_nodata;
	
	/**
	 * Shared with the adapter: search() clears it and each LOCALDATA_GET_END message appends one
	 * page, so paging accumulates rows.
	 */
	private ArrayList<CMCustomerInfo> dataList;
	private CMCustomerInfoAdapter     adapter; 
	
	private Handler handler;
	private CustomDialog progressDialog;
	
	/**
	 * Page number starting at 1; search() resets it and the history (load-more) listener
	 * increments it before each further query.
	 */
	private int curpage=1;
	/**
	 * Query parameters from the intent; toGetLocalData writes into it, so the caller must supply a
	 * non-null map.
	 */
	private HashMap<String,String> paramHashMap;
	private String currentShort;
	
	//type:customerlabel为客户标注，offlinecmselect为选择客户并回传数据
	private String type;
	/**
	 * Ids the adapter marks as not approved in label mode; stays null until passed in, fetched or
	 * created on a label result.
	 */
	private ArrayList<String> noapproveids;
	/**
	 * Id of the customer last opened for labelling, added to noapproveids when that screen reports
	 * a type-1 label.
	 */
	private String selectcCmid;
	
	/**
	 * Set when a detail screen reports a change, so that back() tells the caller to refresh.
	 */
	private boolean ismodify=false;
	private HashMap<String,String> jsonHashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_searching);
		paramHashMap=(HashMap<String,String>) getIntent().getSerializableExtra("intentHashMap");
		jsonHashMap=(HashMap<String,String>) getIntent().getSerializableExtra("jsonHashMap");
		currentShort=getIntent().getStringExtra("shortcutKey");
		type=getIntent().getStringExtra("type");
		// The handler must exist before initView and before the location request below, and
		// initView must run before that block because it creates the adapter.
		initHandler();
		initView();
		
		if(type!=null && "customerlabel".equalsIgnoreCase(type)){
			noapproveids=(ArrayList<String>) getIntent().getSerializableExtra("noapproveids");
			if(noapproveids!=null){
				// Ids supplied by the caller are reused; only when none were passed is the server
				// asked for them.
				adapter.setIds(noapproveids);
				adapter.notifyDataSetChanged();
			}else{
				sendReqLocStatus();
			}
		}
	}
	
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CMReqEvent.CM_REQ_CUSTOMER_LOCATIONSTATUS:{
					CMRspCustomerLocationStatusEvt statisRsp=(CMRspCustomerLocationStatusEvt) msg.obj;
					// An invalid response leaves the previous ids and list untouched.
					if(statisRsp.isValidResult()){
						noapproveids=statisRsp.getNoapproveids();
						adapter.setIds(noapproveids);
						adapter.notifyDataSetChanged();
					}
					
					break;
				}	
				case LOCALDATA_GET_END:
					ArrayList<CMCustomerInfo> results=(ArrayList<CMCustomerInfo>) msg.obj;
					if(results!=null){
						// A short page hides the load-more footer, e.g. 7 rows hides it while 10
						// rows shows it unless the list reports it is already showing.
						if(results.size()<10){
							listView.hiddenMore();
						}else{
							if(!listView.getIsHistoryShow())
								listView.showMore();
						}							
						dataList.addAll(results);
						// The emptiness check runs after appending, so a later page with no rows
						// keeps earlier rows visible.
						if(dataList.size()==0){
							ll_nodata.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							ll_nodata.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					// Called even when results are null so the list always leaves its loading
					// state.
					listView.onHistoryComplete();
					break;
				// Reply to the cache check sent from sendCacheCheck.
				case 18:{//缓存校对返回
					RspCacheCheckEvt cacheCheckEvt=(RspCacheCheckEvt) msg.obj;
					if(cacheCheckEvt.isValidResult() && cacheCheckEvt.isHaveUpdate()){
						//弹出获取离线数据提示框
						showGetOfflineDialog();
						//同时后台获取离线数据
						CMUtil.getOfflineData(CMSearchingActivity.this,handler);
					}
					// The pull-to-refresh indicator is ended whether or not an update was found.
					listView.onRefreshComplete("");
					break;
				}
				case 19:{//完成网络获取离线数据
					RspCacheGetdataEvt cacheGetdataEvt=(RspCacheGetdataEvt) msg.obj;
					dismissProgressDialog();
					if(cacheGetdataEvt.isValidResult()){
						//重置离线数据部门、员工、客户的标记
						ActivityUtil.savePreference(CMSearchingActivity.this, "dept", false);
						ActivityUtil.savePreference(CMSearchingActivity.this, "emp", false);
						ActivityUtil.savePreference(CMSearchingActivity.this, "cm", false);
						search();
						// A duration of 1 equals Toast.LENGTH_LONG.
						Toast.makeText(CMSearchingActivity.this,"离线数据下载成功",1).show();
					}else{
						String message = cacheGetdataEvt.message;
						// A null or empty server message is replaced by a generic network-failure
						// text.
						if(message==null || message.length()==0){
							message = "网络连接失败,请重试!";
						}
						Toast.makeText(CMSearchingActivity.this,"离线数据下载失败，原因：" + message,1).show();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	private void initView(){
		searchEt=(EditText) findViewById(R.id.customer_id_et_searchtext);
		showInput(searchEt);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is also accepted so a hardware Enter key triggers the search as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher(){
			// Remembers whether the box was empty, so the button label is only reset when the text
			// moves between empty and non-empty.
			private boolean isnull=true;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Text made only of spaces counts as non-empty here, so the label says search, but
				// search() trims it and then does nothing.
				if(TextUtils.isEmpty(s)){
					if(!isnull){
						cancelBut.setText(R.string.customer_str_cancel);
						isnull=true;
					}
				}else{
					if(isnull){
						cancelBut.setText(R.string.customer_str_search);
						isnull=false;
					}
				}
			}
        });
        // The watcher above uses cancelBut, which is safe because it only fires on later edits,
        // after this assignment.
        cancelBut=(Button) findViewById(R.id.customer_id_but_cancel);
        cancelBut.setOnClickListener(this);

		ll_nodata=(LinearLayout) findViewById(R.id.customer_id_search_nodata);
        listView=(CustomListview) findViewById(R.id.customer_id_search_listView);
        dataList = new ArrayList<CMCustomerInfo>(1);
		adapter = new CMCustomerInfoAdapter(this, dataList,
				type!=null && "customerlabel".equalsIgnoreCase(type) ? true:false);
        listView.setAdapter(adapter);
        // The footer stays hidden until a query returns a full page.
        listView.hiddenMore();
		//刷新页面时，访问服务端，进行缓存校对；设置缓存
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
            @Override
            public void onRefresh() {
				//刷新时进行缓存校对
				sendCacheCheck();
			}
        });
	
		listView.setonHistoryListener(new CustomListview.onHistoryListener(){
			public void onHistory() {
				// Moves to the next page before querying; results are appended by the
				// LOCALDATA_GET_END case.
				curpage+=1;
				toGetLocalData(curpage);
			}
		});
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from dataList, so position p maps to index p-1;
				// taps past the last data row are ignored.
				if(position - 1 < dataList.size()){
					if(type!=null && "customerlabel".equalsIgnoreCase(type)){//客户标注
						CMCustomerInfo userinfo=dataList.get(position-1);
						//客户标注详情
						Intent it=new Intent(CMSearchingActivity.this, CMLabelDetailsActivity.class);
						// Kept so onActivityResult knows which customer the label result refers
						// to.
						selectcCmid=userinfo.id;
						it.putExtra("cmId", userinfo.id);
						it.putExtra("location", userinfo.location); 
						it.putExtra("labeltype", userinfo.labelType); 
						startActivityForResult(it,0);
					}else if("offlinecmselect".equalsIgnoreCase(type)){
						CMCustomerInfo userinfo=dataList.get(position-1);
						//选中返回
						Intent intentdata=new Intent();	
						intentdata.putExtra("cmid", userinfo.id);
						intentdata.putExtra("name", userinfo.name);
						// Returns the chosen customer's id and name with result code 100.
						setResult(100,intentdata);	
						finish();
					}else{
						CMCustomerInfo userinfo=dataList.get(position-1);
						//客户详情
						Intent it=new Intent(CMSearchingActivity.this, CMCustomerDetailsActivity.class);
						it.putExtra("cmId", userinfo.id);
						it.putExtra("jsonhashmap", jsonHashMap);
						startActivityForResult(it,0);
					}
				}
			}
		});
	}
	
	/**
	 * Sends the stored sync timestamps to the server to learn whether offline data is stale. The
	 * four customer-related stamps go in one '#'-joined string, e.g. cm 5, cmtype 2, cmdist 9,
	 * cmrelation 1 give "5#2#9#1". A missing key becomes the text "null".
	 */
	private void sendCacheCheck() {
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(
				this).queryTimeStamp();
		String deptstamp = timeStampHashmap.get("dept");
		String empstamp = timeStampHashmap.get("emp");
		String cmstamp = timeStampHashmap.get("cm");
		String cmtypestamp = timeStampHashmap.get("cmtype");
		String cmdiststamp = timeStampHashmap.get("cmdist");
		String cmrelationver = timeStampHashmap.get("cmrelation");
		String cmStr = String.format("%s#%s#%s#%s", cmstamp, cmtypestamp,
				cmdiststamp, cmrelationver);
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		ReqCacheCheckEvt cacheCheckEvt = new ReqCacheCheckEvt(auth_code,
				deptstamp, empstamp, cmStr);
		CustomLoginHttpThread httpThread = new CustomLoginHttpThread(handler,
				cacheCheckEvt);
		// The reply is delivered to the handler and processed in case 18.
		httpThread.start();
	}
	
	private void showGetOfflineDialog() {
		// Reuses an existing dialog and only updates its message and shows it if it is not already
		// visible.
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog
				.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing())
			progressDialog.show(false);
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared so the next showGetOfflineDialog builds a new dialog.
			progressDialog=null;
		}
	}
	
	private void sendReqLocStatus(){
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		CMReqCustomerLocationStatusEvt statusReq=new CMReqCustomerLocationStatusEvt(auth_code);
		// The reply reaches the handler under CM_REQ_CUSTOMER_LOCATIONSTATUS.
		CMHttpThread httpThread = new CMHttpThread(handler,statusReq); 
		httpThread.start();
	}
	
	/**
	 * Runs the database query on the calling thread and posts the rows to the handler, so all list
	 * updates stay in handleMessage.
	 */
	private void toGetLocalData(int curpage){	
        // These keys overwrite the shared map each call, so it also keeps the last queryStr that
        // search() put there.
        paramHashMap.put("page.currentPage", String.valueOf(curpage));
        paramHashMap.put("shortcutKey", currentShort);
        paramHashMap.put("model_type", type);

		ArrayList<CMCustomerInfo> results = OfflineDataManager.getInstance(
				this).queryCustomerData(paramHashMap);
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = results;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A changed customer detail reruns the current query so the list shows the new values.
		if(resultCode==CMConfig.CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK){
			ismodify=true;
			search();
		}
		if(resultCode==CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK){
			ismodify=true;
			// Defaults to 2 when the extra is missing. Only type 1 adds the selected customer to
			// noapproveids, creating the list first if needed. data must be non-null here.
			int labeltype=data.getIntExtra("labelType", 2);
			if(labeltype==1 && noapproveids==null){
				noapproveids=new ArrayList<String>();
				// The new list is handed to the adapter so later additions show up in it.
				adapter.setIds(noapproveids);
			}
			// The contains check keeps each id in the list at most once.
			if(labeltype==1 && !noapproveids.contains(selectcCmid)){
				noapproveids.add(selectcCmid);
			}
			search();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_id_but_cancel:
			if(getString(R.string.customer_str_search).equals(cancelBut.getText().toString())){
				search();
			}else{
				hideInput();
				back();
			}
			break;

		default:
			break;
		}
	}
	

	/**
	 * Runs a fresh search: a trimmed empty query does nothing; otherwise it returns to page 1 and
	 * clears old rows so the results replace them.
	 */
	private void search(){
		String name=searchEt.getText().toString().trim();
		if(name.length()>0){
			paramHashMap.put("queryStr", name);
			curpage=1;
			dataList.clear();
			toGetLocalData(curpage);
			hideInput();
		}
	}
	
	private void back(){
		// The result is only set after a change; otherwise the caller gets the default cancelled
		// result.
		if(ismodify){
			if(type!=null && "customerlabel".equalsIgnoreCase(type)){
				Intent it=new Intent();
				it.putExtra("noapproveids", noapproveids);
				setResult(CMConfig.CM_RESULT_SEARCH_MODIFY_BACK,it);
			}else{
				setResult(CMConfig.CM_RESULT_SEARCH_MODIFY_BACK);
			}
		}
		finish();
		// Set right after finish so the fade/slide exit animation is used.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_down_out);
	}
	
	private void showInput(EditText editText){
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		showInputEx();
	}
	
	private void showInputEx(){
        // Shows the keyboard from a Runnable posted 100 ms later rather than at once.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                InputMethodManager inputManager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEt,InputMethodManager.SHOW_FORCED);

            }

        }, 100);
	}
	
	private void hideInput() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token from the focused view; with no focus nothing is done.
        if(getCurrentFocus()!=null){
            inputmanger.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }

    }


}
