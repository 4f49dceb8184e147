/*
 * Password recovery menu: it lists recovery options and opens the phone-based or info-based
 * recovery activity for the first two, while the header's left area closes the screen. Each option
 * starts a new activity on top of this one, so pressing back there returns here.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;

/**
 * 定制化登录 - 密码找回
 * 
 */
public class LoginForgetpassActivity extends Activity implements View.OnClickListener{

	private RelativeLayout tv_back;
	private LinearLayout forgetpass_linear1;
	private LinearLayout forgetpass_linear2;
	private LinearLayout forgetpass_linear3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_forgetpass);
		init();
	}
	
	private void init() {
		tv_back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		tv_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("找回密码");
		
		forgetpass_linear1 = (LinearLayout) findViewById(R.id.forgetpass_linear1);
		forgetpass_linear1.setOnClickListener(this);
		forgetpass_linear2 = (LinearLayout) findViewById(R.id.forgetpass_linear2);
		forgetpass_linear2.setOnClickListener(this);
		forgetpass_linear3 = (LinearLayout) findViewById(R.id.forgetpass_linear3);
		forgetpass_linear3.setOnClickListener(this);
	}

	/**
	 * Dispatches taps by view id; both recovery screens are started with a plain intent that
	 * carries no extras.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpass_linear1:{
			Intent phoneintent = new Intent(this, LoginPassByPhoneActivity.class);
			startActivity(phoneintent);
		}
			break;
		case R.id.forgetpass_linear2: {
			Intent infointent = new Intent(this, LoginPassByInfoActivity.class);
			startActivity(infointent);
		}
			break;
		case R.id.cuslogin_header_left:
			finish();
			break;
		default:
			break;
		}
		
		
	}

}
