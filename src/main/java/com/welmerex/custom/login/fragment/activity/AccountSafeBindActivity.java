/*
 * Runs a three-step phone-change flow inside one activity. Step one shows the stored number, step
 * two takes a new 11-digit number and asks the server to text a code to it, and step three takes
 * that code and submits the rebinding. exchangeView swaps three pre-inflated views in one
 * container according to currentIndex, and the header back button walks that index backwards.
 * Requests run on CustomLoginHttpThread and report to customHandler, which moves to step three
 * after a code is sent and, after a successful bind, stores the new number, rewrites the token and
 * returns result 4001. The mobile field set in step two is reused by step three, so step two must
 * succeed first.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqMobileUnBindEvt;
import com.welmerex.custom.login.http.event.ReqSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspMobileUnBindEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;

/**
 * 登录帐号安全设置--》手机绑定（更换手机）的功能入口
 */
public class AccountSafeBindActivity extends Activity {
    /**
     * Created anew by showProgressDialog for each request and set back to null once dismissed.
     */
    private CustomDialog progressDialog;
    /**
     * Selects the shown step: 0, 1 or 2, matching the constants below; any other value leaves the
     * container empty.
     */
    private int currentIndex = 0;
    private final int ONE_STEP = 0, TWO_STEP = 1, THREE_STEP = 2;
    private LinearLayout accountsafe_bind_ll = null;
    private View bindView1 = null;
    private View bindView2 = null;
    private View bindView3 = null;
    private EditText et_safebind1_mobile = null;
    private TextView tv_safebind2_hint = null;
    private EditText et_safebind2_mobile = null;
    private TextView tv_safebind3_text = null;
    private EditText et_safebind3_code = null;
    /**
     * Number typed in step two, captured when the code is requested; step three's text, the bind
     * request and the saved preference all use it.
     */
    private String mobile = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(AccountSafeBindActivity.this);
        setContentView(R.layout.cuslogin_layout_accountsafebind);
        initView();
    }
    
    private void initView() {
        RelativeLayout back = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
        TextView tv = (TextView)findViewById(R.id.cuslogin_header_title);
        tv.setText("手机认证");
        
        LayoutInflater inflater = LayoutInflater.from(this);
        accountsafe_bind_ll = (LinearLayout)findViewById(R.id.accountsafe_bind_ll);
        
        // Each step view is inflated once and kept, so typed text survives moving back and forth
        // between steps.
        bindView1 = inflater.inflate(R.layout.cuslogin_layout_accountsafebind1, null);
        Button but_safebind1_next = (Button)bindView1.findViewById(R.id.but_safebind1_next);
        if(but_safebind1_next != null){
            but_safebind1_next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 1 is TWO_STEP; step one only displays the stored number and needs no
                    // request.
                    currentIndex = 1;
                    exchangeView();
                }
            });
        }
        
        // Stored bound number, or an empty string if none is saved; it fills step one's field and
        // step two's hint.
        String data_mobile = ActivityUtil.getPreference(this, "cuslogin_mydata_data_mobile", "");
        et_safebind1_mobile = (EditText)bindView1.findViewById(R.id.et_safebind1_mobile);   
        if(et_safebind1_mobile != null){           
            et_safebind1_mobile.setText(data_mobile);
        }
       
        
        bindView2 = inflater.inflate(R.layout.cuslogin_layout_accountsafeunbind1, null);        
        Button but_safebind2_next = (Button)bindView2.findViewById(R.id.but_safeunbind1_next);
        if(but_safebind2_next != null){
            but_safebind2_next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendValidateCode();
                }
            });
        }
        tv_safebind2_hint = (TextView)bindView2.findViewById(R.id.id_bind_hint);
        // The hint is built once here, so it shows the number stored when the activity opened.
        String hintStr = String.format("提示：更换手机后，下次登录可使用新手机号码登录。当前手机号：%s", data_mobile);
        tv_safebind2_hint.setText(hintStr);
        
        et_safebind2_mobile = (EditText)bindView2.findViewById(R.id.et_safeunbind1_mobile);
        et_safebind2_mobile.setHint("请输入您的新手机号码");
        
        bindView3 = inflater.inflate(R.layout.cuslogin_layout_accountsafeunbind2, null); 
        Button but_safeunbind2_ok = (Button)bindView3.findViewById(R.id.but_safeunbind2_ok);
        if(but_safeunbind2_ok != null){
            but_safeunbind2_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submitNewMobile();
                }
            });
        }  
        tv_safebind3_text = (TextView)bindView3.findViewById(R.id.et_safeunbind2_text);
        et_safebind3_code = (EditText)bindView3.findViewById(R.id.et_safeunbind2_validate);
        
        // Shows step one, since currentIndex starts at 0.
        exchangeView();
    }
    
    /**
     * From step one the activity closes; from a later step it goes back one step and keeps the
     * views' contents.
     */
    private void back(){
        if(currentIndex == ONE_STEP){
            finish();
        }else if(currentIndex == TWO_STEP){
            currentIndex = ONE_STEP;
            exchangeView();
        }else if(currentIndex == THREE_STEP){
            currentIndex = TWO_STEP;
            exchangeView();
        }
    }
    /**
     * Called only after a successful bind; hands the caller result code 4001 with an empty Intent.
     */
    private void finishActivity(){
        Intent data = new Intent();
        setResult(4001, data);
        finish();
    }
    
    private void exchangeView() {
        // Detaching first keeps one step view in the container and lets a kept view be re-added,
        // since Android rejects addView for a view that still has a parent.
        accountsafe_bind_ll.removeAllViews();
        if (currentIndex == ONE_STEP) {
            accountsafe_bind_ll.addView(bindView1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (currentIndex == TWO_STEP) {
            accountsafe_bind_ll.addView(bindView2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else if(currentIndex == THREE_STEP){
            // Filled each time step three is shown because mobile may change if the user goes back
            // and requests another code.
            tv_safebind3_text.setText(String.format("我们已经向您的手机%s免费发送了一条验证码短信，请将短信中的验证码输入后提交。", mobile));
            accountsafe_bind_ll.addView(bindView3, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    
    /**
     * 向新手机号发送验证码请求
     */
    private void sendValidateCode(){
        mobile = et_safebind2_mobile.getText().toString();
        String oldmobile = et_safebind1_mobile.getText().toString();
        // Checks run in order: blank, then exact length 11 on the untrimmed text, then equality
        // with step one's number; for example "1380013800" (10 characters) stops at the length
        // check.
        if (mobile==null || mobile.trim().length()==0) {
            Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
        } else if(mobile.length()!=11){
            Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
        } else if(mobile.equals(oldmobile)){
            Toast.makeText(this, "请输入新手机号!", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            String token = ActivityUtil.getPreference(this, "_token", "");
            // The key is derived from the number by convertMobile and then MD5-hashed; it is sent
            // with the number, the token and the signature-name string resource.
            String key = CusloginUtil.convertMobile(mobile);
            String encStr = Utils.md5(key);
            ReqSendValidateCodeEvt sendvalidcodeEvt = new ReqSendValidateCodeEvt(token,mobile,getString(R.string.cuslogin_signName),encStr);
            // The reply arrives on customHandler with GET_CUSTOM_SENDVALIDATECODE_EVENT.
            new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();
        }
    }
    
    /**
     * 提交绑定新手机的请求
     */
    private void submitNewMobile(){
        String code = et_safebind3_code.getText().toString();
        // Only a non-blank code is required; it is sent with the number captured by the last code
        // request.
        if (code==null || code.trim().length()==0) {
            Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            String token_ = ActivityUtil.getPreference(this, "_token", "");
            ReqMobileUnBindEvt mobilebindEvt = new ReqMobileUnBindEvt(token_,mobile,code);
            new CustomLoginHttpThread(customHandler, mobilebindEvt).start();
        }
    }
    
    /**
     * Built in a field initializer on the main thread, so its no-argument Handler runs
     * handleMessage on that thread and may touch views.
     */
    private Handler customHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the switch so the dialog closes for every message, including
            // unknown ones.
            dismissProgressDialog();
            switch (msg.what) {
            case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT:
                RspSendValidateCodeEvt validcodeRspEvt = (RspSendValidateCodeEvt)msg.obj;
                if (validcodeRspEvt.isValidResult()) {
                    // The code must equal the word success including its surrounding double-quote
                    // characters; any other value is shown in the failure toast.
                    if("\"success\"".equals(validcodeRspEvt.code)){
                        currentIndex = THREE_STEP;
                        exchangeView();
                    }else{
                        Toast.makeText(AccountSafeBindActivity.this, "获取验证码失败:"+validcodeRspEvt.code, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccountSafeBindActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                }
                break;
            case ReqCustomLoginEvent.GET_CUSTOM_MOBILEUNBIND_EVENT:
                RspMobileUnBindEvt mobilebindRspEvt = (RspMobileUnBindEvt)msg.obj;
                if (mobilebindRspEvt.isValidResult()) {
                    // Binding succeeds only on code "1"; any other code shows the server message
                    // or a fallback text.
                    if("1".equals(mobilebindRspEvt.code)){
                        Toast.makeText(AccountSafeBindActivity.this, "绑定新手机成功!", Toast.LENGTH_SHORT).show();
                        ActivityUtil.savePreference(AccountSafeBindActivity.this, "cuslogin_mydata_data_mobileBind", true);
                        // Saving the number here makes step one show it the next time this screen
                        // opens.
                        ActivityUtil.savePreference(AccountSafeBindActivity.this, "cuslogin_mydata_data_mobile", mobile);
                        
                        try {
                            String token_ = ActivityUtil.getPreference(AccountSafeBindActivity.this, "_token", "");
                            DesUtils desUtil = new DesUtils();
                            // The token is decrypted and split on '|'; only a three-part result is
                            // rewritten, with the first field emptied, the second set to the new
                            // number and the third kept, so "a|13800000000|x" becomes
                            // "|13911112222|x". If decryption throws, the old token stays and the
                            // activity still finishes.
                            String[] userInfo = desUtil.decrypt(token_).split("\\|");
                            if (userInfo != null && userInfo.length == 3) {
                                String newtoken_ = String.format("%s|%s|%s", "", mobile, userInfo[2]);
                                newtoken_ = desUtil.encrypt(newtoken_);
                                ActivityUtil.savePreference(AccountSafeBindActivity.this, "_token", newtoken_);
                            }
                        } catch (Exception e) {
                        }
                        finishActivity();
                    }else{
                        String message = mobilebindRspEvt.message;
                        if(message==null||message.length()==0){
                            message = "绑定新手机失败!";
                        }
                        Toast.makeText(AccountSafeBindActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccountSafeBindActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                }
                break;                     
            default:
                break;
            }
        };        
    };    
    
    private void showProgressDialog() {
        progressDialog = new CustomDialog(AccountSafeBindActivity.this);
        progressDialog.setMessage("");
        progressDialog.show(false);
    }
    
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
