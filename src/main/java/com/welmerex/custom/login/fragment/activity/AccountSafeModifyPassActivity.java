/*
 * Changes the login password by checking the old one locally against the stored encrypted token
 * and then sending the new one to the server. The header confirm button calls sendPwd only while
 * no request is pending. sendPwd decrypts the token into company and user fields, re-encrypts
 * company|user|old password and compares the result with the stored token, then validates the new
 * and confirm fields before starting CustomLoginHttpThread. customHandler receives the reply; on
 * code "1" saveToken builds and stores a new token from the same company and user with the new
 * password.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;

/**
 * 登录帐号安全设置--》修改密码的功能入口
 */
public class AccountSafeModifyPassActivity extends Activity{
    /**
     * Non-null while a request is pending; the confirm button checks it to block a second submit.
     */
    private CustomDialog progressDialog;
    private EditText et_accountsafemodify_pass1 = null;
    private EditText et_accountsafemodify_pass2 = null;
    private EditText et_accountsafemodify_pass3 = null;
    /**
     * Set by sendPwd from the decrypted token and reused by saveToken; they keep their previous
     * values if the token does not split into three parts.
     */
    private String login_company = "";
    private String login_user = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(AccountSafeModifyPassActivity.this);
        setContentView(R.layout.cuslogin_layout_accountsafemodifypass);
        initView();
    }
    
    private void initView(){
        RelativeLayout back = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView)findViewById(R.id.cuslogin_header_title);
        tv.setText("修改密码");
        
        RelativeLayout ok = (RelativeLayout)findViewById(R.id.cuslogin_header_right);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A pending request leaves progressDialog set until customHandler dismisses it, so
                // taps in that window do nothing.
                if (progressDialog == null) {
                    sendPwd();
                }
            }
        });
        ImageView iv = (ImageView)findViewById(R.id.cuslogin_header_image2);
        iv.setImageResource(R.drawable.cuslogin_ok);
        
        et_accountsafemodify_pass1 = (EditText)findViewById(R.id.et_accountsafemodify_pass1);
        et_accountsafemodify_pass2 = (EditText)findViewById(R.id.et_accountsafemodify_pass2);
        et_accountsafemodify_pass3 = (EditText)findViewById(R.id.et_accountsafemodify_pass3);
    }
    
    private void sendPwd(){
        String auth_code = ActivityUtil.getPreference(AccountSafeModifyPassActivity.this, "_token", "");
        try {
            DesUtils desUtil = new DesUtils();
            String decrypt = desUtil.decrypt(auth_code);
            // Any decryption exception is swallowed, leaving login_company and login_user as they
            // were.
            if (decrypt != null && decrypt.length() > 0) {
                String[] splitArray = decrypt.split("\\|");
                if (splitArray != null && splitArray.length == 3) {
                    login_company = splitArray[0];
                    login_user = splitArray[1];
                }
            }
        } catch (Exception e) {
        }

        String pass1 = et_accountsafemodify_pass1.getText().toString();
        if (pass1==null || pass1.length()==0) {
            Toast.makeText(AccountSafeModifyPassActivity.this, "请输入原密码!", Toast.LENGTH_SHORT).show();
        } else {
            String auth_token = "";
            try {
                // The old password counts as correct only when encrypting company|user|pass1 gives
                // exactly the stored token string.
                auth_token = String.format("%s|%s|%s", login_company, login_user, pass1);
                DesUtils desUtil = new DesUtils();
                auth_token = desUtil.encrypt(auth_token);
            } catch (Exception e) {
            }
            if (!auth_code.equals(auth_token)) {
                Toast.makeText(AccountSafeModifyPassActivity.this, "请输入原密码不对，请重新输入!", Toast.LENGTH_SHORT).show();
            } else {
                String pass2 = et_accountsafemodify_pass2.getText().toString();
                String pass3 = et_accountsafemodify_pass3.getText().toString();
                // The new and confirm passwords must be non-blank after trimming and identical;
                // the untrimmed text is what gets sent.
                if (pass2 == null || pass2.trim().length() == 0) {
                    Toast.makeText(AccountSafeModifyPassActivity.this, "请输入新密码!", Toast.LENGTH_SHORT).show();
                } else if (pass3 == null || pass3.trim().length() == 0) {
                    Toast.makeText(AccountSafeModifyPassActivity.this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
                } else {
                    if (!pass2.equals(pass3)) {
                        Toast.makeText(AccountSafeModifyPassActivity.this, "输入密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
                    } else {
                        showProgressDialog();
                        // The request carries the current token and the new password; the reply
                        // arrives as GET_CUSTOM_UPDATEPWD_EVENT.
                        ReqUpdatePwdEvt pwdEvt = new ReqUpdatePwdEvt(auth_code, pass2);
                        new CustomLoginHttpThread(customHandler, pwdEvt).start();
                    }
                }
            }
        }
    }
    private void saveToken(){
        // Reads the new password from the field again at reply time rather than keeping the value
        // that was sent.
        String pass2 = et_accountsafemodify_pass2.getText().toString();
        String auth_token = "";
        try {
            auth_token = String.format("%s|%s|%s", login_company, login_user, pass2);
            DesUtils desUtil = new DesUtils();
            auth_token = desUtil.encrypt(auth_token);
        } catch (Exception e) {
        }
        ActivityUtil.savePreference(AccountSafeModifyPassActivity.this, "_token", auth_token);
    }
    private Handler customHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first also clears progressDialog, re-enabling the confirm button whatever
            // the outcome.
            dismissProgressDialog();
            switch (msg.what) {
            case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT:
                RspUpdatePwdEvt pwdRspEvt = (RspUpdatePwdEvt) msg.obj;
                if (pwdRspEvt.isValidResult()) {
                    // Only code "1" means success; the token is replaced before finishing so later
                    // checks use the new password.
                    if ("1".equals(pwdRspEvt.code)) {
                        Toast.makeText(AccountSafeModifyPassActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
                        saveToken();
                        finish();
                    } else {
                        String message = pwdRspEvt.message;
                        if (message == null || message.length() == 0) {
                            message = "密码修改失败!";
                        }
                        Toast.makeText(AccountSafeModifyPassActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccountSafeModifyPassActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        };
    };
    private void showProgressDialog() {
        progressDialog = new CustomDialog(AccountSafeModifyPassActivity.this);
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
