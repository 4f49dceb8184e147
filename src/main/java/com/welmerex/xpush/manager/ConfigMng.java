/*
 * Builds one ConfigInfo in the constructor from Global's OA settings and the telephony service,
 * substituting fixed fallback identifiers when the device reports none. Both getConfig overloads
 * return that same object after refreshing the server address from OA settings; the Context
 * overload reloads Global first and also overwrites esn and msisdn. A null context leaves
 * configInfo null, so every later getConfig call throws IOException.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.valueobj.ConfigInfo;

import java.io.IOException;

public class ConfigMng extends Module {
	private ConfigInfo configInfo;
	/**
	 * Fallback identifiers: the SIMULATOR values are chosen when Build.MODEL contains "sdk", the
	 * DEFAULT values otherwise.
	 */
	private String DEFAULT_IMSI = "X0000000000100X"; 
	private String SIMULATOR_IMSI = "100000000000004";
	private String DEFAULT_IMEI = "X0000000000200X";
	private String SIMULATOR_IMEI = "s00000000000004";
	public ConfigMng(Context context) {
		if (context != null) {
			// Global is reloaded if it was already initialised, otherwise initialised once with
			// this context.
			if (Global.isInited) {
				Global.getGlobal().reLoad(context);
			} else {
				Global.getGlobal().init(context, 0, true);
			}

			configInfo = new ConfigInfo();
			configInfo.serverIp = Global.getOaSetInfo().ip_;
			// The OA port string is parsed by Utils.parseToInt with 8001 passed as its default.
			configInfo.serverPort = Utils.parseToInt(Global.getOaSetInfo().port_, 8001);//8001服务器连接的端口
			configInfo.finishSetup = true;

			TelephonyManager tmManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tmManager.getSubscriberId();
			// A null, empty or "0" subscriber id is treated as absent.
			if (imsi == null || imsi.length() == 0 || "0".equals(imsi)) {
				if(android.os.Build.MODEL.toLowerCase().contains("sdk") == true) {
					 imsi = SIMULATOR_IMSI;
				}else{
					 imsi = DEFAULT_IMSI;
				}
			}

			String imei = tmManager.getDeviceId();
			if (imei == null || imei.length() == 0 || "0".equals(imei)) {
				// When there is no device id, ANDROID_ID is used, but only if it is exactly 16
				// characters long; otherwise a fixed fallback is used.
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (imei == null || imei.length() != 16) {
					if(android.os.Build.MODEL.toLowerCase().contains("sdk") == true) {
						imei = SIMULATOR_IMEI;
					}else{
						imei = DEFAULT_IMEI;
					}
				}
			}
			configInfo.enablePoll = true;
			String onumber= Global.getOaSetInfo().userPhoneNum_; //手机号
			if(onumber!=null&&onumber.length()!=0||Global.getGlobal().getPhoneModel().toLowerCase().contains("sdk") == true) {
				//oa有手机号，或者机型中有sdk
			}
			configInfo.imsi = imsi;//模拟器时可能是100000000000004
			configInfo.esn = imei;
			// The OA user name is filled in only when username is still null or empty.
			if ((configInfo.username == null || configInfo.username.length() == 0) ) {
				configInfo.username = Global.getOaSetInfo().userName_;
			}
		}
	}
   
	/**
	 * Besides refreshing the address, this overwrites esn with Global's IMEI, which can replace a
	 * fallback value set in the constructor.
	 */
	public ConfigInfo getConfig(Context context) throws  IOException { 
		if (configInfo == null) {
			throw new IOException("Config info not exist");
		}
		Global.getGlobal();
		if (Global.isInited) {
			Global.getGlobal().reLoad(context);
		} else {
			Global.getGlobal().init(context, 0, true);
		}
		configInfo.serverIp = Global.getOaSetInfo().ip_;
		configInfo.serverPort = Utils.parseToInt(Global.getOaSetInfo().port_, 8001);
		configInfo.esn = Global.getGlobal().getIMEI();
		configInfo.msisdn = Global.getGlobal().getPhoneNumber();
		return configInfo;
	}

	/**
	 * Refreshes only the server ip and port; Global is not reloaded, so it reflects OA settings as
	 * last loaded.
	 */
	public ConfigInfo getConfig() throws  IOException { 
		if (configInfo == null) {
			throw new IOException("Config info not exist");
		}
		configInfo.serverIp = Global.getOaSetInfo().ip_;
		configInfo.serverPort = Utils.parseToInt(Global.getOaSetInfo().port_, 8001);
		return configInfo;
	}
	 
	
	@Override
	public int getModuleId() {
		return Services.MODULE_CONFIG;
	}
  
}
