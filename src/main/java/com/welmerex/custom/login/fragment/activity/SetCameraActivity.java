/*
 * Settings screen with two on/off switches, stored as the boolean preferences "useCustomCamera"
 * and "useBigPicsize". initView reads both with default false and draws each icon; onClick flips
 * the matching field, saves it at once and redraws its icon, while the header's left area finishes
 * the activity.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;

public class SetCameraActivity extends Activity implements View.OnClickListener {
	
	private ImageView img_isuse;
	private ImageView img_isbigmodel;
	/**
	 * These cache the stored values so each tap can flip them without reading preferences again.
	 */
	private boolean isUseCuscamera;
	private boolean isBigmodel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_setcamera);
		initView();
	}

	/**
	 * One listener, this activity, serves the back area and both switch icons, and onClick tells
	 * them apart by view id.
	 */
	private void initView(){
		RelativeLayout backRelativeLayout = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
		backRelativeLayout.setOnClickListener(this);
		TextView titleTextView = (TextView)findViewById(R.id.cuslogin_header_title);
		titleTextView.setText("拍照设置");
		
		img_isuse = (ImageView)findViewById(R.id.id_img_isuse);
		img_isuse.setOnClickListener(this);
		
		img_isbigmodel = (ImageView)findViewById(R.id.id_img_isbigmodel);
		img_isbigmodel.setOnClickListener(this);
		
		isUseCuscamera = ActivityUtil.getPreference(this, "useCustomCamera", false);
		isBigmodel = ActivityUtil.getPreference(this, "useBigPicsize", false);
		
		if (isUseCuscamera) {
			img_isuse.setImageResource(R.drawable.cuslogin_setcamera_on);
		} else {
			img_isuse.setImageResource(R.drawable.cuslogin_setcamera_off);
		}
		if (isBigmodel) {
			img_isbigmodel.setImageResource(R.drawable.cuslogin_setcamera_on);
		} else {
			img_isbigmodel.setImageResource(R.drawable.cuslogin_setcamera_off);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回键
		case R.id.cuslogin_header_left:
			finish();
			break;
		//开关
		case R.id.id_img_isuse:
			//图标
		{
			// The value is saved on every tap, so leaving the screen needs no extra step; two taps
			// restore the original value.
			isUseCuscamera = !isUseCuscamera;
			ActivityUtil.savePreference(this, "useCustomCamera", isUseCuscamera);
			if (isUseCuscamera) {
				img_isuse.setImageResource(R.drawable.cuslogin_setcamera_on);
			} else {
				img_isuse.setImageResource(R.drawable.cuslogin_setcamera_off);
			}
		}
			break;
		//开关
		case R.id.id_img_isbigmodel:
			//图标
		{
			// Same toggle pattern as above: for example, false becomes true, is stored, and the
			// icon switches to on.
			isBigmodel = !isBigmodel;
			ActivityUtil.savePreference(this, "useBigPicsize", isBigmodel);
			if (isBigmodel) {
				img_isbigmodel.setImageResource(R.drawable.cuslogin_setcamera_on);
			} else {
				img_isbigmodel.setImageResource(R.drawable.cuslogin_setcamera_off);
			}
		}
			break;
		}
	}

}
