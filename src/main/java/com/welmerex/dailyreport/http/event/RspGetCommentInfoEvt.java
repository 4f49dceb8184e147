/*
 * Parses the comment-info response into four lookups: ids of main items to delete, changed scores
 * by info id, comments grouped by info id, and deleted comment ids grouped by info id.
 * parserResponse must run before the getters, which otherwise return null. It rebuilds each
 * collection just after reading its array, so a failure part-way leaves the earlier collections
 * fresh and the later ones from any previous call. The raw text is kept for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentGetInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetCommentInfoEvt extends RspDailyReportEvent {

    public int reqtype;
    private String content;
    private HashMap<String,ArrayList<CommentGetInfo>> commentInfoList;
    private HashMap<String,ArrayList<String>> delcommentInfoList;
    private ArrayList<String> delMaininfoidList;
    private HashMap<String,String> changeScoreHashmap;

    /**
     * reqtype is only stored here, for the caller to read back.
     */
    public RspGetCommentInfoEvt(int reqtype)
    {
        super(RSP_GETCOMMENTINFO_EVENT);
        this.reqtype = reqtype;
    }

    public boolean parserResponse(String jsonstr) {
        boolean result = true;

        try {
            // The raw text is saved before parsing, so toString returns it even when parsing
            // fails.
            content = jsonstr;
            JSONObject responeJson = new JSONObject(jsonstr);
            // main_dels, main_change_score and comments_all must all be present as arrays; a
            // missing key or wrong type throws, and the catch below turns that into a false
            // result.
            JSONArray mainJsonArray = responeJson.getJSONArray("main_dels");
            delMaininfoidList = new ArrayList<String>();
            JSONObject mainDelJson;
            for (int i = 0; i < mainJsonArray.length(); i++) {
                mainDelJson = mainJsonArray.getJSONObject(i);
                String maininfoId = mainDelJson.getString("id");
                delMaininfoidList.add(maininfoId);
            }

            JSONArray mainchangeJsonArray = responeJson.getJSONArray("main_change_score");
            changeScoreHashmap = new HashMap<String, String>();
            JSONObject mainChangeJson;
            for (int n = 0; n < mainchangeJsonArray.length(); n++) {
                mainChangeJson = mainchangeJsonArray.getJSONObject(n);
                String changeInfoid = mainChangeJson.getString("info_id");
                String changedScore = mainChangeJson.getString("score");
                // A repeated info_id keeps the last score: info_id "9" with score "3" and then "5"
                // leaves "5".
                changeScoreHashmap.put(changeInfoid,changedScore);
            }

            JSONArray jsonArray = responeJson.getJSONArray("comments_all");
            commentInfoList = new HashMap<String, ArrayList<CommentGetInfo>>();
            delcommentInfoList = new HashMap<String, ArrayList<String>>();
            JSONObject commentInfoJson = null;
            for (int j = 0; j < jsonArray.length(); j++) {
                commentInfoJson = jsonArray.getJSONObject(j);
                String infoid = commentInfoJson.getString("info_id");
                JSONArray delcommentsArray = commentInfoJson.getJSONArray("cmt_dels");
                ArrayList<String> delcommentIds = new ArrayList<String>();
                JSONObject commentDelJson;
                for (int m = 0; m < delcommentsArray.length(); m++) {
                    commentDelJson = delcommentsArray.getJSONObject(m);
                    String delcommentinfoId = commentDelJson.getString("cmt_id");
                    delcommentIds.add(delcommentinfoId);
                }
                // Only items with at least one deleted comment get an entry, so an info id absent
                // from delcommentInfoList means nothing to delete for it.
                if(delcommentIds.size()>0)
                    delcommentInfoList.put(infoid,delcommentIds);

                JSONArray commentsArray = commentInfoJson.getJSONArray("comments");
                // Unlike the deleted-comment map, every item gets an entry here, even with an
                // empty list; {info_id:"7", cmt_dels:[], comments:[]} yields "7" mapped to [] here
                // and nothing in delcommentInfoList.
                ArrayList<CommentGetInfo> commentGetList = new ArrayList<CommentGetInfo>(1);
                JSONObject commentGetJson = null;
                for (int k = 0; k < commentsArray.length(); k++) {
                    commentGetJson = commentsArray.getJSONObject(k);

                    CommentGetInfo commentGetInfo = new CommentGetInfo();
                    // Each comment must carry all ten keys read below; the picture and terminal
                    // fields read by the comment-list parser are not set here.
                    commentGetInfo.id = commentGetJson.getString("id");
                    commentGetInfo.info_id = commentGetJson.getString("info_id");
                    commentGetInfo.commentators = commentGetJson.getString("commentators");
                    commentGetInfo.commentators_name = commentGetJson.getString("commentators_name");

                    commentGetInfo.comment_time = commentGetJson.getString("comment_time");
                    commentGetInfo.comment_content = commentGetJson.getString("comment_content");
                    commentGetInfo.commented = commentGetJson.getString("commented");
                    commentGetInfo.commented_name = commentGetJson.getString("commented_name");
                    commentGetInfo.commented_content = commentGetJson.getString("commented_content");
                    commentGetInfo.commented_info_type =commentGetJson.getString("commented_info_type");

                    commentGetList.add(commentGetInfo);
                }

                // A later item with the same info_id replaces the earlier list instead of merging
                // with it.
                commentInfoList.put(infoid,commentGetList);

            }
        }catch(Exception e)
        {
            // Any exception, JSON or otherwise, makes the method return false; collections already
            // rebuilt keep the data read so far.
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

    public HashMap<String,ArrayList<CommentGetInfo>> getCommentInfoList()
    {
        return commentInfoList;
    }

    public HashMap<String,ArrayList<String>> getDelCommentInfoList()
    {
        return delcommentInfoList;
    }

    public  ArrayList<String > getDelMainInfoIds()
    {
        return  delMaininfoidList;
    }

    public HashMap<String,String> getChangeScoreMap()
    {
        return changeScoreHashmap;
    }
}
