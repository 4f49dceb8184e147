/*
 * Parses the upload-log reply as XML, taking the text of the resultcode node as code. The result
 * is reported through the inherited isValid flag.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.gaea.client.util.xml.XmlNode;

public class RspUploadLogEvt extends RspCustomLoginEvent{

	public String code;
	
	public RspUploadLogEvt() {
		super(105);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		XmlNode xmlnode = new XmlNode();
		// XML that fails to load sets isValid to false and returns false at once.
		if (!xmlnode.loadXml(jsonstr))
			return this.isValid=false;
		try {
			code = xmlnode.selectSingleNodeText("resultcode");// 返回码
		} catch (Exception ex) {
			this.isValid = false;
			
		}
		return this.isValid;
	}

}
