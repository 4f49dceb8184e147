/*
 * Shows a license-expired alert and keeps re-arming a delayed task on Utils.openPageHander, so
 * while the timer runs the alert call repeats every three minutes. The alert itself appears only
 * while Global's isLicAlertShow_ is false, and showing it sets that flag true. The chain stops
 * when removeTimeForLicenseAlertBox is called or no top activity exists when the task fires.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

/**
 * License验证
 */
public class License {

	/**
	 * Set true when the task is scheduled and false when it is cancelled.
	 */
	public static boolean isTimeStart = false;

	/**
	 * 弹出License过期提醒框
	 * @param nextaction 下一步的任务
	 * @param context Context
	 */
	public static void showLicenseAlertBox(String nextaction, Context context) {
		String msg = StringUtil.getResourceString("res_msg_license", context);
		String licensetip = StringUtil.getResourceString("res_msg_tip", context);
		// Prevents a second alert while isLicAlertShow_ is true; the flag is only ever set here,
		// not cleared.
		if (!Global.getGlobal().isLicAlertShow_) {
			Global.getGlobal().isLicAlertShow_ = true;
			Utils.showAlert(UIbase.AlertType.ALERT_INFO, licensetip, msg,
					nextaction, context, null);
		}
		// The timer is re-armed whether or not the alert was shown.
		setTimeForLicenseAlertBox();
	}

	/**
	 * 设置License对话框每次弹出的时间间隔
	 */
	public static void setTimeForLicenseAlertBox() {
		// 1000 × 60 × 3 = 180000 ms, that is three minutes.
		setTimeForLicenseAlertBox(1000 * 60 * 3);
	}

	/**
	 * 设置License对话框弹出的延迟时间
	 * @param delayMillions
	 */
	public static void setTimeForLicenseAlertBox(int delayMillions) {
		isTimeStart = true;
		try {
			// Removing first keeps at most one pending copy of the task.
			Utils.openPageHander.removeCallbacks(mTasks_);
			// Any exception is swallowed silently, yet isTimeStart stays true.
			Utils.openPageHander.postDelayed(mTasks_, delayMillions);
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭License计数器
	 */
	public static void removeTimeForLicenseAlertBox() {
		isTimeStart = false;
		try {
			Utils.openPageHander.removeCallbacks(mTasks_);
		} catch (Exception e) {
			Log.e("License.removeTimeForLicenseAlertBox error:" + e.getMessage());
		}
	}

	/**
	 * License过期提示框的弹出周期任务
	 */
	private static Runnable mTasks_ = new Runnable() {
		@Override
		public void run() {
			// With no top activity the alert is skipped and the timer is not re-armed, so the
			// cycle ends.
			if (AppActivityManager.getTopActivity() != null) {
				License.showLicenseAlertBox("showlicense",
						AppActivityManager.getTopActivity());
			}
		}
	};
}
