/*
 * Runs the first-login registration screen: validates the account, company name, mobile and SMS
 * code fields, then sends the request through CustomLoginHttpThread, which reports back via
 * customLoginHandler. Trial-edition checkboxes (selectR1..R3) and the agreement box (selectL1) are
 * shared state read by the submit path and by the success screen. Requesting a code starts a
 * one-shot 60-second timer that re-enables the code button through the same handler. On success
 * the form inside the scroll view is replaced by a result view, and successBack returns the
 * verified mobile number and its last six digits to the caller.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.fragment.activity.ServiceProtocolActivity;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomRegisterInfoEvt;
import com.welmerex.custom.login.http.event.ReqGetCustomValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspGetCustomRegisterInfoEvt;
import com.welmerex.custom.login.http.event.RspGetCustomValidateCodeEvt;
import com.welmerex.custom.login.model.CustomLoginRegisterInfo;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.gaea.client.view.MyAlertDialog.MyAlertDialogListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首次登陆-注册页面
 * 
 */
public class LoginRegisterActivity extends Activity implements
		OnClickListener {
	
	/**
	 * Handler message code posted by the timer task to re-enable the code button; it must not
	 * collide with the ReqCustomLoginEvent codes handled in the same switch.
	 */
	private static final int UPDATE_TV_REGEISTERCODE = 100;
	
	private CustomDialog progressDialog;

	private RelativeLayout tv_back;
	private TextView cuslogin_header_title;
	private Button but_submit;//提交
	private TextView tv_hint;//提示文字
	private Button bt_use;//开始使用
	private ScrollView scrollview_content;// 滚动视图

	private EditText et_register_account;// 注册账号
	private EditText et_register_title;// 企业名称

	private EditText et_register_mobile;// 手机号
	private EditText et_register_validatecode;// 验证码
	private RelativeLayout et_register_R1;// 免费试用-R1
	private RelativeLayout et_register_R2;// 免费试用-R2
	private RelativeLayout et_register_R3;// 免费试用-R3
	private TextView tx_register_validatecode;// 获取验证码

	private ImageView et_register_image4;// 用户使用协议-选择框
	private TextView et_register_text1;// 用户使用协议
	private TextView et_register_text2;// 服务协议

	/**
	 * Trial-edition checkbox states; the second edition starts checked, so an untouched form sends
	 * freetrial "2".
	 */
	private boolean selectR1 = false;
	private boolean selectR2 = true;
	private boolean selectR3 = false;
	private ImageView et_register_image1;//基础版选择框
	private ImageView et_register_image2;//定位版选择框
	private ImageView et_register_image3;//快消版选择框

	/**
	 * Agreement checkbox state; starts checked, so submit starts enabled.
	 */
	private boolean selectL1 = true;
	/**
	 * Mobile number whose code request the server accepted; reset to empty on each new request and
	 * read by successBack.
	 */
	private String mobileNumber;

	private Timer timer;
	private TimerTask timerTask;
	
	private MyAlertDialog alertDialog;//对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_register);

		init();

	}

	private void init() {
		progressDialog = new CustomDialog(this);
		tv_back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		tv_back.setOnClickListener(this);
		cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
		cuslogin_header_title.setText(getString(R.string.cuslogin_title_register));
		but_submit = (Button)findViewById(R.id.but_register_submit);
		but_submit.setOnClickListener(this);
		et_register_account = (EditText) findViewById(R.id.et_register_account);
		et_register_title = (EditText) findViewById(R.id.et_register_title);
		// Rewrites the company name through CusloginUtil.filterRegisterName as the user types.
		// setText re-enters this callback, and the re-entry stops only once the filtered text
		// equals the field text; the cursor is moved to the end so typing continues there.
		et_register_title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				String editable = et_register_title.getText().toString();
				String str = CusloginUtil.filterRegisterName(editable.toString());
				if(!editable.equals(str)){
					et_register_title.setText(str);
					et_register_title.setSelection(str.length());
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});

		et_register_mobile = (EditText) findViewById(R.id.et_register_mobile);
		et_register_validatecode = (EditText) findViewById(R.id.et_register_validatecode);
		et_register_R1 = (RelativeLayout) findViewById(R.id.et_register_R1);
		// The checkbox listeners use et_register_image1..3, which are assigned further down in
		// init; this works because no click can arrive before init returns.
		et_register_R1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				selectR1 = !selectR1;
				et_register_image1.setImageResource(selectR1?R.drawable.cuslogin_checkbox_select:R.drawable.cuslogin_checkbox_unselect);
				
			}
		});
		et_register_R2 = (RelativeLayout) findViewById(R.id.et_register_R2);
		et_register_R2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				selectR2 = !selectR2;
				et_register_image2.setImageResource(selectR2?R.drawable.cuslogin_checkbox_select:R.drawable.cuslogin_checkbox_unselect);
				
			}
		});
		et_register_R3 = (RelativeLayout) findViewById(R.id.et_register_R3);
		et_register_R3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				selectR3 = !selectR3;
				et_register_image3.setImageResource(selectR3?R.drawable.cuslogin_checkbox_select:R.drawable.cuslogin_checkbox_unselect);
				
			}
		});

		// Each checkbox image is drawn from its flag's initial value so the screen matches the
		// defaults before any click.
		et_register_image1 = (ImageView) findViewById(R.id.et_register_image1);
		et_register_image1.setImageResource(selectR1?R.drawable.cuslogin_checkbox_select:R.drawable.cuslogin_checkbox_unselect);
		et_register_image2 = (ImageView) findViewById(R.id.et_register_image2);
		et_register_image2.setImageResource(selectR2?R.drawable.cuslogin_checkbox_select:R.drawable.cuslogin_checkbox_unselect);
		et_register_image3 = (ImageView) findViewById(R.id.et_register_image3);
		et_register_image3.setImageResource(selectR3?R.drawable.cuslogin_checkbox_select:R.drawable.cuslogin_checkbox_unselect);
		
		tx_register_validatecode = (TextView) findViewById(R.id.tx_register_validatecode);
		tx_register_validatecode.setOnClickListener(this);
		int red = Color.rgb(240, 58, 16);
		tx_register_validatecode.setBackgroundColor(red);

		et_register_image4 = (ImageView) findViewById(R.id.et_register_image4);
		et_register_image4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				agressClick();
			}
		});
		et_register_text1 = (TextView) findViewById(R.id.et_register_text1);
		et_register_text1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				agressClick();
			}
		});
		et_register_text2 = (TextView) findViewById(R.id.et_register_text2);
		et_register_text2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startServiceProtocol();
			}
		});
		
		scrollview_content = (ScrollView)findViewById(R.id.scView_content);
		tv_hint = (TextView)findViewById(R.id.tv_hint);
		bt_use= (Button)findViewById(R.id.but_register_use);
		bt_use.setOnClickListener(this);


	}
	

	/**
	 * Toggles agreement acceptance and gates the submit button with it: unchecked greys the button
	 * and disables it, checked restores its selector background and enables it.
	 */
	private void agressClick(){
		
		selectL1 = !selectL1;
		et_register_image4
		.setImageResource(selectL1 ? R.drawable.cuslogin_checkbox_select
				: R.drawable.cuslogin_checkbox_unselect);
		if(selectL1){
			but_submit.setBackgroundResource(R.drawable.cuslogin_start_btn_selector);
			but_submit.setEnabled(true);
		}else{
			int graycolor = Color.rgb(191, 191, 191);
			but_submit.setBackgroundColor(graycolor);
			but_submit.setEnabled(false);
		}
	}
	
	//服务协议
	private void startServiceProtocol() {
		Intent intent = new Intent(this,
				ServiceProtocolActivity.class);
		startActivity(intent);
	}

	/**
	 * Shared click handler for the back header, the code button, submit and the post-registration
	 * "start using" button.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// 返回
		case R.id.cuslogin_header_left:
			back();
			break;
		// 获取验证码
		case R.id.tx_register_validatecode:
			sendValidateCode();
			break;
		//提交
		case R.id.but_register_submit:
			// Submit is disabled before sending to block duplicate requests; every validation
			// failure and every failed response turns it back on.
			but_submit.setEnabled(false);
			sendRegisterInfo();
			break;
		case R.id.but_register_use:
			successBack();
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void sendValidateCode() {
		// Clearing the stored number first means a later successBack only sees a number whose most
		// recent code request succeeded.
		mobileNumber = "";
		String mobile = et_register_mobile.getText().toString();
		if (mobile == null || mobile.length() <= 0) {
			Toast.makeText(this, "请输入手机号码来获取验证码！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Only the length is checked here, not whether the characters are digits.
		if (mobile.length() != 11) {
			Toast.makeText(this, "手机号码为11位数字，请正确填写！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		progressDialog.show(true);
		// The request carries the mobile number plus the MD5 of CusloginUtil.convertMobile applied
		// to it.
		String key = CusloginUtil.convertMobile(mobile);
		String encStr = Utils.md5(key);
		ReqGetCustomValidateCodeEvt customLogin = new ReqGetCustomValidateCodeEvt(
				mobile, encStr);
		new CustomLoginHttpThread(customLoginHandler, customLogin).start();
	}

	//注册请求信息
	private void sendRegisterInfo(){
		String code = et_register_account.getText().toString();
		if(code == null || code.length() == 0){
			Toast.makeText(this, "企业帐号不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		// Account length must be 4 to 32 characters inclusive; "abc" fails, "abcd" passes.
		if(code.length()<4 || code.length()>32){
			Toast.makeText(this, "企业帐号需要输入4-32位数!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		// The name checks use the trimmed text and accept 4 to 50 characters, but the request
		// below carries the untrimmed field text.
		String name = et_register_title.getText().toString().trim();
		if(name == null || name.length() == 0){
			Toast.makeText(this, "企业名称不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		if(name.length()<4 || name.length()>50){
			Toast.makeText(this, "企业名称必须大于3个字符!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		String mobile = et_register_mobile.getText().toString();
		if(mobile == null || mobile.length() == 0){
			Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		if(mobile.length()!=11){
			Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		String tempRandStr = et_register_validatecode.getText().toString();
		if(tempRandStr == null || tempRandStr.length() == 0){
			Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		
		CustomLoginRegisterInfo info = new CustomLoginRegisterInfo();
		info.name = et_register_title.getText().toString();
		info.code = et_register_account.getText().toString();
		info.mobile = et_register_mobile.getText().toString();
		info.tempRandStr = et_register_validatecode.getText().toString();
		info.regiterOrigin = "mobile";
		info.freetrial = getFreeTrial();
		info.freetrialName = getFreetrialName();
		String channel = "";
		// Reads the channel from the application meta-data; any exception, including absent
		// meta-data, leaves channel as the empty string.
		try {  
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);  
			channel = appInfo.metaData.getString("UMENG_CHANNEL");  
		} catch (Exception e) {  

		}  
		info.originUrl = channel;
		
		progressDialog.show(true);
		ReqGetCustomRegisterInfoEvt customLogin = new ReqGetCustomRegisterInfoEvt();
		customLogin.setRegisterInfo(info);
		new CustomLoginHttpThread(customLoginHandler, customLogin).start();
		
		
	}
	//获取是否勾选免费试用字符串
	private String getFreeTrial(){
		// Builds a comma-separated list of checked edition numbers and strips the trailing comma.
		// Example: first and third checked gives "1,3," then "1,3"; none checked gives "".
		StringBuffer sb = new StringBuffer();
		if(selectR1){
			sb.append("1,");
		}
		if(selectR2){
			sb.append("2,");
		}
		if(selectR3){
			sb.append("3,");
		}
		int lenth = sb.toString().length();
		if(lenth>0){
			sb.delete(lenth-1, lenth);
		}
		return sb.toString();
		
	}
	//获取勾选的免费试用版本名称字符串
	private String getFreetrialName(){
		// Same shape as getFreeTrial but with edition display names, in the same order, so both
		// lists line up item for item.
		StringBuffer sb = new StringBuffer();
		if(selectR1){
			sb.append("基础版,");
		}
		if(selectR2){
			sb.append("定位版,");
		}
		if(selectR3){
			sb.append("快消版,");
		}
		int lenth = sb.toString().length();
		if(lenth>0){
			sb.delete(lenth-1, lenth);
		}
		return sb.toString();
		
	}

	/**
	 * Receives responses from CustomLoginHttpThread and the timer message; msg.what selects the
	 * case and msg.obj holds the matching response event.
	 */
	private Handler customLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 获取验证码回调
			case ReqCustomLoginEvent.GET_CUSTOM_VALIDATECODE_EVENT: {
				progressDialog.dismiss();
				RspGetCustomValidateCodeEvt customLoginEvt = (RspGetCustomValidateCodeEvt) msg.obj;
				if (customLoginEvt.isValidResult()) {
					String code = customLoginEvt.code;
					// The success and duplicate-mobile codes are compared including literal double
					// quotes; any other non-empty code is shown to the user as the message.
					if("\"success\"".equals(code)){
						// The number is re-read from the field at response time and kept for
						// successBack.
						mobileNumber = et_register_mobile.getText().toString();
						alertDialog = new MyAlertDialog(
								LoginRegisterActivity.this,
								getString(R.string.tips), "验证码已发出，请注意查收", MyAlertDialog.TYPE_ONE,
								new MyAlertDialogListener() {

									@Override
									public void onClick(View view) {
										int id = view.getId();
										switch (id) {
										case R.id.button3: {
											// The code button stays disabled and grey until the
											// timer message arrives 60 seconds after the dialog is
											// confirmed.
											tx_register_validatecode.setEnabled(false);
											tx_register_validatecode.setBackgroundColor(Color.GRAY);
											setTimer();
											alertDialog.dismiss();
										}
											break;
										default:
											break;
										}
									}
								});
						alertDialog.show();
					}else if("\"mobile\"".equals(code)){
						Toast.makeText(LoginRegisterActivity.this, "手机号码已存在!", Toast.LENGTH_SHORT).show();
					}else{
						if (code == null || code.length() == 0) {
							code = "获取短信验证码出错!";
						}
						Toast.makeText(LoginRegisterActivity.this, code,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(LoginRegisterActivity.this, "网络连接失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			// 注册回调
			case ReqCustomLoginEvent.GET_CUSTOM_REGISTERINFO_EVENT: {
				progressDialog.dismiss();
				RspGetCustomRegisterInfoEvt customLoginEvt = (RspGetCustomRegisterInfoEvt) msg.obj;
				if (customLoginEvt.isValidResult()) {
					String logFlag = customLoginEvt.logFlag;
					if("success".equals(logFlag)){
						
						// On success the form is swapped for the result layout; the header title
						// set here is what back() later tests to tell the two states apart.
						scrollview_content.removeAllViews();
						cuslogin_header_title.setText(getString(R.string.cuslogin_registerok));
						View contentview = LayoutInflater.from(LoginRegisterActivity.this).inflate(R.layout.cuslogin_register_end, null);
						TextView tv_registerhint_five = (TextView) contentview.findViewById(R.id.tv_registerhint_five);
						TextView tv_registerhint_content = (TextView) contentview.findViewById(R.id.tv_registerhint_content);
						// Hint lines are added in the order first, third, second edition, each
						// followed by a newline; the substring drops only the final newline. With
						// no edition checked both hint views are hidden instead.
						if(selectR1 || selectR2 || selectR3){
							StringBuffer sb = new StringBuffer();
							if(selectR1){
								sb.append(getString(R.string.cuslogin_registerhint_basic));
								sb.append("\n");
							}
							if(selectR3){
								sb.append(getString(R.string.cuslogin_registerhint_sale));
								sb.append("\n");
							}
							if(selectR2){
								sb.append(getString(R.string.cuslogin_registerhint_loc));
								sb.append("\n");
							}
							String content = sb.toString().substring(0, sb.length()-1);
							tv_registerhint_content.setText(content);
						}else{
							tv_registerhint_five.setVisibility(View.GONE);
							tv_registerhint_content.setVisibility(View.GONE);
						}
						
						scrollview_content.addView(contentview);
						scrollview_content.scrollTo(0, 0);
						tv_hint.setVisibility(View.VISIBLE);
						bt_use.setVisibility(View.VISIBLE);
					}else{
						String logContent = customLoginEvt.logContent;
						if (logContent == null || logContent.length() == 0) {
							logContent = "注册失败!";
						}
						Toast.makeText(LoginRegisterActivity.this, logContent,
								Toast.LENGTH_SHORT).show();
						but_submit.setEnabled(true);
					}

				} else {
					Toast.makeText(LoginRegisterActivity.this, "网络连接失败!",
							Toast.LENGTH_SHORT).show();
					but_submit.setEnabled(true);
				}
			}
				break;
			// Runs on the main thread because the timer posts here instead of touching the view
			// from its own thread.
			case UPDATE_TV_REGEISTERCODE: {

				tx_register_validatecode.setEnabled(true);
				int red = Color.rgb(240, 58, 16);
				tx_register_validatecode.setBackgroundColor(red);
			}
				break;
			default:
				break;
			}
		}

	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() so that after a successful registration the result is still
		// returned; returning false leaves the key to the default handling as well.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}

		return false;
	}


	private void back(){
		// Relies on the header text: only the success branch of the handler sets it to the
		// registration-complete string.
		if(cuslogin_header_title.getText().equals(getString(R.string.cuslogin_registerok))){
			successBack();
		}else{
			finish();
		}
	}

	/**
	 * Cancels any earlier timer first so only one pending re-enable exists, then schedules a
	 * single run after 60000 ms.
	 */
	private void setTimer() {
		cancelTimer();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				customLoginHandler
						.sendEmptyMessage(UPDATE_TV_REGEISTERCODE);
			}
		};
		timer.schedule(timerTask, 60000);
	}

	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	//注册成功接口，返回用户密码
	private void successBack(){
		// The returned password is the last six characters of the stored number, e.g. 13812345678
		// gives "345678". If no code request succeeded, the user extra is null or empty and the
		// password is empty.
		String password = "";
		if(mobileNumber!=null && mobileNumber.length()>=6){
			int length = mobileNumber.length();
			password = mobileNumber.substring(length-6, length);
		}
		Intent data = new Intent();
		data.putExtra("REGISTER_REQUEST_USER", mobileNumber);
		data.putExtra("REGISTER_REQUEST_PASS", password);
		// The caller receives result code 3001 with the user and password extras.
		setResult(3001, data);
		finish();
	}
	@Override
	protected void onDestroy() {
		// Stops the pending timer so it cannot post to the handler after the activity is gone.
		cancelTimer();
		super.onDestroy();
	}
}
