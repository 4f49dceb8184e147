/*
 * Carries the latest time, oldest time and date type for a comment-list update request and
 * serializes them as one flat JSON object keyed latest_time, oldest_time and date_type.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetCommentListUpdateEvt extends DailyReportEvent {
    public int reqtype;
    private String latestTime;
    private String oldestTime;
    private String dateType;

    public ReqGetCommentListUpdateEvt(String latesttime,String oldesttime,String datetype)
    {
        super(GETCOMMENTLISTUPDATE_EVENT);
        latestTime = latesttime;
        oldestTime = oldesttime;
        dateType = datetype;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("latest_time",latestTime);
            holder.put("oldest_time",oldestTime);
            holder.put("date_type",dateType);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        // If building the object throws, the empty string set above is returned.
        return json_str;
    }
}
