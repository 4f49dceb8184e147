/*
 * Shows one customer record fetched from a server and lets the user edit, contact or browse
 * related records. onCreate sets up shared state, creates a main-thread Handler, starts a
 * CMHttpThread request in getData, and then binds the views in initView. The reply reaches the
 * Handler's CM_REQ_CUSTOMER_DETAIL case, which fills the text fields, the picture, the location
 * label and the main contact. Edit rows open other screens with startActivityForResult.
 * onActivityResult applies the data they return and sets isModify, so back() can report the change
 * to the caller.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerDetailEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerDetailEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CMCustomerDetailsActivity extends Activity implements OnClickListener {
	private ImageView cm_topbar_img_left;
	private TextView cm_topbar_tv_center, cm_topbar_tv_right,
			cm_customerdetails_tv_list,
			cm_customerdetails_tv_customername, cm_customerdetails_tv_customertel,
			cm_customerdetails_tv_location, cm_customerdetails_tv_name,
			cm_customerdetails_tv_customertype, cm_customerdetails_tv_address;
	private ImageView cm_customerdetails_img_pic;
	private RelativeLayout cm_customerdetails_rl_contact, cm_customerdetails_rl_relationlist,
			cm_customerdetails_rl_loaction, cm_customerdetails_rl_name;
	private Button cm_customerdetails_btn_phone;
	private PopupWindow popWindow = null;
	/**
	 * Both come from the main contact; a null or empty phone makes the phone button show a toast
	 * instead of the popup.
	 */
	private String phone = null, name = null;
	private MyAlertDialog alertDialog;
	private Handler handler;
	private CMAsyncImageLoader asyncImageLoader;
	/**
	 * Server field entries, read by position; hashMap supplies each field's index into this list.
	 */
	private ArrayList<CMDetail> details;
	private CMDetail cmDetail;
	/**
	 * Maps field keys such as "name", "addr" and "location" to indexes in details; a missing key
	 * means the field is not shown.
	 */
	private HashMap<String, Integer> hashMap;
	private HashMap<String, String> jsonHashmap;
	/**
	 * Set to 0 when a location value is present and 2 when it is not; passed to
	 * CMLabelDetailsActivity.
	 */
	private int labelType;
	private ArrayList<CMLinkmanInfo> linkmanList;
	private String cmId;
	/**
	 * Reused across launches of the contact screen, so later puts overwrite earlier keys.
	 */
	private Bundle bundle;
	private boolean isEdit;
	/**
	 * Becomes true after an edit or label screen returns data; back() then sets the modify result
	 * code.
	 */
	private boolean isModify = false;
	private String location;

	private CustomDialog progressDialog;

	/**
	 * The steps run in a fixed order: state, then handler, then request, then views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtil.setNoTitle(this);

		setContentView(R.layout.cm_layout_customerdetails);

		cmDetail = new CMDetail();
		linkmanList = new ArrayList<CMLinkmanInfo>();
		bundle = new Bundle();
		asyncImageLoader = new CMAsyncImageLoader(this);

		// Must run before getData, which passes this handler to the request thread.
		initHandler();

		getData();

		// The handler was created on this thread, so its messages are handled only after onCreate
		// returns, and these views are bound by then. initView also reads jsonHashmap, which
		// getData sets.
		initView();
	}

	private void initHandler() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only the customer-detail reply is handled; other message codes are ignored.
				switch (msg.what) {
				case CMReqEvent.CM_REQ_CUSTOMER_DETAIL:
					CMRspCustomerDetailEvt cmRspCustomerDetailEvt = (CMRspCustomerDetailEvt) msg.obj;
					if (cmRspCustomerDetailEvt.isValidResult()) {
						hashMap = cmRspCustomerDetailEvt.orderHashMap;
						details = cmRspCustomerDetailEvt.detailList;
						// Renders the name, type, address and picture; it also overwrites
						// cmDetail, which the location branch below reassigns.
						loadInfo();
						if (hashMap.get("location") != null) {
							cmDetail = details.get(hashMap.get("location"));
							// A value counts as a location only if it contains a comma; for
							// example, a value with no comma, or no "location" key at all, shows
							// the placeholder and sets labelType 2.
							if (cmDetail != null && cmDetail.value != null && cmDetail.value.contains(",")) {
								location = cmDetail.value;
								// A non-empty location_a is shown in preference to the raw value;
								// the raw value is still kept in location for the label screen.
								if (cmDetail.location_a != null && cmDetail.location_a.length() > 0) {
									cm_customerdetails_tv_location.setText(cmDetail.location_a);
								} else {
									cm_customerdetails_tv_location.setText(location);
								}
								labelType = 0;
							} else {
								cm_customerdetails_tv_location.setText("暂未标注");
								labelType = 2;
							}
						} else {
							cm_customerdetails_tv_location.setText("暂未标注");
							labelType = 2;
						}

						linkmanList = cmRspCustomerDetailEvt.linkmanList;
						// Scans until the first contact with is_main "1". Each earlier non-main
						// entry writes the placeholder and clears phone, so the placeholder
						// remains only when no entry is main. For example, [B(is_main "0"),
						// A(is_main "1")] shows the placeholder for B, then shows A and stops.
						if (linkmanList != null && linkmanList.size() > 0) {
							for (int i = 0; i < linkmanList.size(); i++) {
								CMLinkmanInfo cmLinkmanInfo = linkmanList.get(i);
								if ("1".equals(cmLinkmanInfo.is_main)) {
									cm_customerdetails_tv_customername.setText(cmLinkmanInfo.name);
									cm_customerdetails_tv_customertel.setText(cmLinkmanInfo.mobile);
									phone = cmLinkmanInfo.mobile;
									name = cmLinkmanInfo.name;
									break;
								} else {
									cm_customerdetails_tv_customername.setText("无主联系人");
									cm_customerdetails_tv_customertel.setText("");
									phone = null;
								}
							}
						} else {
							// A null or empty list shows the no-contact text and leaves no number
							// to call.
							cm_customerdetails_tv_customername.setText("无联系人");
							cm_customerdetails_tv_customertel.setText("");
							phone = null;
						}
					} else {
						// 数据获取失败，请稍后重试
						alertDialog.show();
					}
					// Runs on both the success and failure paths, so the spinner from getData is
					// always closed once the reply arrives.
					dismissProgressDialog();
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * Each field is shown only when its key is present in hashMap, and the index it maps to is
	 * used to read details. It is also called again after an edit returns new details, using the
	 * same indexes.
	 */
	private void loadInfo() {
		if (hashMap != null && hashMap.get("name") != null)
			cm_customerdetails_tv_name.setText(details.get(hashMap.get("name"))
					.value);
		if (hashMap != null && hashMap.get("type_id") != null)
			cm_customerdetails_tv_customertype.setText(details.get(
					hashMap.get("type_id")).displayvalue);
		if (hashMap != null && hashMap.get("addr") != null)
			cm_customerdetails_tv_address.setText(details.get(
					hashMap.get("addr")).value);
		if (hashMap != null && hashMap.get("pictures") != null) {
			cmDetail = details.get(hashMap.get("pictures"));
			ArrayList<String> picList = new ArrayList<String>();
			// Only the first entry of picList is used, appended to pic_url to form the image
			// address.
			Utils.splitStr(cmDetail.value, ',', picList);
			if (picList.size() > 0) {
				String picUrl = cmDetail.pic_url + picList.get(0);
				// A cached drawable is returned at once; otherwise the callback later sets the
				// image, or the default image if loading produced null.
				Drawable cachedImage = asyncImageLoader.loadDrawable(picUrl, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable == null) {
							cm_customerdetails_img_pic.setImageResource(R.drawable.cm_customerdetails_img);
						} else {
							cm_customerdetails_img_pic.setImageDrawable(imageDrawable);
						}
					}
				});
				if (cachedImage == null) {
					// Shows a loading image until the callback replaces it.
					cm_customerdetails_img_pic.setImageResource(R.drawable.camera_loading);
				} else {
					cm_customerdetails_img_pic.setImageDrawable(cachedImage);
				}
			} else {
				// A pictures field with no entries falls back to the default customer image.
				cm_customerdetails_img_pic.setImageResource(R.drawable.cm_customerdetails_img);
			}
		}
	}

	private void getData() {
		Intent getDataIntent = getIntent();
		cmId = getDataIntent.getStringExtra("cmId");
		// When the extra is absent, isEdit defaults to true, so the edit rows are active.
		isEdit = getDataIntent.getBooleanExtra("isEdit", true);
		jsonHashmap = (HashMap<String, String>) getDataIntent.getSerializableExtra("jsonhashmap");

		// Shown before the request starts; only the handler's reply dismisses it.
		showProgressDialog();

		// The stored "_token" preference, or an empty string if none is stored, is sent with the
		// request.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		CMReqCustomerDetailEvt cmReqCustomerDetailEvt = new CMReqCustomerDetailEvt(auth_code, cmId, jsonHashmap);
		new CMHttpThread(handler, cmReqCustomerDetailEvt).start();
	}

	private void initView() {
		cm_topbar_img_left = (ImageView) this.findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);
		cm_topbar_tv_center = (TextView) this.findViewById(R.id.cm_topbar_tv_center);
		cm_topbar_tv_right = (TextView) this.findViewById(R.id.cm_topbar_tv_right);
		cm_customerdetails_rl_relationlist = (RelativeLayout) this.findViewById(R.id.cm_customerdetails_rl_list);
		cm_customerdetails_rl_relationlist.setOnClickListener(this);
		cm_customerdetails_tv_list = (TextView) this.findViewById(R.id.cm_customerdetails_tv_list);

		ImageView arrow1 = (ImageView) this.findViewById(R.id.cm_customerdetails_img_arrow1);
		ImageView arrow2 = (ImageView) this.findViewById(R.id.cm_customerdetails_img_arrow2);
		ImageView arrow3 = (ImageView) this.findViewById(R.id.cm_customerdetails_img_arrow3);
		ImageView arrow4 = (ImageView) this.findViewById(R.id.cm_customerdetails_img_arrow4);
		// In read-only mode the arrows are hidden, and onClick also ignores the edit rows.
		if(!isEdit) {
			arrow1.setVisibility(View.GONE);
			arrow2.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			arrow4.setVisibility(View.GONE);
		}

		String tradeType = jsonHashmap.get("tradeType");
		// tradeType "2" shows the agency title and a count of related stores, "3" shows the store
		// title and a count of related agencies, and any other value hides the relation row. The
		// row appears only in edit mode.
		if("2".equalsIgnoreCase(tradeType)) {
			cm_topbar_tv_center.setText(R.string.cm_str_agencydetails);
			if(isEdit) {
				cm_customerdetails_rl_relationlist.setVisibility(View.VISIBLE);
				int store_count = OfflineDataManager.getInstance(this).queryStoreCount(cmId);
				// With no related records the row is disabled and its arrow hidden. Otherwise the
				// count is formatted into the list label; for example, 3 becomes that string with
				// 3 inserted.
				if(store_count == 0) {
					arrow4.setVisibility(View.GONE);
					cm_customerdetails_rl_relationlist.setEnabled(false);
				}
				String store_list = String.format(getString(R.string.cm_str_storename_list), store_count);
				cm_customerdetails_tv_list.setText(store_list);
			}
		} else {
			if("3".equalsIgnoreCase(tradeType)) {
				cm_topbar_tv_center.setText(R.string.cm_str_storedetails);
				if(isEdit) {
					cm_customerdetails_rl_relationlist.setVisibility(View.VISIBLE);
					int agency_count = OfflineDataManager.getInstance(this).queryAgencyCount(cmId);
					if(agency_count == 0) {
						arrow4.setVisibility(View.GONE);
						cm_customerdetails_rl_relationlist.setEnabled(false);
					}
					String agency_list = String.format(getString(R.string.cm_str_agencyname_list), agency_count);
					cm_customerdetails_tv_list.setText(agency_list);
				}
			} else {
				cm_topbar_tv_center.setText(R.string.cm_str_customerdetails);
				cm_customerdetails_rl_relationlist.setVisibility(View.GONE);
				// Cleared because onClick chooses the list type from this text.
				cm_customerdetails_tv_list.setText("");
			}
		}

		cm_topbar_tv_right.setVisibility(View.GONE);
		cm_customerdetails_tv_name = (TextView) this.findViewById(R.id.cm_customerdetails_tv_name);
		cm_customerdetails_tv_customertype = (TextView) this.findViewById(R.id.cm_customerdetails_tv_customertype);
		cm_customerdetails_tv_address = (TextView) this.findViewById(R.id.cm_customerdetails_tv_address);
		cm_customerdetails_tv_customername = (TextView) this.findViewById(R.id.cm_customerdetails_tv_customername);
		cm_customerdetails_tv_customertel = (TextView) this.findViewById(R.id.cm_customerdetails_tv_customertel);
		cm_customerdetails_tv_location = (TextView) this.findViewById(R.id.cm_customerdetails_tv_location);
		cm_customerdetails_img_pic = (ImageView) this.findViewById(R.id.cm_customerdetails_img_pic);
		cm_customerdetails_rl_name = (RelativeLayout) this.findViewById(R.id.cm_customerdetails_rl_name);
		cm_customerdetails_rl_contact = (RelativeLayout) this.findViewById(R.id.cm_customerdetails_rl_contact);
		cm_customerdetails_rl_loaction = (RelativeLayout) this.findViewById(R.id.cm_customerdetails_rl_loaction);
		cm_customerdetails_rl_name.setOnClickListener(this);
		cm_customerdetails_rl_contact.setOnClickListener(this);
		cm_customerdetails_rl_loaction.setOnClickListener(this);

		cm_customerdetails_btn_phone = (Button) this.findViewById(R.id.cm_customerdetails_btn_phone);
		cm_customerdetails_btn_phone.setOnClickListener(this);

		// Built here but shown only from the handler when the request fails; button3 dismisses it
		// and finishes the screen.
		alertDialog = new MyAlertDialog(this, "提示", "数据获取失败，请稍后重试！",
				MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button3:
					alertDialog.dismiss();
					finish();
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cm_customerdetails_rl_name:
			if(isEdit) {
				intent = new Intent(this, CMCustomerBasicInfoActivity.class);
				intent.putExtra("cmId", cmId);
				intent.putExtra("jsonhashmap", jsonHashmap);
				intent.putExtra("cmdetails", details);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.cm_customerdetails_rl_contact:
			if(isEdit) {
				bundle.putSerializable("linkmanList", linkmanList);
				bundle.putString("cmId", cmId);
				bundle.putInt("comefrom", 1);
				intent = new Intent(this, CMContactActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 103);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.cm_customerdetails_btn_phone:
			// The popup opens only when a non-empty number is known.
			if(!"".equals(phone) && phone != null) {
				startRelation();
			} else
				Toast.makeText(this, "无手机号码", Toast.LENGTH_SHORT).show();
			break;
		case R.id.cm_customerdetails_rl_loaction:
			if(isEdit) {
				intent = new Intent(this, CMLabelDetailsActivity.class);
				intent.putExtra("cmId", cmId);
				intent.putExtra("location", location);
				intent.putExtra("labeltype", labelType);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.cm_customerdetails_rl_list:
			Intent it = new Intent(this,RelationListActivity.class);
			it.putExtra("cmId", cmId);
			// Chooses the list type from the label text. A label containing 门店 is the store list
			// set for tradeType "2", so the list screen opens with "3"; otherwise it opens with
			// "2".
			if(cm_customerdetails_tv_list.getText().toString().contains("门店")) {
				it.putExtra("tradeType", "3");
			} else {
				it.putExtra("tradeType", "2");
			}
			startActivity(it);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.cm_topbar_img_left:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		// Without a modification no result code is set, so the caller keeps the default result.
		if(isModify) {
			setResult(CMConfig.CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void showProgressDialog() {
		// A new dialog is created for each call; dismissProgressDialog nulls the field, so a
		// second dismiss does nothing.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void startRelation() {
		// Fills the screen with a focusable popup anchored at the bottom of the main layout. Its
		// four buttons send a text, call, save the contact, or cancel, and each one closes the
		// popup.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.cm_customerdetails_layout_relation, null);
		popWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setFocusable(true);
		popWindow.showAtLocation((View) findViewById(R.id.cm_customerdetails_ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		Button relation_button0 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button0);
		// Each button is wired only if the layout contains it.
		if (relation_button0 != null)
			relation_button0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					textOn();
					popWindow.dismiss();
				}
			});
		Button relation_button1 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button1);
		if (relation_button1 != null)
			relation_button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callOn();
					popWindow.dismiss();
				}
			});
		Button relation_button2 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button2);
		if (relation_button2 != null)
			relation_button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCustomer();
					popWindow.dismiss();
				}
			});
		Button relation_button3 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button3);
		if (relation_button3 != null)
			relation_button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
	}

	private void callOn() {
		// ACTION_CALL places the call directly rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + phone);
		Intent it = new Intent("android.intent.action.CALL", uri);
		startActivity(it);
	}

	private void textOn() {
		// SENDTO with an smsto: address opens a messaging app addressed to the main contact's
		// number.
		Uri uri = Uri.parse("smsto:" + phone);
		Intent it = new Intent("android.intent.action.SENDTO", uri);
		startActivity(it);
	}

	/* 创建联系人 */
	private void saveCustomer() {
		// Opens the contacts app's insert-or-edit flow, prefilled with the main contact's name and
		// phone.
		Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		it.setType("vnd.android.cursor.item/contact");
		it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, name);
		it.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phone);
		startActivity(it);
	}

	@Override
	public void onBackPressed() {
		// back() sets the modify result and finishes before the default back handling runs.
		back();
		super.onBackPressed();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is by the result code each child screen sets; any other code, including a plain
		// cancel, falls to default.
		switch(resultCode) {
		case CMConfig.CM_RESULT_CONTACT_FROM_CONTACT:
			Bundle bundle = data.getExtras();
			linkmanList = new ArrayList<CMLinkmanInfo>();
			linkmanList = (ArrayList<CMLinkmanInfo>) bundle.getSerializable("linkmanList");
			// Repeats the handler's scan for the first main contact on the list returned by the
			// contact screen. A changed contact does not set isModify.
			if(linkmanList != null && linkmanList.size() > 0) {
				for (int i = 0; i < linkmanList.size(); i++) {
					CMLinkmanInfo cmLinkmanInfo = linkmanList.get(i);
					if ("1".equals(cmLinkmanInfo.is_main)) {
						cm_customerdetails_tv_customername.setText(cmLinkmanInfo.name);
						cm_customerdetails_tv_customertel.setText(cmLinkmanInfo.mobile);
						phone = cmLinkmanInfo.mobile;
						name = cmLinkmanInfo.name;
						break;
					} else {
						cm_customerdetails_tv_customername.setText("无主联系人");
						cm_customerdetails_tv_customertel.setText("");
						phone = null;
					}
				}
			} else {
				cm_customerdetails_tv_customername.setText("无联系人");
				cm_customerdetails_tv_customertel.setText("");
				phone = null;
			}
			break;
		case CMConfig.CM_RESULT_CUSTOMEREDIT_BACK:
			// Replaces details and re-renders; loadInfo reads the new list with the indexes from
			// the original reply's hashMap.
			details = (ArrayList<CMDetail>) data.getExtras().getSerializable("modifycmdetails");
			loadInfo();
			isModify = true;
			break;
		case CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK:
			Bundle bun = data.getExtras();
			location = bun.getString("location");
			labelType = bun.getInt("labelType");
			String location_a = bun.getString("location_a");
			// Shows the same location text the handler shows: location_a if it is non-empty,
			// otherwise the raw location.
			if(location_a != null && location_a.length() > 0) {
				cm_customerdetails_tv_location.setText(location_a);
			} else {
				cm_customerdetails_tv_location.setText(location);
			}
			isModify = true;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
