/*
 * Runs one attendance check-in or check-out screen where the user attaches site photos and submits
 * with the current position. onCreate reads the attendance parameters, the previous result,
 * rg_type and an optional position from the intent. When no time came with that position, it
 * starts location and asks the server for its time. The submit button checks the note and the
 * photo count, then picks the time setting for rg_type. It asks KaoQinUtil for the matching
 * attendance point and hands everything to tosubmit. Replies come back through one Handler, and a
 * successful save queues the photos for upload and returns the location and save id to the caller.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.gaea.client.view.MyAlertDialog.MyAlertDialogListener;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqEvent;
import com.wellavan.lightapp.kaoqin.http.KQReqGetTimeEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspGetTimeEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.kaoqin.http.KqResult;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.view.ActionSheetDialog;
import com.wellavan.lightapp.view.ConfirmDialog;

/**
 * 考勤拍照界面
 */
public class KaoQinPhotoActivity extends Activity implements OnClickListener {

	/**
	 * Read from the intent in onCreate and used without a null check: its photo, width, time,
	 * point and upload fields drive the whole screen.
	 */
	private KqParam kqParam; // 服务器返回的考勤参数
	/**
	 * Set only on submit, when kqLocationHandler yields an index of 0 or more; otherwise it keeps
	 * its earlier value (null at first), and that value is also reused by the resubmit button.
	 */
	KqPoint kqpoint; // 当前有效的考勤点

	private WqLocationClient locationclient; // 定位引擎
	private KaoQinLocationListener locationListener; // 定位返回回调类
	/**
	 * Counts calls of startGetLocation; its value mod 3 picks the engine, so the first call uses
	 * setBdOnly, the second setTxOnly and the third setGdOnly before the cycle repeats.
	 */
	private int freshtimes = 0; // 算法切换定位算法参数

	/**
	 * The position that is submitted and returned; replaced by each location fix or map result,
	 * and set to null when the user asks to relocate.
	 */
	private WqLocation location; // 定位数据
	/**
	 * Position handed in through the intent; it is kept as received while new WqLocation objects
	 * are built from it.
	 */
	private WqLocation sourceLocation;

	private CustomDialog progressDialog; // 提交数据时显示的进度框
	private KaoQinUtil kutil; // 定义的考勤工具类

	private Handler handler;

	private int rg_type; // 页面传递的类型

	/**
	 * Filled from getRgId only after a successful save; otherwise the empty string is returned to
	 * the caller.
	 */
	private String save_rg_id = ""; // 提交数据成功返回

	private ActionSheetDialog locSheet;

	private TextView tv_addr; // 显示当前定位信息

	private TextView locinfo; // 考勤定位偏离信息提示

	/**
	 * Comes from the intent's addr_time or from the server time reply; it is passed to tosubmit
	 * and used as loctime when no location exists.
	 */
	private String servertime = ""; // 服务器时间

	private TextView kq_right; // 提交按钮

	private ConfirmDialog dialog; // 确认对话框

	private MyAlertDialog submitDialog; // 通用单按钮提示对话框

	private EditText wq_kaoqin_photo_note; // 照片说明

	private CameraTextView cameraTextView; // 现场照片

	private MyAlertDialog getTimeDialog; // 获取不到服务器时间时的提示对话框

	/**
	 * Used as the result code in setResult, so the caller gets 2000 rather than RESULT_OK.
	 */
	public static final int RequestCode = 2000; // 各页面之间传递数据的请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		kqParam = (KqParam) it.getSerializableExtra("kqparam");
		kqResult = (KqResult) it.getSerializableExtra("kqresult");

		rg_type = it.getIntExtra("rg_type", 0);

		// The -1 defaults make missing coordinates fail the check below, and any latitude or
		// longitude of 0 or less is also treated as absent.
		double lat = it.getDoubleExtra("addr_lat", -1);
		double lnt = it.getDoubleExtra("addr_lgt", -1);
		String addr = it.getStringExtra("addr_addr");
		String time = it.getStringExtra("addr_time");
		int type = it.getIntExtra("addr_type", 0);
		double radius = it.getDoubleExtra("addr_radius", -1);
		if (lat > 0 && lnt > 0) {
			sourceLocation = new WqLocation();
			sourceLocation.setLatitude(lat);
			sourceLocation.setLongitude(lnt);
			sourceLocation.setAddress(addr);
			sourceLocation.setLocTime(time);
			sourceLocation.setLocType(type);
			sourceLocation.setRadius(radius);

			location = new WqLocation(sourceLocation);

			// A position passed in also carries its time, which makes onCreate skip both the
			// location start and the server time request.
			servertime = time;
		}

