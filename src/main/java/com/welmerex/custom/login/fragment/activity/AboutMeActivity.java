/*
 * Shows an about screen with the app name, a version line and the numeric version code. It also
 * has rows that open the login guide, the service protocol, the device parameters or a contact
 * popup. The version line joins the software version with the specified app version, shown in
 * parentheses when that is non-empty. The contact popup is created anew on each tap and kept in
 * popWindow, where its buttons and onKeyDown can close it. Its first button places a phone call
 * before closing.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginGuideActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;

public class AboutMeActivity extends Activity {

	private PopupWindow popWindow=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_aboutme);
		initView();
	}
	
	private void initView(){
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutMeActivity.this.finish();
			}
		});
		TextView title_TextView = (TextView) findViewById(R.id.cuslogin_header_title);
		title_TextView.setText("关于我们");
		
		String app_name = getString(R.string.app_name);
		if (app_name == null) {
			app_name = "";
		}
		String app_version   = Global.getGlobal().getSoftwareVersion();
		String version = Global.getGlobal().getSpecifiedAppVersion();
		// For software version 2.1 and app version 5 the line reads "Version 2.1(5)". With a null
		// or empty app version it reads "Version 2.1".
		if (version != null && version.length() > 0) {
			version =String.format("(%s)", version);
		}else {
			version="";
		}
		
		// Each view is null-checked, so the layout may leave out any of these rows without a crash
		// at this point.
		TextView aboutme_TextView1 = (TextView) findViewById(R.id.aboutme_TextView1);
		if (aboutme_TextView1 != null) {
			aboutme_TextView1.setText(app_name);
		}
		TextView aboutme_TextView2 = (TextView) findViewById(R.id.aboutme_TextView2);
		if (aboutme_TextView2 != null) {
			aboutme_TextView2.setText(String.format("Version %s%s", app_version,version));
		}
		String versioncode=String.valueOf(ActivityUtil.getVersionCode(this));
		TextView aboutme_TextView3 = (TextView) findViewById(R.id.aboutme_TextView3);
		if (aboutme_TextView3 != null) {
			aboutme_TextView3.setText(versioncode);
		}
		
		RelativeLayout aboutme_L2_Relative2 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative2);
		if (aboutme_L2_Relative2 != null) {
			aboutme_L2_Relative2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startLoginGuide();	
				}
			});
		}
		
		RelativeLayout aboutme_L2_Relative1 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative1);
		if (aboutme_L2_Relative1 != null) {
			// The protocol row shows only when the cuslogin_showprotocol string is exactly "true",
			// and the guide row's background drawable changes with it. The click listener is set
			// either way, but a GONE row receives no taps.
			if ("true".equals(getString(R.string.cuslogin_showprotocol))) {
				aboutme_L2_Relative1.setVisibility(View.VISIBLE);
				aboutme_L2_Relative2.setBackgroundResource(R.drawable.cuslogin_circle_middle);
			}else {
				aboutme_L2_Relative1.setVisibility(View.GONE);
				aboutme_L2_Relative2.setBackgroundResource(R.drawable.cuslogin_circle_top);
			}
			aboutme_L2_Relative1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startServiceProtocol();	
				}
			});
		}
		
		RelativeLayout aboutme_L2_Relative5 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative5);
		if (aboutme_L2_Relative5 != null) {
			aboutme_L2_Relative5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startParam();	
				}
			});
		}
		
		RelativeLayout aboutme_L2_Relative3 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative3);
		if (aboutme_L2_Relative3 != null) {
			aboutme_L2_Relative3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startRelation();	
				}
			});
		}
	}
	
	private void startServiceProtocol(){
		Intent intent = new Intent(this, ServiceProtocolActivity.class);
		startActivity(intent);
	}
	
	private void startLoginGuide(){
		Intent intent = new Intent(this, LoginGuideActivity.class);
		intent.putExtra("ABOUT_INTRODUCE", true);
		startActivity(intent);
	}
	
	private void startParam(){
		Intent intent = new Intent(this, DeveiceParamActivity.class);
		startActivity(intent);
	}
	
	private void startRelation(){
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView =  mLayoutInflater.inflate(R.layout.cuslogin_layout_relation, null);
		// Each call builds a new full-screen, focusable popup. The reference is stored so
		// onKeyDown and the button listeners dismiss the one currently shown.
		popWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置PopupWindow弹出窗体的背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow弹出窗体可获得焦点
		popWindow.setFocusable(true);
		// 在底部居中显示PopupWindow
		popWindow.showAtLocation((View) findViewById(R.id.linear_aboutme_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The first button places the call and then closes the popup, and the second only closes
		// it. A button missing from the layout is skipped.
		Button relation_button1 = (Button) popupView.findViewById(R.id.relation_button1);
		if (relation_button1 != null) {
			relation_button1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callOn();
					popWindow.dismiss();
				}
			});
		}
		Button relation_button2 = (Button) popupView.findViewById(R.id.relation_button2);
		if (relation_button2 != null) {
			relation_button2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		}
	}
	
    private void callOn(){  
        //用intent启动拨打电话  
        Uri uri = Uri.parse("tel:4000-000-000");  
          // ACTION_CALL places the call directly instead of opening the dialer, which Android
          // allows only when the app holds the CALL_PHONE permission.
          Intent it = new Intent(Intent.ACTION_CALL, uri);  
          startActivity(it);  
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyHandled = false;
		// While the popup is open, back closes it and consumes the key, so the activity stays.
		// Otherwise the default handling runs, which finishes the activity on back.
		if (keyCode == KeyEvent.KEYCODE_BACK && null != popWindow && popWindow.isShowing()) {
			popWindow.dismiss();
			bKeyHandled = true;
		}
		if (!bKeyHandled) {
			bKeyHandled = super.onKeyDown(keyCode, event);
		}
		return bKeyHandled;
	}
	
}
