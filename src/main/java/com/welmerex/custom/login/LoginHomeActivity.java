/*
 * Shows a login screen where the user signs in either with company, user name and password or with
 * an enterprise email or mobile number and password. Input is checked, then the request runs on a
 * CustomLoginHttpThread whose reply comes back through customLoginHandler. On success an encrypted
 * token is stored. When the reply carries http update links, SpecialHttpManager handles the
 * upgrade, and LoginMainActivity is then opened with the reply's data. A hidden panel for server
 * addresses opens after long presses on the company and password icons followed by one on the user
 * icon, and onDestroy shuts the process down unless the screen handed off to the main screen.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomLoginEvt;
import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.core.conn.ConnectUtil;
import com.welmerex.gaea.client.core.conn.SpecialHttpManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.xpush.manager.Services;

/**
 * Serves as its own click listener, so onClick dispatches on the view id for tab switches, login,
 * register, forgot password and saving the hidden settings.
 */
public class LoginHomeActivity extends Activity implements View.OnClickListener {

	/** 切换按钮 */
	private TextView tv_switch_account;
	private TextView tv_switch_email;

	/** 布局层 */
	private LinearLayout ll_account;
	private LinearLayout ll_email;

	/** 输入框 */
	private EditText et_account_company;
	private EditText et_account_user;
	private EditText et_account_password;
	private EditText et_email_address;
	private EditText et_email_password;

	/** 设置参数输入框 */
	private EditText et_setting_ip;
	private EditText et_setting_port;
	private EditText et_setting_newip;
	private EditText et_setting_newport;
	private Button but_setting_save;
	/** 参数设置布局 */
	private RelativeLayout layout_setting;

	/** 登陆 */
	private Button but_login;

	/** 注册 */
	private TextView tv_register;

	/** 忘记密码 */
	private TextView tv_forgetpass;

	/** 当前选择的登陆方式 */
	private int selectIndex = 0;
	/**
	 * Values for selectIndex: customLoginReq reads the account fields for 0 and the email fields
	 * for 1.
	 */
	private int INDEX_ACCOUNT = 0;
	private int INDEX_EMAIL = 1;

	private CustomDialog progressDialog;
	private MyAlertDialog alertDialog;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	/** 请求到的信息 */
	private RspGetCustomLoginEvt mCustomLoginEvt;

	/**
	 * Stays true until processUpdateEnd hands off to LoginMainActivity; while true, onDestroy
	 * tears down the push cookie, APN settings, database and process.
	 */
	private boolean isClearData = true;

	/** 是否长按了公司跟密码图片 */
	private boolean isCompanyImgClick = false;
	/**
	 * Together with isCompanyImgClick, must be true before a long press on the user icon opens the
	 * settings panel; a successful save resets both.
	 */
	private boolean isPasswordImgClick = false;

