// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): entry point giving the
// authorisation and share objects. No sign-in succeeds, so there is no current account to keep.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

	private static final FrontiaAuthorization authorization = new FrontiaAuthorization();
	private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

	/** Nothing to register: the key is not checked anywhere, and no sign-in can succeed. */
	public static boolean init(Context context, String apiKey) {
		return true;
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}

	public static void setCurrentAccount(FrontiaUser user) {
	}
}
