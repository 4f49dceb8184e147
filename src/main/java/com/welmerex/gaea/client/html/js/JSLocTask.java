package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.model.LocTaskInfo;

/**
 * Script object "LocTask": control of the background location task that LocalService runs.
 * uploadXLocImmediately asks the service to upload the stored location data at once instead of
 * at its next period; getLogPath is the location task's log file, the one the log upload sends.
 */
public class JSLocTask extends JSCtrlValue {
	private static final long serialVersionUID = 5170233418857261804L;

	/** Extra of the intent to LocalService that asks for an upload now. */
	public static final String EXTRA_UPLOAD_NOW = "uploadnow";

	/** Name of the location task's log file in LocTaskInfo.xlocPath. */
	public static final String LOG_FILE = "xloc.log";

	public void jsConstructor() {

	}

	@Override
	public String getClassName() {
		return "LocTask";
	}

	/**
	 * 立即上传被动定位数据
	 */
	public void jsFunction_uploadImmediately() {
		uploadXLocImmediately(AppActivityManager.getTopActivity());
	}

	public void uploadXLocImmediately(Context context) {
		Intent i = new Intent(context, LocalService.class);
		i.putExtra(EXTRA_UPLOAD_NOW, true);
		context.startService(i);
	}

	public static String getLogPath() {
		return LocTaskInfo.xlocPath + LOG_FILE;
	}
}
