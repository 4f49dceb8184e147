/*
 * Subclasses AlertDialog without adding behavior; both protected constructors pass straight
 * through.
 */
package com.wellavan.lightapp.view;

import android.app.AlertDialog;
import android.content.Context;

public class WqAlertDialog extends AlertDialog {

	protected WqAlertDialog(Context context) {
		super(context);
	}

	protected WqAlertDialog(Context context, int theme) {
		super(context, theme);
	}
}
