/*
 * Debug logging gated by one static printLog flag. The level methods v, d, i, w and e pass
 * messages to android.util.Log under the tag "immediateloc" only while the flag is on.
 * debugMessage does the same through i, then appends a timestamped line to a log file under the
 * SD-card root, rotating the file once it grows past 5 MB.
 */
package com.welmerex.xpush.location.util;

import android.util.Log;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 调试用日志
 *
 */
public class LogUtil {

	public static final String LOGTAG = "immediateloc";
	/**
	 * Starts from AppConstant.printLog when the class loads; because the field is static,
	 * setPrintLog changes the behaviour of every later call in the process.
	 */
	public static boolean printLog = AppConstant.printLog;// 是否输出调试日志

	/**
	 * 设置是否输出调试日志
	 */
	public static void setPrintLog(boolean printer) {
		printLog = printer;
	}

	public static void v(String logMe) {
		if (printLog) {
			Log.v(LOGTAG, logMe);
		}
	}

	public static void e(String logMe) {
		if (printLog) {
			Log.e(LOGTAG, logMe);
		}
	}

	public static void e(String logMe, Exception ex) {
		if (printLog) {
			Log.e(LOGTAG, logMe, ex);
		}
	}

	public static void i(String logMe) {
		if (printLog) {
			Log.i(LOGTAG, logMe);
		}
	}

	public static void w(String logMe) {
		if (printLog) {
			Log.w(LOGTAG, logMe);
		}
	}

	public static void d(String logMe) {
		if (printLog) {
			Log.d(LOGTAG, logMe);
		}
	}

	/**
	 * 日志输出到文件在SD卡中(调试测试用)
	 */
	public synchronized static void debugMessage(String logMessage) {
		// The method is synchronized, so directory creation, rotation and the append do not
		// interleave between threads; when printLog is off this call and the block below do
		// nothing.
		i(logMessage);
		if (printLog) {
			String rootPath = Global.getGlobal().getSdFileRootPath()+"xloc/";
			File fi = new File(rootPath);
			// A plain file that holds the directory's name is deleted so mkdirs can create the
			// directory in its place.
			if(fi.exists()) {
				if(!fi.isDirectory()) {
					fi.delete();
					fi.mkdirs();
				}
			}else {
				fi.mkdirs();
			}
			File fi1 = new File(rootPath+"immediatelocLog.txt");
			if(fi1!=null){
				try{
					long currLength = fi1.length();
					// Rotation: past 5*1024*1024 = 5,242,880 bytes the log is renamed to the ".1"
					// name and a fresh file is started; length() is 0 for a missing file, so a
					// first run skips this.
					if(currLength>5*1024*1024){
						File nfi = new File(rootPath+"immediatelocLog.txt.1");
						fi1.renameTo(nfi);
						fi1 = new File(rootPath+"immediatelocLog.txt");
						fi1.delete();
					}
				}catch(Exception e){
					e("LogUtil.debugMessage_Exception1="+e.getMessage());
				}
				try{
					if(!fi1.exists()){
						fi1.createNewFile();
					}
				}catch(Exception e){
					e("LogUtil.debugMessage_Exception2="+e.getMessage());
				}
			}
			try {
				// Append mode keeps earlier lines. Each record is four spaces, the timestamp,
				// three spaces, the message, four spaces and CRLF. The stream is closed in finally
				// even when the write throws.
				FileOutputStream os = new FileOutputStream(fi1, true);
				StringBuffer sb = new StringBuffer();
				String strTime = Utils.getCurrentDateAndTime(0);
				sb.append("    " + strTime);
				sb.append("   " + logMessage).append("    ");
				sb.append("\r\n");
				try {
					os.write(sb.toString().getBytes("UTF-8")); // 用UTF-8格式记录
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform default charset only if UTF-8 is reported
					// unsupported.
					os.write(sb.toString().getBytes());
				} finally {
					os.close();
				}
			} catch (Exception e) {
				e("LogUtil.debugMessage_Exception3="+e.getMessage());
			}
		}
	}

}
