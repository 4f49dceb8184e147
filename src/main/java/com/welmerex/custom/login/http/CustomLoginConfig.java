/*
 * Shared constants for the custom login module, and nothing else: string keys for passing values
 * between screens and into storage, int request and message codes, offline download types and
 * update names, and local client file paths. The class holds only static final values and has no
 * behaviour, so changing a value changes every place that compares against it.
 */
package com.welmerex.custom.login.http;

public class CustomLoginConfig
{
    public static final String LOGIN_BLOG_ALL = "login_blog_all";

    public static final String LOGIN_CM_TRADE_TYPE = "login_cm_trade_type";
    
    public static final String LOGIN_URL_IMAGEUPLOAD = "login_url_imageupload";

    public static final String LOGIN_CLIENT_START_CAMERA = "START_CAMERA";
    public static final String LOGIN_CLIENT_START_PHOTO = "START_PHOTO";

    // 注册时传递过来的数据
    public static final String LOGIN_CLIENT_REGISTER_REQUEST_USER = "REGISTER_REQUEST_USER";
    public static final String LOGIN_CLIENT_REGISTER_REQUEST_PASS = "REGISTER_REQUEST_PASS";

    // 客户定制推送消息传值标识
    public static final String LOGIN_CLIENT_PUSH_MESSAGE = "PUSH_MESSAGE";
    public static final String LOGIN_CLIENT_FRESH_DATA_ICON = "FRESH_DATA_ICON";

    /**
     * The int codes in this class are all distinct: 101, 1000 to 1002, 2001, 2002, 3001, 4001,
     * 5001, 6001, 7000 and 8000. When adding a code, pick an unused value so two codes can never
     * be mistaken for each other where they are compared.
     */
    public static final int LOGIN_CLIENT_MYDATA_MESSAGE_1 = 2001;
    public static final int LOGIN_CLIENT_MYDATA_MESSAGE_2 = 2002;
    public static final int LOGIN_CLIENT_MODIFYDATA_MESSAGE_CODE = 6001;
    public static final int LOGIN_CLIENT_PUSH_MESSAGE_CODE = 5001;
    public static final int LOGIN_CLIENT_REGISTER_REQUEST_CODE = 3001;
    public static final int LOGIN_CLIENT_ACCOUNT_SAFE_REQUEST_CODE = 4001;
    public static final int LOGIN_CLIENT_MYDATA_REQUEST_CODE_0 = 1000;
    public static final int LOGIN_CLIENT_MYDATA_REQUEST_CODE_1 = 1001;
    public static final int LOGIN_CLIENT_MYDATA_REQUEST_CODE_2 = 1002;

    // 个人信息图标
    public static final String LOGIN_CLIENT_MYDATA_ICON = "cuslogin_mydata_icon";
    public static final String LOGIN_CLIENT_MYDATA_ICON_TEMP = "cuslogin_mydata_icon_temp.jpg";
    public static final String LOGIN_CLIENT_MYDATA_LEFTICON = "cuslogin_mydata_lefticon";

    // 登录账号
    public static final String LOGIN_CLIENT_MYDATA_DATA_NAME = "cuslogin_mydata_data_name";
    // 绑定号码
    public static final String LOGIN_CLIENT_MYDATA_DATA_mobile = "cuslogin_mydata_data_mobile";
    public static final String LOGIN_CLIENT_MYDATA_DATA_mobileBind = "cuslogin_mydata_data_mobileBind";
    // 个人头像
    public static final String LOGIN_CLIENT_MYDATA_DATA_pic = "cuslogin_mydata_data_pic";
    // 所属公司
    public static final String LOGIN_CLIENT_MYDATA_DATA_COMPANY = "cuslogin_mydata_data_company";

    /**
     * The value of LOGIN_PERSON_USEID is spelled login_person_userid; the string value, not the
     * constant name, is what any comparison or stored key sees.
     */
    public static final String LOGIN_PERSON_TENANTID = "login_person_tenantid";
    public static final String LOGIN_PERSON_USEID = "login_person_userid";
    public static final String LOGIN_PERSON_NAME = "login_person_name";

    /**
     * Types 1, 2 and 3 are declared in the same DEPT, EMP, CM order as the OFFLINE_UPDATE strings
     * below.
     */
    public static final int OFFLINE_DOWNLOAD_TYPE_DEPT = 1;
    public static final int OFFLINE_DOWNLOAD_TYPE_EMP = 2;
    public static final int OFFLINE_DOWNLOAD_TYPE_CM = 3;

    /**
     * Sits at 7000, apart from every other int code in this class.
     */
    public static final int OFFLINE_PROGRESS_UPDATE = 7000;

    public static final String OFFLINE_UPDATE_DEPT = "dept";
    public static final String OFFLINE_UPDATE_EMP = "emp";
    public static final String OFFLINE_UPDATE_CM = "cm";

    // 客户端本地文件地址
    // 离线数据
    public static final String LOGIN_CLIENT_AUTH_SHORT_PATH = "data/sys/client_auth_short.json";
    /**
     * These auth codes are strings, so compare them with equals rather than as numbers.
     */
    public static final String LOGIN_CLIENT_AUTH_CODE_0 = "0";
    public static final String LOGIN_CLIENT_AUTH_CODE_1 = "1";
    public static final String LOGIN_CLIENT_AUTH_CODE_2 = "2";
    // 初始菜单
    public static final String LOGIN_CLIENT_MENUS_PATH = "data/sys/client_auth_menus.json";

    // 离线数据MD5
    public static final String LOGIN_CLIENT_MD5_PATH = "data/sys/client_auth_md5";

    public static final int LOGIN_CLIENT_REQUEST_FIRSTIN = 8000;

    /**
     * Same text as LOGIN_CLIENT_AUTH_SHORT_PATH but without the .json extension, so the two name
     * different files. Like the other paths here, it is relative, with no leading slash.
     */
    public static final String LOGIN_CLIENT_SHORT_PATH = "data/sys/client_auth_short";

    /**
     * Ends in an underscore, so it is a name prefix rather than a complete file name.
     */
    public static final String LOGIN_CLIENT_PERSON_PATH = "data/sys/pershort_";
    
    // 快捷方式
    public static final int LOGIN_CLIENT_SHORTCUT_ACTIVITY_1 = 101;
    
    public static final String LOGIN_CLIENT_ABOUT_INTRODUCE = "ABOUT_INTRODUCE";
   
}
