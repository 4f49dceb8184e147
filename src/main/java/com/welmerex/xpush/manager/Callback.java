package com.welmerex.xpush.manager;

import android.content.Context;

/**
 * Called on the push event thread when a request or a delay ends; param is usually the
 * WebResponse.
 */
public interface Callback {
	void run(int arg1, int arg2, Object param, Context context);
}
