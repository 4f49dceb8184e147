package com.welmerex.xloc.model;

import android.content.Context;

import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * Paths and settings of the location task. Until init runs the paths are the relative
 * "xloc/..." defaults.
 */
public class LocTaskInfo {
	/** &lt;file root&gt;/xloc/ : task data */
	public static String xlocPath = "xloc/";
	/** &lt;file root&gt;/xloc/sys/ : task settings */
	public static String xlocSysPath = "xloc/sys/";

	private static LocTaskInfo global;
	private XLocConfig configInfo;

	public static synchronized LocTaskInfo getGlobal() {
		if (global == null) {
			global = new LocTaskInfo();
		}
		return global;
	}

	public static LocTaskInfo getGlobal(Context context) {
		LocTaskInfo info = getGlobal();
		info.init(context);
		return info;
	}

	public void init(Context context) {
		xlocPath = Global.getGlobal().getFileRootPath() + "xloc/";
		xlocSysPath = xlocPath + "sys/";
		new File(xlocSysPath).mkdirs();
		configInfo = XLocConfig.loadSetting(context);
	}

	/**
	 * Settings read by the last init; null before it.
	 */
	public static XLocConfig getConfigInfo() {
		return getGlobal().configInfo;
	}
}
