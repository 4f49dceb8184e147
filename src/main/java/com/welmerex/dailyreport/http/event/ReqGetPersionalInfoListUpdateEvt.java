/*
 * Builds the personal info-list update request from the promulgator, latest time and date type,
 * plus an info_type derived from the public reqtype field, which callers set after construction.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetPersionalInfoListUpdateEvt extends DailyReportEvent {
    public int reqtype;
    private String promulgator;
    private String latestTime;
    private String dateType;

    public ReqGetPersionalInfoListUpdateEvt(String promulgator,String latesttime,String datetype)
    {
        super(GETPERSIONALINFOLISTUPDATE_EVENT);
        this.promulgator = promulgator;
        latestTime = latesttime;
        dateType = datetype;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("promulgator",promulgator);
            holder.put("latest_time",latestTime);
            holder.put("date_type",dateType);
            // reqtype pairs map to codes: 0 or 1 gives "1", 2 or 3 gives "2", 4 or 5 gives "4", so
            // the default 0 sends "1"; any other value, such as 6, sends no info_type key.
            if(reqtype == 0 || reqtype == 1)
                holder.put("info_type","1");
            else if(reqtype == 2 || reqtype == 3)
                holder.put("info_type","2");
            else if(reqtype == 4 || reqtype == 5)
                holder.put("info_type","4");
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
