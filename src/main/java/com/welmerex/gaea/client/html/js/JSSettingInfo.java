/*
 * Exposes the global SettingInfo's server address, ports, SSL flag and cache days as script
 * properties. The address and port setters check the value with Utils.patternFormat and silently
 * ignore values that fail, leaving the stored field unchanged. The SSL flag and cache days are
 * stored without checks.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSSettingInfo extends ScriptableObject{
	private static final long serialVersionUID = -1206543281877431195L;
	/**
	 * Set only by jsConstructor; every property accessor dereferences it.
	 */
	private SettingInfo oaSet;
	
	public void jsConstructor(Scriptable scriptable){
		oaSet = Global.getOaSetInfo();
	}
	
	@Override
	public String getClassName() {
		return "SettingInfo";
	}
	
	public String jsGet_objName() {
		return "settinginfo";
	}
	
	
	public String jsGet_ip() {
		return oaSet.ip_;
	}

	public void jsSet_ip(String ip_) {
		if(Utils.patternFormat(ip_, "[\\w\\.]+")) {
			oaSet.ip_ = ip_;
		}
	}

	public String jsGet_port(){
		return oaSet.port_;
	}
	
	public void jsSet_port(String port) {
		// The pattern "[0-9]*" also matches an empty string. jsSet_sslport uses the same rule.
		if(Utils.patternFormat(port, "[0-9]*")) {
			oaSet.port_ = port;
		}
	}
	
	public String jsGet_sslport(){
		return oaSet.sslPort_;
	}
	
	public void jsSet_sslport(String sslport) {
		if(Utils.patternFormat(sslport, "[0-9]*")) {
			oaSet.sslPort_ = sslport;
		}
	}
	
	public boolean jsGet_isssl(){
		return oaSet.useHttps_;
	}
	
	public void jsSet_isssl(boolean isssl) {
		oaSet.useHttps_ = isssl;
	}
	
	public int jsGet_cachetime() {
		// SettingInfo keeps the days as text, so it is converted here. Utils.parseToInt receives 3
		// as its second argument. The setter writes the number back as a decimal string, e.g. 7
		// becomes "7".
		return Utils.parseToInt(oaSet.saveCacheDays_, 3);
	}
	
	public void jsSet_cachetime(int cachetime) {
		oaSet.saveCacheDays_ = String.valueOf(cachetime);
	}
}
