/*
 * Lets the user write a daily report or a share post, attach photos and a location, and submit it.
 * onCreate reads the "newtype" extra and builds the views, and clicks on the top bar, camera,
 * position and @ icons are routed through onClick. Photos come back through onActivityResult as a
 * directory stored in photoDir, which sendReport lists to build picture entries and uploadData
 * later queues for the upload service. Location results and the post response both arrive on the
 * one Handler built in initHandler, which updates the shared fields locInfo and isLocSuccess or
 * finishes the screen. The confirm button stays disabled from a tap until a validation failure or
 * a server response turns it back on.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqPostNewInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostNewInfoEvt;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;
import com.welmerex.dailyreport.model.PicturePostInfo;
import com.welmerex.dailyreport.model.PublishInfo;
import com.welmerex.dailyreport.model.UploadInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomEmbedUploadView;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.welmerex.xpush.location.loc.BaiduLocation;
import com.welmerex.xpush.location.loc.GpsLocation;
import com.welmerex.xpush.location.model.LocInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDailyReportActivity extends Activity implements View.OnClickListener{
	/**
	 * Compared with newtype; because the intent extra defaults to 0, a caller that passes no
	 * "newtype" gets the daily-report mode.
	 */
	private final int DAILY_TYPE = 0;
	private final int SHARE_TYPE = 1;
	
	// 日报或者分享
	private int newtype;
	
	private ImageView topbar_right;
	private EditText reportEditText;
	private CheckBox comCheckBox;
	private CheckBox depCheckBox;
	private CustomEmbedUploadView embedUploadView;
	private TextView locationTv;
	private ImageView camerImg;
	private ImageView positionImg;
	private TextView dailyinfoTv;
	private ImageView atPersonImg;
	
	private CustomDialog dialog;
	private GpsLocation gpsloc;
	private BaiduLocation bdutil;
	
	private Handler handler;
	
	/**
	 * Directory returned by the camera or album screen; it stays null until one of them returns
	 * RESULT_OK, and every file listed in it counts as an attached picture.
	 */
	private String photoDir;
	/**
	 * mCalendar is read once in onCreate and never advanced, so every picture_time and taskaddtime
	 * formatted with sf carries the screen's creation time, with milliseconds, not the send time.
	 */
	SimpleDateFormat sf;
	Calendar mCalendar;
	/**
	 * Minute and second joined without padding, e.g. 5 minutes 7 seconds gives "57" and 12:34
	 * gives "1234"; it is parsed to an int and passed as viewId to the camera and album screens.
	 */
	private String createtime;
	/**
	 * Decides what the position icon does: clear the current location when true, start locating
	 * when false.
	 */
	private boolean isLocSuccess;
	private LocInfo locInfo;
	/**
	 * Set to 9 in onCreate; it limits how many pictures the album may return and how many files
	 * the send check accepts.
	 */
	private int maxSize;
	/**
	 * Becomes true when the blog setting read in initView equals "0", ignoring case; the company
	 * checkbox is then hidden.
	 */
	private boolean isHiddenCompany = false; // 默认不隐藏公司

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.daily_activity_new_share);
		// Registered in the shared activity list here and removed again in onDestroy.
		DailyUtils.actList.add(this);
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		mCalendar = Calendar.getInstance();
		createtime = String.format("%s%s", String.valueOf(mCalendar.get(Calendar.MINUTE)),String.valueOf(mCalendar.get(Calendar.SECOND)));
		
		maxSize = 9;
		
		// Must be read before initView, which picks the title, hint and preselected scope from it.
		newtype = getIntent().getIntExtra("newtype", 0);
		initView();
		// The handler is null until this runs; toGetPosition and sendReport pass it to worker
		// objects, and both are reached only from clicks after onCreate.
		initHandler();
	}
	
	private void initView() {
		dialog = new CustomDialog(NewDailyReportActivity.this);
		dialog.setMessage("数据提交中,请稍候......");
		TextView topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(this);
		topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setImageResource(R.drawable.daily_ok);
		topbar_right.setOnClickListener(this);
		
		reportEditText = (EditText) findViewById(R.id.commentEditText);
		comCheckBox = (CheckBox) findViewById(R.id.companyCheckBox);
		// Both checkbox listeners only swap the background drawable; the checked state itself is
		// read later by sendReport.
		comCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					comCheckBox.setBackgroundResource(R.drawable.daily_bg_copy_selected);
				} else {
					comCheckBox.setBackgroundResource(R.drawable.daily_bg_copy);
				}
			}
		});
		depCheckBox = (CheckBox) findViewById(R.id.departmentCheckBox);
		depCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					depCheckBox.setBackgroundResource(R.drawable.daily_bg_copy_selected);
				} else {
					depCheckBox.setBackgroundResource(R.drawable.daily_bg_copy);
				}
			}
		});
		embedUploadView = (CustomEmbedUploadView) findViewById(R.id.imageScrollView);
		locationTv = (TextView) findViewById(R.id.positionTextView);
		camerImg = (ImageView) findViewById(R.id.cameraImageView);
		camerImg.setOnClickListener(this);
		positionImg = (ImageView) findViewById(R.id.positionBImageView);
		positionImg.setOnClickListener(this);
		dailyinfoTv = (TextView) findViewById(R.id.id_tv_dailyinfo);
		atPersonImg = (ImageView) findViewById(R.id.atImageView);
		atPersonImg.setOnClickListener(this);
		// 判断是否隐藏公司
	     isHiddenCompany = "0".equalsIgnoreCase(CustomLoginGlobal.getGlobal().getBlogAll(this));
		if(isHiddenCompany){
			comCheckBox.setVisibility(View.GONE);
		}
		// Share mode preselects a scope, the department when the company box is hidden, otherwise
		// the company, and hides the daily info text.
		if (newtype == DAILY_TYPE) {
			topbar_center.setText("发日报");
			reportEditText.setHint("写日报...");
		} else {
			topbar_center.setText("发分享");
			reportEditText.setHint("写分享...");
			if(isHiddenCompany){
				depCheckBox.setChecked(true);
			}else {
				comCheckBox.setChecked(true);
			}
			dailyinfoTv.setVisibility(View.GONE);
		}
	}
	
	private void initHandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 100 and 200 are handled the same way: the LocInfo in msg.obj is kept for
				// sendReport, its address is shown, and the position icon is re-enabled.
				case 100:// 成功
					isLocSuccess = true;
					locInfo = (LocInfo) msg.obj;
					locationTv.setText(locInfo.address);
					positionImg.setImageResource(R.drawable.daily_point);
					positionImg.setEnabled(true);
					break;
				case 101:// 失败
					isLocSuccess = false;
					Toast.makeText(NewDailyReportActivity.this, "定位失败!", Toast.LENGTH_SHORT).show();
					locationTv.setText("我的位置");
					positionImg.setImageResource(R.drawable.daily_position);
					positionImg.setEnabled(true);
					break;
				case 200:// 成功
					isLocSuccess = true;
					locInfo = (LocInfo) msg.obj;
					locationTv.setText(locInfo.address);
					positionImg.setImageResource(R.drawable.daily_point);
					positionImg.setEnabled(true);
					break;
				case 201:// 失败
					// On this failure code a network-based locator is tried next if the network is
					// up; only without a network is the failure shown and the icon re-enabled.
					if(NetworkUtil.isNetworkAvailable(NewDailyReportActivity.this)){ //网络可用，继续百度定位
						bdutil = new BaiduLocation(NewDailyReportActivity.this, handler);
						bdutil.StartPosition();
					}else{
						isLocSuccess = false;
						Toast.makeText(NewDailyReportActivity.this, "定位失败!", Toast.LENGTH_SHORT).show();
						locationTv.setText("我的位置");
						positionImg.setImageResource(R.drawable.daily_position);
						positionImg.setEnabled(true);
					}
					break;
				// Reply to the request started in sendReport; every outcome dismisses the progress
				// dialog, and only the failure paths re-enable the confirm button.
				case DailyReportEvent.POSTNEWINFO_EVENT:// 新增日报或分享
					RspPostNewInfoEvt rspEvt = (RspPostNewInfoEvt) msg.obj;
					if (rspEvt.isValidResult()) {
						if (rspEvt.getStatus().equals("1")) {
							MainListItemInfo maininfo = rspEvt.getMainListItemInfo();
							// 新动态信息
							if (maininfo != null) {
								Intent it = new Intent();
								it.putExtra("newinfo", maininfo);
								// 复制本地图片
								ArrayList<PictureGetInfo> picGetList = maininfo.pictureinfoList;
							    // Each returned picture is copied from photoDir into the image
							    // cache under the md5 of its small_picture_path, skipping ones
							    // already cached; the source name is the last path segment, e.g.
							    // ".../x/123.jpg" gives photoDir + "123.jpg".
							    if (picGetList != null && picGetList.size() > 0) {
								   String desrootpath = EventObj.IMG_CACHEDIR;
								   for(int m= 0; m<picGetList.size(); m++){
									   String keyurl = Utils.md5(picGetList.get(m).small_picture_path);
									   String despath = desrootpath + keyurl;
									   if(!new File(despath).exists()){
										   String srcname = picGetList.get(m).picture_path.substring(picGetList.get(m).picture_path.lastIndexOf("/")+1);
										   String srcpath = photoDir + srcname; 
										   FileUtil.copyFile(srcpath, despath);
									   }
								   }
							     }
								// Set before exit() calls finish so the launching screen receives
								// the new item with RESULT_NEWINFO.
								setResult(DailyUtils.RESULT_NEWINFO, it);// 保存到第一页数据
							}
							
							// 上传服务器
							if (photoDir != null) {
								uploadData(rspEvt.getUploadInfo());
							}

							if (newtype == DAILY_TYPE) {
								dialog.dismiss();
								Toast.makeText(NewDailyReportActivity.this, "日报新建成功", 1).show();
							} else {
								dialog.dismiss();
								Toast.makeText(NewDailyReportActivity.this, "分享新建成功", 1).show();
							}
							exit();
						} else {
							// Status other than "1" shows the server's reason and lets the user
							// retry.
							dialog.dismiss();
							Toast.makeText(NewDailyReportActivity.this, rspEvt.getReason(), 1).show();
							topbar_right.setEnabled(true);
						}
					} else {
						dialog.dismiss();
						Toast.makeText(NewDailyReportActivity.this, "数据提交失败!", 1).show();
						topbar_right.setEnabled(true);
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 定位
	 */
	private void toGetPosition(){
		// Clears the previous success and disables the icon so a second locate cannot start until
		// a handler result or the no-network path re-enables it.
		isLocSuccess = false;
		locationTv.setText("定位中......");
		positionImg.setEnabled(false);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){ //先GPS定位
			// GPS is tried first when its provider is enabled; its result reaches the handler.
			gpsloc = new GpsLocation(this, handler, 5000);
			gpsloc.startPosition();
		}else {  //百度定位
			if (NetworkUtil.isNetworkAvailable(NewDailyReportActivity.this)){
				bdutil = new BaiduLocation(this, handler);
				bdutil.StartPosition();
			}else {
				// No GPS and no network: the failure is reported at once on the UI thread without
				// any locator.
				isLocSuccess = false;
				Toast.makeText(NewDailyReportActivity.this, "定位失败!", Toast.LENGTH_SHORT).show();
				locationTv.setText("我的位置");
				positionImg.setImageResource(R.drawable.daily_position);
				positionImg.setEnabled(true);
			}
		}
	}
	
	private void sendReport(){
		PublishInfo info = new PublishInfo();
		info.content = reportEditText.getText().toString(); // 内容
		// The company box wins over the department box, so both checked gives "0", only department
		// gives "1", and neither gives an empty scope.
		if (comCheckBox.isChecked()) {
			info.copyto = "0";
		} else if (depCheckBox.isChecked()) {
			info.copyto = "1";
		} else if (comCheckBox.isChecked() && depCheckBox.isChecked()) {
			info.copyto = "0";
		} else {
			info.copyto = "";
		}
		// A share with no scope must mention someone: text without "@" or ending in "@" is
		// rejected, e.g. "see @" fails while "see @team" passes.
		if(newtype == SHARE_TYPE && info.copyto.equals("") && (!info.content.contains("@") || info.content.endsWith("@"))){
			dialog.dismiss();
			Toast.makeText(NewDailyReportActivity.this, "请@某人或部门", 1).show();
			topbar_right.setEnabled(true);
			return;
		}
		// info_type is "1" for a daily report and "2" for a share; terminal_type is always "2".
		if (newtype == DAILY_TYPE){
			info.info_type = "1";
		} else{
			info.info_type = "2";
		}
		info.terminal_type = "2";
		if(locInfo != null){
			// Location is sent as "latitude,longitude" plus the address only when a location is
			// still held.
			info.location = String.format("%s,%s", locInfo.latitude,locInfo.longitude);
			info.location_a = locInfo.address;
		}
		
		// 获取图片列表信息
		ArrayList<PicturePostInfo> pictureList = new ArrayList<PicturePostInfo>();
		// One entry per file in photoDir, named after the file and all stamped with the same
		// creation time.
		if (photoDir != null) {
			File file = new File(photoDir);
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				PicturePostInfo picInfo = new PicturePostInfo();
				picInfo.picture_name = files[i].getName();
				picInfo.picture_time = sf.format(mCalendar.getTime());
				pictureList.add(picInfo);
			}
		}
		
		// 提交网络请求
		ReqPostNewInfoEvt reqEvt = new ReqPostNewInfoEvt(info, pictureList);
		// The request runs on its own thread, and the reply is handled in the handler's
		// POSTNEWINFO_EVENT case.
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler, reqEvt);
		httpThread.start();
	}
	
	private void exit(){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_img_left:
			exit();
			break;
		case R.id.topbar_img_right:
			// Dialog shown and button disabled before validation; each early return below undoes
			// both so the user can correct and retry.
			dialog.show(true);
			topbar_right.setEnabled(false);
			String text = reportEditText.getText().toString().trim();
			// Only the trimmed text is checked for emptiness; sendReport still posts the untrimmed
			// content.
			if("".equalsIgnoreCase(text)){
				dialog.dismiss();
				Toast.makeText(this, "请输入发布内容!", Toast.LENGTH_LONG).show();
				topbar_right.setEnabled(true);
				return;
			}
			if (photoDir != null) {
				File file = new File(photoDir);
				File files[] = file.listFiles();
				// More files than maxSize blocks the send, e.g. 10 files with the limit of 9.
				if (files.length > maxSize) {
					dialog.dismiss();
					Toast.makeText(this, "图片超过" + maxSize+ "张，请重新选择!", 1).show();
					topbar_right.setEnabled(true);
					return;
				}
			}
			sendReport();
			break;
		case R.id.cameraImageView:
			cameraClick();
			break;
		case R.id.positionBImageView:
			// With a location held, the user confirms clearing it; clearing also drops locInfo so
			// sendReport omits the location.
			if (isLocSuccess) {// 定位已经获取
				new AlertDialog.Builder(this).setTitle(R.string.tips).setCancelable(true).setMessage(R.string.cancel_position).
					setIcon(R.drawable.msgbox_ask).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {									
					@Override
					public void onClick(DialogInterface dialog, int which) {
						locInfo = null;
						locationTv.setText("我的位置");
						positionImg.setImageResource(R.drawable.daily_position);
						isLocSuccess = false;
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}else { // 开始获取位置
				toGetPosition();
			}
			break;
		case R.id.atImageView:
			// The scope picker's RESULT_AT reply appends its "str" extra to the text in
			// onActivityResult.
			Intent intent = new Intent(this, CopyScopeActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	private void cameraClick() {
		CharSequence[] items = { "直接拍照获取", "从相册中选取" };
		new AlertDialog.Builder(this).setTitle("选取照片").setItems(items, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// Both options pass a width from Utils.getAnScreenWidthNum(480); the album
					// also gets the picture limit.
					toStartCamera(NewDailyReportActivity.this, Utils.getAnScreenWidthNum(480));
					break;
				case 1:
					toOpenAlbum(NewDailyReportActivity.this, Utils.getAnScreenWidthNum(480),maxSize);
					break;
				}
			}
		}).show();
	}
	
	/**
	 * 打开拍照界面
	 */
	private void toStartCamera(Context context, int pwidth) {
		// The camera screen is opened only when external storage is mounted; otherwise a resource
		// message is shown and nothing starts.
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist", context);
			Toast.makeText(context, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("pwidth", pwidth);
			bundle.putInt("viewId", Integer.parseInt(createtime));
			ActivityUtil.getMemoryInfo(context, true);
			intent.setClass(context, ContinueCameraActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * 从相册中选取
	 */
	private void toOpenAlbum(Context context, int pwidth, int nums) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth", pwidth);
		bundle.putInt("nums", nums);
		bundle.putInt("viewId", Integer.parseInt(createtime));
		intent.setClass(context, CameraAlbumActivity.class);
		intent.putExtras(bundle);
		// Request code 1 here and 0 for the camera and scope picker; onActivityResult dispatches
		// on the result code alone.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// A RESULT_OK from the camera or album replaces photoDir with the returned directory
			// and refreshes the thumbnail strip.
			photoDir = data.getExtras().getString("dir");
			embedUploadView.setPhotos(photoDir);
		}else if (resultCode == DailyUtils.RESULT_AT) {// @好友
			String str = data.getStringExtra("str");
			reportEditText.append(str);
		}
	}
	
	/**
	 * 上传数据
	 */
	private void uploadData(UploadInfo info){
		// 开始上传图片
		File file = new File(photoDir);
		File files[] = file.listFiles();
		 
		// The stored upload settings get the server's url and are saved back, so the upload
		// service reads the new target.
		UptaskConfig config =	UptaskConfig.loadSetting(this);//先从这个页面上获取正确的配置
		config.url = info.url;
		config.saveSetting(this);
		
		// Each task carries tenantId, uploadHandler and uploadDir as a JSON string; if building it
		// throws, params stays empty.
		String params = "";
		try {
			JSONObject json = new JSONObject();
			json.put("tenantId", info.tenantId);
			json.put("uploadHandler", info.uploadHandler);
			json.put("uploadDir", info.uploadDir);
			params = json.toString();
		} catch (JSONException e1) {
			
		}
		// One database row per file in photoDir, with name, absolute path, size and creation
		// timestamp; the service started below works through them.
		for(int i=0; i<files.length; i++){
			UpTaskDetailItem uptaskitem = new UpTaskDetailItem();
			uptaskitem.filename = files[i].getName();
			uptaskitem.filepath = files[i].getAbsolutePath();
			uptaskitem.filesize = files[i].length();
			uptaskitem.taskaddtime =sf.format(mCalendar.getTime());
			uptaskitem.params = params;
			UploadDbManager.getInstance(this).insertTaskItem(uptaskitem);				
		}
		Intent i = new Intent("android.intent.action.RUN");
		i.setClass(this, UpLoadService.class);
		startService(i);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog and stops any locator created during the session so none keeps
		// posting to a finished screen's handler.
		dialog.dismiss();
		DailyUtils.actList.remove(this);
		if (gpsloc != null) { //注销GPS定位
			gpsloc.stopUpdateLocation();
		}
		if (bdutil != null) { //注销百度定位
			bdutil.stopUpdateLocation();
		}
	}
}
