/*
 * Records a customer visit in one of two modes, chosen by the "from" extra. With "visitmanager", a
 * planned visit arrives in the intent together with its customer, content and photo upload
 * settings. In the other mode the user picks a customer, and the photo settings are fetched from
 * the server. Requests run on VisitHttpThread, and their responses come back through one Handler
 * that fills fields the submit path later reads. A location client starts at creation, and the
 * user can re-locate or pick a point on a map. On submit, checkAndSetData validates the input and
 * fills visitInfo, and a successful save queues the photos and starts an upload service once the
 * user confirms.
 */
package com.wellavan.lightapp.visit;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.gaea.client.view.MyAlertDialog.MyAlertDialogListener;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kaoqin.KaoQinMapActivity;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.view.ActionSheetDialog;
import com.wellavan.lightapp.visit.http.VisitHttpThread;
import com.wellavan.lightapp.visit.http.VisitReqEvent;
import com.wellavan.lightapp.visit.http.event.VisitReqCheckVisitStatusEvt;
import com.wellavan.lightapp.visit.http.event.VisitReqGetPhotoParameterEvt;
import com.wellavan.lightapp.visit.http.event.VisitReqSaveEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspCheckVisitStatusEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspGetPhotoParameterEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspSaveEvt;
import com.wellavan.lightapp.visit.model.VisitInfo;
import com.wellavan.lightapp.visit.model.VisitPlanInfo;

import java.util.ArrayList;

/**
 * 拜访计划界面
 */
public class VisitPlanActivity extends Activity implements OnClickListener {

	// 顶部返回按钮
	private ImageView visit_topbar_img_left;
	// 顶部标题栏
	private TextView visit_topbar_tv_center;
	// 发布
	private TextView visit_topbar_tv_right;

	// 拜访计划-客户显示
	private TextView visit_plan_tv_visitcustomer;

	// 拜访计划-主题显示
	private TextView visit_plan_tv_visitcontent;

	// 拜访主题和客户的线
	private View visit_plan_ll_visitcontent_line;

	// 自定义的文本对象凸显控件
	private CameraTextView visit_plan_ctv;

	// 拜访计划-拜访对象
	private TextView visit_plan_tv_visitcustomers;

	// 拜访计划-拜访备注
	private EditText cm_contactdetails_tv_remarks;
	// 拜访主题布局
	private LinearLayout visit_plan_ll_visitcontent;

	// 拜访客户布局
	private LinearLayout visit_plan_rl_visitcustomers;

	// 拜访客户-向右图标
	private ImageView visit_plan_iv_visitcustomer;

	// 自定义顶部提示弹窗
	private CustomDialog progressDialog;

	/**
	 * Created in initHandler on the main thread, so responses passed to it by VisitHttpThread are
	 * handled where views may be changed; it must exist before getData sends its first request.
	 */
	private Handler handler;

	// 用户id
	private String userid;
	// auth_code
	private String auth_code;
	// 客户id
	private String cmid;

	// 默认可选择的图片数目
	private int defaultphoto = 1;

	// 判断界面来源
	private String from;

	// 路径
	private String photoDir;

	// 定位
	private RelativeLayout visit_plan_rl_location;
	/**
	 * Same layout view as visit_plan_tv_location. It shows the current address followed by " > ",
	 * or a status text while locating or after a failure.
	 */
	private TextView cm_addcustomer_et_loc;
	private ActionSheetDialog locSheet;
	/**
	 * Shared by all four dialog helpers. Each helper replaces it, and each button listener
	 * dismisses the dialog through this field.
	 */
	private MyAlertDialog alertDialog;

	/**
	 * Counts location starts; its value modulo 3 picks which service startGetLocation uses next.
	 */
	private int freshtimes = 0;
	/**
	 * True from a start in startGetLocation until a result or a timeout arrives. While it is true,
	 * further start calls do nothing.
	 */
	private boolean isrunning = false;
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;

	/**
	 * Set by the location listener or by the map page's result. checkAndSetData copies it into
	 * visitInfo, and a null value gives empty location fields.
	 */
	private WqLocation location; // 签到位置
	private WqLocation sourceLocation;
	// 默认拜访信息
	private VisitInfo visitInfo;
	/**
	 * Replaced by the serialized plan from the intent in the visitmanager mode; the other mode
	 * keeps the empty instance made in onCreate.
	 */
	private VisitPlanInfo visitPlanInfo;
	private String uploadDir;// 图片的上传路径(有主题拜访时)
	private String tenantId;// 图片上传参数(有主题拜访时)
	private String uploadHandler;// 图片上传参数(有主题拜访时)
	private String url;// 图片上传url(有主题拜访时)
	private String max_photo;// 最大上传的图片个数(有主题拜访时)
	private String is_can_select_photo;// 是否能从图片库中上传(有主题拜访时)

