/*
 * Base type for outgoing request events: each subclass passes one of the numbered command codes
 * above to this constructor and overrides getEventJsonStr to build its JSON body, and callers read
 * getCmdType to tell which request an event is.
 */
package com.welmerex.dailyreport.http.event;

public class DailyReportEvent {

    public final static int GETUPDATESTATUS_EVENT = 1;
    public final static int GETMAINLISTUPDATE_EVENT = 2;
    public final static int GETCOMMENTLISTUPDATE_EVENT = 3;
    public final static int GETINFODETAIL_EVENT = 4;
    public final static int POSTCOMMENTINFO_EVENT = 5;
    public final static int POSTNEWINFO_EVENT   = 6;
    public final static int GETUSERLIST_EVENT = 7;
    public final static int GETDEPLIST_EVENT = 8;
    public final static int GETPERSIONALDETAIL_EVENT = 9;
    public final static int GETPERSIONALINFOLISTUPDATE_EVENT = 10;
    public final static int GETSTATISTICSLIST_EVENT = 11;
    public final static int GETPERSIONALSTATICSLIST_EVENT = 12;

    public final static int GETCOMMENTINFO_EVENT = 13;

    protected int cmdType;
    protected String jsonContent;

    public DailyReportEvent(int type)
    {
        cmdType = type;
        jsonContent = "";
    }

    public int getCmdType()
    {
        return cmdType;
    }

    /**
     * Subclasses that do not override this return the empty string set in the constructor.
     */
    public String getEventJsonStr() {
        return jsonContent;
    }
}
