package com.welmerex.upload.util;

import android.util.Log;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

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
		try {
			String rootPath = Global.getGlobal().getSdFileRootPath() + "upload/";
			File dir = new File(rootPath);
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
			File logFile = new File(rootPath + "uploadLog.txt");
			if (logFile.length() > 5 * 1024 * 1024) {
				File old = new File(rootPath + "uploadLog.txt.1");
				old.delete();
				logFile.renameTo(old);
				logFile = new File(rootPath + "uploadLog.txt");
			}
			FileOutputStream os = new FileOutputStream(logFile, true);
			try {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				os.write(("    " + time + "   " + logMessage + "    \r\n").getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Logger.debugMessageUpload fail " + e.getMessage());
		}
	}
}
