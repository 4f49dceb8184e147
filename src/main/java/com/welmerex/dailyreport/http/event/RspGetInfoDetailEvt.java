/*
 * Parses the detail reply for one posted item into a DetailInfo: the item itself with its
 * pictures, its comments, and the ids listed under "dels". A "status" of "0" ends parsing at once.
 * The raw text is kept for toString, and callers read the result through getDetailInfo after
 * parserResponse returns true.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.DetailInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetInfoDetailEvt extends RspDailyReportEvent{
	/**
	 * Stored from the constructor for the caller; parserResponse does not read it.
	 */
	public int reqtype;
	private DetailInfo detailInfo;
	private String content;
	private String status;

	public RspGetInfoDetailEvt(int reqtype) {
		super(204);
		this.reqtype = reqtype;
	}

	public DetailInfo getDetailInfo() {
		return detailInfo;
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		try{
			// Saved before parsing so toString returns the raw reply even when parsing later
			// fails.
			this.content=jsonstr;

			JSONObject jsonObject = new JSONObject(jsonstr);
			detailInfo = new DetailInfo();
			
			// "status" is required: a reply without it throws and the method returns false.
			status = jsonObject.getString("status");
			// For status "0" only detailInfo.status is set; maininfo, the comment list and the
			// deleted-id list stay unset, so callers must check status before reading them. Any
			// other status value is not copied into detailInfo.
			if("0".equals(status)){
				detailInfo.status = status;
				return true;
			}
			JSONObject baseJson = jsonObject.getJSONObject("base");
			MainListItemInfo maininfo = new MainListItemInfo();
			maininfo.id = baseJson.getString("id");
			maininfo.promulgator = baseJson.getString("promulgator");
			maininfo.promu_name = baseJson.getString("promu_name");
			maininfo.promu_pic_path = baseJson.getString("promu_pic_path");
			maininfo.small_promu_pic_path = baseJson.getString("small_promu_pic_path");
			maininfo.promu_pic_upd_time = baseJson.getString("promu_pic_upd_time");
			maininfo.published_time = baseJson.getString("published_time");
			maininfo.terminal_type = baseJson.getString("terminal_type");
			maininfo.content = baseJson.getString("content");
			maininfo.info_type = baseJson.getString("info_type");
			// location_a, score and super_code are optional and stay unset when absent; every
			// other base key is required and a missing one fails the whole parse.
			if(baseJson.has("location_a")){
				maininfo.location_a = baseJson.getString("location_a");
			}
			maininfo.comment_times = baseJson.getString("comment_times");
			if(baseJson.has("score")){
				maininfo.score = baseJson.getString("score");
			}
			
			if(baseJson.has("super_code")){
				maininfo.super_code = baseJson.getString("super_code");
			}
			JSONArray picArray = baseJson.getJSONArray("pictures");
			// Capacity 1 is only an initial size; the list grows with the array.
			ArrayList<PictureGetInfo> picinfoList = new ArrayList<PictureGetInfo>(1);
			for(int i=0;i<picArray.length();i++){
				JSONObject picgetinfoJson = picArray.getJSONObject(i);
				PictureGetInfo picinfo = new PictureGetInfo();
				picinfo.id = picgetinfoJson.getString("id");
				picinfo.info_id = picgetinfoJson.getString("info_id");
				picinfo.picture_path = picgetinfoJson.getString("picture_path");
				picinfo.small_picture_path = picgetinfoJson.getString("small_picture_path");
				picinfoList.add(picinfo);
			}
			maininfo.pictureinfoList = picinfoList;
			detailInfo.maininfo = maininfo;
			
			// Comments and dels are read from the top-level object, not from base; both arrays
			// must be present even if empty.
			JSONArray commentArray = jsonObject.getJSONArray("comments");
			ArrayList<CommentGetInfo> commentgetList = new ArrayList<CommentGetInfo>(1);
			int j = 0;
			for(j=0;j<commentArray.length();j++){
				JSONObject commentgetJson = commentArray.getJSONObject(j);
				CommentGetInfo commentGetinfo = new CommentGetInfo();
				commentGetinfo.id = commentgetJson.getString("id");
				commentGetinfo.info_id = commentgetJson.getString("info_id");
				commentGetinfo.commentators = commentgetJson.getString("commentators");
				commentGetinfo.commentators_name = commentgetJson.getString("commentators_name");
				commentGetinfo.commentators_pic_path = commentgetJson.getString("commentators_pic_path");
				commentGetinfo.small_commentators_pic_path = commentgetJson.getString("small_commentators_pic_path");
				commentGetinfo.commentators_pic_upd_time = commentgetJson.getString("commentators_pic_upd_time");
				commentGetinfo.terminal_type = commentgetJson.getString("terminal_type");
				commentGetinfo.comment_time = commentgetJson.getString("comment_time");
				commentGetinfo.comment_content = commentgetJson.getString("comment_content");
				commentGetinfo.commented = commentgetJson.getString("commented");
				commentGetinfo.commented_name = commentgetJson.getString("commented_name");
				commentGetinfo.commented_content = commentgetJson.getString("commented_content");
				commentGetinfo.commented_info_type = commentgetJson.getString("commented_info_type");
				commentgetList.add(commentGetinfo);
			}
			detailInfo.commentGetlist = commentgetList;
			
			// Each "dels" entry is an object whose "id" is kept, e.g. [{"id":"12"}] yields a list
			// holding "12".
			JSONArray delcommentArray = jsonObject.getJSONArray("dels");
			ArrayList<String> delcommentidList = new ArrayList<String>(1);
			for(j=0;j<delcommentArray.length();j++){
				JSONObject delcommentJson = delcommentArray.getJSONObject(j);
				String delcommentid = delcommentJson.getString("id");
				delcommentidList.add(delcommentid);
			}
			detailInfo.delCommentidList = delcommentidList;
			
			return true;
		}
		catch (Exception e){
		}
		// Reached on any exception, so a false result can leave detailInfo partly filled, for
		// example with maininfo set but no comment list.
		return false;
	}

	@Override
	public String toString() {
		if(this.content == null)
			return "";
		else
			return content;
	}
}
