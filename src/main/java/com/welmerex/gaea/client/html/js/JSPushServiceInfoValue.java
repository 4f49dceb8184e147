/*
 * Holds a push service URL and a subscription flag for scripts as "pushServiceInfo". The URL
 * getter returns an empty string instead of null.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.manager.Services;

import org.mozilla.javascript.ScriptableObject;

public class JSPushServiceInfoValue extends ScriptableObject {
    private static final long serialVersionUID = 6559683321063424863L;
    public String pushserviceurl;
    public boolean isSubscribed;
    
	public String jsGet_pushserviceurl() {
		return pushserviceurl==null? "" : pushserviceurl;
	}
	
	public void jsSet_pushserviceurl(String url) {
		pushserviceurl = url;
	}
	
	public boolean jsGet_isSubscribed() {
		if (Services.pushServerVersion != null && Services.pushServerVersion.length() > 0) {
			// Only the first character of the stored server version is parsed. So "4.1" gives 4
			// and takes the shared subscription flag, while "3.9" keeps the locally set value. A
			// non-digit first character throws NumberFormatException.
			int m = Integer.parseInt(Services.pushServerVersion.substring(0, 1));
			if (m > 3) {
				isSubscribed = Services.pushSubscribed;
			}
		}
		return isSubscribed;
	}
	
	public void jsSet_isSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}
	
	public String jsGet_objName() {
		return "pushServiceInfo";
	}

	@Override
	public String getClassName() {
		return "PushServiceInfo";
	}
}
