/*
 * Wraps a push document record as the script "PushInfo" object. It reads rid, channel, id, title,
 * update time, app id, read flag, attachment flag and next action from a DocInfo. jsConstructor
 * creates that DocInfo empty, and it is exposed as a public field for filling.
 */
package com.welmerex.gaea.client.html.js;

import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSPushInfo extends ScriptableObject {
	private static final long serialVersionUID = 1117211799187911059L;

	public DocInfo pushInfo;
	
	public void jsConstructor(Scriptable params)
	{
		pushInfo = new DocInfo();
	}
	
	@Override
	public String getClassName() {
		return "PushInfo";
	}
	
	public String jsGet_objName(){
		return "pushinfo";
	}
	
	public String jsGet_rid()
	{
		return pushInfo.rid;
	}
	
	
	public String jsGet_doctype()
	{
		// Always returns "form_gaea", whatever the record holds.
		return "form_gaea";
	}
	
	public String jsGet_channel()
	{
		return pushInfo.channelId;
	}
	
	public String jsGet_docid()
	{
		return String.valueOf(pushInfo.docId);
	}
	
	public String jsGet_title()
	{
		return pushInfo.title;
	}
	
	public String jsGet_updated()
	{
		return pushInfo.updated;
	}
	
	public String jsGet_updatetime()
	{
		return  pushInfo.updated;
	}
	
	public String jsGet_appid()
	{
		return pushInfo.appid;
	}
	
	
	public String jsGet_isreaded()
	{
		// Scripts receive the string "1" or "0" rather than a boolean.
		return pushInfo.readed ? "1" : "0";
	}
	
	
	public boolean jsGet_hasattach(){
		// If the push server version was never set, first loads the stored version, PNS URL and
		// subscription flag from the top activity's private preferences into Services. The result
		// itself comes only from docType being "true".
		if (Services.pushServerVersion == null) {
			SharedPreferences settings = AppActivityManager.getTopActivity().getSharedPreferences(
					AppActivityManager.getTopActivity().getPackageName(), AppActivityManager.getTopActivity().MODE_PRIVATE);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		return (pushInfo.docType.equals("true")) ? true : false;
	}
	
	
	public String jsGet_nextaction()
	{
		return pushInfo.url;
	}
}
