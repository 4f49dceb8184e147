/*
 * Builds the user-list request body from a user name and a page number, both strings, as
 * {"username": ..., "page_number": ...}; if building throws JSONException the empty string is
 * returned.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetUserListEvt extends DailyReportEvent {
    private String userName;
    private String pageNumber;

    public ReqGetUserListEvt(String username,String pagenumber)
    {
        super(GETUSERLIST_EVENT);
        userName = username;
        pageNumber = pagenumber;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();

            holder.put("username",userName);
            holder.put("page_number",pageNumber);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
