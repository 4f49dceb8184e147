/*
 * Collects company, user name and phone number and sends them as a forgot-password request.
 * Tapping submit runs sendPassword, which checks the fields in order and toasts the first problem;
 * only when all pass does it start a CustomLoginHttpThread with the request event and
 * customHandler. customHandler reads the reply event: code "1" toasts the server message (or a
 * default) and closes the screen, any other code toasts the message and stays, and an invalid
 * result toasts a network error. The header's left area also closes the screen.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqForgotPasswordToAdminEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordToAdminEvt;

/**
 * 通过信息发送密码
 *
 */
public class LoginPassByInfoActivity extends Activity implements View.OnClickListener {
	private EditText et_company;
	private EditText et_user;
	private EditText et_phone;
	private Button but_submit;
	
	private RelativeLayout tv_back;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cuslogin_passbyinfo);
		init();
	}


	private void init() {
		et_company = (EditText)findViewById(R.id.et_company);
		et_user = (EditText)findViewById(R.id.et_user);
		et_phone = (EditText)findViewById(R.id.et_phone);
		but_submit = (Button)findViewById(R.id.but_submit);
		but_submit.setOnClickListener(this);
		tv_back = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
		// The activity is the single click listener for both the header's back area and the submit
		// button; onClick tells them apart by view id.
		tv_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.cuslogin_header_title);
		tv_title.setText("找回密码");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			finish();
			break;
		case R.id.but_submit:
			sendPassword();
			break;
		default:
			break;
		}

	}
	
	
	private void sendPassword(){
		String tenantId = et_company.getText().toString();
		String userName = et_user.getText().toString();
		String phone = et_phone.getText().toString();
		// Checks run in order and only the first failure is shown. Nothing is sent unless every
		// check passes. A field counts as blank when it is empty after trimming.
		if(tenantId == null || tenantId.trim().length() == 0){
			Toast.makeText(this, "请输入企业!", Toast.LENGTH_SHORT).show();
		}else if(userName == null || userName.trim().length() == 0){
			Toast.makeText(this, "请输入用户名!", Toast.LENGTH_SHORT).show();
		}else if(phone == null || phone.trim().length() == 0){
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}else if(phone.length() != 11){
			Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
		}else{
			ReqForgotPasswordToAdminEvt evt = new ReqForgotPasswordToAdminEvt(tenantId, userName,
					phone);
			// The request runs on a new CustomLoginHttpThread, and customHandler is passed along
			// so the reply can be handled as a message.
			new CustomLoginHttpThread(customHandler, evt).start();
		}
	}
	
	
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the activity. handleMessage runs on that thread, where it can show toasts and finish the
	 * activity.
	 */
	private Handler customHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT:
				RspForgotPasswordToAdminEvt evt = (RspForgotPasswordToAdminEvt) msg.obj;
				// Three outcomes: a valid reply with code "1" toasts the server message (or a
				// default) and closes the screen; a valid reply with any other code toasts and
				// keeps the form open for another try; an invalid reply shows the network-failure
				// toast.
				if(evt.isValidResult()){
					String code = evt.code;
					if("1".equals(code)){
						String message = evt.message;
						if(message == null || message.length() == 0){
							message = "发送成功!";
						}
						
						Toast.makeText(LoginPassByInfoActivity.this, message, Toast.LENGTH_SHORT).show();
						LoginPassByInfoActivity.this.finish();
					}else{
						String message = evt.message;
						if(message == null || message.length() == 0){
							message = "发送失败!";
						}
						Toast.makeText(LoginPassByInfoActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(LoginPassByInfoActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};


}
