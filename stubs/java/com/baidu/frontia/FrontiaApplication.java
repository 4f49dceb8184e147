// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): application start-up.
// The service behind it is gone, so there is nothing to set up.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
		// nothing to start: no account can ever be authorised
	}
}
