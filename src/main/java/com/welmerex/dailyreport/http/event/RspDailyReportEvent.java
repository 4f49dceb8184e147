/*
 * Base type for parsed response events: each subclass passes its RSP code to this constructor,
 * overrides parserResponse to fill its fields from the response JSON, and callers read getType and
 * isValidResult to decide how to handle it.
 */
package com.welmerex.dailyreport.http.event;

public class RspDailyReportEvent {

    /**
     * Each response code is the matching request code plus 200, e.g. GETINFODETAIL_EVENT 4 pairs
     * with 204.
     */
    public final static int RSP_GETUPDATESTATUS_EVENT = 201;
    public final static int RSP_GETMAINLISTUPDATE_EVENT = 202;
    public final static int RSP_GETCOMMENTLISTUPDATE_EVENT = 203;
    public final static int RSP_GETINFODETAIL_EVENT = 204;
    public final static int RSP_POSTCOMMENTINFO_EVENT = 205;
    public final static int RSP_POSTNEWINFO_EVENT   = 206;
    public final static int RSP_GETUSERLIST_EVENT = 207;
    public final static int RSP_GETDEPLIST_EVENT = 208;
    public final static int RSP_GETPERSIONALDETAIL_EVENT = 209;
    public final static int RSP_GETPERSIONALINFOLISTUPDATE_EVENT = 210;
    public final static int RSP_GETSTATISTICSLIST_EVENT = 211;
    public final static int RSP_GETPERSIONALSTATICSLIST_EVENT = 212;

    public final static int RSP_GETCOMMENTINFO_EVENT = 213;



    public final static int RSP_TIMEOUT_EVENT = -1;

    /**
     * Starts true; in the code here it changes only through setisValid.
     */
    protected boolean isValid = true;
    public boolean isUnknownHost = false;

    private int type;

    public RspDailyReportEvent(int type){
        this.type = type;
    }

    /**
     * The base parse accepts nothing and returns false.
     */
    public boolean parserResponse(String jsonStr) {
        return false;
    }

    public boolean isValidResult() {
        return isValid;
    }

    public void setisValid(boolean isValid_){
        this.isValid = isValid_;
    }

    public int getType()
    {
        return this.type;
    }

}
