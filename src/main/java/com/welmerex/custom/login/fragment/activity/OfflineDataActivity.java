/*
 * Shows three offline data sets as rows and lets the user download each one or clear them all.
 * initView binds each row's views and click handlers, then setShowData picks each row's button
 * state from the timestamps stored by OfflineDataManager and from per-type "needs update"
 * preferences. A click on a row whose button reads download or retry starts a
 * CustomLoginHttpThread with a ReqCacheGetdataEvt carrying that row's position. Progress and
 * result messages then arrive on customLoginHandler, which updates the matching row by position.
 * Clearing deletes the user's offline folder, closes the database and marks all three types as
 * needing update before redrawing.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqCacheGetdataEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;

import java.io.File;
import java.util.HashMap;

public class OfflineDataActivity extends Activity {
	private MyAlertDialog alertDialog;
	/**
	 * Row labels indexed by row position minus one, so position 1 uses names[0]; the array must
	 * hold at least three entries.
	 */
	private String[] names;// 名称集合
	
	TextView tv_dept_action; // 操作按钮 下载、失败
	TextView tv_emp_action;
	TextView tv_cm_action;
	
	LinearLayout ll_dept_action; // 显示下载进度
	LinearLayout ll_emp_action;
	LinearLayout ll_cm_action;
	
	ProgressBar pb_dept; // 显示下载进度
	ProgressBar pb_emp;
	ProgressBar pb_cm;
	
	
	TextView tv_dept_time; // 主数据版本时间
	TextView tv_emp_time;
	TextView tv_cm_time;
	
	ImageView img_dept_update; // 显示更新
	ImageView img_emp_update;
	ImageView img_cm_update;
		
	/**
	 * These mirror the preferences "dept", "emp" and "cm"; true makes a row offer download even
	 * when a timestamp is stored.
	 */
	boolean isDeptUpdate = false; // 是否可以更新
	boolean isEmpUpdate = false;
	boolean isCmUpdate = false;
	
	/**
	 * Holds version keys ("dept", "emp", "cm", "cmtype", "cmdist", "cmrelation") sent as the
	 * request's data version, and display keys ending in "_showtime"; it is reloaded on every
	 * redraw and after each successful download.
	 */
	HashMap<String, String> timeStampHashmap;// 更新时间集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_offlinedata);
		initView();
	}


	/**
	 * The three rows reuse the same child ids, so each lookup goes through its own row container;
	 * a lookup on the activity would find only one of them.
	 */
	private void initView(){
		RelativeLayout back = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		TextView cuslogin_header_title = (TextView)findViewById(R.id.cuslogin_header_title);
		cuslogin_header_title.setText("数据下载");
		
		TextView cuslogin_header_clear = (TextView)findViewById(R.id.cuslogin_header_righttv);
		cuslogin_header_clear.setVisibility(View.VISIBLE);
		cuslogin_header_clear.setText("清空");
		cuslogin_header_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialog = new MyAlertDialog(OfflineDataActivity.this,
						"提示", "您确定删除离线数据吗？",
						MyAlertDialog.TYPE_TWO,
						new MyAlertDialog.MyAlertDialogListener() {
							@Override
							public void onClick(View btn) {
								switch (btn.getId()) {
								case R.id.button2:
									alertDialog
											.dismiss();
									break;
								case R.id.button1:
									toexecuteClear();
									alertDialog
											.dismiss();
									break;
								}
							}
						});
				alertDialog.show();
				
			}
		});
		
		names = getResources().getStringArray(R.array.cuslogin_offline_listitem_name);

		RelativeLayout re_dept = (RelativeLayout)findViewById(R.id.re_offlinedata_id_dept);
		TextView tv_dept_name =(TextView)re_dept.findViewById(R.id.offlinedata_id_tv_name);
		tv_dept_time =(TextView)re_dept.findViewById(R.id.offlinedata_id_tv_time);
		img_dept_update =(ImageView)re_dept.findViewById(R.id.offlinedata_id_img_update);
		tv_dept_action =(TextView)re_dept.findViewById(R.id.offlinedata_id_tv_action);
		ll_dept_action =(LinearLayout)re_dept.findViewById(R.id.offlinedata_id_ll_action);
		pb_dept =(ProgressBar)re_dept.findViewById(R.id.offlinedata_id_pb_action);
		tv_dept_name.setText(names[0]);

		RelativeLayout re_emp = (RelativeLayout)findViewById(R.id.re_offlinedata_id_emp);
		TextView tv_emp_name =(TextView)re_emp.findViewById(R.id.offlinedata_id_tv_name);
		tv_emp_time =(TextView)re_emp.findViewById(R.id.offlinedata_id_tv_time);
		img_emp_update =(ImageView)re_emp.findViewById(R.id.offlinedata_id_img_update);
		tv_emp_action =(TextView)re_emp.findViewById(R.id.offlinedata_id_tv_action);
		ll_emp_action =(LinearLayout)re_emp.findViewById(R.id.offlinedata_id_ll_action);
		pb_emp =(ProgressBar)re_emp.findViewById(R.id.offlinedata_id_pb_action);
		tv_emp_name.setText(names[1]);

		RelativeLayout re_cm = (RelativeLayout)findViewById(R.id.re_offlinedata_id_cm);
		TextView tv_cm_name =(TextView)re_cm.findViewById(R.id.offlinedata_id_tv_name);
		tv_cm_time =(TextView)re_cm.findViewById(R.id.offlinedata_id_tv_time);
		img_cm_update =(ImageView)re_cm.findViewById(R.id.offlinedata_id_img_update);
		tv_cm_action =(TextView)re_cm.findViewById(R.id.offlinedata_id_tv_action);
		ll_cm_action =(LinearLayout)re_cm.findViewById(R.id.offlinedata_id_ll_action);
		pb_cm =(ProgressBar)re_cm.findViewById(R.id.offlinedata_id_pb_action);
		tv_cm_name.setText(names[2]);
		
		// The positions 1, 2 and 3 passed here travel in the request and come back as the
		// handler's arg1 and mPosition, which is how replies find their row.
		tv_dept_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				toExecuteClick(view, 1);
			}
		});
		
		tv_emp_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				toExecuteClick(view, 2);
			}
		});
		tv_cm_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				toExecuteClick(view, 3);
			}
		});
		
		// Runs last because it writes into the row views bound above.
		setShowData();//显示相关操作按钮
	}
	
	/**
	 * 显示相关操作按钮
	 */
	private void setShowData() {
		// A null or empty display timestamp hides the row's time text.
		timeStampHashmap = OfflineDataManager.getInstance(this)
				.queryTimeStamp();
		// 更新更新时间
		String deptimeStamp = timeStampHashmap.get("dept_showtime");
		if (deptimeStamp != null && deptimeStamp.length() > 0) {
			tv_dept_time.setText(deptimeStamp);
			tv_dept_time.setVisibility(View.VISIBLE);
		} else {
			tv_dept_time.setVisibility(View.GONE);
		}
		// With the default false, a row that has a timestamp but no stored flag shows as
		// downloaded.
		isDeptUpdate = ActivityUtil.getPreference(this, "dept", false);
		setActionShow(img_dept_update, tv_dept_action, deptimeStamp, isDeptUpdate);
		
		
		String emptimeStamp = timeStampHashmap.get("emp_showtime");
		if (emptimeStamp != null && emptimeStamp.length() > 0) {
			tv_emp_time.setText(emptimeStamp);
			tv_emp_time.setVisibility(View.VISIBLE);
		} else {
			tv_emp_time.setVisibility(View.GONE);
		}
		isEmpUpdate = ActivityUtil.getPreference(this, "emp", false);
		setActionShow(img_emp_update, tv_emp_action, emptimeStamp, isEmpUpdate);

		
		String cmtimeStamp = timeStampHashmap.get("cm_showtime");
		if (cmtimeStamp != null && cmtimeStamp.length() > 0) {
			tv_cm_time.setText(cmtimeStamp);
			tv_cm_time.setVisibility(View.VISIBLE);
		} else {
			tv_cm_time.setVisibility(View.GONE);
		}
		isCmUpdate = ActivityUtil.getPreference(this, "cm", false);
		setActionShow(img_cm_update, tv_cm_action, cmtimeStamp, isCmUpdate);
	}

	/**
	 * 删除离线数据
	 */
	private void toexecuteClear(){
		String userid = CustomLoginGlobal.getGlobal().getLoginUserId(this);
		// Folder is the file root plus "data/offline/", the login user id and a trailing slash, so
		// only this user's data is removed.
		String downDir = Global.getGlobal().getFileRootPath()+"data/offline/" +userid+ "/";
		File downFolder = new File(downDir);
		if(downFolder.exists()){
			FileUtil.deleteFolder(downFolder);
		}
		
		OfflineDataManager.getInstance(OfflineDataActivity.this).closeDataBase();
		// Setting all three flags true makes setShowData draw every row as download with the
		// update mark, even if queryTimeStamp still returns timestamps.
		ActivityUtil.savePreference(this, "dept", true);
		ActivityUtil.savePreference(this, "emp", true);
		ActivityUtil.savePreference(this, "cm", true);
		
		setShowData();
	}
	
	
	/**
	 * 开始下载对应的离线数据
	 */
	protected void toExecuteClick(View view,int position){
		// The button text is the state check: only the download and retry texts start a request,
		// so a row showing downloaded ignores clicks.
		if (((TextView) view).getText().equals(
				getString(R.string.cuslogin_offline_download))
				|| ((TextView) view).getText().equals(
						getString(R.string.cuslogin_offline_downloadtry))) {
			// Hiding the button while the progress layout shows keeps the same row from being
			// started twice until a reply restores it.
			view.setVisibility(View.GONE);
			// A position outside 1 to 3 leaves both strings empty, yet the request is still sent.
			String dataType = "";
			String dataVer = "";
			if(position == 1){
				pb_dept.setProgress(0);
				ll_dept_action.setVisibility(View.VISIBLE);
				dataType = "dept";
				// A missing key yields a null version.
				dataVer = timeStampHashmap.get("dept");
			}else if(position == 2){
				pb_emp.setProgress(0);
				ll_emp_action.setVisibility(View.VISIBLE);
				dataType = "emp";
				dataVer = timeStampHashmap.get("emp");
			}else if(position == 3){
				pb_cm.setProgress(0);
				ll_cm_action.setVisibility(View.VISIBLE);
				dataType = "cm";
				String cmver = timeStampHashmap.get("cm");
				String cmtypever = timeStampHashmap.get("cmtype");
				String cmdistver = timeStampHashmap.get("cmdist");
				String cmrelationver = timeStampHashmap.get("cmrelation");
				// For example, versions "5", "2", "7", "1" give "5#2#7#1"; a missing key is
				// formatted as the text "null" in its slot.
				dataVer = String.format("%s#%s#%s#%s", cmver,cmtypever,cmdistver,cmrelationver) ;
			}

			// The stored "_token" preference, or an empty string if none, is sent as the auth
			// code.
			String auth_code = (String) ActivityUtil.getPreference(this, "_token", "");
			ReqCacheGetdataEvt cacheCheckEvt = new ReqCacheGetdataEvt(auth_code, dataType, dataVer,position);
			new CustomLoginHttpThread(customLoginHandler, cacheCheckEvt).start();
		}
	}
	
	/**
	 * Shows downloaded only when a timestamp exists and no update is flagged; after a clear, a row
	 * with a timestamp but a true flag gets the download button and a visible update mark.
	 */
	private void setActionShow(ImageView img_update,TextView tv_action,String showtime,boolean isupdate){
		if (showtime != null && showtime.length() > 0 && !isupdate) {
			tv_action.setText(getString(R.string.cuslogin_offline_downloaded));
			tv_action.setBackgroundDrawable(null);
			img_update.setVisibility(View.GONE);
		} else {
			// 未下载或需要更新，按钮显示为“下载”，更新标记可见
			tv_action.setText(getString(R.string.cuslogin_offline_download));
			tv_action.setBackgroundResource(R.drawable.button_normal_disable);
			img_update.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	// 返回键关闭页面
		// Consumes the back key by returning true after finishing, so the default handling does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 返回
	 * */
	private void back(){
		finish();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	private Handler customLoginHandler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case CustomLoginConfig.OFFLINE_PROGRESS_UPDATE:{ // 下载进度
				// arg1 is the row position 1 to 3 and arg2 the value handed to that row's
				// ProgressBar; other arg1 values are ignored.
				int type = msg.arg1;
				int progress = msg.arg2;
				if(type == 1){
					pb_dept.setProgress(progress);
				}else if(type == 2){
					pb_emp.setProgress(progress);
				}else if(type == 3){
					pb_cm.setProgress(progress);
				}
				break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:{ // 下载结果
				RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt)msg.obj;
				// mPosition is the same position the click put into ReqCacheGetdataEvt.
				int clickposition = cacheGetdataEvt.mPosition;
				if(cacheGetdataEvt.isValidResult()){
					if(clickposition == 1){
						// Clearing the flag makes later redraws of this row show downloaded.
						ActivityUtil.savePreference(OfflineDataActivity.this, "dept", false);
						isDeptUpdate = false;

						ll_dept_action.setVisibility(View.GONE);
						tv_dept_action.setText(getString(R.string.cuslogin_offline_downloaded));
						tv_dept_action.setBackgroundDrawable(null);
						tv_dept_action.setVisibility(View.VISIBLE);
						// Reloaded so the new versions are sent on the next request and the new
						// display time is shown.
						timeStampHashmap = OfflineDataManager
								.getInstance(OfflineDataActivity.this)
								.queryTimeStamp();
						String timeStamp = timeStampHashmap.get("dept_showtime");
						// An empty timestamp leaves the previous time text and visibility as they
						// were.
						if (timeStamp!=null && timeStamp.length()>0) {
							tv_dept_time.setText(timeStamp);
							tv_dept_time.setVisibility(View.VISIBLE);
						}
						img_dept_update.setVisibility(View.GONE);
					}else if(clickposition == 2){
						ActivityUtil.savePreference(OfflineDataActivity.this, "emp", false);
						isEmpUpdate = false;

						ll_emp_action.setVisibility(View.GONE);
						tv_emp_action.setText(getString(R.string.cuslogin_offline_downloaded));
						tv_emp_action.setBackgroundDrawable(null);
						tv_emp_action.setVisibility(View.VISIBLE);
						timeStampHashmap = OfflineDataManager
								.getInstance(OfflineDataActivity.this)
								.queryTimeStamp();
						String timeStamp = timeStampHashmap.get("emp_showtime");
						if (timeStamp!=null && timeStamp.length()>0) {
							tv_emp_time.setText(timeStamp);
							tv_emp_time.setVisibility(View.VISIBLE);
						}
						img_emp_update.setVisibility(View.GONE);
					}else if(clickposition == 3){
						ActivityUtil.savePreference(OfflineDataActivity.this, "cm", false);
						isCmUpdate = false;

						ll_cm_action.setVisibility(View.GONE);
						tv_cm_action.setText(getString(R.string.cuslogin_offline_downloaded));
						tv_cm_action.setBackgroundDrawable(null);
						tv_cm_action.setVisibility(View.VISIBLE);
						timeStampHashmap = OfflineDataManager
								.getInstance(OfflineDataActivity.this)
								.queryTimeStamp();
						String timeStamp = timeStampHashmap.get("cm_showtime");
						if (timeStamp!=null && timeStamp.length()>0) {
							tv_cm_time.setText(timeStamp);
							tv_cm_time.setVisibility(View.VISIBLE);
						}
						img_cm_update.setVisibility(View.GONE);
					}
				}
				else{
					if(clickposition == 1){
						ll_dept_action.setVisibility(View.GONE);
						tv_dept_action.setText(getString(R.string.cuslogin_offline_downloadtry));
						tv_dept_action.setBackgroundResource(R.drawable.button_normal_disable);
						tv_dept_action.setVisibility(View.VISIBLE);
					}else if(clickposition == 2){
						ll_emp_action.setVisibility(View.GONE);
						tv_emp_action.setText(getString(R.string.cuslogin_offline_downloadtry));
						tv_emp_action.setBackgroundResource(R.drawable.button_normal_disable);
						tv_emp_action.setVisibility(View.VISIBLE);
					}else if(clickposition == 3){
						ll_cm_action.setVisibility(View.GONE);
						tv_cm_action.setText(getString(R.string.cuslogin_offline_downloadtry));
						tv_cm_action.setBackgroundResource(R.drawable.button_normal_disable);
						tv_cm_action.setVisibility(View.VISIBLE);
					}
					String message = cacheGetdataEvt.message;
					// A null or empty server message is replaced with a generic network-failure
					// text.
					if(message == null || message.length() == 0){
						message = "网络连接失败,请重试!";
					}
					
					// For position 2 the toast names names[1] followed by the reason.
					Toast.makeText(OfflineDataActivity.this,
							names[clickposition-1] + "下载失败，原因：" + message,
							Toast.LENGTH_LONG).show();
				}
				
				break;
			}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed here as well as on clear, so the database is released when the screen goes away.
		OfflineDataManager.getInstance(OfflineDataActivity.this)
		.closeDataBase();
	}

}
