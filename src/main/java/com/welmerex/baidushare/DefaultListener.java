/*
 * Reports the outcome of a Frontia social share on the given activity. Success shows a short
 * toast, failure logs the error and shows it in a dialog, and cancel is only logged. Failure
 * alerts are posted through a handler so the single reused dialog is built and shown on that
 * handler's thread.
 */
package com.welmerex.baidushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Log;

public class DefaultListener implements FrontiaSocialShareListener{
	private AlertDialog mAlertDialog;
	/**
	 * Bound to the looper of the thread that constructs the listener, so the listener has to be
	 * created on a thread with a looper, normally the UI thread.
	 */
	private Handler handler = new Handler();
	private Activity activity;
	
	public DefaultListener(Activity act){
		this.activity = act;
	}

	public void onCancel() {
		Log.d("onCancel");
	}
	
	private void showAlert(final int rId, final String msg) {
        handler.post(new Runnable() {
            public void run() {
                // The alert is dropped if the activity is already finishing.
                if (!activity.isFinishing()) {

                    // The dialog is built once and reused only while hidden, so a failure reported
                    // while it is showing is not displayed; the icon is set only at creation.
                    if (mAlertDialog == null) {
                        mAlertDialog = new AlertDialog.Builder(activity).setPositiveButton(
                                R.string.ok, null).create();
                        mAlertDialog.setTitle(rId);
                        mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.show();
                    } else if (mAlertDialog != null && !mAlertDialog.isShowing()) {
                        mAlertDialog.setTitle(rId);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.show();
                    }
                }
            }
        });
    }

	public void onFailure(int errCode, String errMsg) {
		Log.d("onFailure errCode:" + errCode + "  errMsg:" + errMsg);
		showAlert(R.string.share_failed, "errCode:" + errCode + "  errMsg:"
				+ errMsg);
	}

	public void onSuccess() {
		Log.d("share  onSuccess");
		Toast.makeText(activity,
				R.string.share_complete, Toast.LENGTH_SHORT).show();
	}

}
