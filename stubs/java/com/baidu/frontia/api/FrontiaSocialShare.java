// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): sharing needs an
// authorised account, which never exists, so show() always ends in the listener's onFailure, on the
// main looper. The client ids and names are kept.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {

	public static final int ERROR_NOT_AUTHORIZED = -1;

	public enum FrontiaTheme {
		LIGHT
	}

	private Context context;
	private final Map<String, String> clientIds = new HashMap<String, String>();
	private final Map<String, String> clientNames = new HashMap<String, String>();

	public FrontiaSocialShare() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setClientId(String mediaType, String clientId) {
		clientIds.put(mediaType, clientId);
	}

	public void setClientName(String mediaType, String clientName) {
		clientNames.put(mediaType, clientName);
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
