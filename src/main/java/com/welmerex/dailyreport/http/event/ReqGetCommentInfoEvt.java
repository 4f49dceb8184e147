/*
 * Builds the comment-info request body as a JSON array with one object per CommentReqInfo entry
 * given to the constructor, each carrying that entry's info_id, score, info_type and latest_time.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.gaea.client.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetCommentInfoEvt extends DailyReportEvent  {
    public int reqtype;
    private ArrayList<CommentReqInfo> commentReqList;

    public ReqGetCommentInfoEvt(ArrayList<CommentReqInfo> commentReqList)
    {
        super(GETCOMMENTINFO_EVENT);
        // The list is held by reference, so entries added after construction still appear in the
        // JSON built later.
        this.commentReqList = commentReqList;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONArray commentArray = new JSONArray();
            // An empty list gives "[]"; a null list throws NullPointerException, which the
            // JSONException handler below does not catch.
            for (int i = 0; i < commentReqList.size(); i++) {
                JSONObject commentholder = new JSONObject();
                commentholder.put("info_id",commentReqList.get(i).info_id);
                commentholder.put("score",commentReqList.get(i).score);
                commentholder.put("info_type",commentReqList.get(i).info_type);
                commentholder.put("latest_time",commentReqList.get(i).latest_time);
                commentArray.put(commentholder);
            }
            json_str = commentArray.toString();
        }catch(JSONException je)
        {
            // A JSONException has its stack trace written into a string and passed to
            // Log.debugMessage, and the method then returns the empty string.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            je.printStackTrace(pw);
            Log.debugMessage(" GetCommentInfo Exception:" + sw.toString());
        }
        return json_str;
    }

}
