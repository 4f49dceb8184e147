/*
 * Runs an attendance punch screen with up to three on/off pairs: onCreate binds views and starts a
 * settings request on KQHttpThread, whose reply reaches the Handler on the UI thread and is drawn
 * by handlerKqParam. Tapping an open row records locrequest and rg_type, may ask for confirmation,
 * then starts WqLocationClient. KaoQinLocationListener passes the fix to jumpToNextStep, which
 * uses kutil's result code to either submit through kutil.tosubmit or open KaoQinPhotoActivity. A
 * save reply or the photo screen's result then marks the row done through handlerUIAfterSave,
 * which also writes TiXingSettingInfo. The fields kp, kr, location, locrequest, rg_type and dialog
 * are shared across these steps, so rows only accept taps after handlerKqParam has set kp and kr.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqEvent;
import com.wellavan.lightapp.kaoqin.http.KQReqParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.kaoqin.http.KqResult;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.view.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnClickListener so the six punch rows can use the activity itself as their listener;
 * handlerKqParam attaches it only to rows whose punch is still open.
 */
public class KaoQinActivity extends Activity implements OnClickListener {
	

	/**
	 * Single shared confirm dialog reference; each prompt overwrites it, and the location callback
	 * goes on to jumpToNextStep only when this dialog is not showing.
	 */
	private ConfirmDialog dialog;
	/**
	 * Each flag is true once the check-in of its pair is recorded, from the server result or a
	 * successful save; onClick reads the flag of the same pair to decide whether a check-out first
	 * asks for confirmation.
	 */
	private boolean isCheckIn1=false;
	private boolean isCheckIn2=false;
	private boolean isCheckIn3=false;
	
	private LinearLayout kqLay1;
	private LinearLayout kqLay2;
	private LinearLayout kqLay3;
	
	private RelativeLayout kaoqin_checkin1;
	private RelativeLayout kaoqin_checkout1;
	private RelativeLayout kaoqin_checkin2;
	private RelativeLayout kaoqin_checkout2;
	private RelativeLayout kaoqin_checkin3;
	private RelativeLayout kaoqin_checkout3;
	
	private ImageView checkin1;
	private ImageView checkout1;
	private ImageView checkin2;
	private ImageView checkout2;
	private ImageView checkin3;
	private ImageView checkout3;
	
	/**
	 * Record type sent with each submission: onClick maps check-in rows to the odd values and
	 * check-out rows to the even values, pair one to 1 and 2, pair two to 3 and 4, pair three to 5
	 * and 6.
	 */
	protected static final int RG_TYPE_ONE = 1;
	protected static final int RG_TYPE_TWO = 2; 
	protected static final int RG_TYPE_THREE = 3;
	protected static final int RG_TYPE_FOUR = 4;
	protected static final int RG_TYPE_FIVE = 5;
	protected static final int RG_TYPE_SIX = 6;
	private int rg_type;
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;
	private Handler handler;
	private KqParam kp;
	private KaoQinUtil kutil;
	private KqResult kr;
	private AlertDialog ad;
	private CustomDialog progressDialog;
	/**
	 * Fix for the pending punch: cleared on each tap, set from the location callback, or rebuilt
	 * from the photo screen's extras; handlerUIAfterSave reads its time string.
	 */
	private WqLocation location;
	/**
	 * Holds the layout id of the last tapped row, not a type code, and is compared with R.id
	 * values to route jumpToNextStep and handlerUIAfterSave to the right pair.
	 */
	private long locrequest;
	
	/**
	 * Record id from the last successful save; it is copied into kr.rg_id only while that id is
	 * empty, so later punches send the same record id.
	 */
	private String save_rg_id="";
	
	/**
	 * Order matters: views must be bound and kutil and the handler created before getKaParam
	 * starts the request whose reply the handler turns into rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityUtil.setNoTitle(this);
		
		setContentView(R.layout.wq_kaoqin_main);
		
		initTopBarView();
		
		initKqView();
		
		kutil=new KaoQinUtil();
		
		initKqHandler();
		
		getKaParam();
		
	}
	
	/**
	 * Back is routed through onBack so reminders are rescheduled before finishing; the right-hand
	 * label opens the reminder settings screen.
	 */
	private void initTopBarView(){
		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		TextView info=(TextView)findViewById(R.id.wq_kaoqin_info);
		info.setText(R.string.wq_kaoqin_daka);
		
		TextView kq_right=(TextView)findViewById(R.id.wq_kaoqin_right);
		kq_right.setText(R.string.wq_kaoqin_tixing);
		kq_right.setOnClickListener(new OnClickListener() {
				@Override
			public void onClick(View v) {
				Intent it=new Intent(KaoQinActivity.this,TiXingActivity.class);
				startActivity(it);
			}
		});
		
	}
	
