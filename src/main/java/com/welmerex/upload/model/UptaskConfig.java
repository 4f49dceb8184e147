package com.welmerex.upload.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the upload service, kept in the shared preferences "uptaskconfig".
 */
public class UptaskConfig {
	private static final String PREFS = "uptaskconfig";

	/** upload address given by the server; empty means no upload */
	public String url = "";
	/** upload only over 3G or wifi */
	public boolean isUse3G = false;

	public static UptaskConfig loadSetting(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		UptaskConfig config = new UptaskConfig();
		config.url = sp.getString("url", "");
		config.isUse3G = sp.getBoolean("isUse3G", false);
		return config;
	}

	public void saveSetting(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("url", url == null ? "" : url)
				.putBoolean("isUse3G", isUse3G)
				.commit();
	}
}
