/*
 * Builds the client authentication request. The constructor gathers device and app details from
 * Global: IMSI, IMEI, versions, screen size, SDK level and phone model. It sends them as info.*
 * form fields beside the tenant code, user code and password. A cached md5 value is attached only
 * when both cached auth files exist under the root path; otherwise info.md5 is sent empty.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * the class of get login information request event.<br>
 * //
 * ***********************************************************************<br>
 * 主要功能描述: <br>
 * 1.login information request . <br>
 * //
 * ***********************************************************************<br>
 */
public class ReqGetCustomLoginEvt extends ReqCustomLoginEvent {

	public ReqGetCustomLoginEvt(String tenantCode, String userCode, String password) {
		super(GET_CUSTOM_LOGIN_EVENT);
		cmdAction = "/client/clientAuth.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");

		String imsi = Global.getGlobal().getIMSI();
		String esn = Global.getGlobal().getIMEI();
		String ec = Global.getOaSetInfo().ec_;
		
		String softversion = Global.getGlobal().getSoftwareVersion();
		String appid = Global.getGlobal().specifiedAppid_;
		String appversion = Global.getGlobal().getSpecifiedAppVersion();
		String seriesNum = Global.getGlobal().getSeriesNum();
		String screenWidth = String.valueOf(Global.getGlobal()
				.getScreenWidth());
		String screenHeight = String.valueOf(Global.getGlobal()
				.getScreenHeight());

		// The client id is a fixed prefix plus the series number; for example, series number 123
		// gives gaeaclient-android-123.
		cmdHashMap.put("info.clientId", "gaeaclient-android-" + seriesNum);
		cmdHashMap.put("info.clientVer", softversion);
		cmdHashMap.put("info.appId", appid);
		cmdHashMap.put("info.appVer", appversion);

		// Writes the gathered device and app values to the debug log before they are sent.
		Log.debugMessage("imsi= " + imsi + " esn=" + esn + " ec=" + ec
				+ " softversion=" + softversion + " appid=" + appid
				+ " appversion=" + appversion + " seriesNum=" + seriesNum
				+ " screenWidth=" + screenWidth + " screenHeight="
				+ screenHeight);

		// info.encec is always present. It holds the Base64 form of ec when ec is non-empty and an
		// empty string otherwise, so a null ec never reaches Utils.base64Encode.
		if (ec != null && ec.length() > 0) {
			cmdHashMap.put("info.encec", Utils.base64Encode(ec));
		}
		else {
			cmdHashMap.put("info.encec", "");
		}

		cmdHashMap.put("info.screenwidth", screenWidth);
		cmdHashMap.put("info.screenheight", screenHeight);

		cmdHashMap.put("info.tenantCode", tenantCode);
		cmdHashMap.put("info.userCode", userCode);
		cmdHashMap.put("info.password", password);
		cmdHashMap.put("info.imsi", imsi);
		cmdHashMap.put("info.esn", esn);
		// The SDK version is appended after a fixed prefix; for example, 28 gives Android 28.
		cmdHashMap.put("info.os", "Android " + Global.getGlobal().getSdkVersion());
		cmdHashMap.put("info.phoneModel", Global.getGlobal().getPhoneModel());

		String client_auth_md5 = "";

		// 仅当缓存的认证信息和菜单文件都存在时才上送md5
		String fileName = Global.getGlobal().getFileRootPath()
				+ "data/sys/client_auth_short";
		File file = new File(fileName);
		if (file.exists()) {
			fileName = Global.getGlobal().getFileRootPath()
					+ "data/sys/client_auth_menus.json";
			file = new File(fileName);
			if (file.exists()) {
				// Reads the value from data/sys/client_auth_md5 through FileUtil.readTxtFile. That
				// file's own existence is not checked here, so what gets sent when it is absent
				// depends on readTxtFile.
				client_auth_md5 = FileUtil.readTxtFile(
						"data/sys/client_auth_md5", null);
			}
		}

		cmdHashMap.put("info.md5", client_auth_md5);
		// Sent as an empty value rather than left out of the form.
		cmdHashMap.put("info.datetime", "");
	}
}
