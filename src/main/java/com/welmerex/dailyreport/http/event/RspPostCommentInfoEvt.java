/*
 * Parses the JSON reply to posting a comment, keeping the raw text for toString; the getters turn
 * fields that were never set into empty strings.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONObject;

/**
 * @description 发表评论返回json串：{status: 1, reason: "成功"}
 */
public class RspPostCommentInfoEvt extends RspDailyReportEvent {
	
/** String */
	private String content;
	
	/** String */
	private String status;
	
	/** String */
	private String reason;
	
 
	public RspPostCommentInfoEvt(){
		super(205);
	}
	
	public boolean parserResponse(String jsonstr) {
		content = jsonstr;
		boolean result = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			status=json.getString("status");
			reason=json.getString("reason");
			result = true;
		} catch (Exception e) {
			// Malformed JSON or a missing key ends up here; status may already be set when only
			// reason is absent.
			result = false;
		}
		
		return result;
	}

	public String toString() {
		return content==null?"":content;
	}
	
	
	public String getStatus() {
		return status==null?"":status;
	}

	public String getReason() {
		return reason==null?"":reason;
	}



}
