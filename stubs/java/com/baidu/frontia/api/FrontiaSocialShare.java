// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): sharing needs an
// authorised account, which never exists, so show() always ends in the listener's onFailure, on the
// main looper.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FrontiaSocialShare {

	public static final int ERROR_NOT_AUTHORIZED = -1;

	public enum FrontiaTheme {
		LIGHT
	}

	public FrontiaSocialShare() {
	}

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void setClientName(String mediaType, String clientName) {
	}

	public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
			final FrontiaSocialShareListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailure(ERROR_NOT_AUTHORIZED, "分享服务不可用: 未授权");
			}
		});
	}
}
