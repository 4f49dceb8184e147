package com.welmerex.upload.util;

import android.util.Log;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.framework.util.LogPush;

/**
 * 上传日志，写到SD卡 upload/uploadLog.txt（同 xpush.location.util.LogUtil）
 */
public class Logger {
	public static final String LOGTAG = "upload";

	public synchronized static void debugMessageUpload(String logMessage) {
		if (!AppConstant.printLog) {
			return;
		}
		Log.i(LOGTAG, String.valueOf(logMessage));
		LogPush.writeLog(Global.getGlobal().getSdFileRootPath() + "upload/", "uploadLog.txt", LOGTAG, logMessage);
	}
}
