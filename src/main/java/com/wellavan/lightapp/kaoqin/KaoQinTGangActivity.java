/*
 * Android screen for a flexible attendance punch. It loads punch settings from the server, starts
 * a location fix, lets the user pick a punch type and add a note and photos, then posts a save
 * request. Each request runs on its own KQHttpThread, and every reply comes back through one
 * Handler that routes it by message code to the settings, save or server-time handling. The code
 * shares kqParam, location, paramHashmap and the waitServerTime flag. When there is no location,
 * submitData does not send the save itself; the server-time reply sends it instead.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqEvent;
import com.wellavan.lightapp.kaoqin.http.KQReqTgGetTimeEvt;
import com.wellavan.lightapp.kaoqin.http.KQReqTgParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQReqTgResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspTgGetTimeEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspTgParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspTgResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqTgParam;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.view.ActionSheetDialog;
import com.wellavan.lightapp.view.ConfirmDialog;
import com.wellavan.lightapp.view.ListSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：拖岗
 */
public class KaoQinTGangActivity extends Activity implements OnClickListener{
	public static final int RequestCode = 2000;
	private TextView tv_addr;
	/**
	 * The listener and client are created lazily in startGetLocation and reused on every relocate.
	 * location holds the current fix and stays null until the listener or the map screen supplies
	 * one; submitData branches on that null.
	 */
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;
	private WqLocation location;
	private Handler handler;
	private CustomDialog progressDialog;
	private TextView kq_right;
	private MyAlertDialog submitDialog;
	private MyAlertDialog getTimeDialog;
	private ConfirmDialog dialog;//提交失败时提示框
	/**
	 * This starts as an empty object, so initKqView can read its fields before the settings reply
	 * arrives. handlerKqParam replaces it with the server's object.
	 */
	private KqTgParam kqParam = null;
	private CameraTextView cameraTextView;
	/**
	 * Counts location starts, and its remainder modulo 3 picks the provider in startGetLocation.
	 */
	private int freshtimes=0;
	private TextView kqType;
	private ActionSheetDialog locSheet;
	/**
	 * Rebuilt from kqParam.types each time the picker opens, so the initial three-slot array is
	 * replaced before use.
	 */
	private CharSequence[] minitems = new CharSequence[3];
	/**
	 * -1 means no type is chosen, and submitting is blocked while it is negative. Otherwise it
	 * indexes kqParam.types in the same order as minitems.
	 */
	private int selectedtype=-1;//下拉中选中的
	private String servertime="";
	/**
	 * Created once and reused by every submit. Each submit rewrites most keys, but a key it skips
	 * keeps its earlier value, for example data.attendanceType, or data.rgTime until a new time is
	 * stored.
	 */
	private HashMap<String, String> paramHashmap;
	/**
	 * Only submitData sets this to true, and only when there is no location. The server-time reply
	 * clears it and then sends the save exactly once.
	 */
	private boolean waitServerTime = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kqParam = new KqTgParam();
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_tuogang);
		paramHashmap = new HashMap<String, String>();
		// initKqHandler must run before getKaParam, because the thread is built with handler and
		// posts its reply to it. The reply is processed on the main thread after onCreate returns,
		// so cameraTextView already exists when handlerKqParam uses it.
		initTopBarView();
		initKqHandler();
		getKaParam();
		initKqView();

		startGetLocation();
		tv_addr.setText(" 定位中...... ");



	}

	/**
	 * Reads the token from preferences, with an empty default, and shows the progress dialog. The
	 * KQ_REQ_GET_TG_PARAM branch of the handler dismisses that dialog.
	 */
	private void getKaParam(){
		String auth_code = ActivityUtil.getPreference(KaoQinTGangActivity.this, "_token", "");
		showProgressDialog();
		KQReqTgParamEvt kqevent = new KQReqTgParamEvt(auth_code, null);
		KQHttpThread thread = new KQHttpThread(handler, kqevent);
		thread.start();

	}
	
	private void initTopBarView() {
		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		TextView title = (TextView) findViewById(R.id.wq_kaoqin_info);
		title.setText("弹性考勤");
		kq_right = (TextView) findViewById(R.id.wq_kaoqin_right);
		kq_right.setText("提交");
		kq_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(selectedtype<0)
				{//没有选类型
					Toast.makeText(KaoQinTGangActivity.this,"请选择打卡类型!",
							Toast.LENGTH_SHORT).show();
					kq_right.setEnabled(true);
					return;
				}
				EditText wqnote = (EditText) findViewById(R.id.wq_kaoqin_photo_note);
				String notes = wqnote.getText().toString();
				// The check uses >, so the longest note accepted is 200 characters.
				if (notes!=null && notes.length()>200) {
					//签到说明只能200字符
					Toast.makeText(KaoQinTGangActivity.this,"签到说明超过200个字符,请删除部分字符后再提交!",
							Toast.LENGTH_SHORT).show();
				}else {
					// Disabling the button blocks duplicate submits. It is re-enabled by the
					// photo-limit dialog's button, by the failure dialog's cancel button, or never
					// because the screen closes after a successful save.
					kq_right.setEnabled(false);

					showProgressDialog();
					int maxpic = cameraTextView.getMaxPic();
					int selectsize = cameraTextView.getPicSize();
					// For example, with a limit of 5 and 6 photos chosen, the limit dialog is
					// shown and nothing is sent.
					if(selectsize > maxpic){
						dismissProgressDialog();
						submitDialog.setMessage("您所选择的照片张数已超出限制！");
						submitDialog.show();
					}else {
						submitData();
					}

				}
			}
		});

		kqType= (TextView) findViewById(R.id.wq_kaoqin_tuogang_type);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.wq_kaoqin_tuogang_layout);
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only after a settings reply has supplied a non-empty types
				// list; before that, taps do nothing.
				if(kqParam !=null && kqParam.types != null && kqParam.types.size() > 0) {
					 minitems = new CharSequence[kqParam.types.size()];
					int sz = kqParam.types.size();
					for (int i = 0; i < sz; i++) {
						minitems[i] = kqParam.types.get(i).name;
					}
					ListSelectDialog builder = new ListSelectDialog(KaoQinTGangActivity.this);
					builder.setTitle("请选择");
					// Passing selectedtype as the checked item marks the earlier choice; -1 marks
					// nothing.
					builder.setSingleChoiceItems(minitems, selectedtype, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							kqType.setText(minitems[which]);
							selectedtype = which;
							dialog.dismiss();
						}
					});
					builder.show();

				}
			}
		});


	}




	/**
	 * 提交考勤数据
	 */
	private void submitData(){
	    String userid = "";
		String auth_code = ActivityUtil.getPreference(KaoQinTGangActivity.this, "_token", "");

		// The submit button calls this only with a non-negative type. From the retry path, a
		// negative type only shows a toast and leaves any earlier attendanceType in the map.
		if(selectedtype<0)
			Toast.makeText(this,"请选择打卡类型!",Toast.LENGTH_SHORT).show();
		else
			paramHashmap.put("data.attendanceType", kqParam.types.get(selectedtype).id);

		EditText wqnote = (EditText) findViewById(R.id.wq_kaoqin_photo_note);
		// These fields come from kqParam, so they reflect the server's settings only once the
		// settings reply has been applied.
		paramHashmap.put("data.std_att_id", kqParam.std_att_id);
		paramHashmap.put("data.remarks", wqnote.getText().toString()==null?"":wqnote.getText().toString());
		paramHashmap.put("data.photo",cameraTextView.getPicName());
		userid = CustomLoginGlobal.getGlobal().getLoginUserId(KaoQinTGangActivity.this);
		paramHashmap.put("data.tenantId",userid+"");
		paramHashmap.put("data.uploadHandler", kqParam.uploadHandler);
		paramHashmap.put("data.uploadDir", kqParam.uploadDir);
		// With a fix, rgTime is the fix's own time. Without one, the location keys are sent empty,
		// and the save waits for the server-time request started here.
		if(location!=null) {
			String locTime = location.getLocTime();
			paramHashmap.put("data.location", String.format("%s,%s",
					location.getLatitude(),
					location.getLongitude()));
			paramHashmap.put("data.locationA", location.getAddress());
			paramHashmap.put("data.lcType", "1");
			paramHashmap.put("data.rgTime", locTime);
		}else {
			paramHashmap.put("data.location","");
			paramHashmap.put("data.locationA","");
			paramHashmap.put("data.lcType", "1");
			waitServerTime = true;
			getServerTimeParam();
		}

		ArrayList<CellIDInfo> cellInfos = CellIDInfoManager
				.getCellInstance().getCellIDInfo(this);
		// Only the first cell with a non-negative cellId is sent. If the list is non-empty but
		// every cellId is negative, the cell keys are sent empty.
		paramHashmap.put("data.cellid", "");
		paramHashmap.put("data.mcc","");
		paramHashmap.put("data.mnc","");
		paramHashmap.put("data.lac","");
		paramHashmap.put("data.radioType","");
		if (cellInfos != null && cellInfos.size() > 0) {
			for (int i = 0; i < cellInfos.size(); i++) {
				CellIDInfo cellidInfo = cellInfos.get(i);
				int cellId = cellidInfo.cellId;
				if (cellId >= 0) {
					paramHashmap.put("data.cellid",""+cellidInfo.cellId);
					paramHashmap.put("data.mcc",cellidInfo.mobileCountryCode);
					paramHashmap.put("data.mnc",cellidInfo.mobileNetworkCode);
					paramHashmap.put("data.lac",""+cellidInfo.locationAreaCode);
					paramHashmap.put("data.radioType",cellidInfo.radioType);
					break;
				}
			}
		}

		if(location!=null)
		{
			paramHashmap.put("data.province",location.province);
			paramHashmap.put("data.city",location.city);
			paramHashmap.put("data.area",location.district);
			paramHashmap.put("data.street",location.street);
			paramHashmap.put("data.city_code",location.citycode);
		}else
		{
			paramHashmap.put("data.province","");
			paramHashmap.put("data.city","");
			paramHashmap.put("data.area", "");
			paramHashmap.put("data.street", "");
			paramHashmap.put("data.city_code", "");
		}
		paramHashmap.put("data.os",  "Android " + android.os.Build.VERSION.RELEASE);
		paramHashmap.put("data.phoneModel", Global.getGlobal().getPhoneModel());
		// Without a fix the method stops here, and the server-time branch of the handler sends the
		// filled map. The progress dialog stays up until the save reply.
		if(location==null)
			return;
		// With a fix, the save is sent at once, and its reply arrives as KQ_REQ_RESULT_TG_SAVE.
		KQReqTgResultSaveEvt resultSaveEvt = new KQReqTgResultSaveEvt(auth_code, paramHashmap);
		KQHttpThread thread = new KQHttpThread(handler, resultSaveEvt);
		thread.start();
		
	}

	private void initKqView(){
		tv_addr = (TextView) findViewById(R.id.wq_kaoqin_addr);
		tv_addr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				locSheet = new ActionSheetDialog(KaoQinTGangActivity.this);
				locSheet.addButton("重新定位", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing location first means a submit made while the new fix is pending
						// takes the server-time path.
						location =null;
						tv_addr.setText(" 定位中......");
						startGetLocation();
						locSheet.dismiss();
					}
				});
				locSheet.addButton("查看地图", new OnClickListener() {
					@Override
					public void onClick(View v) {
						locSheet.dismiss();
						startKaoQinMap();
					}
				});

				locSheet.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		cameraTextView = (CameraTextView) findViewById(R.id.wq_kaoqin_photos);
		cameraTextView.setLabel("现场照片");
		// This reads the empty KqTgParam created in onCreate, because the parameter reply has not
		// arrived yet. handlerKqParam later applies the width and the select-photo flag again.
		cameraTextView.setPwidth(Utils.parseToInt(kqParam.max_width,1024));
		cameraTextView.setAllowSelect("1".equals(kqParam.is_can_select_photo) ? true : false);
		//设置提交单据对话框
		submitDialog = new MyAlertDialog(KaoQinTGangActivity.this, 
				getString(R.string.tips), MyAlertDialog.TYPE_ONE,
				new MyAlertDialog.MyAlertDialogListener() {
					@Override
					public void onClick(View v) {
						// Only button3 is handled: it closes the dialog and re-enables submit,
						// which the click handler disabled.
						switch (v.getId()) {
						case R.id.button3:
							submitDialog.dismiss();
							kq_right.setEnabled(true);
							break;
						default:
							break;
						}
					}
				});

	}


	/**
	 * 获取服务器时间
	 */
	private void getServerTimeParam(){
		// Unlike the settings request, this shows no progress dialog. Its reply is handled under
		// KQ_REQ_GET_TG_TIME.
		String auth_code = ActivityUtil.getPreference(KaoQinTGangActivity.this, "_token", "");
		KQReqTgGetTimeEvt kqevent = new KQReqTgGetTimeEvt(auth_code, null);
		KQHttpThread thread = new KQHttpThread(handler, kqevent);
		thread.start();
	}

	/**
	 * 跳转到地图界面
	 */
	private void startKaoQinMap(){
		Intent it = new Intent(KaoQinTGangActivity.this,KaoQinMapActivity.class);
		// Position extras are added only when the latitude is above 1. A fix with latitude 0 opens
		// the map with no starting point.
		if(location!=null &&location.getLatitude()>1)
		{
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}
		startActivityForResult(it, KaoQinMapActivity.RequestCode);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The map screen's reply is recognised by comparing resultCode, not requestCode, with
		// KaoQinMapActivity.RequestCode.
		if (KaoQinMapActivity.RequestCode == resultCode) {
			//返回更新了地址
			double lat  = data.getDoubleExtra("latt", 0);
			double lnt = data.getDoubleExtra("lntt", 0);
			String address = data.getStringExtra("addr");
			String time = data.getStringExtra("loctime");
			int loctype = data.getIntExtra("loctype",0);
			// A fresh WqLocation replaces any earlier fix, so the next submit sends the point
			// chosen on the map and its loctime as rgTime. Missing coordinates default to 0.
			location = new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);
			location.province = data.getStringExtra("province");
			location.city =  data.getStringExtra("city");
			location.citycode = data.getStringExtra("citycode");
			location.district =  data.getStringExtra("district");
			location.street =  data.getStringExtra("street");

			tv_addr.setText(" " + address +"  >  ");
			Log.i("地图返回的数据："+location.toString());

		}

		// A reply with requestCode 202 and extras passes a photo folder to cameraTextView.
		if (requestCode == 202 && data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			String photoDir =  extras.getString("dir");
			cameraTextView.setPhotos(photoDir);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initKqHandler(){
		// The Handler is created on the main thread during onCreate, so handleMessage runs on the
		// UI thread and can touch views and dialogs.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case KQReqEvent.KQ_REQ_GET_TG_PARAM:
					{
						dismissProgressDialog();
						KQRspTgParamEvt getParamEvt = (KQRspTgParamEvt)msg.obj;
						// On an invalid reply the method returns before super.handleMessage.
						// kqParam stays empty, so the type picker never opens.
						if(getParamEvt.isValidResult()==true){
							handlerKqParam((KQRspTgParamEvt)msg.obj);

						}else{
							Toast.makeText(KaoQinTGangActivity.this,"获取考勤设置失败,请关闭当前页面并重试!",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					break;
				case KQReqEvent.KQ_REQ_RESULT_TG_SAVE:
				{
					//提交结果
					dismissProgressDialog();
					KQRspTgResultSaveEvt saveRspEvt = (KQRspTgResultSaveEvt)msg.obj;
					// Success needs both a valid result and status "1". The photos are then handed
					// to cameraTextView with the upload target from kqParam, UpLoadService is
					// started, and the screen closes.
					if(saveRspEvt.isValidResult()==true && "1".equals(saveRspEvt.status))
					{
						Toast.makeText(KaoQinTGangActivity.this,"提交考勤数据成功!",Toast.LENGTH_SHORT).show();
						CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
						uploadinfo.url = kqParam.url;
						uploadinfo.tenantid = kqParam.tenantId;
						uploadinfo.uploadDir = kqParam.uploadDir;
						uploadinfo.uploadHandler = kqParam.uploadHandler;
						cameraTextView.insertUploadData(uploadinfo);


						Intent i = new Intent(Intent.ACTION_RUN);
						i.setClass(KaoQinTGangActivity.this,
								UpLoadService.class);
						startService(i);
						onBack();
						return;
					}else
					{
						// The failure dialog shows the server's message when there is one. Retry
						// shows progress and rebuilds the same paramHashmap; cancel re-enables
						// submit.
						dialog = new ConfirmDialog(KaoQinTGangActivity.this,
								R.style.ConfirmDialogStyle, R.layout.wq_confirm_dialog);
						dialog.setTitle("提示");
						if (saveRspEvt.msg!=null && saveRspEvt.msg.length()>0) {
							dialog.setMessage("提交考勤数据失败，原因:"+saveRspEvt.msg);
						}else {
							dialog.setMessage("提交考勤数据失败，请确定网络正常");
						}

						dialog.setCancelTextAndOnClickListener("再次提交", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								showProgressDialog();
								submitData();
							}
						});
						dialog.setConfirmTextAndOnClickListener("取消提交", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								kq_right.setEnabled(true);
							}
						});
						dialog.show();
					}
				}
					break;
				case KQReqEvent.KQ_REQ_GET_TG_TIME:
					{
						KQRspTgGetTimeEvt getTimeEvt = (KQRspTgGetTimeEvt) msg.obj;
						boolean issuccess = false;
						if (getTimeEvt.isValidResult()) {
							servertime = getTimeEvt.getTime();
							Log.i("服务器时间："+servertime);
							// A non-empty time is stored as rgTime. The flag is cleared before the
							// save is sent, so a later time reply does not send it again.
							if(servertime!=null && servertime.length()>0)
							{
								issuccess = true;
								paramHashmap.put("data.rgTime", servertime);
								if(waitServerTime) {
									waitServerTime = false;
									new KQHttpThread(handler, new KQReqTgResultSaveEvt(ActivityUtil.getPreference(KaoQinTGangActivity.this, "_token", ""), paramHashmap)).start();
								}
							}
						}
						// On failure the user can retry the time request or close the screen.
						if(!issuccess)
						{//失败了，弹出提示框
							getTimeDialog = new MyAlertDialog(
									KaoQinTGangActivity.this,
									"提示",
									"您当前的网络不稳定，请检查网络连接是否正常？",
									MyAlertDialog.TYPE_TWO,
									new MyAlertDialog.MyAlertDialogListener() {
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
												case R.id.button2://取消
													getTimeDialog.dismiss();
													finish();
													paramHashmap.put("data.rgTime", servertime);
													break;
												case R.id.button1://重试
													getTimeDialog.dismiss();
													getServerTimeParam();
													break;
												default:
													break;
											}
										}
									});
							getTimeDialog.show();
						}
					}
					break;
				};
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * The server's object replaces the empty placeholder. A code of "0" shows the server's message
	 * as a toast, but the photo settings are still applied, with 5 and 1024 passed to parseToInt
	 * as fallbacks.
	 */
	private void handlerKqParam(KQRspTgParamEvt param){
		kqParam = param.getKqParam();
		if (kqParam.code !=null && "0".equals(kqParam.code)) {
			Toast.makeText(this, kqParam.message, Toast.LENGTH_SHORT).show();
		}
		cameraTextView.setMaxPic(Utils.parseToInt(kqParam.max_photo,5));
		cameraTextView.setPwidth(Utils.parseToInt(kqParam.max_width,1024));
		cameraTextView.setAllowSelect("1".equals(kqParam.is_can_select_photo) ? true : false);
	}
	
	/**
	 * Each call creates a new dialog and overwrites the field, so dismissProgressDialog closes
	 * only the one most recently shown.
	 */
	private void showProgressDialog(){
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	/**
	 * Calling this with no dialog shown does nothing; the field is cleared after dismissing.
	 */
	private void dismissProgressDialog(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled here; each view set up above uses its own anonymous listener.
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}
	
	/**
	 * Back presses and a successful save both end here, so the caller gets RESULT_OK either way.
	 */
	private void onBack() {
		setResult(RESULT_OK);
		finish();
	}
	
	private void startGetLocation(){
		if(locationListener ==null)
			locationListener = new KaoQinLocationListener();
		if(locationclient == null)
			locationclient = new WqLocationClient(locationListener);
		// The provider rotates with each start: count 0 uses Bd, 1 uses Tx, 2 uses Gd, and 3 uses
		// Bd again. The count is incremented only after the client starts.
		if(freshtimes %3 ==0)
			locationclient.setBdOnly();
		else if (freshtimes %3 ==2)
			locationclient.setGdOnly();
		else
			locationclient.setTxOnly();

		// Each start reconfigures the same client with a 10-second timeout before init and start.
		locationclient.setTimeout(10*1000);
		locationclient.init(this);
		locationclient.start();
		freshtimes++;
	}
	
	private void stopGetLocation(){
		if(locationclient!=null){
			locationclient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the client here keeps location callbacks from running after the screen is
		// destroyed.
		stopGetLocation();
		super.onDestroy();
	}
	

	class KaoQinLocationListener implements WqLocationListener{

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// The client stops on the first result, and all view updates go through runOnUiThread.
			stopGetLocation();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(wqLocation != null){
						Log.i("获取到位置："+wqLocation.toString());
						// A copy of the fix becomes the shared location, which submitData and the
						// map screen read.
						location = new WqLocation(wqLocation);
						String addr = wqLocation.getAddress();
						if(addr != null && addr.length() > 0){
							tv_addr.setText(" "+ addr.toString() +" > ");

						}else{
							tv_addr.setText(" 定位中......");
							String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(), wqLocation.getLongitude());
							String addr1 = "";
							wqLocation.setAddress(convertAddr);
							location.setAddress(convertAddr);
							// When conversion gives an empty address, the raw coordinates are
							// shown, for example "31.2,121.4".
							if (convertAddr.length()>0) {
								addr1 = wqLocation.getAddress();
							}else {
								addr1 = String.format("%s,%s",
										wqLocation.getLatitude(),
										wqLocation.getLongitude());
							}
							tv_addr.setText(" "+ addr1 +" > ");

						}
					}else{
						tv_addr.setText(" 定位失败,请点击重新定位!");
						// On a failed fix the server time is fetched ahead of time. waitServerTime
						// is not set, so the reply only stores data.rgTime.
						getServerTimeParam();
					}
				}
			});
		}

		@Override
		public void onTimeOut() {
			// A timeout changes only the text and leaves location as it was, which is null after a
			// relocate.
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tv_addr.setText("定位失败,请点击重新定位!");
				}
			});
		}
	}
}