	// 无主题的时候，客户拜访，重新获取的参数
	private String check_visit_status;

	/**
	 * Photo upload settings returned by the photo-parameter request in the customer-pick mode.
	 * They stay null until that request succeeds.
	 */
	private String check_uploadDir;
	private String check_tenantId;
	private String check_uploadHandler;
	private String check_url;
	private String check_max_width;
	private String check_max_photo;
	private String check_is_can_select_photo;

	/**
	 * Code and message of the last save response, copied in the handler and used for the result
	 * dialog.
	 */
	private String visitRspSaveEvtcode;
	private String visitRspSaveEvtmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		ActivityUtil.setNoTitle(this);
		this.setContentView(R.layout.visit_layout_visitplan);

		// The token is read before getData because the photo-parameter request built there carries
		// it.
		auth_code = ActivityUtil.getPreference(VisitPlanActivity.this, "_token", "");
		userid = CustomLoginGlobal.getGlobal().getLoginUserId(
				ExmobiApp.getInstance().getApplicationContext());
		visitInfo = new VisitInfo();
		visitPlanInfo = new VisitPlanInfo();

		// Order matters: the handler must exist before getData can send a request, getData sets
		// from before initView and initData read it, and initView finds the views that initData
		// fills.
		initHandler();
		// 初始化参数
		getData();
		// 初始化控件
		initView();
		// 初始化数据
		initData();

