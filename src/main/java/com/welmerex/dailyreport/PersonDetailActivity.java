/*
 * Shows one person's profile (name, department, position, mobile and desk phone) and lets the user
 * call either number. The detail either arrives as a serialized intent extra and is shown at once,
 * or, when that extra is absent, is fetched over HTTP. On the fetch path a loading dialog is
 * shown, the head image loads asynchronously, and a DailyReportHttpThread posts its response to
 * the handler, which fills the views and dismisses the dialog. The activity adds itself to
 * DailyUtils.actList on create and removes itself on destroy.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetPersionalDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalDetailEvt;
import com.welmerex.dailyreport.model.PersionalDetail;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.view.CustomDialog;

public class PersonDetailActivity extends Activity implements View.OnClickListener {
	ImageView headImg;
	TextView nameTv;
	TextView organizationTv;
	TextView dutyTv;
	TextView mobileTv;
	ImageView mobileImg;
	TextView phoneTv;
	ImageView phoneImg;

	/**
	 * Null until the intent extra or a valid network response supplies it; setDetailView and both
	 * call buttons do nothing while it is null.
	 */
	private PersionalDetail personInfo;
	private String userId;
	private String username;
	private String picSmallPath;
	private Bitmap bitmap;

	private AsyncImageLoader asyncImageLoader;
	
	private Handler handler;
	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_persondetail);
		DailyUtils.actList.add(this);
		personInfo = (PersionalDetail) getIntent().getSerializableExtra(
				"person_detail");
		// Optional head image from the caller; it must be read before initView, which shows it
		// when present.
		bitmap = (Bitmap)getIntent().getParcelableExtra("headBitmap");
		initView();
		// Only the fetch path creates the dialog, so dialog stays null when the detail came with
		// the intent, and the handler and onDestroy check for that.
		if (personInfo == null) {
			dialog = new CustomDialog(this);
			dialog.setMessage("数据加载中,请稍候......");
			dialog.show(false);
			asyncImageLoader = new AsyncImageLoader(this);
			userId = getIntent().getStringExtra("userid");
			username = getIntent().getStringExtra("name");
			nameTv.setText(username);
			picSmallPath = getIntent().getStringExtra("smallpath");
			if (!"".equalsIgnoreCase(picSmallPath)) {
				// loadDrawable returns an already cached image at once or null; when it is null,
				// the callback later replaces the camera_loading placeholder with the loaded
				// image.
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						picSmallPath, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
									headImg.setImageDrawable(imageDrawable);
							}
						});
				if (cachedImage != null) {
					headImg.setImageDrawable(cachedImage);
				}else{
					headImg.setImageResource(R.drawable.camera_loading);
				}
			}
			// The handler must exist before the request thread is built, because the thread is
			// given the handler reference to post its response to.
			initHandler();
			getPersonalInfo();
		}
	}

	private void initView() {

		FrameLayout topbarFrame = (FrameLayout) findViewById(R.id.detail_topbar);
		ImageView topbar_leftImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_left);
		topbar_leftImg.setOnClickListener(this);
		TextView topbar_centerTv = (TextView) topbarFrame
				.findViewById(R.id.topbar_tv_center);
		topbar_centerTv.setText(R.string.persondetail);
		ImageView topbar_rightImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_right);
		topbar_rightImg.setVisibility(View.GONE);
		headImg = (ImageView) findViewById(R.id.detail_img_head);
		if (bitmap != null) {
			headImg.setImageBitmap(bitmap);
		}
		nameTv = (TextView) findViewById(R.id.detail_tv_name);
		organizationTv = (TextView) findViewById(R.id.detail_tv_organization);
		dutyTv = (TextView) findViewById(R.id.detail_tv_duty);
		mobileTv = (TextView) findViewById(R.id.detail_tv_mobile);
		mobileImg = (ImageView) findViewById(R.id.detail_img_mobile);
		mobileImg.setOnClickListener(this);
		phoneTv = (TextView) findViewById(R.id.detail_tv_phone);
		phoneImg = (ImageView) findViewById(R.id.detail_img_phone);
		phoneImg.setOnClickListener(this);
		setDetailView();
	}

	/**
	 * Copies personInfo into the views and shows each call icon only when its number is neither
	 * empty nor the literal text "null", so a missing number cannot be dialled.
	 */
	private void setDetailView() {
		if (personInfo != null) {
			nameTv.setText(personInfo.username);
			organizationTv.setText(personInfo.dept_name);
			dutyTv.setText(personInfo.position_name);
			mobileTv.setText(personInfo.mobile);
			if (personInfo.mobile.equalsIgnoreCase("null")
					|| personInfo.mobile.length() <= 0) {
				mobileImg.setVisibility(View.GONE);
			} else {
				mobileImg.setVisibility(View.VISIBLE);
			}
			phoneTv.setText(personInfo.tel);
			if (personInfo.tel.equalsIgnoreCase("null")
					|| personInfo.tel.length() <= 0) {
				phoneImg.setVisibility(View.GONE);
			} else {
				phoneImg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// personal detail response
				case DailyReportEvent.GETPERSIONALDETAIL_EVENT:
					RspGetPersionalDetailEvt getpersoninfoEvt = (RspGetPersionalDetailEvt) msg.obj;
					// An invalid response leaves the views as they were, with only the name from
					// the intent filled in, but the dialog is still dismissed so the screen does
					// not stay blocked.
					if (getpersoninfoEvt.isValidResult()) {
						personInfo = getpersoninfoEvt.getPersionalDetail();
						setDetailView();
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				}
			};
		};
		
	}
	
	private void getPersonalInfo(){
		ReqGetPersionalDetailEvt personInfoReq = new ReqGetPersionalDetailEvt(userId);
		System.out.println("userid" + userId);
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler, personInfoReq);
		httpThread.start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.detail_img_mobile:
			if(personInfo!=null){
				// The "tel:" prefix is written back into personInfo, so a second tap does not add
				// it again; for example "12345" becomes "tel:12345" on the first tap and stays so
				// afterwards.
				if (!personInfo.mobile.startsWith("tel:")) {
					personInfo.mobile = "tel:" + personInfo.mobile;
				}
				Uri uri = Uri.parse(personInfo.mobile);
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
			break;
		case R.id.detail_img_phone:
			if(personInfo!=null){
				if (!personInfo.tel.startsWith("tel:")) {
					personInfo.tel = "tel:" + personInfo.tel;
				}
				Uri uri2 = Uri.parse(personInfo.tel);
				Intent it2 = new Intent(Intent.ACTION_CALL, uri2);
				startActivity(it2);
			}
			break;
		case R.id.topbar_img_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity if it closes before the
		// response arrives.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		DailyUtils.actList.remove(this);
	}
}
