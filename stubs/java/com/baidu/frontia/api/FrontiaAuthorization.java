// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): no account of any media
// is ever authorised; authorize() always ends in the listener's onFailure, on the main looper.
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class FrontiaAuthorization {

	public static final int ERROR_NOT_AUTHORIZED = -1;

	public enum MediaType {
		SINAWEIBO, QQWEIBO, QZONE, QQFRIEND, WEIXIN
	}

	public FrontiaAuthorization() {
	}

	public boolean isAuthorizationReady(String mediaType) {
		return false;
	}

	public void authorize(Activity activity, final String mediaType,
			final FrontiaAuthorizationListener.AuthorizationListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailure(ERROR_NOT_AUTHORIZED, "授权服务不可用: " + mediaType);
			}
		});
	}

	/** Nothing is ever authorised, so there is nothing to clear. */
	public boolean clearAuthorizationInfo(String mediaType) {
		return false;
	}
}
