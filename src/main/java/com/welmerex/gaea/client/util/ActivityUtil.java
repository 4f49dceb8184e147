package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;

/**
 * Activity相关工具：偏好、窗口样式、快捷方式、启动页面、版本与内存信息
 */
public class ActivityUtil {

	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getPackageName(), 0);
	}

	public static String getPreference(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static boolean getPreference(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void savePreference(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void savePreference(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setFullscreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean DirectToActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * 在新任务中打开并清掉原有的Activity栈
	 */
	public static void DirectToNewTaskActivity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 在桌面上创建本程序的快捷方式
	 */
	public static void addShortcut(Activity activity) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (launch == null) {
			launch = new Intent(activity, activity.getClass());
		}
		sendShortcut(activity, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
				Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon), null, launch);
		savePreference(activity, "hasShortCut", true);
	}

	/**
	 * 桌面上是否已有本程序的快捷方式(以是否已创建过为准)
	 */
	public static boolean hasShortCut(Context context) {
		return getPreference(context, "hasShortCut", false);
	}

	/**
	 * 询问用户是否为某个应用创建桌面快捷方式，点击快捷方式时以appid打开cls
	 */
	public static void showShortCutDialog(final Activity activity, final String appid, final String name,
			final String icon, final Class<?> cls) {
		new AlertDialog.Builder(activity)
				.setTitle(StringUtil.getResourceString("tips", activity))
				.setMessage(StringUtil.getResourceString("res_msg_createshortcut", activity) + " " + name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent launch = new Intent(activity, cls);
						launch.setAction(Intent.ACTION_MAIN);
						launch.putExtra("appid", appid);
						Drawable d = icon == null ? null : FileUtil.getNoCacheDrawable(icon, activity);
						Bitmap bmp = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
						sendShortcut(activity, name, Intent.ShortcutIconResource.fromContext(activity,
								activity.getApplicationInfo().icon), bmp, launch);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void sendShortcut(Context context, String name, Intent.ShortcutIconResource res, Bitmap bmp,
			Intent launch) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false);
		if (bmp != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, res);
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}

	public static String getSoftwareVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e("ActivityUtil.getPackageInfo: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 系统可用内存(MB)
	 */
	public static int getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return (int) (mi.availMem / (1024 * 1024));
	}

	/**
	 * 记录内存使用情况；isGc为true时先回收内存
	 */
	public static void getMemoryInfo(Context context, boolean isGc) {
		if (isGc) {
			System.gc();
		}
		Runtime rt = Runtime.getRuntime();
		Log.i("memory: avail=" + getAvailMemory(context) + "M, heap max=" + rt.maxMemory() / 1024 + "K, total="
				+ rt.totalMemory() / 1024 + "K, free=" + rt.freeMemory() / 1024 + "K");
	}

	/**
	 * 以页面序号打开图片浏览页面
	 */
	public static void startImageActivity(Context context, int target, int pageIndex) {
		startPage(context, ImageViewActivity.class, target, pageIndex, "");
	}

	/**
	 * 以页面序号打开页面指定的Activity
	 */
	public static void startActivity(Context context, int target, int pageIndex, Class<?> cls) {
		startPage(context, cls, target, pageIndex, "");
	}

	/**
	 * 以页面序号打开普通页面，winType为"pop"时打开弹出页面
	 */
	public static void startNewActivity(Context context, int pageIndex, int target, String winType,
			String popupStyle) {
		Class<?> cls = "pop".equalsIgnoreCase(winType) ? PopPageActivity.class : BaseActivity.class;
		startPage(context, cls, target, pageIndex, popupStyle);
	}

	/**
	 * target 0(self)时当前Activity压栈，由新页面关闭
	 */
	private static void startPage(Context context, Class<?> cls, int target, int pageIndex, String popupStyle) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("pageIndex", pageIndex);
		intent.putExtra("jsPopStyle", popupStyle == null ? "" : popupStyle);
		if (target == 0 && context instanceof Activity) {
			intent.putExtra("target", "self");
			ParamStack.push((Activity) context);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开第三方程序：params 为包名，或可由系统打开的uri
	 */
	public static void startThridActivity(Context context, String params) {
		try {
			String p = params == null ? "" : params.trim();
			Intent it = context.getPackageManager().getLaunchIntentForPackage(p);
			if (it == null) {
				it = new Intent(Intent.ACTION_VIEW, Uri.parse(p));
			}
			if (!(context instanceof Activity)) {
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(it);
		} catch (Exception e) {
			Log.e("ActivityUtil.startThridActivity: " + e.getMessage());
		}
	}

	/**
	 * 脚本启动Activity：params[0]包名，params[1]类名(以"."开头时接在包名后)，params[2]附加参数"k=v&k2=v2"
	 * 
	 * @return 0 成功，-1 参数不正确，-2 启动失败
	 */
	public static int jsStartActivity(Context context, String[] params, boolean isNewTask) {
		if (context == null || params == null || params.length < 2 || params[0] == null || params[1] == null
				|| params[0].trim().length() == 0 || params[1].trim().length() == 0) {
			return -1;
		}
		String pkg = params[0].trim();
		String cls = params[1].trim();
		if (cls.startsWith(".")) {
			cls = pkg + cls;
		}
		Intent it = new Intent();
		it.setComponent(new ComponentName(pkg, cls));
		if (params.length > 2 && params[2] != null && !"undefined".equals(params[2])) {
			String[] pairs = params[2].split("&");
			for (String pair : pairs) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					it.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		if (isNewTask || !(context instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(it);
		} catch (Exception e) {
			Log.e("ActivityUtil.jsStartActivity: " + e.getMessage());
			return -2;
		}
		return 0;
	}
}
