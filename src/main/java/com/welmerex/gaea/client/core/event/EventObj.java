/*
 * Base class for the events passed between the client's modules, and a shared table of constants.
 * An instance holds only its event type, set by the constructor, and a source-module field;
 * subclasses add the payload. The static constants cover content-type codes and MIME strings,
 * property and header keys, directory and cache paths, window and page types, event IDs, command
 * names and numeric command codes, download kinds, exit reasons and link states. Several path
 * constants are built from Global's SD root path when the class is first initialized, so that
 * value must be ready before any code touches EventObj.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Global;

public class EventObj {

	/**
	 * Integer content-type codes; CT_PAGE to CT_JSON share their suffixes with the PROPERTY_CT_
	 * MIME strings below. CT_RESETAPP is 10 and CT_APPLIST 11, declared in reverse order, and
	 * CT_UNKOWN is -1 for a type that matches none of them.
	 */
	public static final int CT_NULL = 0;
	public static final int CT_PAGE = 1;
	public static final int CT_PNG = 2;
	public static final int CT_JPG = 3;
	public static final int CT_GIF = 4;
	public static final int CT_BINARY = 5;
	public static final int CT_XML = 6;
	public static final int CT_JSON = 7;
	public static final int CT_FAULT = 8;
	public static final int CT_APPPACK = 9;
	public static final int CT_APPLIST = 11;
	public static final int CT_RESETAPP = 10;
	public static final int CT_UNKOWN = -1;

	/**
	 * Request method codes stored as short values.
	 */
	public static final short POST = 1;
	public static final short GET = 2;

	/**
	 * Keys for request and response properties; most are lowercase names, while
	 * PROPERTY_SETCOOKIE, PROPERTY_COOKIE and PROPERTY_CR through PROPERTY_ENCODE use standard
	 * HTTP header spelling such as Content-Type.
	 */
	public static final String PROPERTY_METHOD = "method"; // 请求的类型
	public static final String PROPERTY_URL = "url"; // 请求的业务URL
	public static final String PROPERTY_PATH = "path"; // 文件下载后保存在本地的路径
	public static final String PROPERTY_TYPE = "type"; // 业务类型
	public static final String PROPERTY_VERSION = "version"; // 版本号
	public static final String PROPERTY_ACTION = "action";
	public static final String PROPERTY_ACTIONID = "actionid";
	public static final String PROPERTY_MD5 = "md5";
	public static final String PROPERTY_SCRIPT = "script";
	public static final String PROPERTY_APPID = "appid"; // appid
	public static final String PROPERTY_APPVERSION = "appversion"; // appversion
	public static final String PROPERTY_CTRLID = "ctrlid"; // CTRLID
	public static final String PROPERTY_CTRLNAME = "ctrlname";
	public static final String PROPERTY_FORCE = "force"; // 是否强制更新
	public static final String PROPERTY_PAGENUM = "pagenum"; // 弹出框的页面个数
	public static final String PROPERTY_PAGEID = "pageId";
	public static final String PROPERTY_SETCOOKIE = "Set-Cookie"; // cookie
	public static final String PROPERTY_COOKIE = "Cookie"; // cookie
	public static final String PROPERTY_CMD = "cmd";
	public static final String PROPERTY_PORT = "port";
	public static final String PROPERTY_IP = "ip";
	public static final String PROPERTY_FILENAME = "filename";
	public static final String PROPERTY_CHARSET = "charset";
	public static final String PROPERTY_CONTENTTYPE = "contenttype";
	public static final String PROPERTY_ENCTYPE = "enctype";
	public static final String PROPERTY_CR = "Content-Range";
	public static final String PROPERTY_CL = "Content-Length";
	public static final String PROPERTY_CT = "Content-Type";
	public static final String PROPERTY_CD = "Content-Disposition";
	public static final String PROPERTY_ENCODE = "Content-Encoding";
	public static final String PROPERTY_RANGE = "range";
	public static final String PROPERTY_TITLE = "title";
	public static final String PROPERTY_TRANSID = "transid"; // 客户端生成的唯一标记
																	// 用于区分哪一个应用下载
	public static final String PROPERTY_NEWVER = "newver";
	public static final String PROPERTY_CID = "cid";
	public static final String PROPERTY_MSGTYPE = "msgtype";
	public static final String PROPERTY_UPDATETIEM = "updatetime";
	/**
	 * A file named .nomedia is the Android marker that tells the media scanner to skip the
	 * directory holding it.
	 */
	public static final String PROPRETY_NOMEDIAFILE = ".nomedia";
	public static final String PROPRETY_TIMEOUT = "timeout";
	public static final String PROPRETY_DATATYPE = "datatype";
	public static final String PROPERTY_VERSIONID = "versionid";

	/**
	 * Only these two HTTP codes are defined; LinkerStatus_OK reuses HTTP_SUCCESS.
	 */
	public static final int HTTP_SUCCESS = 200;
	public static final int HTTP_FAIL = 500;

	/**
	 * File name of the system database.
	 */
	public static final String SYSTEM_DATABASE_NAME = "system.db3";

	/**
	 * MIME strings for the CT_ codes; PROPERTY_CT_PAGE is the non-standard type
	 * application/uixml+xml.
	 */
	public static final String PROPERTY_CT_PAGE = "application/uixml+xml";
	public static final String PROPERTY_CT_PNG = "image/png";
	public static final String PROPERTY_CT_JPG = "image/jpeg";
	public static final String PROPERTY_CT_GIF = "image/gif";
	public static final String PROPERTY_CT_BINARY = "application/octet-stream";
	public static final String PROPERTY_CT_XML = "text/xml";
	public static final String PROPERTY_CT_JSON = "application/json";
	
	/**
	 * These are plain markers, not MIME types, and the two preview markers differ only in the case
	 * of the first letter, so case-sensitive comparisons treat them as different values.
	 */
	public static final String PROPERTY_CT_HTML = "xhtml";
	public static final String PROPERTY_CT_FILEPREVIEW = "filepreview";
	public static final String PROPERTY_CT_BFILEPREVIEW = "Filepreview";

	public static final String DELIMITERS = ".@&";

	/**
	 * HOMEAPPID is not final and can be reassigned at run time, while HOMEDEFAULTAPPID keeps the
	 * same starting value as a fixed constant.
	 */
	public static String HOMEAPPID = "home_gaea@welmerex";
	public static final String HOMEDEFAULTAPPID = "home_gaea@welmerex";
	public static final String HOMEDEFAULTXML = "home_default_xml";
	
	/**
	 * Root of the data tree; paths below either stay relative to it or are prefixed with the SD
	 * root path.
	 */
	public static final String SYSTEM_DIRECTORY_DATA = "data";
	
	/**
	 * Paths such as data/sys and data/db stay relative, while download, tmp and camera are
	 * prefixed with Global's SD root path with no separator added, so a root of /sdcard/x/ gives
	 * /sdcard/x/data/download and a root without a trailing slash gives /sdcard/xdata/download.
	 */
	public static final String SYSTEM_DIRECTORY_DATA_SYS =SYSTEM_DIRECTORY_DATA+"/sys";
	public static final String SYSTEM_DIRECTORY_DATA_DOWNLOAD =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/download";
	public static final String SYSTEM_DIRECTORY_DATA_TMP =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/tmp";
	public static final String SYSTEM_DIRECTORY_DATA_DATABASE =SYSTEM_DIRECTORY_DATA+"/db";
	public static final String SYSTEM_DIRECTORY_DATA_CAMERA =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/camera";
	public static final String SYSTEM_DIRECTORY_DATA_CUSLOGINDOWN =SYSTEM_DIRECTORY_DATA+"/cuslogindown";
	public static final String SYSTEM_DIRECTORY_WRAPPER = "wrapper";
	public static final String SYSTEM_DIRECTORY_RES = "res";
	public static final String SYSTEM_DIRECTORY_RES_IMG = "res/img";
	public static final String SYSTEM_DIRECTORY_RES_THEME = "res/theme";
	public static final String SYSTEM_DIRECTORY_RES_I18N = "res/i18n";
	public static final String SYSTEM_DIRECTORY_APPS = "apps";
	public static final String SYSTEM_DIRECTORY_NEWPUSH = "newpushfile";

	/**
	 * Unlike the data directories above, every cache directory ends with a slash, so a file name
	 * can be appended directly: IMG_CACHEDIR plus a.png gives the root followed by
	 * data/imagecache/a.png.
	 */
	public static final String DOWNLOAD_CACHEDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/downloadcache/";
	public static final String DOWNLOAD_CACHE_NORMALDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/downloadcache/normal/";  //附件根目录
	public static final String DOWNLOAD_CACHE_APPDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/downloadcache/app/";
	public static final String DOWNLOAD_CACHE_CLIENTDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/downloadcache/client/";
	public static final String OPEN_CACHEDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/openedcache/";
	public static final String IMG_CACHEDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/imagecache/";
	public static final String PREVIEW_CACHEDIR =Global.getGlobal().getSdFileRootPath()+SYSTEM_DIRECTORY_DATA+"/previewcache/";

	/**
	 * String tags for URL request types, push types, window types and page types.
	 */
	public static final String URLTYPE_DOWNLOAD = "download";
	public static final String URLTYPE_NORMAL = "normal";
	public static final String URLTYPE_OPENFILE = "openfile";
	public static final String URLTYPE_PREVIEW = "preview";
	public static final String PNSPUSHPAGE = "pushpage.xhtml";
	public static final String PNSPUSHTYPE_SMS = "SMS";
	public static final String PNSPUSHTYPE_UDP = "UDP";
	public static final String PNSPUSHTYPE_POLL = "POLL";
	public static final String WINDOWTYPE_ALERT = "alert";
	public static final String WINDOWTYPE_PUSH = "pushidentifier";
	public static final String WINDOWTYPE_PUSHLIST = "pushlist";
	public static final String WINDOWTYPE_POP = "pop";
	public static final String PAGETYPE_ALERT = "pagealert";
	public static final String PAGETYPE_NORMAL = "pagenormal";
	public static final String PAGETYPE_POP = "pagepop";
	public static final String PAGETYPE_PUSHLIST = "pagepushlist";
	public static final String HTML = "html";
	public static final String FAULT = "fault";
	public static final String EXCEL = "excel";

	/**
	 * Event IDs passed to the EventObj constructor and stored in eventType; they run from 1 to 46
	 * without gaps, and each event subclass in this package, such as AlertShowEvent with 33,
	 * passes its own ID to super.
	 */
	public static final int MEVENT_INIT = 1; // 初始化
	public static final int MEVENT_TIMER = 2;
	public static final int MEVENT_EXIT = 3; // 异常退出
	public static final int MEVENT_OPENPAGE = 4; // 创建窗口
	public static final int MEVENT_CLOSEPAGE = 5; // 关闭窗口
	public static final int MEVENT_PENUP = 6;
	public static final int MEVENT_PENDOWN = 7;
	public static final int MEVENT_PENMOVE = 8;
	public static final int MEVENT_DRAW = 9; // 刷新屏幕
	public static final int MEVENT_SCROLL = 10; // 滚动
	public static final int MEVENT_EDITOR_FINISH = 11;
	public static final int MEVENT_OPENLINK = 12;
	public static final int MEVENT_POPUP_PAGE = 13;
	public static final int MEVENT_SIPOPEN = 14;
	public static final int MEVENT_SIPCLOSE = 15;
	public static final int MEVENT_POPUP_FINISH = 16;
	public static final int MEVENT_EXECUTESCRIPT = 17;
	public static final int MEVENT_KEY = 18; // 键盘键码
	public static final int MEVENT_CLOSEAPPLICATION = 19;
	public static final int MEVENT_REFRESH = 20;
	public static final int MEVENT_KEYMOVE = 21;
	public static final int MEVENT_CONNECTURLEVENT = 22; // 链接http命令
	public static final int MEVENT_CONNECTSTATE = 23;
	public static final int MEVENT_DISCONNECT = 24;
	public static final int MEVENT_GETIMAGEREQ = 25;
	public static final int MEVENT_GETIMAGERSP = 26;
	public static final int MEVENT_ClOSECONNECTMODULEVENT = 27;
	public static final int MEVENT_POPTREE_FINISH = 28;
	public static final int MEVENT_INTERRUPTEVENT = 29;
	public static final int MEVENT_SUBMITFORMEVENT = 30;
	public static final int MEVENT_CLOSEALLAPPLICATIONEVENT = 31;
	public static final int MEVENT_QUERYLATESTAPPEVENT = 32;
	public static final int MEVENT_ALERT_SHOW = 33;
	public static final int MEVENT_STARTCONNECT = 34;
	public static final int MEVENT_GETLOCALAPPLISTEVENT = 35;
	public static final int MEVENT_CLOSEHTMLPAGEEVENT = 36;
	public static final int MEVENT_HTTPRSP = 37;
	public static final int MEVENT_HTTPREQ = 38;
	public static final int MEVENT_SENDCLOSEAPPMSGEVENT = 39;
	public static final int MEVENT_SENDEXITCLIENTMSGEVENT = 40;
	public static final int MEVENT_DEFAULTLATESTCLIENTEVENT = 41;
	public static final int MEVENT_PREVIEWFILEEVENT = 42;
	public static final int MEVENT_SENDHTTPREQEVENT = 43;
	public static final int MEVENT_CANCELALLHTTPREQUESTEVENT = 44;
	public static final int MEVENT_CLOSEPUSHIDENTIFIEREVENT = 45;
	public static final int MEVENT_GETALLVERSIONEVENT  = 46;
	   
	/**
	 * Command names as strings; several have a numeric Command_ counterpart with a matching name,
	 * such as COMMAND_GETALLVERSION and Command_GetAllVersion at 23, but nothing in this class
	 * links the two.
	 */
	public static final String COMMAND_URLREQ = "URLREQ";
	public static final String COMMAND_CLIENTUPDATEQUERY = "QUERYLATESTCLIENT";
	public static final String COMMAND_GETAPPLIST = "GETAPPLIST";
	public static final String COMMAND_GETAPP = "GETAPP";
	public static final String COMMAND_QUERYLATESTAPP = "QUERYLATESTAPP";
	public static final String COMMAND_SUBSCRIBE = "SUBSCRIBE";
	public static final String COMMAND_FORMSUBMIT = "FORMSUBMIT";
	public static final String COMMAND_AJAXREQ = "AJAXREQ";
	public static final String COMMAND_EXITAPP = "EXITAPP";
	public static final String COMMAND_EXITCLIENT = "EXITCLIENT";
	public static final String COMMAND_DOWNLOAD = "DOWNLOAD";
	public static final String COMMAND_PREVIEW = "PREVIEW";
	public static final String COMMAND_GETPUSHPARAMS = "GETPUSHPARAMS";
	public static final String COMMAND_EXITPUSHPROCESS = "EXITPUSHPROCESS";
	public static final String COMMAND_GETALLVERSION = "GETALLVERSION";
	public static final String COMMAND_GETCHANNELLIST = "GETCHANNELLIST";
	/**
	 * Fixed app IDs for home screen sections, written in the same form as HOMEAPPID.
	 */
	public static final String HOMESETTING= "home_gaea_setting@welmerex";
	public static final String HOMEHELP= "home_gaea_help@welmerex";
	public static final String HOMEABOUT= "home_gaea_about@welmerex";//关于连接
	public static final String HOMEREGISTER= "home_gaea_register@welmerex";	
	/**
	 * License result codes are strings, "1" for right and "2" for error, so they must be compared
	 * with equals, not with ==.
	 */
	public static final String PROPERTY_LICENSE= "license";	
	public static final String LICENCE_ERRTYPE= "2";	
	public static final String LICENCE_RIGHTYPE= "1";	
	public static final String LICENCE_SHOWJUDGE= "showlicense";
	public static final String HOMESETTINGPAD= "home_gaea_setting_pad@welmerex";
	public static final String HOMEPUSH= "home_gaea_push@welmerex";
	

	/**
	 * Kinds of download target; the DOWNLOADTYPE_ values, which also start at 1, separately mark
	 * how the result is handled: none, open file, get data or preview.
	 */
	public static final int DOWNLOAD_APP = 1;
	public static final int DOWNLOAD_FILE = 2; // 下载除客户端文件以外的其它文件的请求
	public static final int DOWNLOAD_CLIENT = 3; // 下载客户端文件的请求

	public static final int DOWNLOADTYPE_NULL = 1;
	public static final int DOWNLOADTYPE_OPENFILE = 2;
	public static final int DOWNLOADTYPE_GETDATA = 3;
	public static final int DOWNLOADTYPE_PREVIEWFILE = 4;

	/**
	 * The backslashes are escaped, so the actual string is \data\tmp\appinfo.zip.
	 */
	public static final String DOWNLOADAPPFILEPATH = "\\data\\tmp\\appinfo.zip";

	/**
	 * Relative server path, starting with a slash.
	 */
	public static final String RELATEURL = "/process/c";

	/**
	 * Numeric command codes kept in command_ fields such as GaeaReqEvent.command_ and
	 * DefaultLatestClientEvent.command_; declared out of order, they cover 1 to 23 except 21, plus
	 * Command_Interrupt at -1.
	 */
	public static final int Command_Srvmng_List = 5; // 服务管理
	public static final int Command_Srvmng_App = 2; // 服务管理
	public static final int Command_Exit = 3; // 异常退出
	public static final int Command_Init = 1; // 初始化
	public static final int Command_EngineUpdate = 4; // 引擎升级
	public static final int Command_OpenUrl = 6; // 打开url
	public static final int Command_FormSubmit = 7; // 提交表单请求
	public static final int Command_Ajax = 8; // 打开ajax请求
	public static final int Command_DownLoad = 9; // 下载APP
	public static final int Command_Interrupt = -1; // 停止url请求
	public static final int Command_ExitApp = 14;
	public static final int Command_ContinueDowload = 13;
	public static final int Command_GetClientVersion = 12; // 获取引擎更新版本
	public static final int Command_QueryLatestApp = 10; // 查询APP的最新版本
	public static final int Command_RegisterNotify = 11; // 向ODP注册push信息
	public static final int Command_QueryLatestUrl = 22;
	public static final int Command_PreviewFile = 16; // 预览文件
	public static final int Command_GetGPS = 15; // 获取基站信息
	public static final int Command_SUBSCRIBE = 20; // 订阅CMPP
	public static final int Command_ExitPushProcess = 17; // 退出关闭cmpp
	public static final int Command_GETPUSHPARAMS = 19; // 获取cmpp实例
	public static final int Command_GETCHANNELLIST = 18;
	public static final int Command_GetAllVersion = 23;

	public static final int RT_COLUMNCHART = 1; // 柱状图
	public static final int RT_CURVECHART = 2; // 曲线图

	/**
	 * Exit reasons numbered 0 to 5, declared out of order.
	 */
	public static final int ExitType_ChangeResolution = 2; // 修改分辨率
	public static final int ExitType_Other = 0; // 其它
	public static final int ExitType_NormalExit = 1; // 正常退出
	public static final int ExitType_CloseRootWindow = 3; // 关闭两个根窗口中的一个
	public static final int ExitType_SetupClient = 4; // 安装新引擎
	public static final int ExitType_ChangeIpOrPort = 5; // ip或port变更
	
	/**
	 * Show modes numbered 0 to 4 in declaration order.
	 */
	public static final int ShowNormal = 0;
	public static final int ShowNcView = 1;
	public static final int ShowOpenAttchmentView = 2;
	public static final int ShowSwitchAppView = 3;
	public static final int ShowDownLoadManager = 4;

	/**
	 * Set by the constructor and returned by getEventType; it is public and not final, so code
	 * holding the event can still change it.
	 */
	public int eventType;

	/**
	 * The constructor leaves this at 0. ConnentURLEvent declares its own short srcModule_, which
	 * hides this int field when accessed through a ConnentURLEvent reference.
	 */
	public int srcModule_;

	/**
	 * Connection progress codes as shorts: small positive values for phases, LinkerStatus_OK equal
	 * to HTTP 200, and negative values from -996 down to -1000 for the connected state and
	 * failures.
	 */
	public static class LinkerStatus {
		public static final short LinkerStatus_NULL = 0; // 连接初始状态
		public static final short LinkerStatus_ConnectServer = 1; // 正在连接SERVER
		public static final short LinkerStatus_RecvData = 2; // 接受数据中
		public static final short LinkerStatus_Finish = 3; // 交互完成
		public static final short LinkerStatus_SendData = 4; // 发送数据中
		public static final short LinkerStatus_OK = HTTP_SUCCESS;

		public static final short LinkerStatus_Connected = -996; // 已经连上SERVER
		public static final short LinkerStatus_SocketConnentNetFail = -997; // socket连接断网
		public static final short LinkerStatus_SettingFail = -999; // getLastResult时如果有错误，可以通过这种方式告知
		                                                           // CONN
		public static final short LinkerStatus_ParseUrlFail = -1000; // URL解析失败
		public static final short LinkerStatus_ConnentNetFail = -998; // 客户端断网
	}

	public EventObj(int type) {
		eventType = type;
	}

	public int getEventType() {
		return this.eventType;
	}
	
}
