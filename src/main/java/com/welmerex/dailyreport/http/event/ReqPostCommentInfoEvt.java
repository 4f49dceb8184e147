/*
 * Turns one CommentPostInfo into the JSON body of the post-comment request, copying its commented
 * info id, content, terminal type and commented info type.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentPostInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqPostCommentInfoEvt extends DailyReportEvent {
    private CommentPostInfo commentInfo;

    public ReqPostCommentInfoEvt(CommentPostInfo commentinfo)
    {
        super(POSTCOMMENTINFO_EVENT);
        commentInfo = commentinfo;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("commented_info_id",commentInfo.commented_info_id);
            holder.put("comment_content",commentInfo.commented_content);
            holder.put("terminal_type",commentInfo.terminal_type);
            holder.put("commented_info_type",commentInfo.commented_info_type);
            // score is added only when it is non-null and commented_info_type is the string "1";
            // for example, type "2" with a score still sends no score key.
            if(commentInfo.score != null && "1".equals(commentInfo.commented_info_type) )
                holder.put("score",commentInfo.score);
            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;
    }
}
