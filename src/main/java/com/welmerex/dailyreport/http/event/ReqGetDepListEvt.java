/*
 * Wraps a department name into a one-key JSON object, {"dept_name": ...}, as the body of the
 * department-list request; a JSON error yields the empty string.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetDepListEvt extends DailyReportEvent {
    private String depName;

    public ReqGetDepListEvt(String depname)
    {
        super(GETDEPLIST_EVENT);
        depName = depname;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();

            holder.put("dept_name",depName);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
