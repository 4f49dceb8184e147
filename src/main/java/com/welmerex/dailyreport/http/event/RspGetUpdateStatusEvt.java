/*
 * Parses an object of optional home, mention and comment values into an UpdateStatus read through
 * getUpdateStatus, keeping the raw reply for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.UpdateStatus;

import org.json.JSONObject;

public class RspGetUpdateStatusEvt extends RspDailyReportEvent{
	private UpdateStatus updateStatus;
	private String content;

	public RspGetUpdateStatusEvt() {
		super(201);
	}
	
	public UpdateStatus getUpdateStatus(){
		return updateStatus;		
	}
		
	@Override
	public boolean parserResponse(String jsonstr) {
		try{
			this.content=jsonstr;

			JSONObject json = new JSONObject(jsonstr);
			updateStatus = new UpdateStatus();
			// All three keys are optional, so {} parses to true with an UpdateStatus whose fields
			// stay unset; text that is not a JSON object returns false.
			boolean isHave = json.has("home");
			if(isHave){
				updateStatus.home = json.getString("home");
			}
			if(json.has("mention")){
				updateStatus.mention = json.getString("mention");
			}
			if(json.has("comment")){
				updateStatus.comment = json.getString("comment");
			}
			
			return true;
		}catch (Exception e){
		}
		return false;
	}

	public String toString(){
		if(this.content==null)
			return "";
		else
			return content;
	}
}