		// Location starts only after the views exist, because the listener writes into the
		// location line.
		initLocView();
		startGetLocation();

	}
	
	private void initLocView() {
		cm_addcustomer_et_loc = (TextView) this.findViewById(R.id.visit_plan_tv_location);
		// Tapping the location line opens an action sheet with two choices: locate again, or
		// choose a point on the map.
		cm_addcustomer_et_loc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				locSheet = new ActionSheetDialog(VisitPlanActivity.this);
				locSheet.addButton(getResources().getString(R.string.visit_str_reposition),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Shows the locating text first. If a request is already running,
								// startGetLocation does nothing and this text stays until that
								// request ends.
								cm_addcustomer_et_loc.setText(getResources().getString(
										R.string.visit_str_positioning));
								startGetLocation();
								locSheet.dismiss();
							}
						});
				locSheet.addButton(getResources().getString(R.string.visit_str_map),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								locSheet.dismiss();
								startKaoQinMap();
							}
						});

				locSheet.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	// 初始化handler
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what names the request that finished, and msg.obj holds the matching
				// response event, which is cast to its type per case.
				switch (msg.what) {

				// 保存拜访计划
				case VisitReqEvent.VISIT_REQ_SAVE:
					VisitRspSaveEvt visitRspSaveEvt = (VisitRspSaveEvt) msg.obj;
					visitRspSaveEvtcode = visitRspSaveEvt.code;
					visitRspSaveEvtmessage = visitRspSaveEvt.message;
					// Only the code "1" counts as saved. Upload settings come from the intent in
					// the visitmanager mode and from the photo-parameter response otherwise. The
					// chosen set goes to the photo control before the confirmation dialog opens.
					if (visitRspSaveEvtcode != null && "1".equals(visitRspSaveEvtcode)) {
						dismissProgressDialog();
						// 保存拜访计划成功
						CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
						if (from.equals("visitmanager")) {
							uploadinfo.cmid = visitPlanInfo.customer;
							uploadinfo.tenantid = tenantId;
							uploadinfo.uploadDir = uploadDir;
							uploadinfo.uploadHandler = uploadHandler;
							uploadinfo.url = url;

						} else {
							uploadinfo.cmid = cmid;
							uploadinfo.tenantid = check_tenantId;
							uploadinfo.uploadDir = check_uploadDir;
							uploadinfo.uploadHandler = check_uploadHandler;
							uploadinfo.url = check_url;
						}
						visit_plan_ctv.insertUploadData(uploadinfo);

						// Passing true makes the dialog's confirm button start UpLoadService
						// before the screen closes.
						submitVisitDialog(visitRspSaveEvtmessage, true);// 确认框
																		// 实际图片正在上传，待上传成功就成功不用提醒了。
						
					} else {
						// 保存拜访计划失败
						dismissProgressDialog();
						submitVisitDialog(visitRspSaveEvtmessage, false);// 确认框
					}
					// dismissProgressDialog clears its field after the first dismiss, so the
					// repeated calls in these cases do nothing.
					dismissProgressDialog();
					break;

				// 无主题拜访是否可用
				case VisitReqEvent.VISIT_REQ_CHECK_VISIT_STATUS:
					VisitRspCheckVisitStatusEvt visitRspCheckVisitStatusEvt = (VisitRspCheckVisitStatusEvt) msg.obj;
					String code = visitRspCheckVisitStatusEvt.code;
					if (code != null && "".equals(code)) {
						// code为空表示请求成功
						check_visit_status = visitRspCheckVisitStatusEvt.visit_status;
						// A status of "1" opens a two-button dialog. One button clears the chosen
						// customer and the other keeps it.
						if (check_visit_status != null && "1".equals(check_visit_status)) {
							// 弹出确认框
							visitTipsDialog(getResources().getString(
									R.string.visit_str_havevisit));// 提示是否查看确认框
						}
						dismissProgressDialog();
					} else {
						dismissProgressDialog();
						String message = visitRspCheckVisitStatusEvt.msg;
						// A failed status check shows the server message, and confirming it closes
						// the screen through back().
						wrongDialog(message);
					}

					dismissProgressDialog();
					break;
				// 获取签到参数
				case VisitReqEvent.VISIT_REQ_GET_PHOTO_PARAMETER:
					VisitRspGetPhotoParameterEvt visitRspGetPhotoParameterEvt = (VisitRspGetPhotoParameterEvt) msg.obj;
					String pcode = visitRspGetPhotoParameterEvt.code;
					if (pcode != null && "".equals(pcode)) {
						// code为空表示请求成功
						check_url = visitRspGetPhotoParameterEvt.url;
						check_tenantId = visitRspGetPhotoParameterEvt.tenantId;
						check_uploadHandler = visitRspGetPhotoParameterEvt.uploadHandler;
						check_uploadDir = visitRspGetPhotoParameterEvt.uploadDir;
						check_max_photo = visitRspGetPhotoParameterEvt.max_photo;
						check_is_can_select_photo = visitRspGetPhotoParameterEvt.is_can_select_photo;
						check_max_width = visitRspGetPhotoParameterEvt.max_width;

						// Example: "3" sets the limit to 3, "x" sets it to 0, and null keeps the
						// previous value, which is 1 unless changed.
						if (check_max_photo != null) {
							try {
								defaultphoto = Integer.parseInt(check_max_photo);
							} catch (Exception ex) {
								defaultphoto = 0;
							}

						}
						// 默认可选择的图片数目
						visit_plan_ctv.setMaxPic(defaultphoto);

						// Only the exact string "1" turns selection on; null or any other value
						// turns it off.
						if (check_is_can_select_photo != null
								&& "1".equals(check_is_can_select_photo)) {
							visit_plan_ctv.setAllowSelect(true);
						} else {
							visit_plan_ctv.setAllowSelect(false);
						}
						dismissProgressDialog();
					} else {
						String message = visitRspGetPhotoParameterEvt.msg;
						dismissProgressDialog();
						wrongDialog(message);
					}
					dismissProgressDialog();
					break;

				}
			}
		};
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Intent intent = getIntent();
		// Every later branch on the mode calls equals on this value, so the intent must carry it.
		from = intent.getStringExtra("from");

		if (from.equals("visitmanager")) {

			// In this mode everything needed is in the extras, so no request is sent and no
			// progress dialog is shown.
			Bundle bundle = intent.getExtras();

			visitPlanInfo = (VisitPlanInfo) bundle.getSerializable("visitPlanInfo");

			uploadDir = bundle.getString("uploadDir");

			tenantId = bundle.getString("tenantId");

			uploadHandler = bundle.getString("uploadHandler");

			url = bundle.getString("url");

			max_photo = bundle.getString("max_photo");

			is_can_select_photo = bundle.getString("is_can_select_photo");
		} else {
			// 请求一次 获取签到参数
			// 显示进度条
			showProgressDialog();

			VisitReqGetPhotoParameterEvt visitReqGetPhotoParameterEvt = new VisitReqGetPhotoParameterEvt(
					auth_code);
			new VisitHttpThread(handler, visitReqGetPhotoParameterEvt).start();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The planned mode shows the fixed customer and content and disables changing the
		// customer. The other mode hides the content row, makes the customer row clickable, and
		// leaves the photo limit to the response handler.
		if (from.equals("visitmanager")) {
			// 客户
			visit_plan_tv_visitcustomer.setText(visitPlanInfo.customer_name);
			// 主题
			visit_plan_tv_visitcontent.setText(visitPlanInfo.content);
			// 拜访计划
			visit_topbar_tv_center.setText(R.string.visit_str_visitplan);
			// 拜访对象是否可点击
			visit_plan_rl_visitcustomers.setClickable(false);

			// 主题布局是否可见
			visit_plan_ll_visitcontent.setVisibility(View.VISIBLE);

			visit_plan_ll_visitcontent_line.setVisibility(View.VISIBLE);
			// 向右图标是否可见
			visit_plan_iv_visitcustomer.setVisibility(View.GONE);
			// 默认可选择的图片数目
			if (max_photo != null) {
				try {
					defaultphoto = Integer.parseInt(max_photo);
				} catch (Exception ex) {
					defaultphoto = 0;
				}
			}

			visit_plan_ctv.setMaxPic(defaultphoto);

			if (is_can_select_photo != null && "1".equals(is_can_select_photo)) {
				visit_plan_ctv.setAllowSelect(true);
			} else {
				visit_plan_ctv.setAllowSelect(false);
			}

		} else {
			// 暂时拜访
			visit_topbar_tv_center.setText(R.string.visit_str_visittemporary);
			// 客户
			visit_plan_tv_visitcustomer.setHint(getResources().getString(
					R.string.visit_str_choosecustomer));
			// 拜访对象是否可点击
			visit_plan_rl_visitcustomers.setClickable(true);
			// 主题布局是否可见
			visit_plan_ll_visitcontent.setVisibility(View.GONE);

			visit_plan_ll_visitcontent_line.setVisibility(View.GONE);

			// 向右图标是否可见
			visit_plan_iv_visitcustomer.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 顶部标题栏
		visit_topbar_img_left = (ImageView) findViewById(R.id.visit_topbar_img_left);
		visit_topbar_img_left.setOnClickListener(this);
		// 顶部标题栏
		visit_topbar_tv_center = (TextView) findViewById(R.id.visit_topbar_tv_center);
		// 保存
		visit_topbar_tv_right = (TextView) findViewById(R.id.visit_topbar_tv_right);
		visit_topbar_tv_right.setText(R.string.visit_str_submit);
		visit_topbar_tv_right.setOnClickListener(this);
		// 拜访计划-客户显示
		visit_plan_tv_visitcustomer = (TextView) findViewById(R.id.visit_plan_tv_visitcustomer);

		// 拜访计划-主题显示
		visit_plan_tv_visitcontent = (TextView) findViewById(R.id.visit_plan_tv_visitcontent);

		// 拜访主题和客户的线
		visit_plan_ll_visitcontent_line = (View) findViewById(R.id.visit_plan_ll_visitcontent_line);

		// The same view is looked up again in initLocView and stored as cm_addcustomer_et_loc.
		visit_plan_tv_location = (TextView) findViewById(R.id.visit_plan_tv_location);

		// 拜访计划-拜访对象
		visit_plan_tv_visitcustomers = (TextView) findViewById(R.id.visit_plan_tv_visitcustomers);
		// The customer row is drawn black when it is fixed and orange when the user must pick one.
		if (from.equals("visitmanager")) {
			visit_plan_tv_visitcustomers.setTextColor(this.getResources().getColor(R.color.black_text));
		} else {
			visit_plan_tv_visitcustomers.setTextColor(this.getResources().getColor(R.color.orange));
		}

		// 拜访计划-拜访备注
		cm_contactdetails_tv_remarks = (EditText) findViewById(R.id.cm_contactdetails_tv_remarks);

		// 拜访主题布局
		visit_plan_ll_visitcontent = (LinearLayout) findViewById(R.id.visit_plan_ll_visitcontent);

		// 拜访客户布局
		visit_plan_rl_visitcustomers = (LinearLayout) findViewById(R.id.visit_plan_ll_visitcustomers);
		visit_plan_rl_visitcustomers.setOnClickListener(this);

		// 拜访客户-向右图标
		visit_plan_iv_visitcustomer = (ImageView) findViewById(R.id.visit_plan_iv_visitcustomer);
		visit_plan_iv_visitcustomer.setOnClickListener(this);

		// 定位布局
		visit_plan_rl_location = (RelativeLayout) findViewById(R.id.visit_plan_rl_location);
		// 自定义的文本对象凸显控件
		visit_plan_ctv = (CameraTextView) findViewById(R.id.visit_plan_ctv);
		// The photo control later supplies getPicSize and getPicName for validation and for
		// visitInfo.visit_pics.
		visit_plan_ctv.setLabel(getResources().getString(R.string.visit_str_takephoto));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.visit_topbar_img_left:
			back();
			break;

		// 发布
		case R.id.visit_topbar_tv_right:

			// Nothing is sent unless checkAndSetData returns true; when it fails, it has already
			// shown a tip.
			if (checkAndSetData()) {
				showProgressDialog();
				// The token is read from preferences again on each submit rather than taken from
				// the field.
				String auth_code = ActivityUtil.getPreference(VisitPlanActivity.this, "_token", "");
				VisitReqSaveEvt visitReqSaveEvt = new VisitReqSaveEvt(auth_code, visitInfo);
				new VisitHttpThread(handler, visitReqSaveEvt).start();

			}
			break;
		// 客户选择跳转到客户详情列表页面
		case R.id.visit_plan_ll_visitcustomers:
			Intent intent = new Intent();
			intent.setClass(VisitPlanActivity.this, OfflineCmSelectActivity.class);

			// Request code 101 is matched in onActivityResult, where the chosen id and name come
			// back.
			startActivityForResult(intent, 101);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;

		// 删除客户信息
		case R.id.visit_plan_iv_visitcustomer:

			// Clears the chosen customer. The icon stays unclickable until the picker returns a
			// new customer, and a submit in the meantime shows the choose-customer tip.
			visit_plan_iv_visitcustomer.setClickable(false);

			visit_plan_iv_visitcustomer.setImageResource(R.drawable.cm_customview_right_select);

			cmid = "";

			visit_plan_tv_visitcustomer.setText("");
			break;
		}

	}

	// 存有默认的数据
	private boolean checkAndSetData() {
		// Validation runs in a fixed order: photo count first, then remarks, and only then is
		// visitInfo filled. A true result means the save request may be sent.
		if (from.equals("visitmanager")) {// 保存有主题的拜访记录
			if (max_photo != null) {
				// The limit is re-read from the bundle on every submit; null leaves the current
				// value, and one that cannot be parsed sets it to 0.
				try {
					defaultphoto = Integer.parseInt(max_photo);
				} catch (Exception ex) {
					defaultphoto = 0;
				}
			}
			// Example: with a limit of 1 and two photos taken, 2 > 1 shows the photo tip and stops
			// the submit.
			if (visit_plan_ctv.getPicSize() > defaultphoto) {
				tipsDialog(getResources().getString(R.string.visit_str_visitpic));
				return false;
			} else {
				// Empty remarks block the save. The text is not trimmed, so a remark made only of
				// spaces passes.
				if (cm_contactdetails_tv_remarks != null
						&& "".equals(cm_contactdetails_tv_remarks.getText().toString())) {
					tipsDialog(getResources().getString(R.string.visit_str_visitremarksnotnull));
					return false;
				} else {
					// id,content,customer,uploadDir,tenantId,uploadHandler

					// visit_type
					visitInfo.visit_type = "1";// 有主题拜访
					visitInfo.id = visitPlanInfo.id;
					// content
					visitInfo.content = visitPlanInfo.content;
					// customer
					visitInfo.customer = visitPlanInfo.customer;
					// tenantId
					visitInfo.tenantId = tenantId;
					// uploadHandler
					visitInfo.uploadHandler = uploadHandler;
					// uploadDir
					visitInfo.uploadDir = uploadDir;
					// 拜访备注 visit_log
					visitInfo.visit_log = cm_contactdetails_tv_remarks.getText().toString();
					// 拜访人 visitor
					visitInfo.visitor = userid;

					// 拜访数据
					ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance()
							.getCellIDInfo(VisitPlanActivity.this);

					// Takes the first cell whose id is not negative and stops there. A null or
					// empty list sets all five cell fields to empty strings.
					if (cellInfos != null && cellInfos.size() > 0) {
						for (int j = 0; j < cellInfos.size(); j++) {
							CellIDInfo cellidInfo = cellInfos.get(j);

							if (cellidInfo.cellId >= 0) {
								// cellid
								visitInfo.cellid = cellidInfo.cellId + "";
								// mcc
								visitInfo.mcc = cellidInfo.mobileCountryCode;
								// mnc
								visitInfo.mnc = cellidInfo.mobileNetworkCode;
								// lac
								visitInfo.lac = cellidInfo.locationAreaCode + "";
								// radioType
								visitInfo.radioType = cellidInfo.radioType;

								break;
							}
						}
					} else {
						// cellid
						visitInfo.cellid = "";
						// mcc
						visitInfo.mcc = "";
						// mnc
						visitInfo.mnc = "";
						// lac
						visitInfo.lac = "";
						// radioType
						visitInfo.radioType = "";
					}

					// os
					visitInfo.os = "Android " + Build.VERSION.RELEASE;
					// phoneModel
					visitInfo.phoneModel = Global.getGlobal().getPhoneModel();
					// visit_pics
					visitInfo.visit_pics = visit_plan_ctv.getPicName();

					// lc_type, visit_llc, visit_lla
					if (location != null) {
						visitInfo.lc_type = "1";
						// Stored as "latitude,longitude", for example "31.2,121.4", with the
						// address kept separately in visit_lla.
						visitInfo.visit_llc = location.getLatitude() + "," + location.getLongitude();
						visitInfo.visit_lla = location.getAddress();
					} else {
						visitInfo.lc_type = "";
						visitInfo.visit_llc = "";
						visitInfo.visit_lla = "";
					}

					return true;
				}
			}
		} else {// 客户
			// In this mode a customer must be chosen first; a null or empty id shows the
			// choose-customer tip and stops.
			if (cmid != null && !"".equals(cmid)) {
				if (check_max_photo != null) {
					// If the photo-parameter request never succeeded, check_max_photo is null and
					// the limit stays at its last value; one that cannot be parsed sets it to 0.
					try {
						defaultphoto = Integer.parseInt(check_max_photo);
					} catch (Exception ex) {
						defaultphoto = 0;
					}
				}
				if (visit_plan_ctv.getPicSize() > defaultphoto) {
					tipsDialog(getResources().getString(R.string.visit_str_visitpic));
					return false;
				} else {
					if (cm_contactdetails_tv_remarks != null
							&& "".equals(cm_contactdetails_tv_remarks.getText().toString())) {
						tipsDialog(getResources().getString(R.string.visit_str_visitremarksnotnull));
						return false;
					} else {
						// id,content,customer,uploadDir,tenantId,uploadHandler

						// visit_type
						visitInfo.visit_type = "2";// 无主题拜访
						// An unplanned visit carries no plan id and no content, and the check_
						// upload settings stand in for the intent's.
						visitInfo.id = "";
						// content
						visitInfo.content = "";
						// tenantId
						visitInfo.tenantId = check_tenantId;
						// uploadHandler
						visitInfo.uploadHandler = check_uploadHandler;
						// uploadDir
						visitInfo.uploadDir = check_uploadDir;
						// 拜访备注 visit_log
						visitInfo.visit_log = cm_contactdetails_tv_remarks.getText().toString();
						// customer
						visitInfo.customer = cmid;
						// 拜访人 visitor
						visitInfo.visitor = userid;

						// 拜访数据
						ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance()
								.getCellIDInfo(VisitPlanActivity.this);

						if (cellInfos != null && cellInfos.size() > 0) {
							for (int j = 0; j < cellInfos.size(); j++) {
								CellIDInfo cellidInfo = cellInfos.get(j);

								if (cellidInfo.cellId >= 0) {
									// cellid
									visitInfo.cellid = cellidInfo.cellId + "";
									// mcc
									visitInfo.mcc = cellidInfo.mobileCountryCode;
									// mnc
									visitInfo.mnc = cellidInfo.mobileNetworkCode;
									// lac
									visitInfo.lac = cellidInfo.locationAreaCode + "";
									// radioType
									visitInfo.radioType = cellidInfo.radioType;

									break;
								}
							}
						} else {
							// cellid
							visitInfo.cellid = "";
							// mcc
							visitInfo.mcc = "";
							// mnc
							visitInfo.mnc = "";
							// lac
							visitInfo.lac = "";
							// radioType
							visitInfo.radioType = "";
						}

						// os
						visitInfo.os = "Android " + Build.VERSION.RELEASE;
						// phoneModel
						visitInfo.phoneModel = Global.getGlobal().getPhoneModel();
						// visit_pics
						visitInfo.visit_pics = visit_plan_ctv.getPicName();

						// lc_type, visit_llc, visit_lla
						if (location != null) {
							visitInfo.lc_type = "1";
							visitInfo.visit_llc = location.getLatitude() + ","
									+ location.getLongitude();
							visitInfo.visit_lla = location.getAddress();
						} else {
							visitInfo.lc_type = "";
							visitInfo.visit_llc = "";
							visitInfo.visit_lla = "";
						}

						return true;
					}
				}
			} else {
				tipsDialog(getResources().getString(R.string.visit_str_choosecustomer));
				return false;
			}
		}

	}

	/**
	 * 显示加载等待框。
	 * 
	 * */
	private void showProgressDialog() {
		// A new dialog is built on each call and kept in progressDialog so that
		// dismissProgressDialog can close it.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);

	}

	/**
	 * 取消加载等待框。
	 * 
	 * */
	private void dismissProgressDialog() {
		// Does nothing if no dialog is showing, which lets callers dismiss more than once.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 提交拜访记录dialog
	private void submitVisitDialog(String msg, final boolean flag) {

		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString(
				R.string.visit_str_tip), msg, MyAlertDialog.TYPE_ONE,
				new MyAlertDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							// Only a successful save starts UpLoadService; in either case the
							// screen then closes.
							if (flag) {
								
								Intent it = new Intent(Intent.ACTION_RUN); 
								it.setClass(VisitPlanActivity.this,UpLoadService.class);
								//调用startService方法启动，并把intent传过去
								startService(it); 
								
							}
							Intent intent = new Intent();
							// back() sets the result again after this, so the value set there is
							// what the caller receives.
							VisitPlanActivity.this.setResult(103, intent);
							back();
							break;
						}
					}
				});
		alertDialog.show();
	}

	// 弹出提示框
	private void tipsDialog(String msg) {
		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString(
				R.string.visit_str_tip), msg, MyAlertDialog.TYPE_ONE,
				new MyAlertDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							// Only closes the dialog and leaves the user on the form to correct
							// the input.
							alertDialog.dismiss();
							break;
						}
					}
				});
		alertDialog.show();
	}

	// 弹出错误框
	private void wrongDialog(String msg) {
		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString(
				R.string.visit_str_tip), msg, MyAlertDialog.TYPE_ONE,
				new MyAlertDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							// Unlike tipsDialog, confirming here also closes the screen.
							back();
							break;
						}
					}
				});
		alertDialog.show();
	}

	// 当客户今天已经拜访，是否查看的dialog
	private void visitTipsDialog(String msg) {

		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString(
				R.string.visit_str_tip), msg, MyAlertDialog.TYPE_TWO,
				new MyAlertDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						// This button drops the chosen customer in the same way as the delete
						// icon; button1 only closes the dialog.
						case R.id.button2:
							alertDialog.dismiss();
							// 将当前choose掉
							visit_plan_tv_visitcustomer.setText("");
							cmid = "";
							visit_plan_iv_visitcustomer.setImageResource(R.drawable.cm_customview_right_select);
							visit_plan_iv_visitcustomer.setClickable(false);
							break;
						case R.id.button1:
							alertDialog.dismiss();
							break;
						}
					}
				});
		alertDialog.show();
	}

	private void back() {

		// Callers in the visitmanager mode receive 103, and all other callers receive RESULT_OK.
		if (from.equals("visitmanager")) {
			setResult(103);
		} else {
			setResult(Activity.RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	// 点击返回键时回调的方法
	@Override
	public void onBackPressed() {
		back();
	}

	// 处理客户选择、图片选择和地图选点的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Customer and photo results are handled only with RESULT_OK. The map result is matched
		// separately, by its result code.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// 选择结束之后
			case 101:

				// cmid is overwritten even when the extra is missing or empty. In that case the
				// view is left as it was, but a later submit asks to choose a customer.
				cmid = data.getStringExtra("cmid");
				if (cmid != null && !"".equals(cmid)) {

					String name = data.getStringExtra("name");
					// 放值并且将向右图标置为可选状态。
					visit_plan_tv_visitcustomer.setText(name);
					visit_plan_iv_visitcustomer
							.setImageResource(R.drawable.cm_customview_right_delete);
					visit_plan_iv_visitcustomer.setClickable(true);
					// 检查该客户的拜访状态
					VisitReqCheckVisitStatusEvt visitReqCheckVisitStatusEvt = new VisitReqCheckVisitStatusEvt(
							auth_code, cmid);
					// No progress dialog is shown for this check. Its response may ask about an
					// existing visit, or close the screen on an error.
					new VisitHttpThread(handler, visitReqCheckVisitStatusEvt)
							.start();
				}
				break;
			// 选择图片之后
			case 202:

				// Results with request code 202 carry a "dir" extra, which is handed to the photo
				// control.
				photoDir = data.getExtras().getString("dir");
				if (visit_plan_ctv != null) {
					visit_plan_ctv.setPhotos(photoDir);
				}

				break;

			default:
				break;
			}
			break;
		}
		// A point chosen on the map replaces any listener result. Missing coordinates default to
		// 0, and a missing type defaults to 0.
		if (KaoQinMapActivity.RequestCode == resultCode) {
			double lat = data.getDoubleExtra("latt", 0);
			double lnt = data.getDoubleExtra("lntt", 0);
			String address = data.getStringExtra("addr");
			String time = data.getStringExtra("loctime");
			int loctype = data.getIntExtra("loctype", 0);

			location = new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);

			// Uses two spaces around the arrow, while the listener uses one.
			cm_addcustomer_et_loc.setText(address + "  >  ");
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void startGetLocation() {
		if (!isrunning) {
			if (locationListener == null) {
				locationListener = new KaoQinLocationListener();
			}
			if (locationclient == null) {
				locationclient = new WqLocationClient(locationListener);

			}

			// 每次重新定位轮换定位服务
			if (freshtimes % 3 == 0) {
				locationclient.setBdOnly();
			} else if (freshtimes % 3 == 2) {
				locationclient.setGdOnly();
			} else {
				locationclient.setTxOnly();
			}
			// Passes 10 * 1000, which is 10000, as the timeout value.
			locationclient.setTimeout(10 * 1000);

			// The client and listener are created once and reused, while init and start run on
			// every call.
			locationclient.init(this);
			locationclient.start();
			freshtimes++;
			isrunning = true;
		}

	}

	/**
	 * Clears isrunning even when no client exists, so a later start call is not blocked.
	 */
	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
		isrunning = false;
	}

	@Override
	protected void onDestroy() {
		// Releases the location client when the screen is destroyed.
		if (locationclient != null) {
			locationclient.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Receives results from the location client. Both callbacks stop the client first and then
	 * move view updates onto the UI thread with runOnUiThread.
	 */
	class KaoQinLocationListener implements WqLocationListener {

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				public void run() {
					if (wqLocation != null) {
						Log.i("获取到位置：" + wqLocation.toString());
						location = new WqLocation(wqLocation);
						String addr = wqLocation.getAddress();
						// Without an address, it looks one up from the coordinates. If that lookup
						// is empty too, the line shows "latitude,longitude > ", for example
						// "31.2,121.4 > ".
						if (addr != null && addr.length() > 0) {
							cm_addcustomer_et_loc.setText(addr + " > ");
						} else {
							cm_addcustomer_et_loc.setText("定位中......");
							String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(),
									wqLocation.getLongitude());
							wqLocation.setAddress(convertAddr);
							if (convertAddr.length() > 0) {
								convertAddr = wqLocation.getAddress();
							} else {
								convertAddr = String.format(
										"%s,%s",
										wqLocation.getLatitude(),
										wqLocation.getLongitude());
							}
							cm_addcustomer_et_loc.setText(convertAddr + " > ");
						}
					} else {
						cm_addcustomer_et_loc.setText(getResources().getString(R.string.visit_str_positionfail));
					}
					// Reset here as well as in stopGetLocation, so that re-locating is possible
					// once the view has been updated.
					isrunning = false;
				}
			});

		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				public void run() {
					cm_addcustomer_et_loc.setText(getResources().getString(R.string.visit_str_positionfail));
					isrunning = false;
				}
			});
		}

	}

	// 定位信息栏
	private TextView visit_plan_tv_location;

	// 进入地图页选择位置
	private void startKaoQinMap() {
		Intent it = new Intent(this, KaoQinMapActivity.class);

		if (freshtimes == 0 && sourceLocation != null) {
			location = new WqLocation(sourceLocation);
		}
		// Only a latitude above 1 is handed to the map, so a 0,0 position is not preselected
		// there.
		if (location != null && location.getLatitude() > 1) {
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}

		// The chosen point returns to onActivityResult, matched there by this same constant
		// compared against the result code.
		startActivityForResult(it, KaoQinMapActivity.RequestCode);
	}
}
