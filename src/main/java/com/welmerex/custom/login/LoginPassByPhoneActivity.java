/*
 * Walks a user through a three-screen password recovery by phone. Entering a mobile number
 * requests a verification code, submitting the code checks it, and entering a new password twice
 * updates it. Three layouts are inflated once and swapped in and out of one container, and
 * currentIndex tracks which one is shown. Each button validates input locally and then starts a
 * CustomLoginHttpThread with the shared customHandler. The handler moves to the next screen only
 * on a successful reply and shows a toast otherwise; the tenant and user ids from the first reply
 * are kept for the final password update.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqForgotPasswordEvt;
import com.welmerex.custom.login.http.event.ReqResetPasswordEvt;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordEvt;
import com.welmerex.custom.login.http.event.RspResetPasswordEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

public class LoginPassByPhoneActivity extends Activity implements View.OnClickListener {
    private RelativeLayout tv_back;
    private TextView tv_title;
    private ImageView img_register_step;
    private LinearLayout ll_passbyphone;
	
    private View oneStepLayout;
    private EditText et_one_phonenumber;
    private Button but_one_next;
    
    private View twoStepLayout;
    private TextView et_two_textview;
    private EditText et_two_registercode;
    private Button but_two_submit;
    
    private View threeStepLayout;
    private EditText et_three_inputpass;
    private EditText et_three_confirmpass;
    private Button but_three_confirm;
    
    
    /**
     * Index of the screen currently attached to ll_passbyphone. It moves forward only from
     * successful handler replies and backward only in back().
     */
    private int currentIndex = 0;
    /**
     * The step values are plain non-final ints, so they are compared with if chains rather than
     * used as switch case labels.
     */
    private int ONE_STEP = 0;
    private int TWO_STEP = 1;
    private int THREE_STEP = 2;
    
    /**
     * mobile is captured when the first request is sent and is shown on screen two. tenantId and
     * userId stay empty until a successful first reply fills them, and sendPwd sends them.
     */
    private String mobile = "";
    private String tenantId = "";
    private String userId = "";
    
    /**
     * This field initializer runs while the activity is constructed on the UI thread, so the
     * handler is bound to the main looper and its cases may update views and finish the activity.
     */
    private Handler customHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    switch (msg.what) {
		        case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORD_EVENT://获取验证码的响应
                    RspForgotPasswordEvt validcodeRspEvt = (RspForgotPasswordEvt)msg.obj;
                    // A false isValidResult is reported as a network failure. Otherwise a code of
                    // "1" means success, and any other code shows the server message, with a fixed
                    // fallback text when that message is null or empty.
                    if (validcodeRspEvt.isValidResult()){
                        if ("1".equals(validcodeRspEvt.code)){
                            // The ids must be stored before moving on, because step three sends
                            // them with the new password.
                            tenantId = validcodeRspEvt.tenantId;
                            userId = validcodeRspEvt.userId;
                            currentIndex = TWO_STEP;
                            exchangeView();
                        } else {
                            String message = validcodeRspEvt.message;
                            if (message == null || message.length() == 0){
                                message = "获取验证码失败!";
                            }
                            Toast.makeText(LoginPassByPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginPassByPhoneActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ReqCustomLoginEvent.GET_CUSTOM_RESETPASSWORD_EVENT://提交验证码的响应
                    RspResetPasswordEvt evt = (RspResetPasswordEvt)msg.obj;
                    if (evt.isValidResult()){
                        if ("1".equals(evt.code)){
                            // Only the step changes here; nothing from this reply is kept.
                            currentIndex = THREE_STEP;
                            exchangeView();
                        } else {
                            String message = evt.message;
                            if (message == null || message.length() == 0){
                                message = "提交验证码失败!";
                            }
                            Toast.makeText(LoginPassByPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginPassByPhoneActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT://修改密码的响应
                    RspUpdatePwdEvt pwdRspEvt = (RspUpdatePwdEvt)msg.obj;
                    if (pwdRspEvt.isValidResult()){
                        if ("1".equals(pwdRspEvt.code)){
                            Toast.makeText(LoginPassByPhoneActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
                            // A successful update closes the activity, so no screen follows step
                            // three.
                            finish();
                        } else {
                            String message = pwdRspEvt.message;
                            if (message == null || message.length() == 0){
                                message = "密码修改失败!";
                            }
                            Toast.makeText(LoginPassByPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginPassByPhoneActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                    }
		            break;
		    }
		}
	};
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.cuslogin_passbyphone_zero);
        init();
    }
    private void init(){
    	tv_back = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
    	tv_back.setOnClickListener(this);
    	tv_title = (TextView)findViewById(R.id.cuslogin_header_title);
    	tv_title.setText("找回密码");
    	img_register_step = (ImageView)findViewById(R.id.img_register_step);
    	// The step image may be absent from the layout, so every use of it is null-checked.
    	if (img_register_step!= null){
    	    img_register_step.setImageResource(R.drawable.cuslogin_password_image1);
    	}
        ll_passbyphone = (LinearLayout)findViewById(R.id.ll_register);
        
        // Each screen is inflated once with no parent, so layout params are supplied at addView
        // time. The same view objects are reused when moving back and forth, so text the user
        // typed stays in place.
        LayoutInflater inflater = LayoutInflater.from(this);
        //初始化第一屏
        oneStepLayout = inflater.inflate(R.layout.cuslogin_passbyphone_one, null);
        et_one_phonenumber = (EditText)oneStepLayout.findViewById(R.id.et_one_phonenumber);
        but_one_next = (Button)oneStepLayout.findViewById(R.id.but_one_next);
        but_one_next.setOnClickListener(this);
        
        //初始化第二屏
        twoStepLayout = inflater.inflate(R.layout.cuslogin_passbyphone_two, null);
        et_two_textview = (TextView)twoStepLayout.findViewById(R.id.et_two_textview);
        
        et_two_registercode = (EditText)twoStepLayout.findViewById(R.id.et_two_registercode);
        
        but_two_submit = (Button)twoStepLayout.findViewById(R.id.but_two_submit);
        but_two_submit.setOnClickListener(this);
        
        //初始化第三屏
        threeStepLayout = inflater.inflate(R.layout.cuslogin_passbyphone_three, null);
        et_three_inputpass = (EditText)threeStepLayout.findViewById(R.id.et_three_inputpass);
        et_three_confirmpass = (EditText)threeStepLayout.findViewById(R.id.et_three_confirmpass);
        but_three_confirm = (Button)threeStepLayout.findViewById(R.id.but_three_confirm);
        but_three_confirm.setOnClickListener(this);
        
        
        // Only screen one is attached at start, matching the initial currentIndex of ONE_STEP.
        ll_passbyphone.addView(oneStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
    }
	@Override
	public void onClick(View v) {
		// Each step button only sends a request; moving to the next screen waits for the handler's
		// reply.
		switch (v.getId()) {
			case R.id.cuslogin_header_left:
				back();
				break;
			case R.id.but_one_next://用户点击第一屏下一步按钮，发送给服务器
				sendValidate();
				break;
			case R.id.but_two_submit://用户点击第二屏提交按钮，发送给服务器
			    sendResetPassword();
				break;
			case R.id.but_three_confirm://用户点击第三屏确认按钮，发送给服务器
			    sendPwd();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to back(), which steps back one screen before finishing. False is
		// returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return false;
	}
	
	private void back(){
		// Going back does not call exchangeView and sends no request. Stored ids and the
		// screen-two text stay as they were, so confirming again from screen three still uses the
		// ids from step one. From screen one, the activity finishes.
		if(currentIndex == THREE_STEP){
		    if (img_register_step!= null){
		        img_register_step.setImageResource(R.drawable.cuslogin_password_image2);
		    }
			ll_passbyphone.removeAllViews();
			ll_passbyphone.addView(twoStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			currentIndex = TWO_STEP;
		}else if(currentIndex == TWO_STEP){
		    if (img_register_step!= null){
		        img_register_step.setImageResource(R.drawable.cuslogin_password_image1);
		    }
			ll_passbyphone.removeAllViews();
			ll_passbyphone.addView(oneStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			currentIndex = ONE_STEP;
		}else{
			this.finish();
		}
	}
	/**
	 * 根据当前的屏数来更新界面
	 */
	private void exchangeView(){
		// The container is cleared first, so after the call exactly one screen is attached, or
		// none if currentIndex holds an unknown value.
		ll_passbyphone.removeAllViews();
		if(currentIndex == ONE_STEP){
		    if (img_register_step!= null){
		        img_register_step.setImageResource(R.drawable.cuslogin_password_image1);
		    }
			ll_passbyphone.addView(oneStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else if(currentIndex == TWO_STEP){
		    if (img_register_step!= null){
		        img_register_step.setImageResource(R.drawable.cuslogin_password_image2);
		    }
			if(et_two_textview!=null){
			    // This shows mobile as it was when the code was requested, not the phone field's
			    // current text.
			    et_two_textview.setText(String.format("验证码短信已发送到%s", mobile));
			}
			ll_passbyphone.addView(twoStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else if(currentIndex == THREE_STEP){
		    if (img_register_step!= null){
		        img_register_step.setImageResource(R.drawable.cuslogin_password_image3);
		    }
			ll_passbyphone.addView(threeStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
	}
	private void sendValidate(){
	    // The field is overwritten before validation, so it holds the last text tried even if that
	    // text is then rejected.
	    mobile = et_one_phonenumber.getText().toString();
        // Blank input is rejected first. The length check then counts the untrimmed text, so it
        // must be exactly 11 characters. For example, 11 digits plus a trailing space make 12 and
        // are rejected.
        if(mobile == null|| mobile.trim().length() ==0){
            Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
        } else {
            if (mobile.length() != 11){
                Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
            } else {
                // The request carries the raw mobile, the sign-name string resource, and the MD5
                // of CusloginUtil.convertMobile(mobile).
                String key = CusloginUtil.convertMobile(mobile);
                String encStr = Utils.md5(key);
                ReqForgotPasswordEvt sendvalidcodeEvt = new ReqForgotPasswordEvt(mobile, getString(R.string.cuslogin_signName), encStr);
                new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();
            }
        }
	}
	private void sendResetPassword(){
        String code = et_two_registercode.getText().toString();
        if(code == null|| code.trim().length() ==0){
            Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
        } else {
            // Only the entered code is sent; no mobile or ids are attached to this request.
            ReqResetPasswordEvt mobilebindEvt = new ReqResetPasswordEvt(code);
            new CustomLoginHttpThread(customHandler, mobilebindEvt).start();
        }
	}
	private void sendPwd(){
        String pass2 = et_three_inputpass.getText().toString();
        String pass3 = et_three_confirmpass.getText().toString();
        // Both fields must be non-blank and exactly equal without trimming, so "abc " and "abc"
        // count as a mismatch. Only then is the update sent, with the first password as typed plus
        // the ids from step one.
        if(pass2 == null|| pass2.trim().length() ==0){
            Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
        } else if(pass3 == null|| pass3.trim().length() ==0){
            Toast.makeText(this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
        } else if (!pass2.equals(pass3)){
            Toast.makeText(this, "输入密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
        } else {
            ReqUpdatePwdEvt pwdEvt = new ReqUpdatePwdEvt(pass2, tenantId, userId);
            new CustomLoginHttpThread(customHandler, pwdEvt).start();
        }
    }
	
}
