/*
 * Packs three times into the update-status request body as one flat JSON object; a JSON error
 * yields the empty string.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetUpdateStatusEvt extends DailyReportEvent {
    private String homeTime;
    private String atmeInfoTime;
    private String commentTime;

    public ReqGetUpdateStatusEvt(String hometime, String atmeinfotime, String commenttime)
    {
        super(GETUPDATESTATUS_EVENT);
        homeTime = hometime;
        atmeInfoTime = atmeinfotime;
        commentTime = commenttime;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            // Keys differ from the field names: homeTime goes out as main_latest_time,
            // atmeInfoTime as atinfo_latest_time and commentTime as comment_latest_time.
            holder.put("main_latest_time",homeTime);
            holder.put("atinfo_latest_time",atmeInfoTime);
            holder.put("comment_latest_time",commentTime);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
