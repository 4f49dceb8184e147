/*
 * Provides the edit form for a customer's custom fields, built from the same "cmdetails" list.
 * Submitting walks the field views, stops at the first required field left blank or camera field
 * with too many photos, and collects each editable value under "cm."+code in paramHashmap (with
 * display text in displayHashmap). It then adds "cm.id" and the jsonHashmap entries and sends a
 * CMReqCustomerSaveEvt on a CMHttpThread. The handler gets the save response; on success it queues
 * photo uploads, stores the customer offline, copies the submitted values into cmdetails and
 * returns them with CM_RESULT_CUSTOMEREDIT_BACK. The submit button stays disabled from the tap
 * until a failure or an alert dismissal re-enables it.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerSaveEvt;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.kehu.view.CMCustomView;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;
import com.wellavan.lightapp.kehu.view.SupercmpickerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基本信息编辑界面
 */
public class CMCustomerBasicInfoEditActivity extends Activity implements View.OnClickListener {

	private TextView topBar_tv_left,topBar_tv_center,topBar_tv_right;
	private LinearLayout ll_customView_list;
	private String cmId;      //客户编号
	private HashMap<String, String> jsonHashmap;
	/**
	 * Filled fresh on each submit; the success path reads it again to write values back into
	 * cmdetails.
	 */
	private HashMap<String, String> paramHashmap;
	private HashMap<String, String> displayHashmap;
	private CustomDialog progressDialog;
	private Handler handler;
	private ArrayList<CMDetail> cmdetails ;
	private MyAlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_basicinfo);
		initHandler();
		initView();
	}

	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// touch views and dialogs.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CMReqEvent.CM_REQ_CUSTOMER_SAVE: // 客户保存响应
					CMRspCustomerSaveEvt cmRspCustomerSaveEvt = (CMRspCustomerSaveEvt) msg.obj;
					// Three outcomes: an invalid result shows a generic failure toast; a valid
					// result with code other than "1" shows the server message as the failure
					// reason; code "1" is success. Both failures re-enable submit.
					if (cmRspCustomerSaveEvt.isValidResult()) {
						if (cmRspCustomerSaveEvt.code !=null && "1".equals(cmRspCustomerSaveEvt.code)) {
							//客户修改保存成功后，处理上传图片的逻辑
							CMCameraUploadInfo uploadinfo = cmRspCustomerSaveEvt.getUploadInfo();
							// Upload handling runs only when the response carries upload info.
							if (uploadinfo != null) {
								String userid = CustomLoginGlobal.getGlobal().getLoginUserId(CMCustomerBasicInfoEditActivity.this);
								// The upload directory is built per login user, e.g. user id "42"
								// gives "cm/42".
								uploadinfo.uploadDir = "cm/"+userid;
								uploadinfo.uploadHandler = "cmpicUploadHandle";
								// One uploadinfo object is reused: its code is set to each camera
								// field's code just before that field's insertUploadDataAndCopy
								// call.
								for (int i=0;i<ll_customView_list.getChildCount();i++) {
									if (ll_customView_list.getChildAt(i) instanceof CameraTextView) {
										uploadinfo.code =  ((CMCustomView)ll_customView_list.getChildAt(i)).getCode();
										((CameraTextView)ll_customView_list.getChildAt(i)).insertUploadDataAndCopy(uploadinfo);
									}
								}
								// The upload service is started once, after every camera field has
								// been passed the upload info.
								Intent i = new Intent(Intent.ACTION_RUN);
								i.setClass(CMCustomerBasicInfoEditActivity.this,UpLoadService.class);
								startService(i);
							}
							
							dismissProgressDialog();
							Toast.makeText(CMCustomerBasicInfoEditActivity.this, cmRspCustomerSaveEvt.message, Toast.LENGTH_SHORT).show();
							if (cmRspCustomerSaveEvt.getCUstomerInfo() != null) {
								// The stored customer record gets this screen's cmId before it is
								// inserted offline.
								cmRspCustomerSaveEvt.getCUstomerInfo().id = cmId;
								OfflineDataManager.getInstance(CMCustomerBasicInfoEditActivity.this).insertNewCustomerInfo(cmRspCustomerSaveEvt.getCUstomerInfo());	
							}
							
							// Submitted values are merged back by key, e.g. a detail with code
							// "phone" is looked up as "cm.phone". Only details whose key is in
							// paramHashmap change, so fields that were not editable keep their old
							// values.
							for (int i=0;i<cmdetails.size();i++)
							{
								String code = "cm." + cmdetails.get(i).code;
								if (paramHashmap.containsKey(code)) {
									cmdetails.get(i).value = paramHashmap.get(code);
									cmdetails.get(i).displayvalue = displayHashmap.get(code);
								}
							}
							Intent it = new Intent();
							it.putExtra("modifycmdetails", cmdetails);
							// The browse screen reads "modifycmdetails" under this same result
							// code and rebuilds its list.
							setResult(CMConfig.CM_RESULT_CUSTOMEREDIT_BACK,it);
							CMCustomerBasicInfoEditActivity.this.finish();
							
						}else {
							dismissProgressDialog();
							Toast.makeText(CMCustomerBasicInfoEditActivity.this, getString(R.string.cm_str_customeredit_submit_failreason) + cmRspCustomerSaveEvt.message, Toast.LENGTH_SHORT).show();
							topBar_tv_right.setEnabled(true);
						}
					}else{
						dismissProgressDialog();
						Toast.makeText(CMCustomerBasicInfoEditActivity.this, getString(R.string.cm_str_customeredit_submit_fail), Toast.LENGTH_SHORT).show();
						topBar_tv_right.setEnabled(true);
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){

		topBar_tv_left = (TextView)findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_left.setOnClickListener(this);
		topBar_tv_center = (TextView)findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_center.setText(R.string.cm_str_basicinfoedit);
		topBar_tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
		topBar_tv_right.setText(R.string.cm_str_submit);
		topBar_tv_right.setCompoundDrawables(null, null, null, null);
		topBar_tv_right.setOnClickListener(this);
		ll_customView_list = (LinearLayout)findViewById(R.id.cm_id_basicinfo_list);
		cmId = getIntent().getStringExtra("cmId");
		jsonHashmap = (HashMap<String, String>)getIntent().getSerializableExtra("jsonhashmap");
		cmdetails = (ArrayList<CMDetail>)getIntent().getSerializableExtra("cmdetails");
		CMUtil.addCustomView(this,ll_customView_list, cmdetails, false, true);
		// One-button alert used by submit validation; dismissing it through button3 re-enables the
		// submit button that tosubmit disabled.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),
				MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							topBar_tv_right.setEnabled(true);
							break;
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.customer_topbar_tv_left:
			back();
			break;
		case R.id.customer_topbar_tv_right: //提交
			tosubmit();
			break;

		default:
			break;
		}
	}

	//提交后台
	private void tosubmit() {
		// Disabled before validation to block a second submit; a validation stop leaves it
		// disabled until the alert is dismissed.
		topBar_tv_right.setEnabled(false);
		// New maps on every attempt, so values from an earlier failed submit do not carry over.
		paramHashmap = new HashMap<String, String>();
		displayHashmap = new HashMap<String, String>();
		CMCustomView customView;
		for (int i=0;i<ll_customView_list.getChildCount();i++) {
			// Children that are not CMCustomView, and fields whose getEdit() is false, are not
			// sent.
			if (ll_customView_list.getChildAt(i) instanceof CMCustomView) {
				customView = (CMCustomView)ll_customView_list.getChildAt(i);
				if (customView.getEdit()) {
					// A blank value counts as missing, e.g. "  " trims to length 0; the first such
					// required field stops the submit and its label goes into the message.
					if (customView.getMustinput() && (customView.getValue() == null || customView.getValue().trim().length() == 0)) {
						alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue),customView.getLabel()));
						alertDialog.show();
						return;
					}
					if (ll_customView_list.getChildAt(i) instanceof CameraTextView) {
						CameraTextView cameratext =  (CameraTextView) ll_customView_list.getChildAt(i);
						int maxpic = cameratext.getMaxPic();
						int selectsize = cameratext.getPicSize();
						// Only more photos than the maximum blocks the submit: with a maximum of
						// 3, three photos pass and four fail.
						if (selectsize > maxpic) {
							alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue_photo),customView.getLabel()));
							alertDialog.show();
							return;
						}
					}
					paramHashmap.put("cm."+customView.getCode(), customView.getValue());
					displayHashmap.put("cm."+customView.getCode(), customView.getDisplayValue());
				}	 
			}
		}
		// putAll runs last, so any jsonHashmap key that matches a form field or "cm.id" overwrites
		// that value.
		paramHashmap.put("cm.id", cmId);
		paramHashmap.putAll(jsonHashmap); //把自定义客户信息加入参数
		
		showProgressDialog();
		// The auth token comes from the "_token" preference, with "" when it is absent.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		CMReqCustomerSaveEvt saveEvtReq = new CMReqCustomerSaveEvt(auth_code,paramHashmap);
		// The request runs off the UI thread; its reply is handled by the handler under
		// CM_REQ_CUSTOMER_SAVE.
		new CMHttpThread(handler, saveEvtReq).start();	
	}
	
	private void showProgressDialog() {
		// A new dialog is made on each show; dismissProgressDialog nulls the field, so a second
		// dismiss does nothing.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	private void dismissProgressDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the request code decides which kind of field is filled.
		switch (resultCode) {
		case RESULT_OK: //RESULT_OK = -1
			if (requestCode == CMConfig.CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER) { // 选择上级客户
				Bundle extras = data.getExtras();
				String code = extras.getString("code");
				String cmid = extras.getString("cmid");
				String name = extras.getString("name");
				// A missing or empty id means nothing was picked, and the field is left as it was.
				if (cmid != null && cmid.length() > 0) {
					// The picker view is found by the field code returned in the result, which
					// matches the tag on the view.
					SupercmpickerView supercmpickerview = (SupercmpickerView)ll_customView_list.findViewWithTag(code);
					if (supercmpickerview != null) {
						supercmpickerview.setValue(cmid);
						supercmpickerview.setDisplayValue(name);
					}
				}
			} else if (requestCode == CMConfig.CM_REQUEST_CUSTOMVIEW_AREAPICKER) { // 选择区域
				Bundle extras = data.getExtras();
				String code = extras.getString("code");
				String areaId = extras.getString("areaId");
				String name = extras.getString("name");
				if (areaId != null && areaId.length() > 0) {
					CustomerareapickerView customerareapickerView = (CustomerareapickerView)ll_customView_list.findViewWithTag(code);
					if (customerareapickerView != null) {
						customerareapickerView.setValue(areaId);
						customerareapickerView.setDisplayValue(name);
					}
				}
			} else if (requestCode == CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA) { // 拍照
				String photoDir = data.getExtras().getString("dir");
				// The camera field is found by the tag Global.cameraSaveFileName rather than by a
				// code from the result.
				CameraTextView cameratextView = (CameraTextView)ll_customView_list.findViewWithTag(Global.cameraSaveFileName);
				if (cameratextView != null) {
					cameratextView.setPhotos(photoDir);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * No result is set here, so the browse screen gets no modified details when the user leaves
	 * without saving.
	 */
	private void back() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

}
