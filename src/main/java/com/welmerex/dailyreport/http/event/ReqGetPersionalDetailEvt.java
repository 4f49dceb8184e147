/*
 * Carries one promulgator value for the personal-detail request and serializes it as
 * {"promulgator": ...}; getEventJsonStr returns the empty string if JSON building throws.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetPersionalDetailEvt extends DailyReportEvent {
    private String promulgator;

    public ReqGetPersionalDetailEvt(String promulgator)
    {
        super(GETPERSIONALDETAIL_EVENT);
        this.promulgator = promulgator;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("promulgator",promulgator);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
