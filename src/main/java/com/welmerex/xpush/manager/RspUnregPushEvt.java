package com.welmerex.xpush.manager;

import com.welmerex.gaea.client.util.xml.XmlNode;

/**
 * Reply of {pns}/services/unRegister: resultcode "0" means unregistered.
 */
public class RspUnregPushEvt {
	public String resultcode = "";

	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		if (xml == null || !xmlnode.loadXml(xml)) {
			return false;
		}
		try {
			resultcode = xmlnode.selectSingleNodeText("resultcode");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
