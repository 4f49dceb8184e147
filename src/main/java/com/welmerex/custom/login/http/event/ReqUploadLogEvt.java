/*
 * Builds a log upload command whose data travels in headers only. The param header holds the OS
 * release, phone model and app version code. A key header holds Base64 of IMSI and IMEI, and a
 * fixed cmd header holds UPLOADLOG. locPath stays on the object and goes into no map.
 */
package com.welmerex.custom.login.http.event;

import android.os.Build;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

public class ReqUploadLogEvt extends ReqCustomLoginEvent {
	public String locPath;

	public ReqUploadLogEvt(String auth_code, String locpath) {
		super(GET_CUSTOM_UPLOADLOG_EVENT);
		locPath = locpath;
		cmdAction = "/services/xLocService";

		String os = "Android " + Build.VERSION.RELEASE;
		String mob = Global.getGlobal().getPhoneModel();
		String version = String.valueOf(ActivityUtil.getVersionCode(ExmobiApp.getInstance().getApplicationContext()));
		// For example, release 9, model X and version code 42 give os="Android
		// 9";mobile="X";versioncode="42".
		String param = String.format("%s;%s;%s", 
				"os=\"" + os + "\"",
				"mobile=\"" + mob + "\"",
				"versioncode=\"" + version + "\"");
		headHashMap.put("param", param);
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}

		String imsi = Global.getGlobal().getIMSI();
		String esn = Global.getGlobal().getIMEI();

		// key 采用 base64 编码
		String src = imsi+"|"+esn+"|-1|-1|-1";
        String key = Utils.base64Encode(src);
        
		headHashMap.put("key", key);
		headHashMap.put("cmd", "UPLOADLOG");
	}
}
