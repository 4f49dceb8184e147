/*
 * Shows whether a mobile number is bound, read from the cuslogin_mydata_data_mobileBind preference
 * (default false), and leads to the bind, unbind and change-password screens. phoneAuth picks the
 * next screen from that same preference, and onActivityResult re-reads it to refresh the label.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.gaea.client.util.ActivityUtil;

public class AccountSafeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_accountsafe);
		initView();
	}
	
	private void initView(){
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountSafeActivity.this.finish();
			}
		});
		TextView title_TextView = (TextView) findViewById(R.id.cuslogin_header_title);
		title_TextView.setText("帐号安全");
		setAccountsafeValue();
	}
	
	private void setAccountsafeValue(){
		boolean mobileBind = ActivityUtil.getPreference(this, "cuslogin_mydata_data_mobileBind", false);
		TextView accountsafe_TextView = (TextView) findViewById(R.id.accountsafe_TextView);
		if (accountsafe_TextView != null) {
			accountsafe_TextView.setText(mobileBind ? "已认证  " : "未认证  ");
		}
	}
	
	public void phoneAuth(View v){
		boolean mobileBind = ActivityUtil.getPreference(this, "cuslogin_mydata_data_mobileBind", false);
		// A bound number goes to AccountSafeBindActivity and an unbound one to
		// AccountSafeUnBindActivity; both share one request code.
		if (mobileBind) {
			Intent intent = new Intent(this, AccountSafeBindActivity.class);
			startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_ACCOUNT_SAFE_REQUEST_CODE);
		} else {
			Intent intent = new Intent(this, AccountSafeUnBindActivity.class);
			startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_ACCOUNT_SAFE_REQUEST_CODE);
		}
	}
	
	public void modifypass(View v){
		Intent intent = new Intent(this, AccountSafeModifyPassActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 4001 refreshes the label, whatever the request code. The child screen
		// must store the new preference before returning that code.
		if (4001 == resultCode) {
			setAccountsafeValue();
		}
	}
	
}
