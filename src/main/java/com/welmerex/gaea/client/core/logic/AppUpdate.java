/*
 * Installs a downloaded update package: the file is made world-readable, then handed to Android
 * through an ACTION_VIEW intent started from the top activity. When Global's specifiedAppid_ is
 * non-empty, the current app finishes and kills its own process right after launching the
 * installer.
 */
package com.welmerex.gaea.client.core.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * 升级应用的处理类
 * */
public class AppUpdate {


	/**
	 * 升级应用处理函数
	 * */
	public static void updateApplication(ExecuteScriptEvent request, Context context) {

	}

	/**
	 * 升级App时，使用新的App进行安装
	 * 
	 * @param apkPath
	 */
	public static void processAppUpdateFile(String apkPath) {
		File destFile = new File(apkPath);
		// If the file does not exist, nothing happens.
		if (destFile.exists()) {
			// 先给新App进行赋权限
			try {
				// Waits for chmod to finish; a failure is only printed and the install is still
				// attempted.
				Runtime.getRuntime().exec("chmod 644 " + destFile.getAbsolutePath()).waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 通过程序去打开新的apk
			openFile(destFile);
		}
	}

	/**
	 * 在app升级时，用程序打开新的apk
	 * 
	 * @param file
	 */
	private static void openFile(File file) {
		Intent intent = new Intent();
		// Needed to start the intent as a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);
		String type = Utils.getMIMEType(file);
		/* 设置intent的data和Type属性。 */
		intent.setDataAndType(Uri.fromFile(file), type);
		Activity act = AppActivityManager.getTopActivity();
		// Without a top activity, the installer is not launched and the process keeps running.
		if (act == null) {
			return;
		}
		act.startActivity(intent);

		// The app exits immediately here, via finish, killProcess and System.exit.
		if (Global.getGlobal().specifiedAppid_.length() > 0) {
			act.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

}
