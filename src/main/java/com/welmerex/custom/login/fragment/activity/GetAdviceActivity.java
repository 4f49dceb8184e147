/*
 * Feedback screen that first asks a forum server, on a background thread, whether the logged-in
 * user still needs a forum nickname, and then lets the user either register that nickname or
 * submit feedback text. Both forum calls encrypt the numeric user id minus BBS_UID_OFFSET, send it
 * in an HTTP GET, and report back by posting REGISTER_* codes to customLoginHandler. That handler
 * runs on the main thread and switches the layout between the nickname panel and the feedback
 * panel. The isneedbbsRegister flag, which only the handler sets, decides what the submit button
 * does. Feedback goes through CustomLoginHttpThread, whose reply arrives at the same handler.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomAdviceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomAdviceEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetAdviceActivity extends Activity {

	/**
	 * Message codes posted to customLoginHandler; they share one switch with
	 * ReqCustomLoginEvent.GET_CUSTOM_ADVICE_EVENT, so their values must stay distinct from it.
	 */
	public static final int REGISTER_CHECK_OK = 100;
	public static final int REGISTER_CHECK_FAIL = 101;
	public static final int REGISTER_BBS_OK = 102;
	public static final int REGISTER_BBS_FAIL = 103;

	/**
	 * Subtracted from the parsed login user id before encryption, in both the nickname check and
	 * the nickname registration.
	 */
	public final static Long BBS_UID_OFFSET = 4564823310322L;

	private TextView tv_sendadvice = null;
	private EditText id_et_advice;
	private RelativeLayout relayout_advice;
	private LinearLayout llayout_bbs;
	private EditText et_bbsname;

	private CustomDialog progressDialog;

	private MyAlertDialog alertDialog;

	/**
	 * Becomes true on REGISTER_CHECK_OK and false again on REGISTER_BBS_OK; while it is true, the
	 * submit button registers a nickname instead of sending feedback.
	 */
	private boolean isneedbbsRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_getadvice);
		initView();
		// The check starts as soon as the views exist, and its progress dialog stays up until
		// customLoginHandler receives a check result.
		BBSRegisterCheck();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.cuslogin_header_title)).setText("意见反馈");
		((ImageView) findViewById(R.id.cuslogin_header_image2))
				.setVisibility(View.GONE);

		tv_sendadvice = (TextView) findViewById(R.id.cuslogin_header_righttv);
		tv_sendadvice.setVisibility(View.VISIBLE);
		tv_sendadvice.setText("提交");
		tv_sendadvice.setCompoundDrawables(null, null, null, null);
		tv_sendadvice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block double submissions; validation failures and the handler's
				// failure and registration-success branches turn it back on.
				tv_sendadvice.setEnabled(false);
				if (isneedbbsRegister) {
					tobbsregister();
				} else {
					sendAdvice();
				}

			}
		});

		id_et_advice = (EditText) findViewById(R.id.id_et_advice);
		relayout_advice = (RelativeLayout) findViewById(R.id.id_relayout_advice);
		llayout_bbs = (LinearLayout) findViewById(R.id.id_llayout_bbs);
		et_bbsname = (EditText) findViewById(R.id.id_et_bbsname);

		// Replaces the nickname text with CusloginUtil.filterbbsname's result whenever the two
		// differ, and moves the cursor to the end; setText re-enters this watcher, and the
		// equality check ends that pass once the text comes back unchanged.
		et_bbsname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = et_bbsname.getText().toString();
				String tmp = CusloginUtil.filterbbsname(temp.toString());
				if (!temp.equals(tmp)) {
					et_bbsname.setText(tmp);
					et_bbsname.setSelection(tmp.length());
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
	}

	/**
	 * Runs the forum token check off the main thread and posts one REGISTER_CHECK_OK or
	 * REGISTER_CHECK_FAIL to the handler on each path, including early returns and exceptions.
	 */
	private void BBSRegisterCheck() {
		showBBScheckDialog();
		new Thread() {
			public void run() {
				super.run();

				HttpClient client = new DefaultHttpClient();

				try {
					String userId = CustomLoginGlobal.getGlobal()
							.getLoginUserId(GetAdviceActivity.this);
					DesUtils desUtil = new DesUtils("YOUR_DES_KEY");
					// The stored id is parsed with -1L passed as the parseToLong default, and the
					// offset is subtracted before DES encryption; a null ciphertext ends the check
					// as a failure.
					String enc = desUtil.encrypt(String.valueOf(Utils
							.parseToLong(userId, -1L)
							- GetAdviceActivity.BBS_UID_OFFSET));
					if (enc == null) {
						Log.debugMessage("获取用户UID失败，非法的授权信息！");
						customLoginHandler.sendEmptyMessage(REGISTER_CHECK_FAIL);
						return;
					}

					HttpGet get = new HttpGet(
							"http://bbs.forum.example/plugin.php?id=waiqin:token&uid="
									+ enc);

					HttpResponse respone = client.execute(get);
					if (respone.getStatusLine().getStatusCode() != 200) {
						customLoginHandler.sendEmptyMessage(REGISTER_CHECK_FAIL);
						return;
					}
					ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
					respone.getEntity().writeTo(bos);
					byte[] strByte = bos.toByteArray();
					if (strByte != null) {
						String rsp = new String(strByte, "UTF-8");
						Log.debugMessage("查询用户授权信息内容：" + rsp);
						// Only a body of exactly "0" means the user still has to choose a forum
						// nickname. Any other text, including an empty body, is posted as a failed
						// check, which leaves isneedbbsRegister false and keeps the feedback form
						// in use.
						if ("0".equals(rsp)) {
							customLoginHandler.sendEmptyMessage(REGISTER_CHECK_OK);
						} else {
							customLoginHandler.sendEmptyMessage(REGISTER_CHECK_FAIL);
						}
					} else {
						customLoginHandler.sendEmptyMessage(REGISTER_CHECK_FAIL);
					}
				} catch (Exception e) {
					customLoginHandler.sendEmptyMessage(REGISTER_CHECK_FAIL);
				} finally {
					// Runs on every exit path, including the early returns above.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Handles the results of the forum check, the nickname registration and the feedback request
	 * on the main thread; each branch closes the progress dialog.
	 */
	private Handler customLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Swap to the nickname panel and route the next submit click to tobbsregister.
			case REGISTER_CHECK_OK:
				relayout_advice.setVisibility(View.GONE);
				llayout_bbs.setVisibility(View.VISIBLE);
				isneedbbsRegister = true;
				dismissProgressDialog();
				break;
			case REGISTER_CHECK_FAIL:
				dismissProgressDialog();
				break;
			// Return to the feedback panel; msg.obj holds the success text set by tobbsregister.
			case REGISTER_BBS_OK:
				dismissProgressDialog();
				tv_sendadvice.setEnabled(true);
				relayout_advice.setVisibility(View.VISIBLE);
				llayout_bbs.setVisibility(View.GONE);
				isneedbbsRegister = false;
				Toast.makeText(GetAdviceActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_BBS_FAIL:
				dismissProgressDialog();
				tv_sendadvice.setEnabled(true);
				String mes = "用户论坛注册失败";
				// Messages sent with sendEmptyMessage have a null obj and fall back to the generic
				// text; tobbsregister supplies its own text for a duplicate nickname or an empty
				// body.
				if (msg.obj != null && String.valueOf(msg.obj).length() > 0) {
					mes = String.valueOf(msg.obj);
				}
				Toast.makeText(GetAdviceActivity.this, mes,
						Toast.LENGTH_SHORT).show();
				break;
			case ReqCustomLoginEvent.GET_CUSTOM_ADVICE_EVENT: {
				// result of the advice request sent by CustomLoginHttpThread
				dismissProgressDialog();
				RspGetCustomAdviceEvt customLoginEvt = (RspGetCustomAdviceEvt) msg.obj;
				if (customLoginEvt.isValidResult()) {
					String code = customLoginEvt.code;
					// Code "1" means the feedback was accepted. The dialog's button closes the
					// dialog and the screen, so the submit button stays disabled on this path.
					if ("1".equals(code)) {
						alertDialog = new MyAlertDialog(
								GetAdviceActivity.this,
								"提示",
								"反馈提交成功！谢谢您的反馈，请关注365论坛查看我们的回复！",
								MyAlertDialog.TYPE_ONE,
								new MyAlertDialog.MyAlertDialogListener() {

									@Override
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.button3:
											alertDialog.dismiss();
											GetAdviceActivity.this.finish();
											break;
										}
									}
								});
						alertDialog.show();
					} else {
						String message = customLoginEvt.message;
						if (message == null || message.length() == 0) {
							message = "意见反馈发送失败！";
						}
						Toast.makeText(GetAdviceActivity.this, message,
								Toast.LENGTH_SHORT).show();
						tv_sendadvice.setEnabled(true);
					}
				} else {
					Toast.makeText(GetAdviceActivity.this, "网络连接失败!", Toast.LENGTH_SHORT)
							.show();
					tv_sendadvice.setEnabled(true);
				}
			}
				break;
			}
		}
	};

	/**
	 * Validates the nickname on the main thread, then binds it to the user on the forum from a
	 * worker thread. For example, "abc" gets the minimum-length toast and re-enables the button,
	 * while "abcd" is sent URL-encoded in UTF-8 as the name parameter.
	 */
	private void tobbsregister() {

		final String bbsname = et_bbsname.getText().toString();

		if (null == bbsname || bbsname.length() <= 0) {
			Toast.makeText(GetAdviceActivity.this, "请输入您的昵称!",
					Toast.LENGTH_SHORT).show();
			tv_sendadvice.setEnabled(true);
		} else if (bbsname.length() < 4) {
			Toast.makeText(GetAdviceActivity.this, "昵称长度最少四个字符!",
					Toast.LENGTH_SHORT).show();
			tv_sendadvice.setEnabled(true);
		} else {
			showBBScheckDialog();
			new Thread() {
				public void run() {
					super.run();

					HttpClient client = new DefaultHttpClient();

					try {
						String userId = CustomLoginGlobal.getGlobal()
								.getLoginUserId(GetAdviceActivity.this);
						DesUtils desUtil = new DesUtils("YOUR_DES_KEY");
						String enc = desUtil.encrypt(String.valueOf(Utils
								.parseToLong(userId, -1L)
								- GetAdviceActivity.BBS_UID_OFFSET));
						if (enc == null) {
							Log.debugMessage("注册时获取用户UID失败，非法的授权信息！");
							customLoginHandler.sendEmptyMessage(REGISTER_BBS_FAIL);
							return;
						}

						HttpGet get = new HttpGet(
								"http://bbs.forum.example/plugin.php?id=waiqin:quickbind&code="
										+ enc + "&name=" + URLEncoder.encode(bbsname, "UTF-8"));
						HttpResponse respone = client.execute(get);
						if (respone.getStatusLine().getStatusCode() != 200) {
							customLoginHandler.sendEmptyMessage(REGISTER_BBS_FAIL);
							return;
						}
						ByteArrayOutputStream bos = new ByteArrayOutputStream(
								1024);
						respone.getEntity().writeTo(bos);
						byte[] strByte = bos.toByteArray();
						Message msg = new Message();
						if (strByte != null) {
							String rsp = new String(strByte, "UTF-8");
							Log.debugMessage("注册用户信息内容：" + rsp);
							// "1" is success and "01" means the nickname is taken; any other body
							// becomes the handler's generic failure text.
							if ("1".equals(rsp)) {
								msg.obj = "用户论坛注册成功!";
								msg.what = REGISTER_BBS_OK;
								customLoginHandler.sendMessage(msg);
							} else if ("01".equals(rsp)) {
								msg.obj = "昵称已经存在!";
								msg.what = REGISTER_BBS_FAIL;
								customLoginHandler.sendMessage(msg);
							} else {
								customLoginHandler.sendEmptyMessage(REGISTER_BBS_FAIL);
							}
						} else {
							msg.obj = "用户论坛注册失败，请重试!";
							msg.what = REGISTER_BBS_FAIL;
							customLoginHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						customLoginHandler.sendEmptyMessage(REGISTER_BBS_FAIL);
					} finally {
						client.getConnectionManager().shutdown();
						dismissProgressDialog();
					}
				};
			}.start();
		}

	}

	/**
	 * Sends non-empty feedback together with the "_token" preference, or "" if that preference is
	 * unset, as the auth code; the reply reaches customLoginHandler as GET_CUSTOM_ADVICE_EVENT.
	 */
	private void sendAdvice() {
		String content = id_et_advice.getText().toString();
		if (null == content || content.length() <= 0) {
			Toast.makeText(GetAdviceActivity.this, "请输入您的宝贵意见!",
					Toast.LENGTH_SHORT).show();
			tv_sendadvice.setEnabled(true);
		} else {
			showProgressDialog();
			String auth_code = ActivityUtil.getPreference(this, "_token", "");
			ReqGetCustomAdviceEvt customLogin = new ReqGetCustomAdviceEvt(
					auth_code, content);
			new CustomLoginHttpThread(customLoginHandler, customLogin).start();
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("正在发送请稍候...");
		progressDialog.show(false);
	}

	/**
	 * 显示bbs check的进度框
	 */
	private void showBBScheckDialog() {
		// Same as showProgressDialog but without a message; both store the dialog in
		// progressDialog, which dismissProgressDialog closes.
		progressDialog = new CustomDialog(this);
		progressDialog.show(false);
	}
	
	/**
	 * 隐藏进度框
	 */
	private void dismissProgressDialog() {
		// Nulling the field makes a second call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
