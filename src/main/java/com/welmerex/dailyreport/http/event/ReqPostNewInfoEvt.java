/*
 * Builds the publish request for new info: the PublishInfo fields become top-level keys, and each
 * PicturePostInfo becomes an object with picture_name and picture_time inside a pictures array.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.PicturePostInfo;
import com.welmerex.dailyreport.model.PublishInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqPostNewInfoEvt extends DailyReportEvent {
    private PublishInfo publishInfo;
    private ArrayList<PicturePostInfo> pictureList;

    /**
     * Both arguments are kept by reference and read only when getEventJsonStr runs.
     */
    public ReqPostNewInfoEvt(PublishInfo publishinfo,ArrayList<PicturePostInfo> picturelist)
    {
        super(POSTNEWINFO_EVENT);
        publishInfo = publishinfo;
        pictureList = picturelist;
    }

    public String getEventJsonStr() {
        String json_str ="";
        try{
            JSONObject holder = new JSONObject();
            holder.put("content",publishInfo.content);
            holder.put("terminal_type",publishInfo.terminal_type);
            holder.put("location_a",publishInfo.location_a);
            holder.put("location",publishInfo.location);
            holder.put("info_type",publishInfo.info_type);
            holder.put("copyto",publishInfo.copyto);
            // pictures is written even for an empty list, giving "pictures":[]; a null list or
            // null publishInfo throws NullPointerException, which escapes because only
            // JSONException is caught.
            JSONArray picArray = new JSONArray();
            for (int i = 0; i < pictureList.size(); i++) {
                JSONObject picholder = new JSONObject();
                picholder.put("picture_name", pictureList.get(i).picture_name);
                picholder.put("picture_time", pictureList.get(i).picture_time);
                picArray.put(picholder);
            }
            holder.put("pictures", picArray);

            json_str = holder.toString();
        }catch(JSONException je)
        {}
        return json_str;    }
}
