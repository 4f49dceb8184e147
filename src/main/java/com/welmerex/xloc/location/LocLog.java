package com.welmerex.xloc.location;

import android.util.Log;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.framework.util.LogPush;

/**
 * 定位任务日志，写到 &lt;file root&gt;/xloc/xloc.log（JSLocTask.getLogPath，日志上传读它）
 */
public class LocLog {
	public static final String LOGTAG = "xloc";

	public static void d(String logMe) {
		if (AppConstant.printLog) {
			Log.d(LOGTAG, String.valueOf(logMe));
		}
	}

	public synchronized static void debugMessage(String logMessage) {
		d(logMessage);
		if (!AppConstant.printLog) {
			return;
		}
		LogPush.writeLog(Global.getGlobal().getFileRootPath() + "xloc/", "xloc.log", LOGTAG, logMessage);
	}
}
