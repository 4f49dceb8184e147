package com.welmerex.xpush.framework.util;

import android.util.Log;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送调试日志，同 location.util.LogUtil
 */
public class LogPush {

	public static final String LOGTAG = "xpush";

	public static void i(String logMe) {
		if (AppConstant.printLog) {
			Log.i(LOGTAG, String.valueOf(logMe));
		}
	}

	public static void w(String logMe) {
		if (AppConstant.printLog) {
			Log.w(LOGTAG, String.valueOf(logMe));
		}
	}

	/**
	 * 日志输出到SD卡文件 xpush/pushLog.txt，超过5M时换为 pushLog.txt.1
	 */
	public synchronized static void debugMessagePush(String logMessage) {
		i(logMessage);
		if (!AppConstant.printLog) {
			return;
		}
		writeLog(Global.getGlobal().getSdFileRootPath() + "xpush/", "pushLog.txt", LOGTAG, logMessage);
	}

	/**
	 * 把一行日志追加到 rootPath 下的文件 fileName，超过5M时换为 fileName.1（推送、定位任务、上传日志共用）
	 */
	public synchronized static void writeLog(String rootPath, String fileName, String tag, String logMessage) {
		try {
			File dir = new File(rootPath);
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
			File logFile = new File(rootPath + fileName);
			if (logFile.length() > 5 * 1024 * 1024) {
				File old = new File(rootPath + fileName + ".1");
				old.delete();
				logFile.renameTo(old);
				logFile = new File(rootPath + fileName);
			}
			FileOutputStream os = new FileOutputStream(logFile, true);
			try {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				os.write(("    " + time + "   " + logMessage + "    \r\n").getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			Log.e(tag, "write log fail " + e.getMessage());
		}
	}
}
