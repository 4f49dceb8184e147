/*
 * Parses a paged statistics reply: an object with "totalpage" and a "datas" array of per-user
 * totals, each holding a "details" list of dated totals, built into StatisticsInfo and WeekInfo
 * objects. getStaList and getTotalpage expose the results; the raw reply is kept for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.StatisticsInfo;
import com.welmerex.dailyreport.model.WeekInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetStatisticsListEvt extends RspDailyReportEvent{
	private ArrayList<StatisticsInfo> statisticsList;
	private String content;
	private String totalpage;
	
	public RspGetStatisticsListEvt() {
		super(211);	
	}
	
	public ArrayList<StatisticsInfo> getStaList(){
		return statisticsList;		
	}
		
	@Override
	//解析JSON数据
	public boolean parserResponse(String jsonstr) {
		try{
			this.content=jsonstr;

			JSONObject obj = new JSONObject(jsonstr);
			// Read before the list, so totalpage is set even when the data array later fails to
			// parse; it is kept as text, not as a number.
			totalpage = obj.getString("totalpage");
			JSONArray jsonArray = obj.getJSONArray("datas");			
			statisticsList = new ArrayList<StatisticsInfo>(1);	
			
			for(int i=0;i<jsonArray.length();i++){
				JSONObject statisticsJson = jsonArray.getJSONObject(i);
				StatisticsInfo statisticsInfo = new StatisticsInfo();
				statisticsInfo.user_id = statisticsJson.getString("user_id");
				statisticsInfo.username = statisticsJson.getString("username");
				statisticsInfo.total = statisticsJson.getString("total");
								
				// Each user gets its own list; "details" must be present, and each entry needs
				// week, date and total.
				ArrayList<WeekInfo> weekList = new ArrayList<WeekInfo>();				
				JSONArray detailArray = statisticsJson.getJSONArray("details");
				
				for(int j = 0; j<detailArray.length(); j++){
					JSONObject weekinfoJson = detailArray.getJSONObject(j);
					WeekInfo weekinfo = new WeekInfo();
										
					weekinfo.week = weekinfoJson.getString("week");
					weekinfo.date = weekinfoJson.getString("date");
					weekinfo.total = weekinfoJson.getString("total");
					
					weekList.add(weekinfo);
				}
				
				statisticsInfo.weeklist = weekList;	
				statisticsList.add(statisticsInfo);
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

	public String getTotalpage() {
		return totalpage;
	}

	/**
	 * Overwrites the parsed value; the next parse that reaches "totalpage" replaces it again.
	 */
	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}
}
