/*
 * Parses a JSON array of one person's posted items and sorts them by info_type into three lists,
 * read through getDailylistinfo, getSharelistinfo and getVisitlistinfo. Each item is built the
 * same way as in the other list parsers, pictures included, before it is routed. The raw reply is
 * kept for toString, and reqtype is stored for the caller only.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetPersionalInfoListUpdateEvt extends RspDailyReportEvent {
	public int reqtype;
	private String content;
	private ArrayList<MainListItemInfo> dailyinfoList;
	private ArrayList<MainListItemInfo> shareinfoList;
	private ArrayList<MainListItemInfo> visitinfoList;
	
	public RspGetPersionalInfoListUpdateEvt(int reqtype) {
		super(210);
		this.reqtype = reqtype;
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		//解析数据并返回
		try {
			this.content = jsonstr;
			JSONArray jsonArray = new JSONArray(jsonstr);
			// All three lists are recreated on every call that reads a valid array, so results
			// never carry over between such parses.
			dailyinfoList = new ArrayList<MainListItemInfo>(1);
			shareinfoList = new ArrayList<MainListItemInfo>(1);
			visitinfoList = new ArrayList<MainListItemInfo>(1);
			// info_type is matched against "2" here and "1" and "4" below, ignoring case; e.g. "2"
			// goes to shareinfoList, "1" to dailyinfoList, "4" to visitinfoList.
			String infotype = "2";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject maininfoJson = jsonArray.getJSONObject(i);
				MainListItemInfo mainInfo = new MainListItemInfo();
				mainInfo.id = maininfoJson.getString("id");
				mainInfo.promulgator = maininfoJson.getString("promulgator");
				mainInfo.promu_name = maininfoJson.getString("promu_name");
				mainInfo.promu_pic_path = maininfoJson.getString("promu_pic_path");
				mainInfo.small_promu_pic_path = maininfoJson.getString("small_promu_pic_path");
				mainInfo.promu_pic_upd_time = maininfoJson.getString("promu_pic_upd_time");
				mainInfo.published_time = maininfoJson.getString("published_time");
				mainInfo.terminal_type = maininfoJson.getString("terminal_type");
				mainInfo.content = maininfoJson.getString("content");
				mainInfo.info_type = maininfoJson.getString("info_type");	
				if(maininfoJson.has("location_a")){
					mainInfo.location_a = maininfoJson.getString("location_a");
				}
				if(maininfoJson.has("score")){
					mainInfo.score = maininfoJson.getString("score");
				}
				if(maininfoJson.has("super_code")){
					mainInfo.super_code = maininfoJson.getString("super_code");
				}
				mainInfo.comment_times = maininfoJson.getString("comment_times");
				
				// Each item gets its own picture list; a missing "pictures" array fails the whole
				// parse.
				ArrayList<PictureGetInfo> picinfoList = new ArrayList<PictureGetInfo>();	
				JSONArray detailArray = maininfoJson.getJSONArray("pictures");
				for(int j=0;j<detailArray.length();j++){
					JSONObject picgetinfoJson = detailArray.getJSONObject(j);
					PictureGetInfo picinfo = new PictureGetInfo();
					picinfo.id = picgetinfoJson.getString("id");
					picinfo.info_id = picgetinfoJson.getString("info_id");
					// Picture paths are optional; id and info_id are required.
					if(picgetinfoJson.has("picture_path")){
						picinfo.picture_path = picgetinfoJson.getString("picture_path");
					}
					if(picgetinfoJson.has("small_picture_path")){
						picinfo.small_picture_path = picgetinfoJson.getString("small_picture_path");
					}
					picinfoList.add(picinfo);
				}
				
				mainInfo.pictureinfoList = picinfoList;
				
				// An item with any other info_type is fully parsed and then added to no list.
				if(infotype.equalsIgnoreCase(mainInfo.info_type)) {
					shareinfoList.add(mainInfo);
				} else if ("1".equalsIgnoreCase(mainInfo.info_type)) {					
					dailyinfoList.add(mainInfo);					
				} else if ("4".equalsIgnoreCase(mainInfo.info_type)) {					
					visitinfoList.add(mainInfo);
				}
			}			
			return true;			
		} catch (Exception e) {
		}
		// On any exception the lists keep the items routed before the failing one.
		return false;
	}

	public String toString(){
		if(this.content==null)
			return "";
		else
			return content;
	}

	public ArrayList<MainListItemInfo> getDailylistinfo() {
		return dailyinfoList;
	}
	
	public ArrayList<MainListItemInfo> getSharelistinfo() {
		return shareinfoList;
	}
	
	public ArrayList<MainListItemInfo> getVisitlistinfo() {
		return visitinfoList;
	}
}
