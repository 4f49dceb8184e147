/*
 * Parses a paged user list: an object with an integer "totalpage" and a "datas" array of users,
 * built into UserItemInfo objects for getUserList, keeping the raw reply for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.UserItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetUserListEvt extends RspDailyReportEvent{
	private ArrayList<UserItemInfo> userList;
	private String content;
	public int totalPage;

	public RspGetUserListEvt() {
		super(207);
	}
	
	public ArrayList<UserItemInfo> getUserList(){
		return userList;		
	}
	
	@Override
	//解析JSON数据
	public boolean parserResponse(String jsonstr) {
		try{
			this.content=jsonstr;

			JSONObject obj = new JSONObject(jsonstr);
			// getInt accepts a number or numeric text; anything else throws and parsing returns
			// false before userList is created.
			totalPage = obj.getInt("totalpage");
			JSONArray userArray = obj.getJSONArray("datas");
			userList = new ArrayList<UserItemInfo>(userArray.length());
			for(int i=0;i<userArray.length();i++){
				JSONObject userHolder = userArray.getJSONObject(i);
				UserItemInfo userinfo = new UserItemInfo();
				// String.valueOf turns numbers and JSON null into text, so a null picture path
				// becomes "null" rather than a Java null.
				userinfo.id = String.valueOf(userHolder.get("id"));
				userinfo.username = String.valueOf(userHolder.get("username"));
				userinfo.picture_path = String.valueOf(userHolder.get("picture_path"));
				userinfo.small_picture_path = String.valueOf(userHolder.get("small_picture_path"));
				userList.add(userinfo);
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
