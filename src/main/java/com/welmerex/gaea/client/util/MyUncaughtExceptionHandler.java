package com.welmerex.gaea.client.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The process-wide handler CustomException installs: logs the uncaught exception with its stack
 * trace, then ends the process.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.e("uncaught exception in thread " + thread.getName() + ": " + sw.toString());
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
