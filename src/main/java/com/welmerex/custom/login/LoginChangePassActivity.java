/*
 * Runs a three-step account screen: the first step sets a new password, the second offers a new
 * profile picture, and the third either binds a mobile number with an SMS code or shows the number
 * already bound. The three step layouts are inflated once and swapped into one container, and
 * currentIndex plus the step image record which step is shown. Each server request runs on a
 * CustomLoginHttpThread. Replies come back as messages to customHandler for password, code and
 * binding, and to myDataHandler for the picture upload. The encrypted "_token" preference is
 * decrypted into userInfo at start and rebuilt with the new password after a successful change.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.ReqMobileBindEvt;
import com.welmerex.custom.login.http.event.ReqSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.RspMobileBindEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LoginChangePassActivity extends Activity implements View.OnClickListener{

	private LinearLayout ll_changepass;
	private EditText et_one_inputpass, et_one_confirmpass, et_three_phone, et_three_code;
	private Button but_one_confirm, but_two_nextstep, but_three_confirm, but_three_cancel,but_three_ok;
	private MyAlertDialog alertDialog,sendcodeDialog;
	private CustomDialog progressDialog;
	private String[] userInfo;
	private ImageView img_changepass_step;
	private RelativeLayout tv_back;
	/**
	 * currentIndex starts at ONE_STEP (0). back() only reacts to TWO_STEP and THREE_STEP, so
	 * pressing back or the header on step one changes nothing here.
	 */
	private int currentIndex = 0,ONE_STEP = 0, TWO_STEP = 1, THREE_STEP = 2;
	private View oneStepLayout, twoStepLayout, threeStepLayout;
	private ImageView img_two_head;
	private TextView tv_three_getcode;
	private Timer timer;
	private TimerTask timerTask;
	private String newPassWord;
	private String mobile;
	private Bitmap myBitmap;
	private boolean isMobileBind;
	/**
	 * This value shares customHandler's switch with the ReqCustomLoginEvent codes, so it has to
	 * differ from all of them.
	 */
	private static final int UPDATE_TV_REGEISTERCODE = 100; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_changepass);
		init();
	}

	private void init() {
		// The intent extra decides which half of the step-three layout is shown and wired. It
		// defaults to the unbound, code-entry half.
		isMobileBind = getIntent().getBooleanExtra("isMobileBind", false);
		tv_back = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
		tv_back.setOnClickListener(this);
		tv_back.setVisibility(View.INVISIBLE);
		TextView cuslogin_header_title = (TextView)findViewById(R.id.cuslogin_header_title);
		
		// The token decrypts to '|'-separated fields. For example, "a|b|c" splits to
		// ["a","b","c"]. If decryption throws, the error is swallowed and userInfo stays null.
		try {
			String token_ = ActivityUtil.getPreference(LoginChangePassActivity.this, "_token", "");
			DesUtils desUtil = new DesUtils();
			String deStr = desUtil.decrypt(token_);
			userInfo = deStr.split("\\|");
		} catch (Exception e) {
			
		}
		
		// A stored display name wins. Otherwise the second token field is used, but only when the
		// token split into exactly three parts. Failing both, the greeting is shown with an empty
		// name.
		String name = ActivityUtil.getPreference(LoginChangePassActivity.this, "cuslogin_mydata_data_name", "");
		if (name != null && name.length() > 0) {
			cuslogin_header_title.setText(name + "，您好");
		} else {
			String title = "";
			if (userInfo != null && userInfo.length == 3) {
				title = userInfo[1];
			}
			cuslogin_header_title.setText((title + "，您好"));
		}

		ImageView cuslogin_header_image2 = (ImageView)findViewById(R.id.cuslogin_header_image2);
		cuslogin_header_image2.setVisibility(View.GONE);
		img_changepass_step = (ImageView)findViewById(R.id.img_changepass_step);
		if (img_changepass_step != null) {
			img_changepass_step.setImageResource(R.drawable.cuslogin_modify_image1);
		}
		
		ll_changepass = (LinearLayout)findViewById(R.id.ll_changepass);
		
		LayoutInflater inflater = LayoutInflater.from(LoginChangePassActivity.this);
		// All step views are built up front and kept in fields. Switching steps only removes and
		// re-adds them, so text typed in a step survives going back to it.
		oneStepLayout = inflater.inflate(R.layout.cuslogin_changepass_one, null);
		et_one_inputpass = (EditText)oneStepLayout.findViewById(R.id.et_one_inputpass);
		et_one_confirmpass = (EditText)oneStepLayout.findViewById(R.id.et_one_confirmpass);
		but_one_confirm = (Button)oneStepLayout.findViewById(R.id.but_one_confirm);
		but_one_confirm.setOnClickListener(this);
		
		twoStepLayout = inflater.inflate(R.layout.cuslogin_changepass_two, null);
		img_two_head = (ImageView)twoStepLayout.findViewById(R.id.img_two_headimg);
		// Until a new picture is uploaded, step two shows the bundled default portrait, cut round.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daily_portrait_big);
		Bitmap newBitmap = CusloginUtil.getRoundBitmap(bitmap);
		img_two_head.setImageBitmap(newBitmap);
		img_two_head.setOnClickListener(this);
		but_two_nextstep = (Button)twoStepLayout.findViewById(R.id.but_two_nextstep);
		but_two_nextstep.setOnClickListener(this);
		
		threeStepLayout = inflater.inflate(R.layout.cuslogin_changepass_three, null);
		
		LinearLayout ll_unbind = (LinearLayout)threeStepLayout.findViewById(R.id.id_ll_unbind);
		LinearLayout ll_bind = (LinearLayout)threeStepLayout.findViewById(R.id.id_ll_bind);
		// Only the views of the branch being shown are looked up. In bound mode et_three_phone,
		// et_three_code, tv_three_getcode and the confirm and cancel buttons stay null. In unbound
		// mode but_three_ok stays null.
		if(isMobileBind){
			ll_unbind.setVisibility(View.GONE);
			ll_bind.setVisibility(View.VISIBLE);
			but_three_ok=(Button)threeStepLayout.findViewById(R.id.but_three_ok);
			but_three_ok.setOnClickListener(this);
			EditText et_three_bindnumber = (EditText)threeStepLayout.findViewById(R.id.et_three_bindnumber);
			String bindMobile = ActivityUtil.getPreference(LoginChangePassActivity.this, "cuslogin_mydata_data_mobile", "");
			et_three_bindnumber.setText(bindMobile);
			et_three_bindnumber.setEnabled(false);
		}else{
			ll_unbind.setVisibility(View.VISIBLE);
			ll_bind.setVisibility(View.GONE);
			et_three_phone = (EditText)threeStepLayout.findViewById(R.id.et_three_phone);
			et_three_code = (EditText)threeStepLayout.findViewById(R.id.et_three_code);
			tv_three_getcode = (TextView) threeStepLayout.findViewById(R.id.tv_three_getcode);
			tv_three_getcode.setOnClickListener(this);
			tv_three_getcode.setBackgroundColor(Color.rgb(240, 58, 16));
			but_three_confirm = (Button) threeStepLayout.findViewById(R.id.but_three_confirm);
			but_three_confirm.setOnClickListener(this);
			but_three_cancel = (Button)threeStepLayout.findViewById(R.id.but_three_cancel);
			but_three_cancel.setOnClickListener(this);
		}
		ll_changepass.addView(oneStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	

		// This single dialog carries every validation and error message. Its OK button re-enables
		// but_one_confirm, which step one disables on each tap, so a rejected input frees the
		// button again once the message is dismissed.
		alertDialog = new MyAlertDialog(LoginChangePassActivity.this, getString(R.string.tips), MyAlertDialog.TYPE_ONE, 
				new MyAlertDialog.MyAlertDialogListener() {
					
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							but_one_confirm.setEnabled(true);
							break;
						default:
							break;
						}
					}
				});
		
		progressDialog = new CustomDialog(LoginChangePassActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 第一步完成
		case R.id.but_one_confirm:
			// The button is disabled before validation. Each early return leaves it disabled until
			// the user closes alertDialog, and a successful request re-enables it in the UPDATEPWD
			// reply.
			but_one_confirm.setEnabled(false);
			String password = et_one_inputpass.getText().toString();
			// Emptiness is tested on trimmed text, so "   " is rejected. The equality check below
			// compares untrimmed text, while the value sent is trimmed: " abc" twice passes and
			// "abc" is sent.
			if (password == null || password.trim().length() == 0) {
				alertDialog.setMessage("请输入新密码!");
				alertDialog.show();
				return;
			}
			String confirmpass = et_one_confirmpass.getText().toString();
			if (confirmpass == null || confirmpass.trim().length() == 0) {
				alertDialog.setMessage("请输入确认密码!");
				alertDialog.show();
				return;
			}
			
			if (!password.equals(confirmpass)) {
				alertDialog.setMessage("输入密码不一致,请重新输入!");
				alertDialog.show();
				return;
			}

			progressDialog.show(true);
			// The whole encrypted token preference is passed as the request's auth code.
			String auth_code = ActivityUtil.getPreference(LoginChangePassActivity.this, "_token", "");
			newPassWord = password.trim();
			ReqUpdatePwdEvt pwdEvt = new ReqUpdatePwdEvt(auth_code, newPassWord);
			new CustomLoginHttpThread(customHandler, pwdEvt).start();
			break;
			
		// 第三步手机绑定
		case R.id.tv_three_getcode:
			mobile = et_three_phone.getText().toString();
			if (mobile == null || mobile.trim().length() == 0) {
				alertDialog.setMessage("请输入手机号码来获取验证码！");
				alertDialog.show();
				return;
			}
			// The length is counted on the raw text in characters, so any 11 characters pass,
			// including spaces or letters.
			if (mobile.length() != 11) {
				alertDialog.setMessage("手机号码为11位数字，请正确填写！");
				alertDialog.show();
				return;
			}
			progressDialog.show(true);
			String token = ActivityUtil.getPreference(LoginChangePassActivity.this, "_token", "");
			// The request carries an MD5 of the number after CusloginUtil.convertMobile. The
			// number is kept in the mobile field, and the bind-success branch later writes it to
			// preferences.
			String key = CusloginUtil.convertMobile(mobile);
			String encStr = Utils.md5(key);
			ReqSendValidateCodeEvt sendvalidcodeEvt = new ReqSendValidateCodeEvt(token, mobile, getString(R.string.cuslogin_signName), encStr);
			new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();
			break;
		
		case R.id.but_three_confirm:
			// The bind request uses the number in the box at tap time. The preference written on
			// success comes from the mobile field captured when the code was requested.
			String phone = et_three_phone.getText().toString();
			if (phone == null || phone.trim().length() == 0) {
				alertDialog.setMessage("请输入手机号!");
				alertDialog.show();
				return;
			}
			String code = et_three_code.getText().toString();
			if (code == null || code.trim().length() == 0) {
				alertDialog.setMessage("请输入验证码!");
				alertDialog.show();
				return;
			}
			
			String token_ = ActivityUtil.getPreference(LoginChangePassActivity.this, "_token", "");
			ReqMobileBindEvt mobilebindEvt = new ReqMobileBindEvt(token_, phone, code);
			new CustomLoginHttpThread(customHandler, mobilebindEvt).start();
			break;
			
			//第三步取消
		case R.id.but_three_cancel:
			finish();
			break;
		// but_three_ok exists only in bound mode, where step three has nothing to submit and
		// simply closes the screen.
		case R.id.but_three_ok:
			finish();
			break;
		case R.id.img_two_headimg:
			setPhoto();
			break;

		case R.id.but_two_nextstep:
			// Step two moves forward without any request, and the header back button becomes
			// visible only on step three.
			ll_changepass.removeAllViews();
			ll_changepass.addView(threeStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (img_changepass_step != null) {
				img_changepass_step.setImageResource(R.drawable.cuslogin_modify_image3);
			}
			currentIndex = THREE_STEP;
			tv_back.setVisibility(View.VISIBLE);
			break;

		case R.id.cuslogin_header_left:
			back();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The handler is created while the activity is constructed, so it is tied to that thread's
	 * looper. Replies from the HTTP threads are then handled there, keyed by the request's event
	 * code, with the matching response object in msg.obj.
	 */
	private Handler customHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT:// 获取验证码
				progressDialog.dismiss();
				RspSendValidateCodeEvt validcodeRspEvt = (RspSendValidateCodeEvt) msg.obj;
				if (validcodeRspEvt.isValidResult()) {
					String code = validcodeRspEvt.code;
					// The success value is compared with the quotes included, so the code must be
					// the literal text "success" wrapped in double quotes.
					if ("\"success\"".equals(code)) {
						sendcodeDialog = new MyAlertDialog(LoginChangePassActivity.this, 
								getString(R.string.tips), "验证码已发出，请注意查收",MyAlertDialog.TYPE_ONE,
								new MyAlertDialog.MyAlertDialogListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.button3:
											// The 60-second lockout of the get-code button starts
											// only when the user taps OK on this dialog, not when
											// the reply arrives.
											tv_three_getcode.setEnabled(false);
											tv_three_getcode.setBackgroundColor(Color.GRAY);
											setTimer();
											sendcodeDialog.dismiss();
											break;

										default:
											break;
										}
									}
								});
						sendcodeDialog.show();
					}else {
						// On failure the server's code text itself is shown as the message,
						// falling back to a fixed text when it is empty.
						if (code == null || code.length() == 0) {
							code = "获取短信验证码出错!";
						}
						alertDialog.setMessage(code);
						alertDialog.show();
					}
				} else {
					alertDialog.setMessage("网络请求失败!");
					alertDialog.show();
				}
				break;
				
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT: // 修改密码
				RspUpdatePwdEvt pwdRspEvt = (RspUpdatePwdEvt) msg.obj;
				if (pwdRspEvt.isValidResult()) {
					// On success ("1"), the token is rebuilt as first field|second field|new
					// password, DES-encrypted and saved. Any exception there is swallowed, and the
					// screen still advances to step two.
					if ("1".equals(pwdRspEvt.code)) {
						try {
							String newtoken_ = String.format("%s|%s|%s", userInfo[0], userInfo[1], newPassWord);
							DesUtils desUtil = new DesUtils();
							newtoken_ = desUtil.encrypt(newtoken_);
							ActivityUtil.savePreference(LoginChangePassActivity.this, "_token", newtoken_);
						} catch (Exception e) {
						}
						ll_changepass.removeAllViews();
						ll_changepass.addView(twoStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						if (img_changepass_step != null) {
							img_changepass_step.setImageResource(R.drawable.cuslogin_modify_image2);
						}
						currentIndex = TWO_STEP;
						// The confirm button is re-enabled because step one disabled it on click.
						// The progress dialog is dismissed in every branch of this case.
						but_one_confirm.setEnabled(true);
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						alertDialog.setMessage(pwdRspEvt.message);
						alertDialog.show();
					}
				} else {
					progressDialog.dismiss();
					alertDialog.setMessage("网络请求失败!");
					alertDialog.show();
				}
				break;
				
			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEBIND_EVENT:// 手机绑定
				RspMobileBindEvt mobilebindRspEvt = (RspMobileBindEvt) msg.obj;
				if (mobilebindRspEvt.isValidResult()) {
					if ("1".equals(mobilebindRspEvt.code)) {
						// On success both the bound flag and the number are stored before the
						// screen closes.
						ActivityUtil.savePreference(LoginChangePassActivity.this, "cuslogin_mydata_data_mobileBind", true);
						ActivityUtil.savePreference(LoginChangePassActivity.this, "cuslogin_mydata_data_mobile", mobile);
						Toast.makeText(LoginChangePassActivity.this, "手机认证成功!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String message = mobilebindRspEvt.message;
						if (message == null || message.length() == 0) {
							message = "手机认证失败!";
						}
						alertDialog.setMessage(message);
						alertDialog.show();
					}
				} else {
					alertDialog.setMessage("网络请求失败!");
					alertDialog.show();
				}
				break;
				
			// The timer task runs on the Timer's own thread and only posts this message, so the
			// button is re-enabled on the handler's thread.
			case UPDATE_TV_REGEISTERCODE:
					tv_three_getcode.setEnabled(true);
					tv_three_getcode.setBackgroundColor(Color.rgb(240, 58, 16));
				break;
			}
		}
	

	};
	
	/**
	 * back() runs for the back key and then false is returned without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;

		default:
			break;
		}

		return false;
	}
	
	/**
	 * Step three returns to step two and hides the header back button. Step two closes the
	 * activity, and step one does nothing.
	 */
	private void back() {
		if (currentIndex == THREE_STEP) {
			ll_changepass.removeAllViews();
			ll_changepass.addView(twoStepLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (img_changepass_step != null) {
				img_changepass_step.setImageResource(R.drawable.cuslogin_modify_image2);
			}
			currentIndex = TWO_STEP;
			tv_back.setVisibility(View.INVISIBLE);
		} else if (currentIndex == TWO_STEP) {
			finish();
		}
	}
	
	/**
	 * 显示头像设置对话框 相册 拍照
	 */
	private void setPhoto() {
		// List index 1 ("拍照") launches the camera. Every other index, meaning 0 ("相册"), opens the
		// picker.
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(LoginChangePassActivity.this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							// For the camera, an empty MediaStore row with the capture time is
							// inserted, and its URI is passed as the output. The URI is kept in
							// Global.photoUri because savePicToView reads it back after the camera
							// returns.
							Global.photoUri = null;
							ContentValues cv = new ContentValues();
							Global.currentTimeMillis = System.currentTimeMillis();
							cv.put(MediaStore.Images.Media.DATE_TAKEN, Global.currentTimeMillis);
							Global.photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
							startActivityForResult(getImageByCamera, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_1);
						} else {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							// For the picker, the chosen image is taken from the result's data URI
							// in onActivityResult rather than from this output file.
							getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "icon_image_temp.jpg")));
							startActivityForResult(getImage, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_0);
						}
					}
				}).create();
		dlg.show();
	}
	
	/**
	 * This handler drives the picture upload. MESSAGE_2 from setPicToView starts the request. On
	 * success ("1"), the bitmap is also written to a permanent cache file, shown round, and
	 * announced with a FRESH_DATA_ICON broadcast. On failure the temp upload file is deleted.
	 */
	private Handler myDataHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == CustomLoginConfig.LOGIN_CLIENT_MYDATA_MESSAGE_2) {
				sendUpdateFace();
			}else if(message.what == ReqCustomLoginEvent.GET_CUSTOM_UPDATEFACE_EVENT){
				if(message.obj instanceof RspGetCustomUpdateFaceEvt){
					RspGetCustomUpdateFaceEvt rsp=(RspGetCustomUpdateFaceEvt) message.obj;
					if(rsp.isValidResult()){
						String code=rsp.code;
						
						if ("1".equals(code)) {
							// The permanent copy has no ".jpg" suffix, unlike the temp file that
							// was uploaded. It is written again from myBitmap, which setPicToView
							// must have set before the upload.
							String imagePath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon");
							saveModifyimg(imagePath);
							img_two_head.setImageBitmap(CusloginUtil.getRoundBitmap(myBitmap));
							try {
								Intent mIntent = new Intent("FRESH_DATA_ICON");
								sendBroadcast(mIntent);
							} catch (Exception e) {
							}
							Toast.makeText(LoginChangePassActivity.this, "头像修改成功！", Toast.LENGTH_SHORT).show();
						} else {
							String tempPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
							FileUtil.DeleteFile(tempPath);
							String msg = rsp.message;
							if (msg == null || msg.length() == 0) {
								msg = "设置头像失败！";
							}
							Toast.makeText(LoginChangePassActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}else {
						String tempPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
						FileUtil.DeleteFile(tempPath);
						Toast.makeText(LoginChangePassActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	/**
	 * 发送头像更新请求
	 */
	private void sendUpdateFace() {
		// The upload sends the temp JPEG path written by setPicToView together with the stored
		// token.
		String auth_code = ActivityUtil.getPreference(LoginChangePassActivity.this, "_token", "");
		String icon = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
		ReqGetCustomUpdateFaceEvt customLogin = new ReqGetCustomUpdateFaceEvt(auth_code, icon);
		new CustomLoginHttpThread(myDataHandler, customLogin).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so dispatch depends only on the request code. The flow is
		// picker (0) → crop, camera (1) → savePicToView → crop, and crop (2) → setPicToView →
		// upload.
		switch (requestCode) {
		case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_0:
			if (data != null && null != data.getData()) {
				startPhotoZoom(data.getData());
			}
			break;
		case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_1:
			savePicToView();
			break;
		case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_2:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		// The crop asks for a square 150×150 result returned as a bitmap in the result extras
		// ("return-data"), not as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_2);
	}
	
	private void savePicToView() {
		ContentResolver cr = getContentResolver();
		try {
			// The cursor reads the row inserted before the camera launch and takes the string in
			// column 1 of its first row as the photo file path. A missing row or an error is
			// caught and printed, and no crop starts.
			Cursor cursor = cr.query(Global.photoUri, null, null, null, null);
			if (cursor != null) {
				String photopath;
				try {
					cursor.moveToFirst();
					photopath = cursor.getString(1);
				} finally {
					cursor.close();
				}
				File temp = new File(photopath);
				if (temp.exists()) {
					startPhotoZoom(Uri.fromFile(temp));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setPicToView(Intent picdata) {
		// The cropped bitmap stays in myBitmap because the upload-success branch in myDataHandler
		// saves it a second time to the permanent path.
		myBitmap = (Bitmap) picdata.getExtras().getParcelable("data");
		if (myBitmap != null) {
			String tempPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
			saveModifyimg(tempPath);
			// Success is judged by whether the temp file exists, because saveModifyimg returns
			// nothing and deletes the file on any failure.
			if (new File(tempPath).exists()) {
				myDataHandler.sendEmptyMessage(CustomLoginConfig.LOGIN_CLIENT_MYDATA_MESSAGE_2);
			} else {
				Toast.makeText(LoginChangePassActivity.this, "设置头像失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The bitmap is compressed to JPEG at quality 100 in memory first, then the target file is
	 * replaced. Any exception, including a null myBitmap, deletes the path so no partial file is
	 * left behind.
	 */
	private void saveModifyimg(String path) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			File temp = new File(path);
			if (temp.exists()) {
				temp.delete();
				temp.createNewFile();
			}
			OutputStream os = new FileOutputStream(temp);
			try {
				os.write(baos.toByteArray());
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(path).delete();
		} catch (Exception e) {
			new File(path).delete();
		}
	}

	/**
	 * Any pending timer is cancelled first, so at most one countdown is active. The task fires
	 * once after 60000 ms (60 s).
	 */
	private void setTimer(){
	    cancelTimer();
	    timer = new Timer();  
	    timerTask = new TimerTask() {
			@Override
			public void run() {
				customHandler.sendEmptyMessage(UPDATE_TV_REGEISTERCODE);
			}
		};
		timer.schedule(timerTask, 60000L);  
	}
	private void cancelTimer(){
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The timer is cancelled here so no re-enable message is posted after the activity is
		// gone.
		cancelTimer();
		super.onDestroy();
	}
}
