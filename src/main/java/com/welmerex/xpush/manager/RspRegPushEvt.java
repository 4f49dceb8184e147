package com.welmerex.xpush.manager;

import com.welmerex.gaea.client.util.xml.XmlNode;

/**
 * Reply of {pns}/services/register: resultcode ("0" registered, "1" retry with defaulttype) and
 * the push type the server chose.
 */
public class RspRegPushEvt {
	public String resultcode = "";
	public String defaulttype = "";

	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		if (xml == null || !xmlnode.loadXml(xml)) {
			return false;
		}
		try {
			resultcode = xmlnode.selectSingleNodeText("resultcode");
			defaulttype = xmlnode.selectSingleNodeText("defaulttype");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
