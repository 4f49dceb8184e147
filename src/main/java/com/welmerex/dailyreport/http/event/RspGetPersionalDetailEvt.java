/*
 * Parses one user's profile object into a PersionalDetail that getPersionalDetail returns, keeping
 * the raw reply for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.PersionalDetail;

import org.json.JSONObject;

public class RspGetPersionalDetailEvt extends RspDailyReportEvent {
	private String content;
	private PersionalDetail persionalDetail;

	public RspGetPersionalDetailEvt() {
		super(209);
	}
	
	 //解析数据并返回boolean类型参数
    @Override
	public boolean parserResponse(String jsonstr) {
		try{
			this.content=jsonstr;

			JSONObject json = new JSONObject(jsonstr);
			// Created before the fields are read, so after a failed parse getPersionalDetail can
			// return an object with only some fields set.
			persionalDetail = new PersionalDetail();
			persionalDetail.id = json.getString("id");
			persionalDetail.username = json.getString("username");
			persionalDetail.user_pic_path = json.getString("user_pic_path");
			persionalDetail.small_user_pic_path = json.getString("small_user_pic_path");
			persionalDetail.user_pic_upd_time = json.getString("user_pic_upd_time");
			persionalDetail.dept_name = json.getString("dept_name");			
			persionalDetail.position_name = json.getString("position_name");
			persionalDetail.mobile = json.getString("mobile");
			// tel is the only optional key; id through mobile must all be present or parsing
			// returns false.
			if(json.has("tel")){
				persionalDetail.tel = json.getString("tel");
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

	public PersionalDetail getPersionalDetail() {
		return persionalDetail;
	}
}
