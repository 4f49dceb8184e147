// Stand-in for the Baidu Map SDK (a renderer): SDK start-up. The stand-in needs no key, native
// library or network, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