		// 无标题
		ActivityUtil.setNoTitle(this);
		// 窗口设置
		setContentView(R.layout.wq_kaoqin_photo);

		// top bar
		initTopBarView();

		// Must exist before initKqView, because updateLocInfo calls kutil while the passed-in
		// position is shown.
		kutil = new KaoQinUtil();

		initKqView();

		// The handler has to exist before getServerTimeParam passes it to KQHttpThread.
		initKqHandler();

		// Runs only when the intent brought no usable time, which also covers every case where no
		// position was passed.
		if ((servertime == null) || (servertime.length() == 0)) {
			startGetLocation();
			getServerTimeParam();
		}
	}

	/**
	 * 获取服务器时间
	 */
	private void getServerTimeParam() {
		// The request runs on its own thread and its reply reaches the handler with what equal to
		// KQ_REQ_GET_TIME; a missing token is sent as "".
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		KQReqGetTimeEvt kqevent = new KQReqGetTimeEvt(auth_code, null);
		new KQHttpThread(handler, kqevent).start();
	}

	/**
	 * top bar 显示信息
	 */
	private void initTopBarView() {
		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		// Types 2, 4 and 6 are the ones submit treats as checkin false, so they get the check-out
		// title.
		if ((rg_type == 2) || (rg_type == 4) || (rg_type == 6)) {
			((TextView) findViewById(R.id.wq_kaoqin_info)).setText("考勤签退");
		} else {
			((TextView) findViewById(R.id.wq_kaoqin_info)).setText("考勤签到");
		}

		kq_right = (TextView) findViewById(R.id.wq_kaoqin_right);
		kq_right.setText("提交");
		kq_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String notes = wq_kaoqin_photo_note.getText().toString();
				// Notes of more than 200 characters are refused, so at most 200 can be submitted.
				if ((notes != null) && (notes.length() > 200)) {
					Toast.makeText(KaoQinPhotoActivity.this, "签到说明超过200个字符,请删除部分字符后再提交!", Toast.LENGTH_SHORT).show();
					return;
				}

				// Disabled to block repeated taps; every early return below, the OK button of
				// submitDialog and a failed save enable it again.
				kq_right.setEnabled(false);

				showProgressDialog();

				int maxpic = cameraTextView.getMaxPic();
				int selectsize = cameraTextView.getPicSize();
				// Any value other than 0 makes at least one photo mandatory.
				int isphoto = Integer.valueOf(kqParam.isphoto);

				if ((selectsize == 0) && (isphoto != 0)) {
					dismissProgressDialog();
					kq_right.setEnabled(true);
					submitDialog.setMessage("请选择现场照片后提交！");
					submitDialog.show();
					return;
				}
				// maxpic was set from kqParam.max_photo in initKqView.
				if (selectsize > maxpic) {
					dismissProgressDialog();
					kq_right.setEnabled(true);
					submitDialog.setMessage("您所选择的照片张数已超出限制！");
					submitDialog.show();
					return;
				}
				// 获取考勤时间配置
				String checktime = "";
				// 签到类型
				boolean checkin = true;
				
				// A type outside 1 to 6 leaves checktime empty and checkin true.
				if (rg_type == 1) {
					checktime = kqParam.first_on_time;
					checkin = true;
				} else if (rg_type == 2) {
					checktime = kqParam.first_off_time;
					checkin = false;
				} else if (rg_type == 3) {
					checktime = kqParam.second_on_time;
					checkin = true;
				} else if (rg_type == 4) {
					checktime = kqParam.second_off_time;
					checkin = false;
				} else if (rg_type == 5) {
					checktime = kqParam.third_on_time;
					checkin = true;
				} else if (rg_type == 6) {
					checktime = kqParam.third_off_time;
					checkin = false;
				}
				
				// 计算有效考勤点
				if (location != null) {
					// Element 1 of the returned array is an index into kqParam.kqPoints, negative
					// when no point matches; element 0 is the status that updateLocInfo reads.
					int pindex = kutil.kqLocationHandler(location, checktime, checkin, kqParam)[1];
					if (pindex >= 0) {
						kqpoint = kqParam.kqPoints.get(pindex);
					}
				}

				// 提交考勤数据
				kutil.tosubmit(KaoQinPhotoActivity.this, kqpoint, rg_type, kqParam, location, handler, kqResult, cameraTextView.getPicName(), wq_kaoqin_photo_note.getText().toString(), servertime);
			}
		});
	}

	/**
	 * 初始化考勤界面相关的信息
	 */
	private void initKqView() {

		tv_addr = (TextView) findViewById(R.id.wq_kaoqin_addr);
		locinfo = (TextView) findViewById(R.id.wq_kaoqin_locinfo);

		// Shows the passed-in position at once, so the screen needs no fix of its own when a
		// caller supplies one.
		if (sourceLocation != null) {
			tv_addr.setText(sourceLocation.getAddress() + " > ");
			// 更新信息
			String linfo = updateLocInfo(sourceLocation);
			if (linfo != null && linfo.length() > 0) {
				locinfo.setText(linfo);
			} else {
				locinfo.setText(R.string.wq_kaoqin_locnotes);
			}
		} else {
			tv_addr.setText("获取位置信息失败,点击重新定位!");
			locinfo.setText(R.string.wq_kaoqin_locnotes);
		}

		tv_addr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new sheet is built on each tap and kept in locSheet so its buttons can dismiss
				// it.
				locSheet = new ActionSheetDialog(KaoQinPhotoActivity.this);
				locSheet.addButton("重新定位", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清空位置数据
						location = null;
						tv_addr.setText("定位中......");
						locinfo.setText(R.string.wq_kaoqin_locnotes);

						// Each relocation raises freshtimes, so repeated taps rotate through the
						// three engines; until a fix arrives location stays null and submit skips
						// the point lookup.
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
				locSheet.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		cameraTextView = (CameraTextView) findViewById(R.id.wq_kaoqin_photos);
		cameraTextView.setLabel("现场照片");
		cameraTextView.setMaxPic(Utils.parseToInt(kqParam.max_photo, 3));

		cameraTextView.setPwidth(Utils.parseToInt(kqParam.max_width, 1024));
		
		// Only the exact string "1" allows choosing photos; null or any other value disallows it.
		boolean isCanSelect = "1".equals(kqParam.is_can_select_photo);
		cameraTextView.setAllowSelect(isCanSelect);
		
		wq_kaoqin_photo_note = (EditText) findViewById(R.id.wq_kaoqin_photo_note);

		// The single OK button also re-enables submit, because each validation message disabled it
		// first.
		submitDialog = new MyAlertDialog(this, getString(R.string.tips), MyAlertDialog.TYPE_ONE, new MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button3: // 确定
					submitDialog.dismiss();
					kq_right.setEnabled(true);
					break;
				}
			}
		});
	}

	/**
	 * 启动考勤地图
	 */
	private void startKaoQinMap() {
		Intent it = new Intent(this, KaoQinMapActivity.class);
		// freshtimes is still 0 only when startGetLocation has never run on this screen. In that
		// case, if no location is kept, the map opens from a fresh copy of the location passed in.
		if ((freshtimes == 0) && (sourceLocation != null) && (location == null)) {
			location = new WqLocation(sourceLocation);
		}
		// A position with latitude of 1 or less is not sent, and the map then gets only the
		// attendance points.
		if ((location != null) && (location.getLatitude() > 1)) {
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}
		it.putExtra("points", kqParam.kqPoints);
		startActivityForResult(it, KaoQinMapActivity.RequestCode);
	}

	/**
	 * The map branch is chosen by resultCode alone, and the photo branch by requestCode 202
	 * together with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 考勤地图数据
		if (KaoQinMapActivity.RequestCode == resultCode) {
			// 修正当前位置数据
			double lat = data.getDoubleExtra("latt", 0);
			double lnt = data.getDoubleExtra("lntt", 0);
			String address = data.getStringExtra("addr");
			String time = data.getStringExtra("loctime");
			int loctype = data.getIntExtra("loctype", 0);
			// Replaces location with a new object built from the map extras; radius is not read
			// back, and the address parts come from separate extras.
			location = new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);

			location.province = data.getStringExtra("province");
			location.city = data.getStringExtra("city");
			location.citycode = data.getStringExtra("citycode");
			location.district = data.getStringExtra("district");
			location.street = data.getStringExtra("street");

			tv_addr.setText(address + "  >  ");

			Log.i("地图返回的数据：" + location.toString());
			// 更新信息
			String linfo = updateLocInfo(location);
			if (linfo != null && linfo.length() > 0) {
				locinfo.setText(linfo);
			} else {
				locinfo.setText(R.string.wq_kaoqin_locnotes);
			}
		}

		// 照片返回请求码
		if ((requestCode == 202) && (resultCode == RESULT_OK)) {
			// The picked photo directory is handed to cameraTextView, which loads the photos from
			// there.
			String photoDir = data.getExtras().getString("dir");
			cameraTextView.setPhotos(photoDir);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 各请求结果回调
	 */
	private void initKqHandler() {

		// Built on the UI thread in onCreate, so replies posted by KQHttpThread are handled there
		// and may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// 3: 获取服务器时间
				if (msg.what != 3) {
					// The time request never opens the progress dialog, so skipping what 3 keeps a
					// late time reply from closing the dialog of a submit in progress.
					dismissProgressDialog();
				}

				switch (msg.what) {

				case KQReqEvent.KQ_REQ_RESULT_SAVE: { // 提交信息

					KQRspResultSaveEvt saveRspEvt = (KQRspResultSaveEvt) msg.obj;
					// 提交成功
					if (saveRspEvt.isValidResult() && "1".equals(saveRspEvt.status)) {
						// Success needs both a valid result and status "1"; anything else goes to
						// the retry dialog.
						Toast.makeText(KaoQinPhotoActivity.this, "提交考勤数据成功!", Toast.LENGTH_SHORT).show();

						// 加入到照片上传队列
						CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
						uploadinfo.url = kqParam.url;
						uploadinfo.tenantid = kqParam.tenantId;
						uploadinfo.uploadDir = kqParam.uploadDir;
						uploadinfo.uploadHandler = kqParam.uploadHandler;

						// The upload target comes from kqParam; starting UpLoadService with
						// ACTION_RUN then processes the queue that now holds this screen's photos.
						cameraTextView.insertUploadData(uploadinfo);
						// 采用服务启动和队列初始化
						Intent i = new Intent(Intent.ACTION_RUN);
						i.setClass(KaoQinPhotoActivity.this, UpLoadService.class);
						startService(i);

						// setResultBack finishes the activity, and the return skips
						// super.handleMessage.
						save_rg_id = saveRspEvt.getRgId();
						setResultBack();
						return;
					} else { // 提交失败

						// Re-enabled so that submit can be tapped again even if the dialog is
						// closed with cancel.
						kq_right.setEnabled(true);
						// 提示是否再次提交
						dialog = new ConfirmDialog(KaoQinPhotoActivity.this, R.style.ConfirmDialogStyle, R.layout.wq_confirm_dialog);
						dialog.setTitle("提示");
						if ((saveRspEvt.msg != null) && (saveRspEvt.msg.length() > 0)) {
							dialog.setMessage("提交考勤数据失败，原因:" + saveRspEvt.msg);
						} else {
							dialog.setMessage("提交考勤数据失败，请确定网络正常");
						}

						// Retry sits on the cancel slot and cancel on the confirm slot; retry
						// resends the same kqpoint, location and servertime without computing the
						// point again.
						dialog.setCancelTextAndOnClickListener("再次提交", new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								kq_right.setEnabled(false);
								showProgressDialog();
								// 再次提交
								kutil.tosubmit(KaoQinPhotoActivity.this, kqpoint, rg_type, kqParam, location, handler, kqResult, cameraTextView.getPicName(), wq_kaoqin_photo_note.getText().toString(), servertime);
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
				}

				case KQReqEvent.KQ_REQ_GET_TIME: { // 获取服务器时间
					KQRspGetTimeEvt getTimeEvt = (KQRspGetTimeEvt) msg.obj;
					boolean issuccess = false;
					if (getTimeEvt.isValidResult()) {
						// servertime is overwritten even with null or empty; only a non-empty
						// value counts as success.
						servertime = getTimeEvt.getTime();
						Log.i("服务器时间：" + servertime);
						if ((servertime != null) && (servertime.length() > 0)) {
							issuccess = true;
						}
					}

					if (!issuccess) {
						// Button1 asks again and button2 closes the screen, so the user stays in
						// this loop until a time arrives or the screen exits.
						getTimeDialog = new MyAlertDialog(KaoQinPhotoActivity.this, "提示", "您当前的网络不稳定，请检查网络连接是否正常？", MyAlertDialog.TYPE_TWO, new MyAlertDialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.button2: // 取消并退出
									getTimeDialog.dismiss();
									finish();
									break;
								case R.id.button1: // 重新获取服务器时间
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

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 启动进度对话框
	 */
	private void showProgressDialog() {
		// A new dialog is made for every submit; dismissProgressDialog clears the reference
		// afterwards.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	/**
	 * 隐藏进度对话框
	 */
	private void dismissProgressDialog() {
		// The null check lets dismiss run from several paths, such as an early return and a
		// handler reply, without harm.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * The top bar back and the system back both finish without calling setResult, so the caller
	 * gets no location and no save id.
	 */
	private void onBack() {
		finish();
	}

	/**
	 * 请求结果返回
	 */
	private void setResultBack() {
		// Without a location, the caller gets zero coordinates, empty address parts and servertime
		// as loctime.
		Intent data = new Intent();
		if (location != null) {
			data.putExtra("latt", location.getLatitude());
			data.putExtra("lntt", location.getLongitude());
			data.putExtra("addr", location.getAddress());
			data.putExtra("loctime", location.getLocTime());
			data.putExtra("loctype", location.getLocType());
			// 地址
			data.putExtra("province", location.province);
			data.putExtra("city", location.city);
			data.putExtra("citycode", location.citycode);
			data.putExtra("district", location.district);
			data.putExtra("street", location.street);

		} else {
			data.putExtra("latt", 0.0);
			data.putExtra("lntt", 0.0);
			data.putExtra("addr", "");
			data.putExtra("loctime", servertime);
			data.putExtra("loctype", 0);
			// 地址
			data.putExtra("province", "");
			data.putExtra("city", "");
			data.putExtra("citycode", "");
			data.putExtra("district", "");
			data.putExtra("street", "");
		}
		data.putExtra("save_rg_id", save_rg_id);
		setResult(RequestCode, data);
		finish();
	}

	/**
	 * 启动定位
	 */
	private void startGetLocation() {
		// The listener and client are made once and reused by every relocation; only the engine
		// choice changes.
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

		// After 10 seconds without a fix, the listener's onTimeOut runs.
		locationclient.setTimeout(10 * 1000);
		locationclient.init(this);
		locationclient.start();
		// Raised after start, so the next call picks the next engine.
		freshtimes++;
	}

	/**
	 * 停止定位
	 */
	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any location request still running when the screen goes away.
		stopGetLocation();
		super.onDestroy();
	}

	/**
	 * 考勤定位回调类
	 */
	class KaoQinLocationListener implements WqLocationListener {
		/**
		 * The engine is stopped first, so each start yields one result, and every view change runs
		 * inside runOnUiThread.
		 */
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// 停止定位
			stopGetLocation();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (wqLocation != null) {

						Log.i("获取到位置：" + wqLocation.toString());
						// The fix replaces location, so a later submit and the result returned to
						// the caller use it.
						location = new WqLocation(wqLocation);

						String addr = wqLocation.getAddress();
						if (addr != null && addr.length() > 0) {
							tv_addr.setText(addr + " > ");
						} else {
							tv_addr.setText("定位中......");
							// 查询地址
							String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(), wqLocation.getLongitude());
							wqLocation.setAddress(convertAddr);
							location.setAddress(convertAddr);

							if (convertAddr.length() > 0) {
								convertAddr = wqLocation.getAddress();
							} else {
								convertAddr = String.format("%s,%s", wqLocation.getLatitude(), wqLocation.getLongitude());
							}
							tv_addr.setText(convertAddr + " > ");
						}

						// 更新信息
						String linfo = updateLocInfo(location);
						if (linfo != null && linfo.length() > 0) {
							locinfo.setText(linfo);
						} else {
							locinfo.setText(R.string.wq_kaoqin_locnotes);
						}

					} else {
						tv_addr.setText("定位失败,请点击重新定位!");
						locinfo.setText(R.string.wq_kaoqin_locnotes);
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
					tv_addr.setText("定位失败,请点击重新定位!");
					locinfo.setText(R.string.wq_kaoqin_locnotes);
				}
			});
		}
	}

	/**
	 * 获取定位的位置计算考勤状态
	 */
	private String updateLocInfo(WqLocation location) {
		
		// 获取考勤时间配置
		String checktime = "";
		// 签到类型
		boolean checkin = true;

		// Uses the same type to time mapping as the submit button, so the hint and the submit
		// judge against the same setting.
		if (rg_type == 1) {
			checktime = kqParam.first_on_time;
			checkin = true;
		} else if (rg_type == 2) {
			checktime = kqParam.first_off_time;
			checkin = false;
		} else if (rg_type == 3) {
			checktime = kqParam.second_on_time;
			checkin = true;
		} else if (rg_type == 4) {
			checktime = kqParam.second_off_time;
			checkin = false;
		} else if (rg_type == 5) {
			checktime = kqParam.third_on_time;
			checkin = true;
		} else if (rg_type == 6) {
			checktime = kqParam.third_off_time;
			checkin = false;
		}

		// 3: 超出范围, 4: 时间不符, 6: 正常
		int rst = kutil.kqLocationHandler(location, checktime, checkin, kqParam)[0];
		return (rst == 3) ? "提示：当前位置已超出考勤范围!" : (rst == 4) ? "提示：考勤时间不符合公司要求!" : (rst == 6) ? "提示：考勤数据正常,可以提交数据!" : "";
	}

	/**
	 * Read from the intent in onCreate and passed unchanged to every tosubmit call.
	 */
	private KqResult kqResult;

}
