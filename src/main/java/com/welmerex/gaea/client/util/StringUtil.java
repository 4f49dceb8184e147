package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.base.ExmobiApp;

/**
 * 按名称读取资源
 */
public class StringUtil {

	/**
	 * 按名称取字符串资源；没有该资源时返回名称本身
	 */
	public static String getResourceString(String name, Context context) {
		Context ctx = context != null ? context : ExmobiApp.getInstance();
		if (ctx == null || name == null) {
			return name;
		}
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		return id != 0 ? ctx.getResources().getString(id) : name;
	}

	/**
	 * 按名称取图片资源的id；没有该资源时返回0
	 */
	public static int getResourceDrawable(String name, Context context) {
		Context ctx = context != null ? context : ExmobiApp.getInstance();
		if (ctx == null || name == null) {
			return 0;
		}
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}
}
