/*
 * Shows a form for creating a new customer, agency or store, loads extra server-defined fields
 * into it, takes a location fix, lets the user edit contacts on another screen, and submits
 * everything to the server. onCreate builds the handler, wires the views, sends the
 * field-definition request (its response fills cm_addcustomer_ll_list) and starts locating.
 * tosubmit validates the form, builds one flat parameter map and sends the save request; the same
 * handler then queues photo uploads, stores the customer offline and finishes. The contact list,
 * the chosen location and the locate-attempt counter are shared across the click handlers,
 * activity results and location callbacks.
 */
package com.wellavan.lightapp.kehu;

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
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kaoqin.KaoQinMapActivity;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerEditEvt;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerEditEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerSaveEvt;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.kehu.view.CMCustomView;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;
import com.wellavan.lightapp.kehu.view.SupercmpickerView;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMAddCustomerActivity extends Activity implements OnClickListener {

	private TextView topBar_tv_center;
	private TextView topBar_tv_right;

	private EditText cm_addcustomer_et_customername;
	private EditText cm_addcustomer_et_linkname;
	private EditText cm_addcustomer_et_linkphone;
	private EditText cm_addcustomer_et_addr;
	private TextView cm_addcustomer_et_loc;

	private LinearLayout cm_addcustomer_ll_list;
	private LinearLayout cm_addcustomer_rl_addnewcontact;

	private Handler handler;

	/**
	 * Contacts sent with the customer; the form's name and phone are kept as the entry with
	 * is_main "1" at index 0 before the list leaves this screen.
	 */
	private ArrayList<CMLinkmanInfo> linkmanList;

	/**
	 * Extra parameters from the launching intent; they go with both the field request and the save
	 * request, and their "tradeType" entry picks the screen title.
	 */
	private HashMap<String, String> jsonHashmap;
	/**
	 * Reused as the extras holder each time the contact screen is opened.
	 */
	private Bundle bundle;
	private MyAlertDialog alertDialog;
	private CustomDialog progressDialog;

	private WqLocationClient locationclient;
	/**
	 * Counts location starts; its value mod 3 picks the provider for the next attempt.
	 */
	private int freshtimes = 0;
	private KaoQinLocationListener locationListener;

	/**
	 * The location that will be submitted; null means every location parameter is sent as an empty
	 * string.
	 */
	private WqLocation location;
	private WqLocation sourceLocation;
	private TextView tv_label_name;

	private ActionSheetDialog locSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(CMAddCustomerActivity.this);
		setContentView(R.layout.cm_layout_addcustomer);

		// initHandler must run before sendRequest because the request thread is given the handler,
		// and initView must run before it because it reads jsonHashmap.
		bundle = new Bundle();
		initHandler();
		initView();
		sendRequest();

		startGetLocation();

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Responses from CMHttpThread arrive here with msg.what set to the request
				// constant and msg.obj holding the matching response event.
				switch (msg.what) {
				case CMReqEvent.CM_REQ_CUSTOMER_EDIT:// 取得自定义字段
					CMRspCustomerEditEvt editEvtRsp = (CMRspCustomerEditEvt) msg.obj;
					// Custom fields are added and the list shown only for a valid result;
					// otherwise the list keeps its layout visibility and the form has no extra
					// fields.
					if (editEvtRsp.isValidResult()) {
						CMUtil.addCustomView(CMAddCustomerActivity.this,
								cm_addcustomer_ll_list,
								editEvtRsp.getDetailList(), false, true);
						cm_addcustomer_ll_list.setVisibility(View.VISIBLE);
					}
					break;
				case CMReqEvent.CM_REQ_CUSTOMER_SAVE://提交客户

					CMRspCustomerSaveEvt cmRspCustomerSaveEvt = (CMRspCustomerSaveEvt) msg.obj;
					// An invalid result gives a generic failure toast; a valid result whose code
					// is not "1" shows the fail reason with the server message; only code "1"
					// counts as saved.
					if (cmRspCustomerSaveEvt.isValidResult()) {
						if (cmRspCustomerSaveEvt.code != null
								&& "1".equals(cmRspCustomerSaveEvt.code)) {
							CMCameraUploadInfo uploadinfo = cmRspCustomerSaveEvt
									.getUploadInfo();
							if (uploadinfo != null) {
								String userid = CustomLoginGlobal
										.getGlobal().getLoginUserId(
												CMAddCustomerActivity.this);
								// Uploads go under a per-user folder, e.g. user id 42 gives
								// "cm/42".
								uploadinfo.uploadDir = "cm/" + userid;
								uploadinfo.uploadHandler = "cmpicUploadHandle";
								// Each photo field gets the upload info with its own field code
								// set just before its photos are queued.
								for (int i = 0; i < cm_addcustomer_ll_list
										.getChildCount(); i++) {
									if (cm_addcustomer_ll_list.getChildAt(i) instanceof CameraTextView) {
										uploadinfo.code = ((CMCustomView) cm_addcustomer_ll_list
												.getChildAt(i)).getCode();
										((CameraTextView) cm_addcustomer_ll_list
												.getChildAt(i))
												.insertUploadData(uploadinfo);
									}
								}

								// 调用上传照片服务接口
								Intent i = new Intent(
										"android.intent.action.RUN");
								// The upload service is started after queuing, so the photos
								// upload while this screen finishes.
								i
										.setClass(CMAddCustomerActivity.this,
												UpLoadService.class);
								startService(i);
							}
						
						dismissProgressDialog();
						Toast.makeText(CMAddCustomerActivity.this,
								cmRspCustomerSaveEvt.message,
								Toast.LENGTH_SHORT).show();
						//刷新动态数据库
						if (cmRspCustomerSaveEvt.getCUstomerInfo()!=null) {
							// The result code is set only if the offline insert succeeds;
							// otherwise the caller gets the default result.
							boolean issuccess = OfflineDataManager.getInstance(CMAddCustomerActivity.this).insertNewCustomerInfo(cmRspCustomerSaveEvt.getCUstomerInfo());
							if (issuccess) {
								setResult(CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK);
							}
						}
						finish();
					} else {
						dismissProgressDialog();
						Toast.makeText(
								CMAddCustomerActivity.this,
								getString(R.string.cm_str_addcustomer_submit_failreason)
										+ cmRspCustomerSaveEvt.message,
								Toast.LENGTH_SHORT).show();
						// tosubmit disabled the submit button, so every failure path turns it back
						// on.
						topBar_tv_right.setEnabled(true);
					}
				} else {
					dismissProgressDialog();
					Toast.makeText(CMAddCustomerActivity.this,
							getString(R.string.cm_str_addcustomer_submit_fail),
							Toast.LENGTH_SHORT).show();
					topBar_tv_right.setEnabled(true);
				}
				break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		topBar_tv_center = (TextView) findViewById(R.id.cm_topbar_tv_center);
		topBar_tv_right = (TextView) findViewById(R.id.cm_topbar_tv_right);

		// The caller must put a HashMap under "jsonhashmap"; tradeType "2" gives the agency
		// labels, "3" the store labels, and anything else, including a missing value, the customer
		// labels.
		jsonHashmap = (HashMap<String, String>) getIntent()
				.getSerializableExtra("jsonhashmap");
		String tradeType = jsonHashmap.get("tradeType");
		tv_label_name = (TextView) findViewById(R.id.cm_addcustomer_tv_customername);
		if ("2".equalsIgnoreCase(tradeType)) {
			topBar_tv_center.setText(R.string.cm_str_addagency);
			tv_label_name.setText(R.string.cm_str_agencyname);
		} else if ("3".equalsIgnoreCase(tradeType)) {
			topBar_tv_center.setText(R.string.cm_str_addstore);
			tv_label_name.setText(R.string.cm_str_storename);
		} else {
			topBar_tv_center.setText(R.string.cm_str_addcostumer);
			tv_label_name.setText(R.string.cm_str_customername);
		}

		topBar_tv_right.setText(R.string.cm_str_submit);
		topBar_tv_right.setOnClickListener(this);

		cm_addcustomer_et_customername = (EditText) findViewById(R.id.cm_addcustomer_et_customername);
		cm_addcustomer_et_linkname = (EditText) findViewById(R.id.cm_addcustomer_et_linkname);
		// Contact name and mobile can be prefilled from the "linkamn_name" and "linkamn_mobile"
		// extras; empty values are ignored.
		String linkname = getIntent().getStringExtra("linkamn_name");
		if (linkname != null && linkname.length() > 0) {
			cm_addcustomer_et_linkname.setText(linkname);
		}

		cm_addcustomer_et_linkphone = (EditText) findViewById(R.id.cm_addcustomer_et_linkmobile);
		String linkmobile = getIntent().getStringExtra("linkamn_mobile");
		if (linkmobile != null && linkmobile.length() > 0) {
			cm_addcustomer_et_linkphone.setText(linkmobile);
		}

		cm_addcustomer_et_addr = (EditText) findViewById(R.id.cm_addcustomer_et_address);
		cm_addcustomer_et_loc = (TextView) findViewById(R.id.cm_addcustomer_et_loc);
		// Tapping the location line opens a sheet with three actions: relocate, open the map, or
		// clear the location.
		cm_addcustomer_et_loc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				locSheet = new ActionSheetDialog(CMAddCustomerActivity.this);
				locSheet.addButton("重新定位", new OnClickListener() {

					@Override
					public void onClick(View v) {

						cm_addcustomer_et_loc.setText("定位中......");
						// Relocating goes through startGetLocation, so it uses the next provider
						// in the rotation.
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
				locSheet.addButton("删除地址", new OnClickListener() {

					@Override
					public void onClick(View v) {
						locSheet.dismiss();
						cm_addcustomer_et_loc.setText("点击获取位置   >  ");
						// Clearing the field makes tosubmit send empty location parameters.
						location = null;
					}
				});
				locSheet.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		cm_addcustomer_ll_list = (LinearLayout) findViewById(R.id.cm_addcustomer_ll_list);
		cm_addcustomer_rl_addnewcontact = (LinearLayout) findViewById(R.id.cm_addcustomer_ll_addlink);
		cm_addcustomer_rl_addnewcontact.setOnClickListener(this);

		// 普通确定提示弹出框
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),
				MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							topBar_tv_right.setEnabled(true);
							break;
						default:
							break;
						}
					}
				});

	}

	private void startKaoQinMap() {

		Intent it = new Intent(this, KaoQinMapActivity.class);
		if (freshtimes == 0 && sourceLocation != null) {
			location = new WqLocation(sourceLocation);
		}
		// A latitude of 1 or less is treated as no fix, so the map then opens without a starting
		// point.
		if (location != null && location.getLatitude() > 1) {
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}
		// The map's answer is recognised in onActivityResult by a result code equal to
		// KaoQinMapActivity.RequestCode.
		startActivityForResult(it, KaoQinMapActivity.RequestCode);

	}

	private void sendRequest() {
		// The stored "_token" preference is sent as the auth code, empty if it was never saved.
		String auth_code = ActivityUtil.getPreference(this, "_token",
				"");
		CMReqCustomerEditEvt editevt = new CMReqCustomerEditEvt(auth_code, "",
				jsonHashmap);
		new CMHttpThread(handler, editevt).start();

	}

	// 每个view的点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cm_topbar_img_left:// 返回
			back();
			break;
		case R.id.cm_topbar_tv_right:// 提交
			tosubmit();
			break;
		// Before opening the contact screen, the typed name and phone are made the main contact at
		// the front of the list; e.g. [A(main), B] with typed name "C" becomes [C(main), B].
		case R.id.cm_addcustomer_ll_addlink:// 添加联系人
			Intent addCustomerIntent = new Intent(this,
					CMContactActivity.class);
			// With an existing list and an empty name field, the list is passed on unchanged.
			if (linkmanList != null && linkmanList.size() != 0) {
				String linkname = cm_addcustomer_et_linkname.getText()
						.toString();
				if (linkname != null && linkname.length() > 0) {
					CMLinkmanInfo linkman = new CMLinkmanInfo();
					linkman.name = linkname;
					linkman.is_main = "1";
					String mobile = cm_addcustomer_et_linkphone.getText()
							.toString();
					if (mobile != null && mobile.length() > 0) {
						linkman.mobile = mobile;
					}
					for (int i = 0; i < linkmanList.size(); i++) {
						if ("1".equals(linkmanList.get(i).is_main)) {
							linkmanList.remove(i);
						}
					}
					ArrayList<CMLinkmanInfo> list = new ArrayList<CMLinkmanInfo>();
					list.addAll(linkmanList);
					linkmanList.clear();
					linkmanList.add(linkman);
					linkmanList.addAll(list);

				}

			} else {
				// With no list yet, a main contact is added only if a name was typed; the mobile
				// is set only when non-empty.
				linkmanList = new ArrayList<CMLinkmanInfo>();
				String linkname = cm_addcustomer_et_linkname.getText()
						.toString();
				if (linkname != null && linkname.length() > 0) {
					CMLinkmanInfo linkman = new CMLinkmanInfo();
					linkman.name = linkname;
					linkman.is_main = "1";
					String mobile = cm_addcustomer_et_linkphone.getText()
							.toString();
					if (mobile != null && mobile.length() > 0) {
						linkman.mobile = mobile;
					}
					linkmanList.add(linkman);
				}
			}
			bundle.putSerializable("linkmanList", linkmanList);
			bundle.putString("cmId", "");
			bundle.putInt("comefrom", 0);
			addCustomerIntent.putExtras(bundle);
			// Request code 118 is not checked on return; the contact screen is recognised by its
			// result code CM_RESULT_ADDCUSTOMER_FROM_CONTACT.
			startActivityForResult(addCustomerIntent, 118);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		}

	}

	private void tosubmit() {
		// Submit is disabled first so repeated taps cannot send twice; it is re-enabled by the
		// alert button or by the save response.
		topBar_tv_right.setEnabled(false);
		HashMap<String, String> paramHashmap = new HashMap<String, String>();

		String name = cm_addcustomer_et_customername.getText().toString();
		// The name message is built from the on-screen label, so it matches the customer, agency
		// or store title.
		if (name == null || name.trim().length() == 0) {
			alertDialog.setMessage(String.format(
					getString(R.string.cm_str_submit_hint_customvalue),
					tv_label_name.getText().toString()));
			alertDialog.show();
			return;
		}

		// Only CMCustomView children are checked and sent; each adds a "cm." + code entry, e.g.
		// code "level" becomes "cm.level".
		for (int i = 0; i < cm_addcustomer_ll_list.getChildCount(); i++) {
			if (cm_addcustomer_ll_list.getChildAt(i) instanceof CMCustomView) {
				CMCustomView customView = (CMCustomView) cm_addcustomer_ll_list
						.getChildAt(i);
				// The first required field whose value is null or only whitespace stops the submit
				// with that field's label.
				if (customView.getMustinput()) {

					if (customView.getValue() == null
							|| customView.getValue().trim().length() == 0) {

						alertDialog
								.setMessage(String
										.format(getString(R.string.cm_str_submit_hint_customvalue),
												customView.getLabel()));
						alertDialog.show();
						return;
					}
				}

				if (cm_addcustomer_ll_list.getChildAt(i) instanceof CameraTextView) {
					CameraTextView cameratext = (CameraTextView) cm_addcustomer_ll_list
							.getChildAt(i);
					int maxpic = cameratext.getMaxPic();
					int selectsize = cameratext.getPicSize();
					// Choosing more photos than the field allows also stops the submit.
					if (selectsize > maxpic) {
						alertDialog
								.setMessage(String
										.format(getString(R.string.cm_str_submit_hint_customvalue_photo),
												customView.getLabel()));
						alertDialog.show();
						return;
					}
				}

				paramHashmap.put("cm." + customView.getCode(),
						customView.getValue());
			}
		}

		String linkname = cm_addcustomer_et_linkname.getText().toString();

		String linkmobile = cm_addcustomer_et_linkphone.getText().toString();

		String address = cm_addcustomer_et_addr.getText().toString();

		// Same main-contact merge as for the contact screen, so a name typed after returning from
		// it still ends up as the main contact.
		if (linkmanList != null && linkmanList.size() != 0) {
			if (linkname != null && linkname.length() > 0) {
				CMLinkmanInfo linkman = new CMLinkmanInfo();
				linkman.name = linkname;
				linkman.is_main = "1";
				String mobile = cm_addcustomer_et_linkphone.getText()
						.toString();
				if (mobile != null && mobile.length() > 0) {
					linkman.mobile = mobile;
				}
				for (int i = 0; i < linkmanList.size(); i++) {
					if ("1".equals(linkmanList.get(i).is_main)) {
						linkmanList.remove(i);
					}
				}
				ArrayList<CMLinkmanInfo> list = new ArrayList<CMLinkmanInfo>();
				list.addAll(linkmanList);
				linkmanList.clear();
				linkmanList.add(linkman);
				linkmanList.addAll(list);

			}

		} else {
			// Unlike the contact-screen path, the mobile is copied here even when empty.
			linkmanList = new ArrayList<CMLinkmanInfo>();
			if (linkname != null && linkname.length() > 0) {
				CMLinkmanInfo linkman = new CMLinkmanInfo();
				linkman.name = linkname;
				linkman.is_main = "1";
				linkman.mobile = linkmobile;

				linkmanList.add(linkman);
			}
		}

		// An empty id marks the record as new.
		paramHashmap.put("cm.id", "");
		paramHashmap.put("cm.name", name);
		paramHashmap.put("cm.linkman_name", linkname);
		paramHashmap.put("cm.linkman_mobile", linkmobile);
		paramHashmap.put("cm.addr", address);

		if (location != null) {

			// Coordinates are sent as one "lat,lng" string, e.g. "31.2,121.5".
			paramHashmap.put("cm.location", String.format("%s,%s",
					location.getLatitude(), location.getLongitude()));
			paramHashmap.put("cm.location_type", "1");
			paramHashmap.put("cm.location_a", location.getAddress());
			paramHashmap.put("locInfo.province", location.province);
			paramHashmap.put("locInfo.city", location.city);
			paramHashmap.put("locInfo.area", location.district);
			paramHashmap.put("locInfo.street", location.street);
			paramHashmap.put("locInfo.cityCode", location.citycode);
		} else {
			paramHashmap.put("cm.location", "");
			paramHashmap.put("cm.location_type", "");
			paramHashmap.put("cm.location_a", "");
			paramHashmap.put("locInfo.province", "");
			paramHashmap.put("locInfo.city", "");
			paramHashmap.put("locInfo.area", "");
			paramHashmap.put("locInfo.street", "");
			paramHashmap.put("locInfo.cityCode", "");

		}

		// Only the first cell with a non-negative id is sent; if the list is non-empty but no id
		// qualifies, no cell keys are added at all.
		ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance()
				.getCellIDInfo(this);
		if (cellInfos != null && cellInfos.size() > 0) {
			for (int i = 0; i < cellInfos.size(); i++) {
				CellIDInfo cellidInfo = cellInfos.get(i);
				int cellId = cellidInfo.cellId;
				if (cellId >= 0) {
					paramHashmap.put("locInfo.cellid", "" + cellidInfo.cellId);
					paramHashmap.put("locInfo.mcc",
							cellidInfo.mobileCountryCode);
					paramHashmap.put("locInfo.mnc",
							cellidInfo.mobileNetworkCode);
					paramHashmap.put("locInfo.lac", ""
							+ cellidInfo.locationAreaCode);
					paramHashmap.put("locInfo.radioType", cellidInfo.radioType);
					break;
				}
			}
		} else {
			paramHashmap.put("locInfo.cellid", "");
			paramHashmap.put("locInfo.mcc", "");
			paramHashmap.put("locInfo.mnc", "");
			paramHashmap.put("locInfo.lac", "");
			paramHashmap.put("locInfo.radioType", "");
		}

		// e.g. "Android 9" on a device whose release string is "9".
		paramHashmap.put("locInfo.os", "Android " + android.os.Build.VERSION.RELEASE);
		paramHashmap.put("locInfo.phoneModel", Global.getGlobal()
				.getPhoneModel());

		// Added last, so entries from the launching intent replace any form value with the same
		// key.
		paramHashmap.putAll(jsonHashmap);

		// One JSON object per contact with all ten contact fields; on a JSONException the trace is
		// printed and the array built so far is still sent.
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; linkmanList != null && i < linkmanList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", linkmanList.get(i).name);
				jsonObject.put("job", linkmanList.get(i).job);
				jsonObject.put("mobile", linkmanList.get(i).mobile);
				jsonObject.put("tel", linkmanList.get(i).tel);
				jsonObject.put("sex", linkmanList.get(i).sex);
				jsonObject.put("birthday", linkmanList.get(i).birthday);
				jsonObject.put("fax", linkmanList.get(i).fax);
				jsonObject.put("email", linkmanList.get(i).email);
				jsonObject.put("remarks", linkmanList.get(i).remarks);
				jsonObject.put("is_main", linkmanList.get(i).is_main);
				jsonArray.put(i, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String linkmanJson = jsonArray.toString();
		paramHashmap.put("linkmanJson", linkmanJson);
		// The progress dialog appears only after all checks pass and is dismissed by the save
		// response.
		showProgressDialog();

		String auth_code = ActivityUtil.getPreference(this, "_token",
				"");
		CMReqCustomerSaveEvt saveEvtReq = new CMReqCustomerSaveEvt(auth_code,
				paramHashmap);
		new CMHttpThread(handler, saveEvtReq).start();

	}

	private void showProgressDialog() {
		// A new dialog is created on each call; the field keeps only the latest one.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);

	}

	private void dismissProgressDialog() {
		// The null check and reset make a second dismiss a no-op.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code; only RESULT_OK then looks at the request code.
		switch (resultCode) {
		case RESULT_OK:
			// Picker results are routed to the custom view whose tag equals the returned field
			// code; an empty id leaves the field unchanged.
			if (requestCode == CMConfig.CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER) {
				Bundle extras = data.getExtras();
				String code = extras.getString("code");
				String cmid = extras.getString("cmid");
				String name = extras.getString("name");
				if (cmid != null && cmid.length() > 0) {
					SupercmpickerView supercmpickerview = (SupercmpickerView) cm_addcustomer_ll_list
							.findViewWithTag(code);
					if (supercmpickerview != null) {
						supercmpickerview.setValue(cmid);
						supercmpickerview.setDisplayValue(name);
					}
				}
			} else if (requestCode == CMConfig.CM_REQUEST_CUSTOMVIEW_AREAPICKER) {
				Bundle extras = data.getExtras();
				String code = extras.getString("code");
				String areaId = extras.getString("areaId");
				String name = extras.getString("name");
				if (areaId != null && areaId.length() > 0) {
					CustomerareapickerView customerareapickerView = (CustomerareapickerView) cm_addcustomer_ll_list
							.findViewWithTag(code);
					if (customerareapickerView != null) {
						customerareapickerView.setValue(areaId);
						customerareapickerView.setDisplayValue(name);
					}
				}
			} else if (requestCode == CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA) {
				// The photo field is found by the tag Global.cameraSaveFileName, not by a field
				// code.
				Bundle extras = data.getExtras();
				String photoDir = extras.getString("dir");
				CameraTextView cameratextView = (CameraTextView) cm_addcustomer_ll_list
						.findViewWithTag(Global.cameraSaveFileName);
				if (cameratextView != null) {
					cameratextView.setPhotos(photoDir);
				}
			}
			break;
		case CMConfig.CM_RESULT_ADDCUSTOMER_FROM_CONTACT: //联系人来返回
			// The contact screen's list replaces this one; the form then shows the first main
			// contact, or is cleared if no entry has is_main "1" or the list is empty.
			Bundle bundle = data.getExtras();
			linkmanList = (ArrayList<CMLinkmanInfo>) bundle
					.getSerializable("linkmanList");
			if (linkmanList != null && linkmanList.size() > 0) {
				for (int i = 0; i < linkmanList.size(); i++) {
					if ("1".equals(linkmanList.get(i).is_main)) {
						cm_addcustomer_et_linkname
								.setText(linkmanList.get(i).name);
						cm_addcustomer_et_linkphone
								.setText(linkmanList.get(i).mobile);
						break;
					} else {
						cm_addcustomer_et_linkname.setText("");
						cm_addcustomer_et_linkphone.setText("");
					}
				}

			} else {
				cm_addcustomer_et_linkname.setText("");
				cm_addcustomer_et_linkphone.setText("");
			}
			break;

		}
		// The map's result is checked after the switch because it is identified by result code,
		// not request code.
		if (KaoQinMapActivity.RequestCode == resultCode) {
			double lat = data.getDoubleExtra("latt", 0);
			double lnt = data.getDoubleExtra("lntt", 0);
			String address = data.getStringExtra("addr");
			String time = data.getStringExtra("loctime");
			int loctype = data.getIntExtra("loctype", 0);

			// Only coordinates, address, time and type come back from the map, so the location is
			// rebuilt from them alone.
			location = new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);
			cm_addcustomer_et_loc.setText(address + "  >  ");
			// The address field is filled only if empty, so a typed address is kept.
			if ("".equalsIgnoreCase(cm_addcustomer_et_addr.getText().toString())) {
				cm_addcustomer_et_addr.setText(address);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	private void startGetLocation() {

		// Listener and client are created once and reused for every retry.
		if (locationListener == null) {
			locationListener = new KaoQinLocationListener();
		}

		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}

		// Provider rotation: freshtimes 0 uses setBdOnly, 1 uses setTxOnly, 2 uses setGdOnly, then
		// 3 starts again with setBdOnly.
		if (freshtimes % 3 == 0) {
			locationclient.setBdOnly();
		} else if (freshtimes % 3 == 2) {
			locationclient.setGdOnly();
		} else {
			locationclient.setTxOnly();
		}

		locationclient.setTimeout(10000);
		// The client is initialised again before each start.
		locationclient.init(this);
		locationclient.start();
		// Incremented after starting, so the next retry moves on to the next provider.
		freshtimes++;
	}

	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}

	}

	@Override
	protected void onDestroy() {
		// Stopping here keeps location callbacks from arriving after the activity is destroyed.
		stopGetLocation();
		super.onDestroy();
	}

	/**
	 * Receives fixes and timeouts from WqLocationClient and moves all view updates onto the UI
	 * thread.
	 */
	class KaoQinLocationListener implements WqLocationListener {

		@Override
		public void OnReceivedLocation(WqLocation wqLocation) {
			// Stopping first means each start yields a single fix.
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (wqLocation != null) {
						Log.i("获取到位置：" + wqLocation.toString());

						double addBaiDuLat = wqLocation.getLatitude();
						double addBaiDuLng = wqLocation.getLongitude();
						int loctype = wqLocation.getLocType();

						WqLocationUtil.convertToBaidu(addBaiDuLat,
								addBaiDuLng, loctype);

						String addr = wqLocation.getAddress();
						// A provider address replaces the address field, unlike a map result,
						// which fills it only when empty.
						if (addr != null && addr.length() > 0) {
							cm_addcustomer_et_loc.setText(addr + " > ");
							cm_addcustomer_et_addr.setText(addr);
						} else {
							cm_addcustomer_et_loc.setText("定位中......");
							// Without a provider address, the coordinates are turned into an
							// address; if that is empty the text shows "lat,lng" instead.
							String convertAddr = WqLocationUtil.getAddrBylatlng(
									wqLocation.getLatitude(),
									wqLocation.getLongitude());
							wqLocation.setAddress(convertAddr);
							String addr1 = "";
							if (convertAddr.length() > 0) {
								addr1 = wqLocation.getAddress();

							} else {
								addr1 = String.format("%s,%s",
										wqLocation.getLatitude(),
										wqLocation.getLongitude());
							}
							cm_addcustomer_et_loc.setText(addr1 + " > ");
							cm_addcustomer_et_addr.setText(addr1);
						}
						// A copy is kept as the location to submit.
						location = new WqLocation(wqLocation);

					} else {
						// A null fix leaves the previous location unchanged and asks the user to
						// retry.
						cm_addcustomer_et_loc.setText("定位失败,请点击重新定位!");
					}

				}
			});

		}

		@Override
		public void onTimeOut() {
			// On timeout the client is stopped and the user is asked to retry; the stored location
			// is not touched.
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					cm_addcustomer_et_loc.setText("定位失败,请点击重新定位!");
				}
			});

		}

	}

}