	/**
	 * Only caches view references; click listeners are attached later by handlerKqParam once it
	 * knows which punches are still open.
	 */
	private void initKqView(){
		kqLay1=(LinearLayout)findViewById(R.id.kaoqin_lay1);
		kqLay2=(LinearLayout)findViewById(R.id.kaoqin_lay2);
		kqLay3=(LinearLayout)findViewById(R.id.kaoqin_lay3);
		
		kaoqin_checkin1=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkin1);
		kaoqin_checkout1=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkout1);
		
		kaoqin_checkin2=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkin2);
		kaoqin_checkout2=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkout2);
		
		kaoqin_checkin3=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkin3);
		kaoqin_checkout3=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkout3);
		
		checkin1=(ImageView)findViewById(R.id.wq_kaoqin_checkin1_img);
		checkout1=(ImageView)findViewById(R.id.wq_kaoqin_checkout1_img);
		checkin2=(ImageView)findViewById(R.id.wq_kaoqin_checkin2_img);
		checkout2=(ImageView)findViewById(R.id.wq_kaoqin_checkout2_img);
		checkin3=(ImageView)findViewById(R.id.wq_kaoqin_checkin3_img);
		checkout3=(ImageView)findViewById(R.id.wq_kaoqin_checkout3_img);
	}
	
	private void initKqHandler(){
		// Created on the main thread in onCreate, so messages posted by KQHttpThread are handled
		// on the UI thread, where views and dialogs may be changed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Settings reply: an invalid result or a code of "0" ends with a toast and no rows
				// get listeners, so nothing can be punched until the screen is reopened.
				case KQReqEvent.KQ_REQ_GET_PARAM:
					dismissProgressDialog();
					KQRspParamEvt getParamEvt = (KQRspParamEvt) msg.obj;
					if (!getParamEvt.isValidResult()) {
						Toast.makeText(
								KaoQinActivity.this, 
								"获取考勤设置失败,请关闭当前页面并重试!", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Same object as getParamEvt, cast again under another name.
					KQRspParamEvt param = (KQRspParamEvt) msg.obj;
					// A code of "0", compared ignoring case, is handled as a refusal; a non-empty
					// server message replaces the default toast text.
					if (param.code != null
							&& "0".equalsIgnoreCase(param.code)) {
						String message = "获取考勤设置失败,请联系管理员!";
						if (param.message != null
								&& param.message.length() > 0) {
							message = param.message;
						}
						Toast.makeText(KaoQinActivity.this, 
								message, 
								Toast.LENGTH_SHORT).show();
						return;
					}
					handlerKqParam(param);
					break;
				// Save reply: success needs both a valid result and a status of exactly "1";
				// anything else shows the retry dialog.
				case KQReqEvent.KQ_REQ_RESULT_SAVE:
					dismissProgressDialog();
					KQRspResultSaveEvt saveRspEvt=(KQRspResultSaveEvt)msg.obj;
					if(saveRspEvt.isValidResult() && "1".equals(saveRspEvt.status)){
						Toast.makeText(
								KaoQinActivity.this, 
								"提交考勤数据成功!", 
								Toast.LENGTH_SHORT).show();
						
						//成功
						handlerUIAfterSave();
						// The returned record id is kept and, if kr has an empty id, written into
						// kr so the next punch of the day goes out with it.
						save_rg_id=saveRspEvt.getRgId();
						if(kr !=null && kr.rg_id !=null && kr.rg_id.length()==0){
							kr.rg_id=save_rg_id;
						}
						
					}else{
						
						// On failure the dialog's cancel slot carries the retry action, which
						// calls tosubmit with a null point and the current rg_type, kp, location
						// and kr.
						dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
						dialog.setTitle("提示");
						if(saveRspEvt.msg !=null && saveRspEvt.msg.length()>0){
							dialog.setMessage("提交考勤数据失败，原因:"+saveRspEvt.msg);
						}else{
							dialog.setMessage("提交考勤数据失败，请确定网络正常");
						}
						dialog.setCancelTextAndOnClickListener("再次提交", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								showProgressDialog();
								//直接提交
								kutil.tosubmit(KaoQinActivity.this, null, rg_type, kp, location, handler, kr);
							}
						});
						dialog.setConfirmTextAndOnClickListener("取消提交", new OnClickListener() {
					
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				// A what value of 3 only closes the progress dialog; nothing else in this class
				// reacts to it.
				case 3:
					dismissProgressDialog();
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	
	/**
	 * Marks the tapped row done by dispatching on locrequest: each branch hides the arrow, shows
	 * the hour and minute, sets the ok icon, makes the row unclickable and stores the full
	 * location time in the matching checked field. Requires location to be non-null with a time
	 * string of at least eight characters.
	 */
	private void handlerUIAfterSave(){
		if(locrequest == R.id.wq_kaoqin_checkin1){
			isCheckIn1=true;
			
			ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin1_arrowimg);
			ca.setVisibility(View.GONE);
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin1_timeinfo);
			tv.setVisibility(View.VISIBLE);
			// Takes the five characters starting eight from the end, so a time ending in
			// "08:59:30" gives start length-8 and end length-3, showing "08:59".
			String tt=location.getLocTime().substring(location.getLocTime().length()-8,location.getLocTime().length()-8+5);
			tv.setText(tt);
			
			String tt1=location.getLocTime().substring(location.getLocTime().length()-8);
			checkin1.setImageResource(R.drawable.check_ok);
			kaoqin_checkin1.setClickable(false);
			
			// Reads the settings, changes one checked field and writes the whole object back, so
			// the times stored by handlerKqParam are kept.
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(this);
			sinfo.checkedin1=location.getLocTime();
			sinfo.writeToPerference(this);
			
		}else if(locrequest == R.id.wq_kaoqin_checkout1){
			// Check-out branches set no flag, since only check-in flags decide whether onClick
			// asks for confirmation.
			String tt1=location.getLocTime().substring(location.getLocTime().length()-8);
			checkout1.setImageResource(R.drawable.check_ok);
			
			ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout1_arrowimg);
			ca.setVisibility(View.GONE);
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout1_timeinfo);
			tv.setVisibility(View.VISIBLE);
			tv.setText(location.getLocTime().substring(location.getLocTime().length()-8,location.getLocTime().length()-8+5));
			
			
			kaoqin_checkout1.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(this);
			sinfo.checkedout1=location.getLocTime();
			sinfo.writeToPerference(this);
			
		}else  if(locrequest == R.id.wq_kaoqin_checkin2){
			String tt1=location.getLocTime().substring(location.getLocTime().length()-8);
			checkin2.setImageResource(R.drawable.check_ok);
			isCheckIn2=true;
			ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin2_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin2_timeinfo);
			tv.setVisibility(View.VISIBLE);
			tv.setText(location.getLocTime().substring(location.getLocTime().length()-8,location.getLocTime().length()-8+5));
			
			kaoqin_checkin2.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(this);
			sinfo.checkedin2=location.getLocTime();
			sinfo.writeToPerference(this);
		}else  if(locrequest == R.id.wq_kaoqin_checkout2){
			String tt1=location.getLocTime().substring(location.getLocTime().length()-8);
			checkout2.setImageResource(R.drawable.check_ok);
			ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout2_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout2_timeinfo);
			tv.setVisibility(View.VISIBLE);
			tv.setText(location.getLocTime().substring(location.getLocTime().length()-8,location.getLocTime().length()-8+5));
			
			kaoqin_checkout2.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(this);
			sinfo.checkedout2=location.getLocTime();
			sinfo.writeToPerference(this);
			
		}else  if(locrequest == R.id.wq_kaoqin_checkin3){
			String tt1=location.getLocTime().substring(location.getLocTime().length()-8);
			checkin3.setImageResource(R.drawable.check_ok);
			isCheckIn3=true;
			ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin3_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin3_timeinfo);
			tv.setVisibility(View.VISIBLE);
			tv.setText(location.getLocTime().substring(location.getLocTime().length()-8,location.getLocTime().length()-8+5));
			
			kaoqin_checkin3.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(this);
			sinfo.checkedin3=location.getLocTime();
			sinfo.writeToPerference(this);
		}else  if(locrequest == R.id.wq_kaoqin_checkout3){
			String tt1=location.getLocTime().substring(location.getLocTime().length()-8);
			checkout3.setImageResource(R.drawable.check_ok);
			ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout3_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout3_timeinfo);
			tv.setVisibility(View.VISIBLE);
			tv.setText(location.getLocTime().substring(location.getLocTime().length()-8,location.getLocTime().length()-8+5));
			
			kaoqin_checkout3.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(this);
			sinfo.checkedout3=location.getLocTime();
			sinfo.writeToPerference(this);
		}
		
	}
	
	
	
	/**
	 * Uses the stored "_token" preference, or an empty string when absent, and shows the progress
	 * dialog; the handler closes it when the KQ_REQ_GET_PARAM reply arrives.
	 */
	private void getKaParam(){
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		showProgressDialog();
		KQReqParamEvt kqevent=new KQReqParamEvt(auth_code, null);
		new KQHttpThread(handler,kqevent).start();
	}
	
	/**
	 * Stores kp and kr for later punches, resets all six checked times, then for each pair shows
	 * or hides its row and marks each punch done or open. Ends by writing the settings and
	 * rescheduling reminders, so alarms are set from this reply's state.
	 */
	private void handlerKqParam(KQRspParamEvt param) {
		
		kp=param.getKqParam();
		
		TiXingSettingInfo setinfo=TiXingSettingInfo.readFromPerference(this);
		setinfo.checkin1=kp.first_on_time;
		setinfo.checkout1=kp.first_off_time;
		setinfo.checkin2=kp.second_on_time;
		setinfo.checkout2=kp.second_off_time;
		setinfo.checkin3=kp.third_on_time;
		setinfo.checkout3=kp.third_off_time;
		// Cleared first so a punch missing from this result does not keep a time stored earlier.
		setinfo.checkedin1="";
		setinfo.checkedout1="";
		setinfo.checkedin2="";
		setinfo.checkedout2="";
		setinfo.checkedin3="";
		setinfo.checkedout3="";
		
		// Today's date in yyyy-MM-dd form is put before each recorded server time, joined by a
		// space, so stored checked values carry a date.
		Date dt = Calendar.getInstance().getTime(); 
	    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
	    String dyear=formater.format(dt);
		
		kr=param.getKqResult();
		// A pair is shown only when both its on and off times are longer than three characters;
		// the last three characters are cut for display, so "09:00:00" becomes "09:00".
		if(kp.first_on_time != null && kp.first_on_time.length()>3 &&
				kp.first_off_time != null && kp.first_off_time.length()>3){
			kqLay1.setVisibility(View.VISIBLE);
			TextView checktime=(TextView)findViewById(R.id.wq_laoqin_check1_checktime);
			String ontime=kp.first_on_time.substring(0, kp.first_on_time.length()-3);
			String offtime=kp.first_off_time.substring(0, kp.first_off_time.length()-3);
			checktime.setText(ontime+" - "+offtime);
			
			// A recorded punch longer than one character counts as done; its first five characters
			// are shown, so "08:59:30" displays as "08:59", and shorter values would not fit that
			// cut.
			if(kr.f_on_rg != null && kr.f_on_rg.length()>1){
				checkin1.setImageResource(R.drawable.check_ok);
				isCheckIn1=true;
				
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin1_arrowimg);
				ca.setVisibility(View.GONE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin1_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.f_on_rg.substring(0, 5));
				
				kaoqin_checkin1.setClickable(false);	
				
				setinfo.checkedin1=dyear+" "+kr.f_on_rg;
				
			}else{
				// Open punch: cancel icon, visible arrow, hidden time, and this activity as
				// listener; this is the only place row listeners are attached.
				checkin1.setImageResource(R.drawable.check_cancel);
				isCheckIn1=false;
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin1_arrowimg);
				ca.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin1_timeinfo);
				tv.setVisibility(View.GONE);
				
				
				kaoqin_checkin1.setClickable(true);
				kaoqin_checkin1.setOnClickListener(this);
			}
			
			// Check-out of pair one is drawn the same way but leaves the check-in flag alone.
			if(kr.f_off_rg != null && kr.f_off_rg.length()>1){
				
				checkout1.setImageResource(R.drawable.check_ok);
				
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout1_arrowimg);
				ca.setVisibility(View.GONE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout1_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.f_off_rg.substring(0, 5));
				
				kaoqin_checkout1.setClickable(false);	
				
				setinfo.checkedout1=dyear+" "+kr.f_off_rg;
				
			}else{
				checkout1.setImageResource(R.drawable.check_cancel);
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout1_arrowimg);
				ca.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout1_timeinfo);
				tv.setVisibility(View.GONE);
				
				kaoqin_checkout1.setClickable(true);	
				kaoqin_checkout1.setOnClickListener(this);
			}
		}else{
			kqLay1.setVisibility(View.GONE);
		}
		
		// Pair two follows the same rules as pair one, using the second times and the s_ fields of
		// kr.
		if(kp.second_on_time != null && kp.second_on_time.length()>3 &&
				kp.second_off_time != null && kp.second_off_time.length()>3){
			kqLay2.setVisibility(View.VISIBLE);
			TextView checktime=(TextView)findViewById(R.id.wq_laoqin_check2_checktime);
			String ontime=kp.second_on_time.substring(0, kp.second_on_time.length()-3);
			String offtime=kp.second_off_time.substring(0, kp.second_off_time.length()-3);
			checktime.setText(ontime+" - "+offtime);
			
			if(kr.s_on_rg != null && kr.s_on_rg.length()>1){
				
				checkin2.setImageResource(R.drawable.check_ok);
				isCheckIn2=true;
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin2_arrowimg);
				ca.setVisibility(View.GONE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin2_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.s_on_rg.substring(0, 5));
				
				kaoqin_checkin2.setClickable(false);	
				
				setinfo.checkedin2=dyear+" "+kr.s_on_rg;
				
			}else{
				checkin2.setImageResource(R.drawable.check_cancel);
				isCheckIn2=false;
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin2_arrowimg);
				ca.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin2_timeinfo);
				tv.setVisibility(View.GONE);
				
				
				kaoqin_checkin2.setClickable(true);
				kaoqin_checkin2.setOnClickListener(this);
			}
			
			if(kr.s_off_rg != null && kr.s_off_rg.length()>1){
				
				checkout2.setImageResource(R.drawable.check_ok);
				
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout2_arrowimg);
				ca.setVisibility(View.GONE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout2_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.s_off_rg.substring(0, 5));
				
				kaoqin_checkout2.setClickable(false);	
				
				setinfo.checkedout2=dyear+" "+kr.s_off_rg;
				
			}else{
				checkout2.setImageResource(R.drawable.check_cancel);
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout2_arrowimg);
				ca.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout2_timeinfo);
				tv.setVisibility(View.GONE);
				
				kaoqin_checkout2.setClickable(true);	
				kaoqin_checkout2.setOnClickListener(this);
			}
		}else{
			kqLay2.setVisibility(View.GONE);
		}

	    
		// Pair three follows the same rules, using the third times and the t_ fields of kr.
		if(kp.third_on_time != null && kp.third_on_time.length()>3 &&
				kp.third_off_time != null && kp.third_off_time.length()>3){
			kqLay3.setVisibility(View.VISIBLE);
			TextView checktime=(TextView)findViewById(R.id.wq_laoqin_check3_checktime);
			
			String ontime=kp.third_on_time.substring(0, kp.third_on_time.length()-3);
			String offtime=kp.third_off_time.substring(0, kp.third_off_time.length()-3);
			
			checktime.setText(ontime+" - "+offtime);
			
			if(kr.t_on_rg != null && kr.t_on_rg.length()>1){
				
				checkin3.setImageResource(R.drawable.check_ok);
				isCheckIn3=true;
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin3_arrowimg);
				ca.setVisibility(View.GONE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin3_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.t_on_rg.substring(0, 5));
				
				kaoqin_checkin3.setClickable(false);	
				
				setinfo.checkedin3=dyear+" "+kr.t_on_rg;
				
			}else{
				checkin3.setImageResource(R.drawable.check_cancel);
				isCheckIn3=false;
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkin3_arrowimg);
				ca.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin3_timeinfo);
				tv.setVisibility(View.GONE);
				
				kaoqin_checkin3.setClickable(true);
				kaoqin_checkin3.setOnClickListener(this);
			}
			
			if(kr.t_off_rg != null && kr.t_off_rg.length()>1){
				
				checkout3.setImageResource(R.drawable.check_ok);
				
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout3_arrowimg);
				ca.setVisibility(View.GONE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout3_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.t_off_rg.substring(0, 5));
				
				kaoqin_checkout3.setClickable(false);	
				
				setinfo.checkedout3=dyear+" "+kr.t_off_rg;
				
			}else{
				checkout3.setImageResource(R.drawable.check_cancel);
				ImageView ca =(ImageView)findViewById(R.id.wq_kaoqin_checkout3_arrowimg);
				ca.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout3_timeinfo);
				tv.setVisibility(View.GONE);
				
				kaoqin_checkout3.setClickable(true);	
				kaoqin_checkout3.setOnClickListener(this);
			}
		}else{
			kqLay3.setVisibility(View.GONE);
		}
		
		// Written once after all three pairs, then reminders are rescheduled from the updated
		// settings.
		setinfo.writeToPerference(this);
		NotificationReceiver nutil=new NotificationReceiver();
		nutil.setCheckNotication(this);
		
	}
	
	 /**
     * 显示进度框
     * */
    private void showProgressDialog() {
        // A new dialog is made only when none is showing, so repeated calls during one request do
        // not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new CustomDialog(this);
            progressDialog.setMessage("");
            progressDialog.show(false);
        }
    }

    /**
     * 取消进度框
     * */
    private void dismissProgressDialog() {
    	Log.debugLocMessage("进度条取消!");
    	// The reference is nulled after dismiss so the next show builds a fresh instance.
    	if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    	Log.debugLocMessage("取消成功!");
    }

	/**
	 * Maps the tapped row to locrequest and rg_type; a check-out whose pair has no check-in yet
	 * first asks for confirmation, any other tap shows progress and starts location at once.
	 */
	@Override
	public void onClick(View view) {
		
		boolean iscCheckOutHint=false;
		switch (view.getId()) {
		case R.id.wq_kaoqin_checkin1:
			locrequest=R.id.wq_kaoqin_checkin1;
			rg_type=RG_TYPE_ONE;
			break;
		case R.id.wq_kaoqin_checkout1:
			locrequest=R.id.wq_kaoqin_checkout1;
			rg_type=RG_TYPE_TWO;
			
			if(isCheckIn1 ==false){
				iscCheckOutHint=true;
			}
			break;
		case R.id.wq_kaoqin_checkin2:
			locrequest=R.id.wq_kaoqin_checkin2;
			rg_type=RG_TYPE_THREE;
			break;
		case R.id.wq_kaoqin_checkout2:
			locrequest=R.id.wq_kaoqin_checkout2;
			rg_type=RG_TYPE_FOUR;
			
			if(isCheckIn2 ==false){
				iscCheckOutHint=true;
			}
			break;
		case R.id.wq_kaoqin_checkin3:
			locrequest=R.id.wq_kaoqin_checkin3;
			rg_type=RG_TYPE_FIVE;
			break;
		case R.id.wq_kaoqin_checkout3:
			locrequest=R.id.wq_kaoqin_checkout3;
			rg_type=RG_TYPE_SIX;
			
			if(isCheckIn3 ==false){
				iscCheckOutHint=true;
			}
			
			break;
		}
		
		// Cleared so a fix left from an earlier punch cannot be used for this one.
		location=null;
		
		if(iscCheckOutHint){
			
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				dialog.setMessage("是否确认签退操作？");
				// As in the other dialogs here, the cancel slot carries the go-ahead action and
				// the confirm slot carries cancel.
				dialog.setCancelTextAndOnClickListener("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgressDialog();
						startGetLocation();
					}
				});
				dialog.setConfirmTextAndOnClickListener("取消", new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			
		}else{
			showProgressDialog();
			startGetLocation();
		}
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	

	/**
	 * Reached from both the top bar back label and the system back key; returns RESULT_OK and
	 * reschedules reminders before finishing.
	 */
	private void onBack() {
		setResult(Activity.RESULT_OK);
		NotificationReceiver nutil=new NotificationReceiver();
		nutil.setCheckNotication(this);
		finish();
	}
	
	/**
	 * Opens the photo punch screen for a result; location extras are added only when a fix exists
	 * with latitude above 1, so after a timeout it receives just kp, kr and rg_type.
	 */
	private void startKaPhoto(){
		
		//进入下个页面
		
		Intent it=new Intent(KaoQinActivity.this,KaoQinPhotoActivity.class);
		if(location !=null && location.getLatitude() >1){
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}
		
		it.putExtra("kqparam",kp);
		it.putExtra("kqresult",kr);
		it.putExtra("rg_type",rg_type);
		Log.debugLocMessage(" 启动拍照打卡页面!");
		startActivityForResult(it, KaoQinPhotoActivity.RequestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts when resultCode equals the photo screen's RequestCode; missing numeric extras
		// fall back to 0, and the rebuilt location gives handlerUIAfterSave the time to show and
		// store.
		if (KaoQinPhotoActivity.RequestCode == resultCode) {
			double lat=data.getDoubleExtra("latt", 0d);
			double lnt=data.getDoubleExtra("lntt", 0d);
			String address=data.getStringExtra("addr");
			String time=data.getStringExtra("loctime");
			int loctype=data.getIntExtra("loctype", 0);
			
			// A non-empty returned record id replaces save_rg_id, which then fills kr.rg_id if
			// that is still empty.
			String rgid=data.getStringExtra("save_rg_id");
			if(rgid !=null && rgid.length()>0){
				save_rg_id=rgid;
			}
			if(kr !=null && kr.rg_id !=null && kr.rg_id.length()==0){
				kr.rg_id=save_rg_id;
			}
			
			location=new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);
			handlerUIAfterSave();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Listener and client are created once and reused; each call sets a 10-second timeout and
	 * starts again, and the listener stops the client on every callback.
	 */
	private void startGetLocation() {

        if (locationListener == null) {
            locationListener = new KaoQinLocationListener();
        }
        if (locationclient == null) {
            locationclient = new WqLocationClient(locationListener);
        }
        locationclient.setGdAndBd();
        // 超时时间设置为10000 毫秒
        locationclient.setTimeout(10 * 1000);
        locationclient.init(this);
        locationclient.start();
    }
	
	
	
	/**
	 * Picks the configured time and direction for the tapped row, asks kutil.kqLocationHandler for
	 * a result code and matched point index, then branches on kp.isphoto: 1 goes straight to the
	 * photo screen, 0 and other values decide by the result code.
	 */
	private void jumpToNextStep(final WqLocation loc,ArrayList<KqPoint> points) {
		
		String checktime="";
		boolean checkin=true;
		if(locrequest == R.id.wq_kaoqin_checkin1){
			checktime=kp.first_on_time;
			checkin=true;
		}else if(locrequest == R.id.wq_kaoqin_checkout1){
			checktime=kp.first_off_time;
			checkin=false;
		}else{
			if(locrequest == R.id.wq_kaoqin_checkin2){
				checktime=kp.second_on_time;
				checkin=true;
			}else if(locrequest == R.id.wq_kaoqin_checkout2){
				checktime=kp.second_off_time;
				checkin=false;
			}else{
				if(locrequest == R.id.wq_kaoqin_checkin3){
					checktime=kp.third_on_time;
					checkin=true;
				}else if(locrequest == R.id.wq_kaoqin_checkout3){
					checktime=kp.third_off_time;
					checkin=false;
				}
			}
		}
		
		Log.debugLocMessage(" 开始位置数据判断!");
		// kp must be set before this call, which holds because rows only get listeners inside
		// handlerKqParam.
		int[] ret=kutil.kqLocationHandler(loc, checktime,checkin, kp);
		// kp.isphoto must be a numeric string, since Integer.valueOf throws NumberFormatException
		// otherwise.
		int isphoto=Integer.valueOf(kp.isphoto);
		int locret=ret[0];
		// ret[1] indexes into points; a negative value makes each submit path send a null point
		// instead.
		final int pindex=ret[1];
		Log.debugLocMessage(" 位置数据判断结束!");
		
		// Wrapped in a new final local, shadowing the field, so the anonymous listeners below can
		// capture it.
		final WqLocation location=new WqLocation(loc);
		
		if(isphoto==1){
			
			Log.debugLocMessage(" 进入拍照打卡页面!");
			startKaPhoto();
			
		}else if(isphoto ==0){
			
			// Code 6 offers direct submission with a confirm prompt; cancelling leaves the row
			// open for another tap.
			if(locret==6){
				Log.debugLocMessage("开始提示是否提交考勤数据!");
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				dialog.setMessage("考勤数据正常，是否提交考勤数据?");
				dialog.setCancelTextAndOnClickListener("提交", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgressDialog();
						if(pindex<0){
							//直接提交
							kutil.tosubmit(KaoQinActivity.this, null,rg_type, kp, location, handler, kr);
						}else{
							//直接提交
							kutil.tosubmit(KaoQinActivity.this, points.get(pindex), rg_type, kp, location, handler, kr);
						}
					}
				});
				dialog.setConfirmTextAndOnClickListener("取消", new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else if(locret==4 || locret==3 || locret==5){
				//考勤时间或位置异常
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				// Code 4 gets the time message and codes 3 and 5 the location message; the user
				// can submit as is, add photo or text on the photo screen, or give up.
				if(locret==4){
					dialog.setMessage("您的考勤时间不符合公司要求,是否补充图片或者文字说明?");
				}else{
					dialog.setMessage("您的考勤位置不符合公司要求,是否补充图片或者文字说明?");
				}
				dialog.setCancelTextAndOnClickListener("直接提交", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						showProgressDialog();
						if(pindex<0){
							//直接提交
							kutil.tosubmit(KaoQinActivity.this, null,rg_type, kp, location, handler, kr);
						}else{
							//直接提交
							kutil.tosubmit(KaoQinActivity.this, points.get(pindex), rg_type, kp, location, handler, kr);
						}
					}
				});
				dialog.setConfirmTextAndOnClickListener("补充后提交", new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						//补充图片说明
						startKaPhoto();
					}
				});
				
				dialog.setThirdTextAndOnClickListener("放弃打卡", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
			}else if(locret==1){
				//补充图片说明
				startKaPhoto();
			}else if(locret==2){	
				//补充图片说明
				startKaPhoto();
			}
		}else{
			// For isphoto other than 0 or 1, only code 6 offers direct submission; every other
			// code opens the photo screen.
			if(locret==6){
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				dialog.setMessage("考勤数据正常，是否提交考勤数据?");
				dialog.setCancelTextAndOnClickListener("提交", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgressDialog();
						if(pindex<0){
							//直接提交
							kutil.tosubmit(KaoQinActivity.this, null,rg_type, kp, location, handler, kr);
						}else{
							//直接提交
							kutil.tosubmit(KaoQinActivity.this, points.get(pindex), rg_type, kp, location, handler, kr);
						}
					}
				});
				dialog.setConfirmTextAndOnClickListener("取消", new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				//进入拍照打卡页面
				startKaPhoto();
			}
		}
	}
	
	private void stopGetLocation() {
        if (locationclient != null) {
            locationclient.stop();
        }
	}
	
	/**
	 * Receives results from WqLocationClient; OnReceivedLocation posts its work to the UI thread
	 * before touching dialogs or fields.
	 */
	class KaoQinLocationListener implements WqLocationListener {

        @Override
        public void OnReceivedLocation(final WqLocation wqLocation) {
        	// Stops updates first so only one fix drives this punch.
        	stopGetLocation();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	dismissProgressDialog();
                	
                    // A null fix is handled like a timeout, which opens the photo screen without
                    // location extras.
                    if (null != wqLocation) {
                        location=new WqLocation(wqLocation);
                    	Log.debugLocMessage("获取到位置："+wqLocation.toString()+";回调处理开始!");
                    	
                    	// Goes on only when no confirm dialog is showing, so a prompt already on
                    	// screen is not replaced by a new flow.
                    	if(dialog ==null || dialog.isShowing()==false){
                    		jumpToNextStep(location,kp.kqPoints);
                    	}
                    	
                    } else {
                    	onTimeOut();
                    }
                }
            });
        }

        @Override
        public void onTimeOut() {
        	stopGetLocation();
        	dismissProgressDialog();
        	
        	//进入拍照打卡页面
        	startKaPhoto();
        }
    }
	
	@Override
	protected void onDestroy() {
		// Releases the location client, if one was created, before the activity is torn down.
		if(locationclient !=null){
			locationclient.destroy();
		}
		super.onDestroy();
	}

	
}
