/*
 * Base response type holding a response-type code, a validity flag that starts true and an
 * unknown-host flag that starts false. Subclasses override parserResponse to fill their fields
 * from JSON; the base version parses nothing and returns false.
 */
package com.wellavan.lightapp.kaoqin.http;

public class KQRspEvent {

    /** 获取参数 */
    public static final int KQ_RSP_GET_PARAM = 101;

    /** 提交/结果保存 */
    public static final int KQ_RSP_RESULT_SAVE = 102;

    /** 获取服务器时间 */
    public static final int KQ_RSP_GET_TIME = 103;

    /** TG-获取参数 */
    public static final int KQ_RSP_GET_TG_PARAM = 104;
    
    /** TG-提交/结果保存 */
    public static final int KQ_RSP_RESULT_TG_SAVE = 105;
    
    /** TG-获取服务器时间 */
    public static final int KQ_RSP_GET_TG_TIME = 106;

    private int type; // / category of response type

    protected boolean isValid; // / 是否是有效数据
    /**
     * KQHttpThread reads this field directly from within the package to decide the argument for
     * its retry.
     */
    protected boolean isUnknownHost; // / 是否为未知主机异常

    /**
     * Like the request tag, this is 0 until setCmdTag is called.
     */
    protected int cmdTag; // / response tag, used for identify the event in
    // handler

    public KQRspEvent(int pType) {
        type = pType;
        isValid = true;
        isUnknownHost = false;
    }

    public boolean parserResponse(String jsonStr) {
        return false;
    }

    public boolean isValidResult() {
        return isValid;
    }

    public void setisValid(boolean _isValid) {
        isValid = _isValid;
    }

    public int getType() {
        return type;
    }

    public void setCmdTag(int _cmdTag) {
        cmdTag = _cmdTag;
    }

    public int getCmdTag() {
        return cmdTag;
    }

}
