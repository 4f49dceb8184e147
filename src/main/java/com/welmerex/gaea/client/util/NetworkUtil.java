package com.welmerex.gaea.client.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 网络状态与地址工具
 */
public class NetworkUtil {

	private static final Pattern IP_PATTERN = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		return isNetworkAvailable(context, false, -1);
	}

	/**
	 * @param isType 为true时只判断netType(ConnectivityManager.TYPE_*)类型的网络
	 */
	public static boolean isNetworkAvailable(Context context, boolean isType, int netType) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		if (isType) {
			NetworkInfo info = cm.getNetworkInfo(netType);
			return info != null && info.isConnected();
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否是点分十进制的IPv4地址
	 */
	public static boolean isValidIp(String ip) {
		return ip != null && IP_PATTERN.matcher(ip.trim()).matches();
	}

	/**
	 * 解析域名，失败返回null
	 */
	public static String getIpByHostName(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			Log.e("NetworkUtil.getIpByHostName: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 域名无法解析时，用偏好"backip"中保存的地址替换url中的主机
	 */
	public static String getBackurl(Context context, String url) {
		return replaceHost(url, ActivityUtil.getPreference(context, "backip", ""));
	}

	/**
	 * 域名无法解析时，用偏好"backnewip"中保存的地址替换url中的主机
	 */
	public static String getBackNewurl(Context context, String url) {
		return replaceHost(url, ActivityUtil.getPreference(context, "backnewip", ""));
	}

	private static String replaceHost(String url, String ip) {
		if (url == null || ip == null || ip.length() == 0) {
			return url;
		}
		try {
			String host = new URL(url).getHost();
			int start = url.indexOf(host);
			if (host.length() == 0 || start < 0) {
				return url;
			}
			return url.substring(0, start) + ip + url.substring(start + host.length());
		} catch (Exception e) {
			return url;
		}
	}

	/**
	 * 通过系统电源控件开关GPS
	 */
	public static void openGstate(Context context) {
		try {
			Intent gpsIntent = new Intent();
			gpsIntent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
			gpsIntent.setData(Uri.parse("custom:3"));
			context.sendBroadcast(gpsIntent);
		} catch (Exception e) {
			Log.e("NetworkUtil.openGstate: " + e.getMessage());
		}
	}

	/**
	 * 通过系统设置打开GPS(需要系统权限)
	 */
	public static void openSGstate(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			Settings.Secure.putString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "+gps");
		} catch (Exception e) {
			Log.e("NetworkUtil.openSGstate: " + e.getMessage());
		}
	}
}
