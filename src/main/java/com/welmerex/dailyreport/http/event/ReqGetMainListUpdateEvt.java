/*
 * Builds the main-list update request body from the latest time, date type and tab type given to
 * the constructor, as a flat JSON object keyed latest_time, date_type and tab_type.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetMainListUpdateEvt extends DailyReportEvent {
    public int reqtype;
    private String latestTime;
    private String dateType;
    private String tabType;

    public ReqGetMainListUpdateEvt(String time,String datetype,String tabtype)
    {
        super(GETMAINLISTUPDATE_EVENT);
        latestTime = time;
        dateType = datetype;
        tabType = tabtype;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("latest_time",latestTime);
            holder.put("date_type",dateType);
            holder.put("tab_type",tabType);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        // Returns the empty string when a JSONException interrupts building.
        return json_str;
    }
}
