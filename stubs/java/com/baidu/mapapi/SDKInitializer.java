// Stand-in for the Baidu Map SDK (a renderer): SDK start-up. The stand-in needs no key, native
// library or network, so initialising only remembers the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize, or null before it was called. */
	public static Context getContext() {
		return appContext;
	}
}
