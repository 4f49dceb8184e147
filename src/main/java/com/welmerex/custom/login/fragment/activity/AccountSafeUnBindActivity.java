/*
 * Walks the user through a two-step phone verification and then binds the number. Step one shows a
 * number field and sends a request that asks the server to text a validation code. Step two takes
 * that code and sends a mobile-bind request. Both requests run on a CustomLoginHttpThread, and
 * their replies come back through customHandler, which moves to step two or finishes the screen.
 * The fields currentIndex and mobile carry state between the steps, and exchangeView must run
 * after each change to currentIndex to show the matching step.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqMobileBindEvt;
import com.welmerex.custom.login.http.event.ReqSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspMobileBindEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;

public class AccountSafeUnBindActivity extends Activity {
	/**
	 * Holds at most one dialog: showProgressDialog replaces any existing one, and the handler
	 * clears it on every reply.
	 */
	private CustomDialog progressDialog;

	// 当前view
	private int currentIndex = 0;
	// 第一步
	private final int ONE_STEP = 0;
	// 第二步
	private final int TWO_STEP = 1;

	/**
	 * The container holds only one of the two step views at a time, and exchangeView swaps them in
	 * and out.
	 */
	private LinearLayout accountsafe_unbind_ll = null;
	private View unbindView1 = null;
	private View unbindView2 = null;

	private EditText et_safeunbind1_mobile = null;// 手机号码输入框
	private EditText et_safeunbind2_validate = null;// 验证码输入框
	private TextView et_safeunbind2_text = null;

	/**
	 * Overwritten from the step-one field on every press of its button, before the length check,
	 * and reused later by the step-two prompt and the bind request.
	 */
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_accountsafeunbind);
		initView();
	}

	/**
	 * 初始化控件与数据
	 */
	private void initView() {
		// The header back image follows the same rules as back(), so in step two it returns to
		// step one instead of closing.
		ImageView back = (ImageView) findViewById(R.id.id_img_accountsafe_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				back();
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);

		accountsafe_unbind_ll = (LinearLayout) findViewById(R.id.accountsafe_unbind_ll);

		// 步骤1
		unbindView1 = inflater.inflate(
				R.layout.cuslogin_layout_accountsafeunbind1, null);
		// The null checks let a layout that lacks a widget still load, leaving that action
		// unwired.
		Button but_safeunbind1_next = (Button) unbindView1
				.findViewById(R.id.but_safeunbind1_next);
		if (but_safeunbind1_next != null) {
			but_safeunbind1_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 发送验证码
					sendValidate();
				}
			});
		}

		// Reads the number saved by a successful bind, so a returning user sees it filled in; the
		// empty default leaves the field blank.
		String data_mobile = ActivityUtil.getPreference(this,
				"cuslogin_mydata_data_mobile", "");

		et_safeunbind1_mobile = (EditText) unbindView1
				.findViewById(R.id.et_safeunbind1_mobile);
		if (et_safeunbind1_mobile != null) {
			et_safeunbind1_mobile.setText(data_mobile);
		}

		// 步骤2
		unbindView2 = inflater.inflate(
				R.layout.cuslogin_layout_accountsafeunbind2, null);

		// Both step views are inflated once and reused, so text typed in either one survives
		// switching back and forth.
		et_safeunbind2_validate = (EditText) unbindView2
				.findViewById(R.id.et_safeunbind2_validate);

		et_safeunbind2_text = (TextView) unbindView2
				.findViewById(R.id.et_safeunbind2_text);

		Button but_safeunbind2_ok = (Button) unbindView2
				.findViewById(R.id.but_safeunbind2_ok);
		if (but_safeunbind2_ok != null) {
			but_safeunbind2_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 提交验证码
					sendValidateCode();
				}
			});
		}

		// currentIndex still starts at ONE_STEP here, so step one is shown first.
		exchangeView();
	}

	/**
	 * 返回
	 */
	private void back() {
		// Any other index value is ignored, so the back image then does nothing.
		if (currentIndex == ONE_STEP) {
			finish();
		} else if (currentIndex == TWO_STEP) {
			currentIndex = ONE_STEP;
			exchangeView();
		}
	}

	/**
	 * 设置结果并返回
	 */
	private void finishActivity() {
		Intent data = new Intent();
		// Reached only after a successful bind, which gives the calling screen result code 4001
		// with an empty intent.
		setResult(4001, data);
		finish();
	}

	/*
	 * 根据标志分别显示不同的view
	 */
	private void exchangeView() {
		// Clearing first keeps a single step on screen, and it detaches the reused view so adding
		// it again does not fail for already having a parent.
		accountsafe_unbind_ll.removeAllViews();
		if (currentIndex == ONE_STEP) {
			accountsafe_unbind_ll.addView(unbindView1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (currentIndex == TWO_STEP) {
			// The prompt is rebuilt on every switch so that it names the number held in mobile at
			// that moment.
			et_safeunbind2_text
					.setText(String
							.format("我们已经向您的手机%s免费发送了一条验证码短信，请将短信中的验证码输入后提交。",
									mobile));
			accountsafe_unbind_ll.addView(unbindView2, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 请求服务器发送验证码
	 */
	private void sendValidate() {
		mobile = et_safeunbind1_mobile.getText().toString();

		if (mobile != null && mobile.trim().length() != 0) {

			// Counts raw characters without trimming, so an 11-digit entry passes, while 10
			// digits, or digits padded with spaces to another length, get the error toast.
			if (mobile.length() != 11) {
				Toast.makeText(this,
						"手机号码位数不对!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Shown before the thread starts; customHandler dismisses it when the reply
				// arrives.
				showProgressDialog();

				String token = ActivityUtil.getPreference(this, "_token", "");
				// The signature field is the MD5 of the converted number and is sent along with
				// the token, the raw number and the signName string resource.
				String key = CusloginUtil.convertMobile(mobile);
				String encStr = Utils.md5(key);

				// 发送请求
				ReqSendValidateCodeEvt sendvalidcodeEvt = new ReqSendValidateCodeEvt(
						token, mobile, getString(R.string.cuslogin_signName), encStr);
				// The request runs off the UI thread, and its reply is posted to customHandler,
				// which belongs to the thread that created this activity.
				new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();

			}

		} else {
			Toast.makeText(this,
					"请输入手机号!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 向服务器发送验证码
	 */
	private void sendValidateCode() {
		// 取得验证码
		String code = et_safeunbind2_validate.getText().toString();
		// An empty or whitespace-only code is rejected locally, and no request is sent.
		if (code == null || code.trim().length() == 0) {
			Toast.makeText(this,
					"请输入验证码!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		showProgressDialog();

		// 取得token
		String token_ = ActivityUtil.getPreference(this,
				"_token", "");

		// 发送请求
		ReqMobileBindEvt mobilebindEvt = new ReqMobileBindEvt(token_, mobile,
				code);
		// The bind uses the number captured in step one; it is not read again here.
		new CustomLoginHttpThread(customHandler, mobilebindEvt).start();
	}

	/**
	 * 处理网络请求的返回结果
	 */
	private Handler customHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed before the switch, so the dialog closes for any message, including an
			// unmatched what value.
			dismissProgressDialog();

			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT: {
				RspSendValidateCodeEvt validcodeRspEvt = (RspSendValidateCodeEvt) msg.obj;
				// isValidResult separates a failed request from a server reply that rejects the
				// action.
				if (validcodeRspEvt.isValidResult()) {
					// The expected code includes the double quotes, so a bare success value takes
					// the failure branch and appears in the toast.
					if ("\"success\""
							.equals(validcodeRspEvt.code)) {
						currentIndex = TWO_STEP;
						exchangeView();
					} else {
						Toast.makeText(
								AccountSafeUnBindActivity.this,
								"获取验证码失败:"
										+ validcodeRspEvt.code,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AccountSafeUnBindActivity.this,
							"网络请求失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;

			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEBIND_EVENT: {
				RspMobileBindEvt mobilebindRspEvt = (RspMobileBindEvt) msg.obj;
				if (mobilebindRspEvt.isValidResult()) {
					// Only a code of "1" counts as bound; otherwise the server message is shown
					// and the user stays on step two to try again.
					if ("1"
							.equals(mobilebindRspEvt.code)) {

						// The saved number is what initView fills into step one next time this
						// screen opens.
						Toast.makeText(AccountSafeUnBindActivity.this,
								"手机认证成功!",
								Toast.LENGTH_SHORT).show();

						// 记忆记本地(是否绑定)
						ActivityUtil.savePreference(AccountSafeUnBindActivity.this,
								"cuslogin_mydata_data_mobileBind",
								true);

						// 记忆记本地(数据中的手机号码)
						ActivityUtil.savePreference(AccountSafeUnBindActivity.this,
								"cuslogin_mydata_data_mobile",
								mobile);

						finishActivity();

					} else {
						Toast.makeText(
								AccountSafeUnBindActivity.this,
								"手机认证失败："
										+ mobilebindRspEvt.message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AccountSafeUnBindActivity.this,
							"网络请求失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}
		};
	};

	// 显示进度对话框
	private void showProgressDialog() {
		// Dismissing first keeps repeated requests from leaving an earlier dialog on screen with
		// no reference to close it.
		dismissProgressDialog();
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	// 隐藏进度对话框
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
