/*
 * Parses the JSON reply to publishing a post into upload settings and an optional copy of the new
 * post. parserResponse keeps the raw text and reads the status and an optional reason. It fills an
 * UploadInfo only when status is "1", and builds a MainListItemInfo with its picture list when a
 * "blog" object is present. Callers read the results through the getters after parserResponse
 * returns true.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;
import com.welmerex.dailyreport.model.UploadInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspPostNewInfoEvt extends RspDailyReportEvent {
	/** String */
	private String content;
	
	/** String */
	private String status;
	
	/** String */
	private String reason;
	
	private UploadInfo uploadInfo;	
	
	private MainListItemInfo mainlistitem;	
	
	public RspPostNewInfoEvt(){
		super(206);
	}
	
	public boolean parserResponse(String jsonstr) {
		boolean result = false;
		content = jsonstr;
		try {
			JSONObject json = new JSONObject(jsonstr);
			// A new UploadInfo is created on every parse that gets past the JSON constructor, so
			// when status is not "1" getUploadInfo returns one with empty fields rather than null.
			uploadInfo = new UploadInfo();
			
			status = json.getString("status");			
			// reason is optional, unlike status, whose absence throws and makes the whole parse
			// fail.
			if(json.has("reason")){
			    reason = json.getString("reason");
			}
			
			// Only a status of exactly "1" fills the four upload fields, and each of them must be
			// present or the parse fails.
			if("1".equalsIgnoreCase(status)){
				uploadInfo.url = json.getString("url");
				uploadInfo.tenantId = json.getString("tenantId");
				uploadInfo.uploadHandler=json.getString("uploadHandler");
				uploadInfo.uploadDir=json.getString("uploadDir");
				
			}
			
			// Without a "blog" key mainlistitem is left untouched, so on a fresh object
			// getMainListItemInfo returns null.
			if(json.has("blog")){
				mainlistitem = new MainListItemInfo();
				JSONObject maininfoJson = json.getJSONObject("blog");
			    mainlistitem.id = maininfoJson.getString("id");
			    mainlistitem.promulgator = maininfoJson.getString("promulgator");
			    mainlistitem.promu_name = maininfoJson.getString("promu_name");
			    mainlistitem.promu_pic_path = maininfoJson.getString("promu_pic_path");
			    mainlistitem.small_promu_pic_path = maininfoJson.getString("small_promu_pic_path");
			    mainlistitem.promu_pic_upd_time = maininfoJson.getString("promu_pic_upd_time");
			    mainlistitem.published_time = maininfoJson.getString("published_time");
			    mainlistitem.terminal_type = maininfoJson.getString("terminal_type");
			    mainlistitem.content = maininfoJson.getString("content");
			    mainlistitem.info_type = maininfoJson.getString("info_type");
			    // location_a, score and super_code are optional; when absent they keep the model
			    // defaults: empty for location_a, null for score and super_code.
			    if(maininfoJson.has("location_a")){
			    mainlistitem.location_a = maininfoJson.getString("location_a");
			    }
			    mainlistitem.comment_times = maininfoJson.getString("comment_times");
			    
			    if(maininfoJson.has("score")){
			    mainlistitem.score = maininfoJson.getString("score");
			    }
			    
			    if(maininfoJson.has("super_code")){
			    mainlistitem.super_code = maininfoJson.getString("super_code");
			    }
			    
			    
			    ArrayList<PictureGetInfo> picinfoList = new ArrayList<PictureGetInfo>();			    
				// "pictures" is required: a missing array throws and fails the parse even though
				// mainlistitem is already partly filled. Each picture needs id and info_id, while
				// both paths stay empty if missing.
				JSONArray picArray = maininfoJson.getJSONArray("pictures");
				for(int j=0 ; j < picArray.length() ; j++){
					JSONObject picgetinfoJson = picArray.getJSONObject(j);
					PictureGetInfo picinfo = new PictureGetInfo();
					picinfo.id =  picgetinfoJson.getString("id");
					picinfo.info_id = picgetinfoJson.getString("info_id");
					if(picgetinfoJson.has("picture_path")){
						picinfo.picture_path = picgetinfoJson.getString("picture_path");
					}
					if(picgetinfoJson.has("small_picture_path")){
						picinfo.small_picture_path = picgetinfoJson.getString("small_picture_path");
					}
					picinfoList.add(picinfo);
				}		
				
				// Replaces the model's default list, so an empty JSON array gives an empty,
				// non-null list.
				mainlistitem.pictureinfoList=picinfoList;
			}
			result = true;
		} catch (Exception e) {
			// Fields set before the exception keep their values, so the getters are only
			// meaningful after a true result.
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

	public UploadInfo getUploadInfo() {
		return uploadInfo;
	} 

	public MainListItemInfo getMainListItemInfo() {
		return mainlistitem;
	} 
}
