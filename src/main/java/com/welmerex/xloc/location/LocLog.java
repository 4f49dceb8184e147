package com.welmerex.xloc.location;

import android.util.Log;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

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
		try {
			String rootPath = Global.getGlobal().getFileRootPath() + "xloc/";
			File dir = new File(rootPath);
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
			File logFile = new File(rootPath + "xloc.log");
			if (logFile.length() > 5 * 1024 * 1024) {
				File old = new File(rootPath + "xloc.log.1");
				old.delete();
				logFile.renameTo(old);
				logFile = new File(rootPath + "xloc.log");
			}
			FileOutputStream os = new FileOutputStream(logFile, true);
			try {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				os.write(("    " + time + "   " + logMessage + "    \r\n").getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "LocLog.debugMessage fail " + e.getMessage());
		}
	}
}