	/**
	 * Holds company, account and password joined with "|" and passed through DesUtils.encrypt; it
	 * is saved under "_token" only after the server accepts the login.
	 */
	private String token_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cuslogin_home);
		init();
	}

	private void init() {
		/** 切换 */
		tv_switch_account = (TextView) findViewById(R.id.tv_switch_account);
		tv_switch_account.setOnClickListener(this);
		tv_switch_email = (TextView) findViewById(R.id.tv_switch_email);
		tv_switch_email.setOnClickListener(this);

		/** 布局 */
		ll_account = (LinearLayout) findViewById(R.id.ll_account);

		// 参数层
		layout_setting = (RelativeLayout) findViewById(R.id.id_relay_setting);
		et_setting_ip = (EditText) findViewById(R.id.id_et_ip);
		et_setting_port = (EditText) findViewById(R.id.id_et_port);
		et_setting_newip = (EditText) findViewById(R.id.id_et_newip);
		et_setting_newport = (EditText) findViewById(R.id.id_et_newport);
		

		but_setting_save = (Button) findViewById(R.id.id_but_setting_save);
		but_setting_save.setOnClickListener(this);

		/** 测试隐藏ID设置框输入新的IP页面布局 **/
		ImageView img_company = (ImageView) findViewById(R.id.id_img_company);
		isCompanyImgClick = false;
		img_company.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				isCompanyImgClick = true;
				// Returning false leaves the long press unconsumed; only the flag records it.
				return false;
			}
			
		});
		
		ImageView img_password = (ImageView) findViewById(R.id.id_img_password);
		isPasswordImgClick = false;
		img_password.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				isPasswordImgClick = true;
				return false;
			}
			
		});
		
		ImageView img_user = (ImageView) findViewById(R.id.id_img_user);
		img_user.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				// The first two long presses may come in either order, but both must precede this
				// one or nothing is shown.
				if(isCompanyImgClick && isPasswordImgClick){
					// 设置界面
					SettingInfo settinginfo = Global.getOaSetInfo();
					layout_setting.setVisibility(View.VISIBLE);
					et_setting_ip.setText(settinginfo.ip_);
					et_setting_port.setText(settinginfo.port_);
					et_setting_newip.setText(settinginfo.newIp);
					et_setting_newport.setText(settinginfo.newPort);
				}
				
				return false;
			}
			});

		/** 测试隐藏ID设置截止  **/
		
		/** 输入框 */
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		et_account_company = (EditText) findViewById(R.id.et_account_company);
		et_account_user = (EditText) findViewById(R.id.et_account_user);
		et_account_password = (EditText) findViewById(R.id.et_account_password);
		et_email_address = (EditText) findViewById(R.id.et_email_address);
		et_email_password = (EditText) findViewById(R.id.et_email_password);

		// 注册获取数据
		String[] userinfo = this.getIntent().getStringArrayExtra("userinfo");
		// Only an array of exactly three strings pre-fills the form. An empty first element means
		// an email login, so elements 1 and 2 go to the email fields and that tab is selected;
		// otherwise the elements fill company, user and password in turn.
		if (userinfo != null && userinfo.length == 3) {
			if ("".equals(userinfo[0])) {
				// 企业邮箱
				et_email_address.setText(userinfo[1]);// 邮箱
				et_email_password.setText(userinfo[2]);// 密码
				this.clickEmail();
			} else {
				// 企业账号
				et_account_company.setText(userinfo[0]);
				et_account_user.setText(userinfo[1]);
				et_account_password.setText(userinfo[2]);
			}
		}

		// 登陆
		but_login = (Button) findViewById(R.id.but_login);
		but_login.setOnClickListener(this);

		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_register.getPaint().setAntiAlias(true);// 抗锯齿
		tv_register.setOnClickListener(this);
		// The register link shows only when the string resource is exactly "true"; INVISIBLE keeps
		// its space in the layout.
		if (!"true".equals(getString(R.string.cuslogin_showregister))) {
			tv_register.setVisibility(View.INVISIBLE);
		}

		tv_forgetpass = (TextView) findViewById(R.id.tv_forgetpass);
		tv_forgetpass.setOnClickListener(this);

		// One shared alert is used for every validation and network error. Its button re-enables
		// but_login, which is the only place the button is turned back on after a login attempt.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),
				MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							but_login.setEnabled(true);
							break;
						default:
							break;
						}
					}
				});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_switch_account:
			// 企业账号
			clickAccount();
			break;
		case R.id.tv_switch_email:
			// 企业邮箱
			clickEmail();
			break;
		case R.id.but_login:

			// Clearing both cookies here means each attempt starts without cookies left over from
			// an earlier login.
			but_login.setEnabled(false);// 防止连续点，重置最新的cookie
			Global.getGlobal().setCookie_ = "";
			Global.getGlobal().cusloginCookie_ = "";
			/** 企业登录 */
			customLoginReq();
			break;
		case R.id.tv_register:
			// 跳转注册
			Intent registerintent = new Intent(this,
					LoginRegisterActivity.class);
			// The result is matched in onActivityResult by result code 3001, not by this request
			// code.
			startActivityForResult(registerintent, CustomLoginConfig.LOGIN_CLIENT_REGISTER_REQUEST_CODE);
			break;
		case R.id.tv_forgetpass:
			Intent forgetpassintent = new Intent(this,
					LoginForgetpassActivity.class);
			startActivity(forgetpassintent);
			break;

		case R.id.id_but_setting_save:

			SettingInfo settinginfo = Global.getOaSetInfo();
			settinginfo.ip_ = et_setting_ip.getText().toString();
			settinginfo.port_ = et_setting_port.getText().toString();
			settinginfo.newIp = et_setting_newip.getText().toString();
			settinginfo.newPort = et_setting_newport.getText().toString();

			// When saveSetting fails, the panel stays open with the typed values so the user can
			// retry.
			boolean issuc = settinginfo.saveSetting();
			if (issuc) {
				Toast.makeText(this, "设置信息保存成功！", Toast.LENGTH_LONG).show();
				isCompanyImgClick = false;
				isPasswordImgClick = false;
				layout_setting.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, "设置信息保存失败！", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 企业账号
	 */
	private void clickAccount() {
		// The selected tab gets orange text on a light background and the other gets black text on
		// grey; clickEmail mirrors this exactly.
		tv_switch_account.setTextColor(Color.rgb(246, 129, 33));
		tv_switch_account.setBackgroundColor(Color.rgb(248, 248, 248));
		tv_switch_email.setTextColor(Color.rgb(0, 0, 0));
		tv_switch_email.setBackgroundColor(Color.rgb(234, 234, 234));

		ll_account.setVisibility(View.VISIBLE);
		ll_email.setVisibility(View.GONE);

		selectIndex = INDEX_ACCOUNT;
	}

	/**
	 * 企业邮箱
	 */
	private void clickEmail() {
		tv_switch_email.setTextColor(Color.rgb(246, 129, 33));
		tv_switch_email.setBackgroundColor(Color.rgb(248, 248, 248));
		tv_switch_account.setTextColor(Color.rgb(0, 0, 0));
		tv_switch_account.setBackgroundColor(Color.rgb(234, 234, 234));

		ll_email.setVisibility(View.VISIBLE);
		ll_account.setVisibility(View.GONE);

		selectIndex = INDEX_EMAIL;
	}

	/**
	 * 客户登陆接口
	 */
	private void customLoginReq() {

		String reg_company = "";
		String reg_accountname = "";
		String reg_password = "";
		// Fields are checked in order (company, user, password), and the first blank field stops
		// the attempt with an alert. A password of only spaces is rejected by the trim test, but a
		// non-blank password is sent untrimmed.
		if (selectIndex == INDEX_ACCOUNT) {
			reg_company = et_account_company.getText().toString();
			if (reg_company == null || reg_company.trim().length() == 0) {
				alertDialog.setMessage("请输入企业!");
				alertDialog.show();
				return;
			}
			reg_accountname = et_account_user.getText().toString();
			if (reg_accountname == null || reg_accountname.trim().length() == 0) {
				alertDialog.setMessage("请输入用户名!");
				alertDialog.show();
				return;
			}
			reg_password = et_account_password.getText().toString();
			if (reg_password == null || reg_password.trim().length() == 0) {
				alertDialog.setMessage("请输入密码!");
				alertDialog.show();
				return;
			}
		} else if (selectIndex == INDEX_EMAIL) {
			reg_company = "";
			reg_accountname = et_email_address.getText().toString();
			if (reg_accountname == null || reg_accountname.trim().length() == 0) {
				alertDialog.setMessage("请输入企业邮箱或已认证手机号!");
				alertDialog.show();
				return;
			}
			if (reg_accountname.indexOf("@") > 0
					|| CusloginUtil.isMobileNO(reg_accountname)) {
				// 正确
			} else {
				alertDialog.setMessage("请输入正确企业邮箱或已认证手机号!");
				alertDialog.show();
				return;
			}

			reg_password = et_email_password.getText().toString();
			if (reg_password == null || reg_password.trim().length() == 0) {
				alertDialog.setMessage("请输入密码!");
				alertDialog.show();
				return;
			}
		}

		try {
			// Example: company "c1", user "u", password "p" give "c1|u|p". In email mode the
			// company is empty, so the result begins with "|".
			token_ = String.format("%s|%s|%s", reg_company, reg_accountname,
					reg_password);
			token_ = new DesUtils().encrypt(token_);
			// The request carries the encrypted password, while company and account are sent as
			// typed.
			reg_password = new DesUtils().encrypt(reg_password);

		} catch (Exception e) {

		}

		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("正在启动请稍候...");
		// The handler dismisses this dialog on failure and on the no-update path; on the update
		// path it is passed to SpecialHttpManager instead.
		progressDialog.show(false);
		// 网络请求
		ReqGetCustomLoginEvt customLogin = new ReqGetCustomLoginEvt(
				reg_company, reg_accountname, reg_password);
		CustomLoginHttpThread customLoginthread = new CustomLoginHttpThread(
				customLoginHandler, customLogin);
		customLoginthread.start();
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. It is also passed to processUpdate, and what 10000 finishes is
	 * the update flow.
	 */
	private Handler customLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT:
				RspGetCustomLoginEvt customLoginEvt = (RspGetCustomLoginEvt) msg.obj;
				if (customLoginEvt.isValidResult()) {
					// 请求数据成功
					if ("0".equals(customLoginEvt.code)) {
						// 失败
						progressDialog.dismiss();
						alertDialog.setMessage(customLoginEvt.message);
						alertDialog.show();
					} else {
						ActivityUtil.savePreference(LoginHomeActivity.this, "_token", token_);

						mCustomLoginEvt = customLoginEvt;

						boolean existclienturl = false;
						boolean existappurl = false;
						// A link counts only when it begins with "http", which also covers
						// "https".
						if (customLoginEvt.versionObj.clienturl != null
								&& customLoginEvt.versionObj.clienturl
										.startsWith("http")) {
							existclienturl = true;
						}
						if (customLoginEvt.versionObj.appurl != null
								&& customLoginEvt.versionObj.appurl
										.startsWith("http")) {
							existappurl = true;
						}

						// 判断 服务端是否返回 客户端更新链接和应用更新链接
						if (!existclienturl && !existappurl) {
							Log.i("基座和应用均不需要升级");
							progressDialog.dismiss();
							processUpdateEnd();
						} else {// 需要更新
							// When processUpdate returns false, no upgrade runs and the hand-off
							// happens at once; otherwise processUpdateEnd waits for message 10000.
							boolean isUpdate = SpecialHttpManager.getInstance()
									.processUpdate(customLoginHandler,
											LoginHomeActivity.this,
											progressDialog,
											customLoginEvt.versionObj,
											existclienturl, existappurl);
							if (!isUpdate) {// 不需要升级，就直接走原来的跳转流程
								processUpdateEnd();
							}
						}
					}

				} else {
					progressDialog.dismiss();
					int errorcode = customLoginEvt.netErrorCode;
					// A positive network error code is shown to the user; zero or a negative value
					// gives the generic message.
					if (errorcode > 0) {
						alertDialog.setMessage("网络请求失败，错误码：" + errorcode);
					} else {
						alertDialog.setMessage("网络请求失败!");
					}
					alertDialog.show();
				}

				break;
			case 10000:
				processUpdateEnd();
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the hint. A second press at 11500 ms is 1500 ms
			// later, which is not over 2000, so the activity finishes; a press at 12500 ms would
			// show the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 处理应用和基座升级结束
	 */
	private void processUpdateEnd() {
		// 更新结束
		if (mCustomLoginEvt != null) {
			// 跳到主界面
			Intent intent = new Intent(this, LoginMainActivity.class);
			// Request headers gathered so far are cleared before the main screen starts.
			ConnectUtil.headerhashMap.clear();
			intent.putExtra("locObj", mCustomLoginEvt.locObj);
			intent.putExtra("sessionObj", mCustomLoginEvt.sessionObj);
			intent.putExtra("mydatainfoObj", mCustomLoginEvt.mydatainfoObj);
			// 是否为首次登陆标识1首次登陆0非首次登陆
			intent.putExtra("isfirst", "1".equals(mCustomLoginEvt.first));
			// 推送服务地址
			intent.putExtra("pnsurl", mCustomLoginEvt.pnsurl);
			// 软件名称
			intent.putExtra("name", mCustomLoginEvt.name);
			intent.putExtra("noticemsg", mCustomLoginEvt.noticemsg);
			startActivity(intent);
			// Cleared before finish so that onDestroy skips the process teardown when handing off.
			isClearData = false;
			finish();
		}
	}

	/**
	 * Activity生命周期-当Activity销毁时，关闭数据库并结束进程
	 */
	protected void onDestroy() {
		// Reached when the screen closes without a hand-off, such as after a double back press.
		if (isClearData) {
			// 删除推送cookie
			Services.docMng.deletePushCookie();
			// 还原网络配置
			ApnAdapter.restoreAllApn(this);
			/** 关闭数据库 */
			DataBaseManager.getInstance().closeDb();
			/** 关闭应用程序进程 */
			android.os.Process.killProcess(android.os.Process.myPid());
			/** 再次杀进程 */
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			System.exit(0);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The returned user and password fill the email fields, and the email tab is then
		// selected.
		if (3001 == resultCode && data != null) {
			try {
				String req_user = data.getExtras().getString(
						"REGISTER_REQUEST_USER");
				String req_pass = data.getExtras().getString(
						"REGISTER_REQUEST_PASS");
				if (et_email_address != null) {
					et_email_address.setText(req_user);
				}
				if (et_email_password != null) {
					et_email_password.setText(req_pass);
				}
				this.clickEmail();
			} catch (Exception e) {
			}

		}
	}

}
