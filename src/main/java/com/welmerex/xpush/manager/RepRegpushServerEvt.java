/*
 * Builds the registration XML sent to the push server, listing one pushtoken per channel. The
 * token for pushtype carries esn; an SMS token carrying "msisdn:" plus msisdn is added unless
 * pushtype is SMS; a POLL token carrying esn is added unless pushtype is POLL.
 */
package com.welmerex.xpush.manager;

import com.welmerex.xpush.framework.util.LogPush;

public class RepRegpushServerEvt {
	public String pushtype="";
	public String msisdn="";
	public String esn="";



	

	private String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	
	public String getEventXML(){
		StringBuffer sb = new StringBuffer();
		sb.append(header);
		sb.append("<reg pushtype=\"").append(pushtype).append("\">");
		sb.append("<pushtoken  type=\"").append(pushtype).append("\">").append(esn).append("</pushtoken>");
		
		// add an SMS token unless the push type is already SMS
		if (!"SMS".equals(pushtype)) {
			sb.append("<pushtoken  type=\"SMS\">").append("msisdn:"+msisdn).append("</pushtoken>");
		}
		
		//加入POLL项 
		if (!"POLL".equals(pushtype)) {
			// For example, pushtype "SMS" yields an SMS token holding esn and a POLL token, with
			// no msisdn token.
			sb.append("<pushtoken type=\"POLL\">"+esn+"</pushtoken>");
		}
		
		sb.append("</reg>");

		LogPush.i("RepRegpushServerEvt--getEventXML()" + sb.toString());
		return sb.toString();

	}

}
