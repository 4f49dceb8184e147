package com.welmerex.dailyreport.util;

import android.util.Log;

/**
 * @description 打印log
 * 
 */
public class LogDaily{
    /**
     * TAG
     */
    public static final String LOGTAG ="dailyreport";	
	
    /**
     * Global switch. When it is false, every method here logs nothing.
     */
    public static boolean printLog = true;
  
    /**
     * The flag is static, so this affects all callers at once.
     */
    public static void setPrintLog(boolean printer)
    {
    	printLog = printer;
    }
    
    /**
     * 打印log
     * @param logMe
     */
	public static void v(String logMe) {
		// Every message uses the tag "dailyreport".
		if(printLog) {
			Log.v(LOGTAG, logMe);
		}		
	}
	
	/**
	 * 打印 log
	 * 
	 * @param logMe
	 */
	public static void e(String logMe) {
		if(printLog) {
			Log.e(LOGTAG, logMe);
		}

	}
	
	/**
	 * 打印log
	 * 
	 * @param logMe
	 */
	public static void e(String logMe, Exception ex) {
		if(printLog) {
			Log.e(LOGTAG, logMe, ex);
		}

	}
	
    /**
     * 打印log
     * 
     * @param logMe
     */
	public static void i(String logMe) {
		if(printLog) {
			Log.i(LOGTAG, logMe);
		}
	}
    
    /**
     * 打印 log
     * 
     * @param logMe
     */
	public static void w(String logMe) {
		if(printLog) {
			Log.w(LOGTAG, logMe);
		}

	}
	/**
	 * 打印log
	 * 
	 * @param logMe
	 */
	public static void d(String logMe) {
		if(printLog) {
			Log.d(LOGTAG, logMe);
		}
	} 
	
 
}
