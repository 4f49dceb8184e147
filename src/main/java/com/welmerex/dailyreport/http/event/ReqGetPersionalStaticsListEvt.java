/*
 * Serializes a personal statistics request from promulgator, start date, end date and type into a
 * flat JSON object; the start date goes out under the key date and the end date under date2.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetPersionalStaticsListEvt extends DailyReportEvent {
    private String promulgator;
    private String date;
    private String endDate;
    private String type;

    public ReqGetPersionalStaticsListEvt(String promulgator,String date,String endDate,String type)
    {
        super(GETPERSIONALSTATICSLIST_EVENT);
        this.promulgator = promulgator;
        this.date = date;
        this.endDate = endDate;
        this.type = type;
    }

    /**
     * Returns the empty string if a JSONException stops the object being built.
     */
    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("promulgator",promulgator);
            holder.put("date",date);
            holder.put("date2",endDate);
            holder.put("type",type);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
