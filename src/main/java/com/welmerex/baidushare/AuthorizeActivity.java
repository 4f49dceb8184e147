/*
 * Lets the user link or unlink two share accounts through the Frontia authorization API, and shows
 * each link state as an on/off image. onCreate initializes Frontia and reads the current state. A
 * tap on either image calls the matching auth method, which either starts authorization or clears
 * the stored authorization. The shared AuthListener gets the authorization results: on success it
 * sets the current Frontia account and refreshes the images, and on failure it goes through
 * showAlert on the main-thread handler. The two boolean flags cache the last state read and decide
 * which way the next tap goes.
 */
package com.welmerex.baidushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Log;

public class AuthorizeActivity extends Activity implements View.OnClickListener {
	private ImageView sinaOauthView;
	private ImageView qqOauthView;
	private FrontiaAuthorization mAuthorization;
	/**
	 * Cached results of the last updateAuthButtonState call; they are refreshed in onCreate, after
	 * a successful authorize and after a successful clear.
	 */
	private boolean issinaOauth, isqqOauth;
	private AuthListener mAuthListener;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper;
	 * showAlert uses it so the dialog is built on the UI thread whichever thread the callback
	 * arrives on.
	 */
	private Handler handler = new Handler();

	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_layout_authorize);

		RelativeLayout left = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		left.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("分享帐号管理");

		mAuthListener = new AuthListener();

		sinaOauthView = (ImageView) findViewById(R.id.sinaAuth);
		sinaOauthView.setOnClickListener(this);
		qqOauthView = (ImageView) findViewById(R.id.qqAuth);
		qqOauthView.setOnClickListener(this);
		// Frontia is initialized with the app key before getAuthorization is called, and the state
		// is read last so the images match the stored authorization on first display.
		Frontia.init(this.getApplicationContext(),
				this.getString(R.string.key_baidu));
		mAuthorization = Frontia.getAuthorization();
		updateAuthButtonState();
	}

	private void updateAuthButtonState() {
		// Each media type is queried separately, and its flag and image are updated together so a
		// tap acts on the state the user sees.
		issinaOauth = mAuthorization
				.isAuthorizationReady(FrontiaAuthorization.MediaType.SINAWEIBO.toString());
		setImageview(sinaOauthView, issinaOauth);

		isqqOauth = mAuthorization.isAuthorizationReady(FrontiaAuthorization.MediaType.QQWEIBO
				.toString());
		setImageview(qqOauthView, isqqOauth);
	}
	
	private void setImageview(ImageView imgView, boolean isAuthorited){
		if(isAuthorited){
			imgView.setImageResource(R.drawable.cuslogin_setcamera_on);
		}else{
			imgView.setImageResource(R.drawable.cuslogin_setcamera_off);
		}
	}

	public void auth_sinaweibo(View view) {
		if (!issinaOauth) {
			mAuthorization.authorize(this, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
					mAuthListener);
		} else {
			// The current account is reset and the images refreshed only when clearing reports
			// success; otherwise the flag stays true and the next tap tries clearing again.
			if (mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.SINAWEIBO
					.toString())) {
				Frontia.setCurrentAccount(null);
				updateAuthButtonState();
			}
		}
	}

	public void auth_qqweibo(View view) {
		if (!isqqOauth) {
			mAuthorization.authorize(this, FrontiaAuthorization.MediaType.QQWEIBO.toString(),
					mAuthListener);
		} else {
			if (mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.QQWEIBO
					.toString())) {
				Frontia.setCurrentAccount(null);
				updateAuthButtonState();
			}
		}
	}

	private void showAlert(final int rId, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				// No dialog is shown once the activity is finishing.
				if (!isFinishing()) {

					// One dialog is reused: it is built on the first alert, and later alerts reuse
					// it only while it is hidden, so a message that arrives while one is visible
					// is not shown. The icon is set only when the dialog is created.
					if (mAlertDialog == null) {
						mAlertDialog = new AlertDialog.Builder(AuthorizeActivity.this)
								.setPositiveButton(R.string.ok, null).create();
						mAlertDialog.setTitle(rId);
						mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					} else if (mAlertDialog != null
							&& !mAlertDialog.isShowing()) {
						mAlertDialog.setTitle(rId);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					}
				}
			}
		});
	}

	private class AuthListener implements FrontiaAuthorizationListener.AuthorizationListener {
		public void onCancel() {
			Log.d("authorized oncancel");
		}

		public void onFailure(int errorcode, String errormess) {
			Log.d("authorized onerror errorcode:"
					+ errorcode + " errormess:" + errormess);
			showAlert(R.string.authorized_failed, "errorcode:" + errorcode
					+ " errormess:" + errormess);
		}

		public void onSuccess(FrontiaUser result) {
			Log.d("authorized onComplete");
			// Stores the returned user as Frontia's current account before the refresh rereads the
			// ready state for both media types.
			Frontia.setCurrentAccount(result);
			Toast.makeText(AuthorizeActivity.this,
					R.string.authorized_success, Toast.LENGTH_SHORT).show();
			updateAuthButtonState();
		}

	}

	public void onClick(View view) {
		// Routes taps by view id: the header's left area closes the screen, and each image toggles
		// its own account.
		switch (view.getId()) {
		case R.id.cuslogin_header_left:
			finish();
			break;
		case R.id.sinaAuth:
			auth_sinaweibo(view);
			break;
		case R.id.qqAuth:
			auth_qqweibo(view);
			break;
		default:
			break;
		}
	}
}
