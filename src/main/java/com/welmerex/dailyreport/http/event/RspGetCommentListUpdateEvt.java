/*
 * Parses the comment-list update response into a list of deleted comment ids and a list of
 * comments. parserResponse must run before the getters, which return null until it has. The raw
 * response is kept for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetCommentListUpdateEvt extends RspDailyReportEvent {

    public int reqtype;
    private String content;
    private ArrayList<CommentGetInfo> commentGetInfoList;
    private ArrayList<String> delCommentidList;

    public RspGetCommentListUpdateEvt(int reqtype)
    {
        super(RSP_GETCOMMENTLISTUPDATE_EVENT);
        this.reqtype = reqtype;
    }

    /**
     * Returns false if the text is not a JSON object, if del or comments is missing or not an
     * array, or if any entry lacks a key read below.
     */
    public boolean parserResponse(String jsonstr) {
        boolean result = true;

        try {
            // Stored first so toString reflects this response even when parsing fails.
            content = jsonstr;
            JSONObject responeJson = new JSONObject(jsonstr);
            JSONArray commentDelJsonArray = responeJson.getJSONArray("del");
            // Rebuilt on every call, so ids from an earlier response do not carry over; entries
            // keep the order of the del array.
            delCommentidList = new ArrayList<String>();
            for (int i = 0; i < commentDelJsonArray.length(); i++) {
                JSONObject commentDelJson = commentDelJsonArray.getJSONObject(i);
                String commentId = commentDelJson.getString("id");
                delCommentidList.add(commentId);
            }

            JSONArray jsonArray = responeJson.getJSONArray("comments");
            // If del parsed but comments fails, delCommentidList holds the new ids while this list
            // keeps whatever an earlier call left, or null.
            commentGetInfoList = new ArrayList<CommentGetInfo>(1);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject commentGetInfoJson = jsonArray.getJSONObject(j);
                CommentGetInfo commentGetInfo = new CommentGetInfo();
                // Each comment needs all fourteen keys below, including the commentator picture
                // paths, picture update time and terminal type that the comment-info parser does
                // not read.
                commentGetInfo.id = commentGetInfoJson.getString("id");
                commentGetInfo.info_id = commentGetInfoJson.getString("info_id");
                commentGetInfo.commentators = commentGetInfoJson.getString("commentators");
                commentGetInfo.commentators_name = commentGetInfoJson.getString("commentators_name");
                commentGetInfo.commentators_pic_path = commentGetInfoJson.getString("commentators_pic_path");
                commentGetInfo.small_commentators_pic_path = commentGetInfoJson.getString("small_commentators_pic_path");
                commentGetInfo.commentators_pic_upd_time = commentGetInfoJson.getString("commentators_pic_upd_time");
                commentGetInfo.terminal_type = commentGetInfoJson.getString("terminal_type");

                commentGetInfo.comment_time = commentGetInfoJson.getString("comment_time");
                commentGetInfo.comment_content = commentGetInfoJson.getString("comment_content");
                commentGetInfo.commented = commentGetInfoJson.getString("commented");
                commentGetInfo.commented_name = commentGetInfoJson.getString("commented_name");
                commentGetInfo.commented_content = commentGetInfoJson.getString("commented_content");
                commentGetInfo.commented_info_type = commentGetInfoJson.getString("commented_info_type");
                commentGetInfoList.add(commentGetInfo);
            }


        }catch(Exception e)
        {
            // Any exception, not only JSONException, ends the parse with a false result.
            result = false;
        }

        return result;
    }

    public String toString()
    {
        if(content !=null)
            return content;
        else
            return "";
    }

    public ArrayList<CommentGetInfo> getCommentList()
    {
        return commentGetInfoList;
    }

    public ArrayList<String> getDelCommentidList()
    {
        return delCommentidList;
    }
}
