/*
 * Base request description: a command type, an action path, and three string maps for body
 * parameters, headers and files. Subclasses fill these in their constructors, and callers read
 * them back through the getters.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqEvent {

    /** 获取参数 */
    public static final int KQ_REQ_GET_PARAM = 1;

    /** 提交/结果保存 */
    public static final int KQ_REQ_RESULT_SAVE = 2;

    /** 获取服务器时间 */
    public static final int KQ_REQ_GET_TIME = 3;
    
    /** TG-获取考勤参数 */
    public static final int KQ_REQ_GET_TG_PARAM = 4;
    
    /** TG-提交/结果保存 */
    public static final int KQ_REQ_RESULT_TG_SAVE = 5;
    
    /** TG-获取服务器时间 */
    public static final int KQ_REQ_GET_TG_TIME = 6;

    protected int cmdType; // category of command

    /**
     * Not set by the constructor, so it stays 0 until setCmdTag is called.
     */
    protected int cmdTag; // tag of this event,like messageId
    protected String cmdAction; // / current action for this event
    /**
     * The getters return these maps themselves, not copies, so entries a caller adds become part
     * of the request.
     */
    protected HashMap<String, String> cmdHashMap; // /< persistent hash map used
    // for parser or create
    protected HashMap<String, String> headHashMap;

    protected HashMap<String, String> fileHashMap;

    public KQReqEvent(int _cmdType) {
        cmdHashMap = new HashMap<String, String>();
        headHashMap = new HashMap<String, String>();
        fileHashMap = new HashMap<String, String>();
        cmdType = _cmdType;
        // Starts empty so a base event built without a subclass still has a non-null action.
        cmdAction = "";
    }

    public int getCmdType() {
        return cmdType;
    }

    public String getCmdAction() {
        return cmdAction;
    }

    public HashMap<String, String> getCmdHashMap() {
        return cmdHashMap;
    }

    public HashMap<String, String> getHeadHashMap() {
        return headHashMap;
    }

    public HashMap<String, String> getFileHashMap() {
        return fileHashMap;
    }

    public void setCmdTag(int _cmdTag) {
        cmdTag = _cmdTag;
    }

    public int getCmdTag() {
        return cmdTag;
    }

}
