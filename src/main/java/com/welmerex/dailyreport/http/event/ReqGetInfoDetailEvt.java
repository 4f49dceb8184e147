/*
 * Holds an info id plus a time window and date type for the info-detail request, and serializes
 * the four values as a flat JSON object keyed info_id, latest_time, oldest_time and date_type.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetInfoDetailEvt extends DailyReportEvent {
    public int reqtype;
    private String infoId;
    private String latestTime;
    private String oldestTime;
    private String dateType;

    public ReqGetInfoDetailEvt(String infoid,String latesttime,String oldesttime,String datetype)
    {
        super(GETINFODETAIL_EVENT);
        infoId = infoid;
        latestTime = latesttime;
        oldestTime = oldesttime;
        dateType = datetype;

    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            // With org.json, a null field makes put drop that key rather than write a null value.
            holder.put("info_id",infoId);
            holder.put("latest_time",latestTime);
            holder.put("oldest_time",oldestTime);
            holder.put("date_type",dateType);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
