package com.welmerex.custom.login.util;

import android.content.Context;
import android.content.Intent;

import com.welmerex.custom.login.model.CustomLoginLocTask;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.TaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import org.json.JSONObject;

/**
 * Hands the location task of the login reply to the location service.
 * task "1" means the user has a task; taskinfo then holds it as JSON:
 * {"taskid","startdate"(yyyy-MM-dd),"enddate","locfrequence","reportfrequence"(minutes),"ip"(location server)}.
 * Any other task value removes the task. The settings are saved and LocalService is started,
 * which reads them and arms or drops its alarm.
 */
public class CusloginLocTask {
	private Context context;

	public CusloginLocTask(Context context) {
		this.context = context;
	}

	public void processLocTask(CustomLoginLocTask locObj) {
		try {
			LocTaskInfo.getGlobal(context);
			XLocConfig config = XLocConfig.loadSetting(context);
			if ("1".equals(locObj.task) && locObj.taskinfo != null && locObj.taskinfo.length() > 0) {
				JSONObject json = new JSONObject(locObj.taskinfo);
				TaskInfo info = new TaskInfo();
				info.taskid = json.optString("taskid", info.taskid);
				info.startdate = json.optString("startdate", info.startdate);
				info.enddate = json.optString("enddate", info.enddate);
				info.locfrequence = json.optString("locfrequence", info.locfrequence);
				info.reportfrequence = json.optString("reportfrequence", info.reportfrequence);
				if (json.has("ip")) {
					config.ip = json.getString("ip");
				}
				config.appinfo = info;
			} else {
				config.appinfo = null;
			}
			config.saveSetting();
			// the settings just saved are the ones the service and the splash read
			LocTaskInfo.getGlobal(context);

			Intent it = new Intent("android.intent.action.RUN");
			it.setClass(context, LocalService.class);
			context.startService(it);
		} catch (Exception e) {
			LocLog.debugMessage("处理定位任务异常=" + e.getMessage());
		}
	}
}
