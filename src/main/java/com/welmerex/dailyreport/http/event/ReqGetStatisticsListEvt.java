/*
 * Builds the statistics-list request body from a type, a start and end day and a page number, all
 * passed as strings and written as type, start_day, end_day and page_number.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetStatisticsListEvt extends DailyReportEvent {
    private String pageNumber;
    private String startDay;
    private String endDay;
    private String type;

    /**
     * Arguments run type first and page number last, an order that differs from the fields
     * declared above.
     */
    public ReqGetStatisticsListEvt(String type,String startday,String endday,String pagenumber)
    {
        super(GETSTATISTICSLIST_EVENT);
        this.type = type;
        startDay = startday;
        endDay = endday;
        pageNumber = pagenumber;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("type",type);
            holder.put("start_day",startDay);
            holder.put("end_day",endDay);
            holder.put("page_number",pageNumber);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
