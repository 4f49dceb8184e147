package com.welmerex.xloc.model;

import android.content.Context;

import com.welmerex.xloc.location.LocLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Settings of the location task, kept in &lt;xlocSysPath&gt;xlocconfig.json.
 */
public class XLocConfig {
	private static final String FILE_NAME = "xlocconfig.json";

	/** location server address */
	public String ip = "";
	/** its address resolved to a number, used when the name does not resolve */
	public String backip = "";
	/** time of the last periodic upload, ms */
	public long uploadtime = 0;
	/** the task; null when there is none */
	public TaskInfo appinfo;

	public static XLocConfig loadSetting(Context context) {
		if (LocTaskInfo.xlocSysPath.startsWith("xloc/")) {
			LocTaskInfo.getGlobal(context);
		}
		XLocConfig config = new XLocConfig();
		File file = new File(LocTaskInfo.xlocSysPath + FILE_NAME);
		if (!file.exists()) {
			return config;
		}
		try {
			FileInputStream is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int n;
				while ((n = is.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
			} finally {
				is.close();
			}
			JSONObject json = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
			config.ip = json.optString("ip", "");
			config.backip = json.optString("backip", "");
			config.uploadtime = json.optLong("uploadtime", 0);
			JSONObject task = json.optJSONObject("appinfo");
			if (task != null) {
				TaskInfo info = new TaskInfo();
				info.taskid = task.optString("taskid", "");
				info.startdate = task.optString("startdate", "");
				info.enddate = task.optString("enddate", "");
				info.locfrequence = task.optString("locfrequence", "5");
				info.reportfrequence = task.optString("reportfrequence", "5");
				config.appinfo = info;
			}
		} catch (Exception e) {
			LocLog.debugMessage("读取定位配置失败:" + e.getMessage());
		}
		return config;
	}

	public boolean saveSetting() {
		try {
			JSONObject json = new JSONObject();
			json.put("ip", ip == null ? "" : ip);
			json.put("backip", backip == null ? "" : backip);
			json.put("uploadtime", uploadtime);
			if (appinfo != null) {
				JSONObject task = new JSONObject();
				task.put("taskid", appinfo.taskid);
				task.put("startdate", appinfo.startdate);
				task.put("enddate", appinfo.enddate);
				task.put("locfrequence", appinfo.locfrequence);
				task.put("reportfrequence", appinfo.reportfrequence);
				json.put("appinfo", task);
			}
			File dir = new File(LocTaskInfo.xlocSysPath);
			dir.mkdirs();
			FileOutputStream os = new FileOutputStream(new File(dir, FILE_NAME));
			try {
				os.write(json.toString().getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return true;
		} catch (Exception e) {
			LocLog.debugMessage("保存定位配置失败:" + e.getMessage());
			return false;
		}
	}
}
