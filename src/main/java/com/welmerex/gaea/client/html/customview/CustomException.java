/*
 * Starts one static HandlerThread if it is not alive, then installs a new
 * MyUncaughtExceptionHandler as the process-wide default handler; later calls reuse that thread.
 */
package com.welmerex.gaea.client.html.customview;

import android.os.Handler;
import android.os.HandlerThread;

import com.welmerex.gaea.client.util.MyUncaughtExceptionHandler;

public class CustomException {
	private static HandlerThread localHandlerThread;
	public static void caughtException() {
		
        if(localHandlerThread==null){
        	
        	localHandlerThread = new HandlerThread("system exception exit!");
        }
        if (!localHandlerThread.isAlive())
        {
            localHandlerThread.start();
        }
        // getLooper waits until the started thread has prepared its Looper.
        new Handler(localHandlerThread.getLooper());
        Thread.UncaughtExceptionHandler handler = new MyUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
	
	}
}
