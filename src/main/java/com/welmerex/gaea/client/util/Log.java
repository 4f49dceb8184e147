package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 调试用日志，包装 android.util.Log
 */
public class Log {

	public static final String LOGTAG = "gaea";

	public static void v(String logMe) {
		if (AppConstant.printLog) {
			android.util.Log.v(LOGTAG, String.valueOf(logMe));
		}
	}

	public static void d(String logMe) {
		if (AppConstant.printLog) {
			android.util.Log.d(LOGTAG, String.valueOf(logMe));
		}
	}

	public static void i(String logMe) {
		if (AppConstant.printLog) {
			android.util.Log.i(LOGTAG, String.valueOf(logMe));
		}
	}

	public static void e(String logMe) {
		if (AppConstant.printLog) {
			android.util.Log.e(LOGTAG, String.valueOf(logMe));
		}
	}

	public static void e(String logMe, Throwable ex) {
		if (AppConstant.printLog) {
			android.util.Log.e(LOGTAG, String.valueOf(logMe), ex);
		}
	}

	/**
	 * 日志输出到SD卡文件(调试用)
	 */
	public static void debugMessage(String logMessage) {
		i(logMessage);
		writeFile("gaeaLog.txt", logMessage);
	}

	/**
	 * 定位日志输出到SD卡文件(调试用)
	 */
	public static void debugLocMessage(String logMessage) {
		i(logMessage);
		writeFile("locLog.txt", logMessage);
	}

	private static synchronized void writeFile(String name, String logMessage) {
		if (!AppConstant.printLog) {
			return;
		}
		try {
			File dir = new File(Global.getGlobal().getSdFileRootPath() + "log/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, name);
			if (file.length() > 5 * 1024 * 1024) {
				file.renameTo(new File(dir, name + ".1"));
			}
			FileOutputStream os = new FileOutputStream(file, true);
			try {
				String line = "    " + Utils.getCurrentDateAndTime(0) + "   " + logMessage + "\r\n";
				os.write(line.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			android.util.Log.e(LOGTAG, "Log.writeFile: " + e.getMessage());
		}
	}
}
