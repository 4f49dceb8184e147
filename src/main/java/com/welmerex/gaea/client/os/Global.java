/*
 * Keeps process-wide client state in one lazily created instance plus static fields: device
 * identifiers, storage paths, screen metrics, the session cookie and the parsed SettingInfo. init
 * runs once per process, guarded by the static isInited. It resets session fields and may adopt a
 * still-valid push cookie. It then fills device and path fields through loadMobileInfo, loads
 * settings through loadSetting, applies the configured font size and sets up the APN. The server
 * URL builders all read the shared static SettingInfo through getOaSetInfo, which loads it from
 * the app files directory when it is still null. Most getters query the platform only while their
 * cached field is empty and keep the first usable answer.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Global {

    /**
     * Static, yet getDisplayInfo, changeResolution and getScreenWidth write it; zero means not
     * read yet and makes getScreenWidth query the display.
     */
    public static int screenWidth_; // 屏幕的宽度
    public static int screenHeight_; // 屏幕的高度

    /**
     * 选择图片后保存该图片的路径
     */
    public static String cameraSavepath = "";
    public static String cameraSaveFileName = "";
    public static Uri photoUri = null;

    /**
     * Last metrics object taken by getDisplayInfo; null until that method has run.
     */
    public static DisplayMetrics displaymetrics;

    // url地址
    private static String serverUrl = "";

    // 全局实例
    private static Global gInstance_;

    // oa setting
    private static SettingInfo oaSet_;
    public static long currentTimeMillis;
    /**
     * Set true only as the last step of init, and also read by getDisplayInfo to decide whether
     * the scale factors may be recomputed.
     */
    public static boolean isInited = false;

    /**
     * Zero-length array used purely as the monitor for getBcsServerUrl and getMngServerUrl; it
     * belongs to the instance, so another Global instance would not share it.
     */
    private byte[] lock = new byte[0];

    private String mSdCardPath;

    private String sdfileRootPath;

    /**
     * APP系统目录
     */
    private String fileRootPath_;
    private String imei_;
    private String imsi_;
    private String seriesNum_;
    private String phoneNum_;
    private String phoneModel_;
    private String osVersion_;
    private String softVersion_ = "";
    private String apnname = "";

    public String license_;
    public boolean isLicAlertShow_;
    public String setCookie_;

    public String cusloginCookie_;
    public String exitCookie_;
    /**
     * menuHeight_ is twice the task bar height, both here and again in init, so 26 gives 52;
     * changing taskBarHeight_ afterwards does not update menuHeight_ until init recomputes it.
     */
    public int taskBarHeight_ = 26;
    // 菜单高度
    public int menuHeight_ = taskBarHeight_ * 2;
    public float screenDensity_;
    public boolean isFullScreen_;
    public boolean isNormalScreen_;
    /**
     * 字体大小
     */
    public int fontSize_;
    /**
     * 相对240x320屏幕的缩放比例
     */
    public double screenWidthNumber_;
    public double screenHeightNumber_;
    /**
     * 根据density 计算
     */
    public double screenAnWidthNumber_;
    public double screenAnHeightNumber_;
    public static int screenDrawH;
    /**
     * When non-empty, getSpecifiedAppVersion reads the version from apps/<this id>/config.xml
     * under the file root.
     */
    public String specifiedAppid_;
    private String specifiedAppVersion_;
    public boolean isSpecialAppLoading;
    /**
     * init sets this to true, so entry counts as failed until other code clears it.
     */
    public boolean isEnterSpecialAppFailed;// 进入指定App是否失败
    public int delayTime_;
    public boolean supportLandscape;
    public boolean isLandscape;
    public static boolean taskBarTop = true;//标题栏显示的位置
    /**
     * Fallback identifiers used when telephony returns nothing; the SIMULATOR_ variants are chosen
     * when the lowercased Build.MODEL contains "sdk".
     */
    public static String DEFAULT_IMSI = "X0000000000100X";
    public static String SIMULATOR_IMSI = "100000000000004";
    public static String DEFAULT_IMEI = "X0000000000200X";
    public static String SIMULATOR_IMEI = "s00000000000004";

    /**
     * Once isInited is true, later calls return at once, so the resets below happen only on the
     * first complete run. screenH is not read in the body shown. isPushInit true skips adopting
     * the push cookie.
     */
    public void init(Context context,int screenH,boolean isPushInit){
    	
    	// 判断是否已经初始化
		if (isInited)
			return;
		
		specifiedAppid_ ="";
		specifiedAppVersion_="";
		isSpecialAppLoading = false;
		isEnterSpecialAppFailed = true;
		setCookie_ = "";
		
		// 推送的cookie
        if (Services.docMng  != null && !isPushInit) {
        	// The push cookie becomes the session cookie only if it is non-empty and
        	// Utils.isInAreaTime accepts its stored time against now with the window 30. An
        	// unparseable stored time becomes 0 through parseToLong.
        	String pushCookie = Services.docMng.getPushCookie();
        	
        	// 判断cookie是否仍在有效时间内
        	long pushCookieTime = Utils.parseToLong(Services.docMng.getPushCookieTime(), 0);
        	long currentSysTime =  System.currentTimeMillis();
        	boolean res = Utils.isInAreaTime(pushCookieTime, currentSysTime, ((30)));
            if(pushCookie != null && pushCookie.length() > 0 && res){
            	setCookie_ = pushCookie;	
            }
		}
		cusloginCookie_ = "";
		license_ = "1";
		isLicAlertShow_ = false;
		delayTime_ = 10;
		
		supportLandscape = false;
		
		// 获取手机机型、id、imsi等信息
		loadMobileInfo();
		
		
		// 读取setting.xml
		loadSetting(context);
		
		// This must follow loadMobileInfo, which resets fontSize_ to 14. The settings value then
		// overrides it, and Font.DEFAULT_FONT_SIZE is used when it cannot be parsed.
		fontSize_ = Utils.parseToInt(oaSet_.fontsize,Font.DEFAULT_FONT_SIZE);
		menuHeight_ = taskBarHeight_ * 2;
		
		// getApnName caches its result and turns a null adapter answer into "", so apnname is
		// never null here.
		apnname = getApnName();
		//获取启动vpn需要的配置。
		// Apps may no longer read or write the APN table (SDK 17+): without it no VPDN APN is set.
		try {
			// If getPreferVpnId throws, PreferId keeps its earlier value and InsertVPDN is
			// skipped; only a log line records it.
			ApnAdapter.PreferId = ApnAdapter.getPreferVpnId(context);
			ApnAdapter.InsertVPDN(context);
		} catch (RuntimeException e) {
			Log.e("APN table not available: " + e);
		}
		
		// Set last, so if any earlier step throws, the next init call runs the whole sequence
		// again instead of returning early.
		isInited = true;
    }
    
    /**
     * 获取setting.xml
     * 
     * @param context
     */
    private void loadSetting(Context context) {

        // 软件版本比记录的版本新或者没有版本记录时重新读取默认的setting.xml
        String oldversion = ActivityUtil.getPreference(context, "softversion", "");

        // A second record of the installed version, kept as a file in the app data directory; it
        // is consulted when the preference is empty, for example after preferences are cleared.
        String softFile = "/data/data/"+AppConstant.getProjectPackage(context)+"/softversion";
        // If the preference is empty but the file holds a version, that file version is still used
        // as oldversion while the preference jumps to the current one. With the file at "3.2.0"
        // and the app at "3.2.5", the preference becomes "3.2.5" but the comparison below still
        // sees "3.2.0" and reloads.
        if (oldversion.length() <= 0) {
            String tmpVersion = FileUtil.readFile(softFile, context);
            if (tmpVersion != null && tmpVersion.length() > 0) {
                oldversion = tmpVersion;
                ActivityUtil.savePreference(context, "softversion", getSoftwareVersion());
            }
        }
        // Versions compare as dotted numbers, so "3.10.0" orders after "3.9.0". When newer or
        // unrecorded, the bundled sys/setting.xml is reloaded, first launch is flagged and both
        // markers are updated.
        if (Utils.compareVersion(getSoftwareVersion(), oldversion) > 0 || oldversion.length() == 0) {
            // 从文件读取setting.xml
            oaSet_ = SettingInfo.loadSetting(context,
                    "sys/setting.xml");
            // The version file is rewritten and the first-launch flag is set before the load
            // result is checked. Both branches store the version preference, but only a non-null
            // result is persisted with saveSetting.
            FileUtil.writeFile(softFile, getSoftwareVersion());
            ActivityUtil.savePreference(context, "isFirstIn", true);
            if (oaSet_ != null) {
                oaSet_.saveSetting();
                ActivityUtil.savePreference(context, "softversion",
                        getSoftwareVersion());
            } else {
                ActivityUtil.savePreference(context, "softversion",
                        getSoftwareVersion());
            }
        }


        // A user copy under the app's data/sys directory wins when it exists and DomParser returns
        // a non-null parse. If it exists but fails to parse, oaSet_ keeps whatever the version
        // step loaded, which may be null.
        String path = getFileRootPath() + "data/sys/setting.xml";
        File fif = new File(path);
        if (fif.exists()) {
            if (null != DomParser.parseXmlFile(path, context))
                oaSet_ = SettingInfo.loadSetting(context, path);
        } else if (!fif.exists()) {

            // 从文件读取setting.xml
            oaSet_ = SettingInfo.loadSetting(context,
                    "sys/setting.xml");
            // No user copy exists: the bundled setting.xml is tried first, then settingbak.xml,
            // and the result is saved so the next start finds a user copy.
            if (oaSet_ == null) {
                // 从备份的setting.xml读取
                oaSet_ = SettingInfo.loadSetting(context,
                        "sys/settingbak.xml");
                oaSet_.saveSetting();
            } else {
                oaSet_.saveSetting();
            }

        }
        // Final fallback for every earlier path that left oaSet_ null, including an unparseable
        // user copy when the version did not change.
        if (oaSet_ == null) {
            // 从备份的setting.xml读取
            oaSet_ = SettingInfo.loadSetting(context,
                    "sys/settingbak.xml");
            oaSet_.saveSetting();
        }

    }

    /**
     * 获取移动设备机型、IMEI、IMSI
     */
    public void loadMobileInfo() {
        // Each getter returns its cached field when it is non-empty, so on reLoad most assignments
        // store the same values again.
        mSdCardPath = getSDcardPath();
        // 程序所在完整路径
        fileRootPath_ = getFileRootPath();

        sdfileRootPath = getSdFileRootPath();
        // 手机机型
        phoneModel_ = getPhoneModel();
        osVersion_ = getSdkVersion();
        // getIMEI re-queries whenever the stored value contains ten consecutive zeros, which both
        // IMEI fallback constants do, so a device on a fallback asks the platform again on each
        // call.
        seriesNum_ = getSeriesNum();
        // IMEI
        imei_ = getIMEI();
        imsi_ = getIMSI();
        phoneNum_ = getPhoneNumber();
        softVersion_ = getSoftwareVersion();
        // 默认字体大小
        fontSize_ = 14;
    }

    /**
     * 获取屏幕分辨率
     */
    public void getDisplayInfo(Context context) {
        // The new object is replaced on the next line by the resources' own metrics instance.
        DisplayMetrics displayMetric = new DisplayMetrics();
        displayMetric = context.getResources().getDisplayMetrics();
        displaymetrics = displayMetric;
        // Writes the static fields through this, so every caller of getScreenWidth or
        // getScreenHeight sees these values.
        this.screenWidth_ = displayMetric.widthPixels;// 屏幕分辨率-宽
        this.screenHeight_ = displayMetric.heightPixels;// 屏幕分辨率-高
        // Ratios are taken only before init completes or while still zero, so later calls update
        // width and height but keep the first ratios. A 1080x1920 display gives 1080/240 = 4.5 and
        // 1920/320 = 6.0.
        if (screenWidthNumber_ == 0 || !isInited) {
            screenWidthNumber_ = this.screenWidth_ / 240d;
            screenHeightNumber_ = this.screenHeight_ / 320d;
            // Both density-based factors take the same density value, so they differ only if other
            // code changes one of them.
            screenAnWidthNumber_ = displayMetric.density;
            screenAnHeightNumber_ = displayMetric.density;
        }
        this.screenDensity_ = displayMetric.density;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static Global getGlobal() {
        if (gInstance_ == null) {
            gInstance_ = new Global();
        }
        return gInstance_;
    }

    /**
     * The return value of getProjectName is discarded and AppConstant.projectName is read right
     * after, so that call must come first. The path equals getFileRootPath() plus
     * "data/sys/setting.xml". A null load result is not cached, so the next call tries again.
     */
    public static SettingInfo getOaSetInfo() {
        if (oaSet_ == null) {
            // 从setting读取出来
            AppConstant.getProjectName(ExmobiApp.getInstance().getApplicationContext());
            String path = ExmobiApp.getInstance().getApplicationContext()
                    .getFilesDir().getAbsolutePath()
                    + System.getProperty("file.separator") + AppConstant.projectName + "/data/sys/setting.xml";
            Log.debugMessage("oaset path= " + path);
            oaSet_ = SettingInfo.loadSetting(ExmobiApp.getInstance()
                            .getApplicationContext(),
                    path);
        }
        return oaSet_;
    }

    /**
     * 获取服务器地址
     * 
     * @return 服务器地址
     * 
     */
    public static String getServerUrl(ArrayList<String> setlist) {
    	
    	String s = null;
    	
    	if (setlist != null && setlist.size() > 0) {
    		
    		if (getOaSetInfo().useHttps_ ) {
	        	s = "https://" + setlist.get(0) + ":" + setlist.get(2) + "/process/c";
	        } else {
	        	s = "http://"  + setlist.get(0) + ":" + setlist.get(1)+ "/process/c";
	        }
		} else {
			 // 非空说明已经加载过了，直接使用
	        if(serverUrl != null && serverUrl.length() != 0){
	        	// Once cached, later settings changes reach this path only through updateSetInfo,
	        	// which rebuilds serverUrl.
	        	s = serverUrl;
	        } else {
	        	// 直接从setting里读取
	        	if (getOaSetInfo().useHttps_ ) {
	            	s = "https://" + getOaSetInfo().ip_ + ":" + getOaSetInfo().sslPort_ + "/process/c";
	            } else {
	            	s = "http://"  + getOaSetInfo().ip_ + ":" + getOaSetInfo().port_ + "/process/c";
	            }
	        	
		        serverUrl = s;
	        }
	        
		}
    	
        return s;
    }
    
    
    /**
     * Always plain http, built from newIp and newPort, with no path, whatever useHttps_ holds.
     */
    public static String getLoginServerUrl(){
    	
    	return "http://"+ getOaSetInfo().newIp+ ":" + getOaSetInfo().newPort;
    }

    /**
     * 对不同版本的系统判断使用接口
     * 
     * @param commandID
     * @return
     */
    public String getServerUrl(int commandID) {
        String url = "";

        // On a new server, commands 10, 4, 12 and 5 go to the management URL and every other
        // command goes to the business URL. Otherwise every command goes to the management URL.
        if (getOaSetInfo().isNewServer_) {
            if (10 != commandID
                    && 4 != commandID
                    && 12 != commandID
                    && 5 != commandID) {
                url = getBcsServerUrl();
            } else {
                url = getMngServerUrl();
            }

        } else {
            url = getMngServerUrl();
        }
        return url;
    }

    /**
     * 获取业务服务服务器地址
     * 
     * @return
     */
    public String getBcsServerUrl() {
        // Unlike the management URL, this is the configured business URL taken whole, not built
        // from ip and port.
        String s = "";
        synchronized (lock) {
            StringBuffer url = new StringBuffer();
            if (getOaSetInfo().useHttps_) {
                url.append(getOaSetInfo().bcsSslUrl_);
            } else {
                url.append(getOaSetInfo().bcsUrl_);
            }
            s = url.toString();
        }
        return s;
    }

    /**
     * 获取管理服务服务器地址
     * 
     * @return
     */
    public String getMngServerUrl() {
        // Same format as the static getServerUrl, but rebuilt from settings on each call instead
        // of read from the serverUrl cache.
        String s = "";
        synchronized (lock) {
            StringBuffer url = new StringBuffer();
            if (getOaSetInfo().useHttps_) {
                url.append("https://").append(getOaSetInfo().ip_).append(":")
                        .append(getOaSetInfo().sslPort_).append("/process/c");
            } else {
                url.append("http://").append(getOaSetInfo().ip_).append(":")
                        .append(getOaSetInfo().port_).append("/process/c");
            }
            s = url.toString();
        }
        return s;
    }

    /**
     * Same host and port choice as the management URL, with the /process/filepreview path instead.
     */
    public static String getPreviewServer() {
        String s = "";
        StringBuffer previewUrl = new StringBuffer();
        if (getOaSetInfo().useHttps_) {
        	previewUrl.append("https://").append(getOaSetInfo().ip_).append(":")
                    .append(getOaSetInfo().sslPort_).append("/process/filepreview");
        } else {
        	previewUrl.append("http://").append(getOaSetInfo().ip_).append(":")
                    .append(getOaSetInfo().port_).append("/process/filepreview");
        }
        s = previewUrl.toString();
        return s;
    }

    /**
     * 更新设置文件
     * 
     * @param ip IP地址
     * @param port 端口号
     * @param sslport https端口号
     * @param https 是否使用https
     */
    public static void updateSetInfo(String ip, String port, String sslport, boolean https) {
        // When oaSet_ is still null, the new values are not applied. getOaSetInfo then loads
        // settings from file and serverUrl is built from the file values. Nothing here calls
        // saveSetting, so the changes stay in memory only.
        if (oaSet_ != null) {
            oaSet_.ip_ = ip;
            oaSet_.port_ = port;
            oaSet_.sslPort_ = sslport;
            oaSet_.useHttps_ = https;
        }
        if (getOaSetInfo().useHttps_) {
            serverUrl = "https://" + getOaSetInfo().ip_ + ":"
                    + getOaSetInfo().sslPort_ + "/process/c";
        } else {
            serverUrl = "http://" + getOaSetInfo().ip_ + ":"
                    + getOaSetInfo().port_ + "/process/c";
        }

    }

    /**
     * 获取sdcard路径
     * 
     */
    public String getSDcardPath() {
        // Computed once from Environment, then reused for the life of the instance.
        if (mSdCardPath == null || mSdCardPath.length() == 0) {
            mSdCardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }
        return mSdCardPath;
    }

    public String getSdFileRootPath() {
        // The directory is created the first time the path is built. The mkdirs result is not
        // checked, so the path is returned even if creation failed.
        if (sdfileRootPath == null || sdfileRootPath.equals("")) {
            AppConstant.getProjectName(ExmobiApp.getInstance().getApplicationContext());
            sdfileRootPath = getSDcardPath() + System.getProperty("file.separator") + AppConstant.projectName + "/";
            File dc = new File(sdfileRootPath);
            if (!dc.exists()) {
                dc.mkdirs();
            }
        }
        return sdfileRootPath;
    }

    /**
     * 获取app的主目录
     * 
     * @return
     */
    public String getFileRootPath() {
        // The trailing separator lets callers append relative paths directly, for example
        // "data/sys/setting.xml".
        if (fileRootPath_ == null || fileRootPath_.equals("")) { 
            AppConstant.getProjectName(ExmobiApp.getInstance().getApplicationContext());
            fileRootPath_ = ExmobiApp.getInstance().getApplicationContext()
                    .getFilesDir().getAbsolutePath()
                    + System.getProperty("file.separator") + AppConstant.projectName + "/";
            File dc = new File(fileRootPath_);
            if (!dc.exists()) {
                dc.mkdirs();
            }
        }
        return fileRootPath_;
    }

    /**
     * 检查文件目录是否存在
     */
    public void checkAndCreateFiles() {
        // These relative names are resolved through FileUtil.getFilePath before creation.
        String[] path = new String[] { 
        							   "data", // 程序目录下的data目录
                                       "data/db",
                                       "data/sys", // 系统目录
                                       "apps", // web应用目录
                                   	   "newpushfile" // 新推送
                                     };
        // 创建应用根目录
        File root = new File(getFileRootPath());
        if (!root.exists()) {
            root.mkdirs();
        }

        // An empty .nomedia file in the root; a failure to create it is ignored.
        String nomediapath = getFileRootPath() + ".nomedia";
        File nomedia = new File(nomediapath);
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException ex) {

        }

        // 创建app下的子目录
        for (String file : path) {
            String tmpPath = FileUtil.getFilePath(file);
            File fi = new File(tmpPath + "/");
            // A plain file sitting where a directory should be is deleted and replaced by a
            // directory of the same name.
            if (!fi.exists()) {
                fi.mkdirs();
            } else {
                if (!fi.isDirectory()) {
                    fi.delete();
                    fi.mkdirs();
                }
            }
        }

        // 创建缓存目录
        String[] cachePaths = { 
        		// 所有下载的文件夹
                 EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD,
                 EventObj.SYSTEM_DIRECTORY_DATA_CAMERA ,
                 EventObj.SYSTEM_DIRECTORY_DATA_TMP ,
                 // 文件缓存
                 EventObj.DOWNLOAD_CACHEDIR,
                 // 正常的下载缓存
                 EventObj.DOWNLOAD_CACHE_NORMALDIR,
                 // app缓存
                 EventObj.DOWNLOAD_CACHE_APPDIR,
                 // 客户端文件缓存
                 EventObj.DOWNLOAD_CACHE_CLIENTDIR,
                 // 用于打开的文件缓存
                 EventObj.OPEN_CACHEDIR,
                 // 图片缓存
                 EventObj.IMG_CACHEDIR  };
        
        // The cache directories named by EventObj constants get the same treatment: created if
        // missing, and a non-directory entry is replaced.
        for (String file : cachePaths) {
            String tmpPath = FileUtil.getFilePath(file);
            File fi = new File(tmpPath + "/");
            if (!fi.exists()) {
                fi.mkdirs();
            } else {
                if (!fi.isDirectory()) {
                    fi.delete();
                    fi.mkdirs();
                }
            }
        }
    }

    /**
     * Not guarded by isInited and does not reset session fields. The push cookie check runs
     * without the isPushInit condition. Because loadMobileInfo sets fontSize_ to 14 and only init
     * applies the settings font size, fontSize_ is 14 after this.
     */
    public void reLoad(Context context) {
        if (Services.docMng  != null) {
        	String pushCookie = Services.docMng.getPushCookie();
        	
        	// 判断cookie是否仍在有效时间内
        	long pushCookieTime = Utils.parseToLong(Services.docMng.getPushCookieTime(), 0);
        	long currentSysTime =  System.currentTimeMillis();
        	boolean res = Utils.isInAreaTime(pushCookieTime, currentSysTime, ((30)));
            if(pushCookie != null && pushCookie.length() > 0 && res){
            	setCookie_ = pushCookie;	
            }
		}

        loadMobileInfo();
        loadSetting(context);
    }

    public int getScreenWidth() {
        // Zero means unset; the width is then read from the application context's display metrics.
        if (screenWidth_ == 0) {
            DisplayMetrics displayMetric = new DisplayMetrics();
            Context context = ExmobiApp.getInstance()
                    .getApplicationContext();
            displayMetric = context.getResources().getDisplayMetrics();
            screenWidth_ = displayMetric.widthPixels;
        }
        return screenWidth_;
    }

    public int getScreenHeight() {
        if (screenHeight_ == 0) {
            DisplayMetrics displayMetric = new DisplayMetrics();
            Context context = ExmobiApp.getInstance()
                    .getApplicationContext();
            displayMetric = context.getResources().getDisplayMetrics();
            screenHeight_ = displayMetric.heightPixels;
        }
        return screenHeight_;
    }

    public String getSpecifiedAppVersion() {
        // The file is read only while the cached version is empty and an app id is set. A value
        // set through setSpecifiedAppVersion therefore stops further reads.
        if (specifiedAppVersion_ == null || specifiedAppVersion_.length() == 0) {
            if (specifiedAppid_ != null && specifiedAppid_.length() > 0) {

                StringBuffer path = new StringBuffer();
                path = path.append(getFileRootPath())
                        .append("apps").append("/").append(specifiedAppid_)
                        .append("/config.xml");

                File file = new File(path.toString());
                if (file.exists()) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory
                                .newInstance();
                        // 不解析外部实体
                        try {
                            // External general and parameter entities are switched off where the
                            // parser supports these features. A parser that rejects them is used
                            // as it is.
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException ignored) {
                        }
                        dbf.setExpandEntityReferences(false);

                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document document = db.parse(file);

                        NodeList list = document
                                .getElementsByTagName("version");

                        // When several version elements exist, the last one wins. An empty element
                        // has no first child, and the resulting exception is caught below, leaving
                        // the version unchanged.
                        for (int i = 0; i < list.getLength(); i++) {
                            Node node = list.item(i);
                            specifiedAppVersion_ = node.getFirstChild()
                                    .getNodeValue();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            }
        }
        return specifiedAppVersion_;
    }

    public void setSpecifiedAppVersion(String version) {
        this.specifiedAppVersion_ = version;
    }

    /**
     * 获取操作系统版本
     * 
     * @return
     */
    public String getSdkVersion() {
        // Takes the Android release string once and caches it.
        if (osVersion_ == null || osVersion_.length() == 0) {
            osVersion_ = android.os.Build.VERSION.RELEASE;
        }
        return osVersion_;
    }

    /*
     * 获取设备的标识码IMEI
     */
    public String getIMEI() {
        // A value counts as missing when it is null, empty, "0" or contains ten consecutive zeros.
        // Sources are tried in order: the telephony device id, the stored "wqesn" preference,
        // ANDROID_ID, then a fallback constant.
        if (imei_ == null || imei_.length() == 0 || "0".equals(imei_) || imei_.contains("0000000000")) {
            Context context = ExmobiApp.getInstance().getApplicationContext();
            TelephonyManager tmManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            imei_ = tmManager.getDeviceId();

            if((imei_ == null || imei_.length() == 0 || "0".equals(imei_) || imei_.contains("0000000000"))){
            	//获取旧的wqesn值。
				SharedPreferences settingsn = context.getSharedPreferences("wqesn", Context.MODE_PRIVATE);
				imei_ = settingsn.getString("wqesnvalue", "");
				
				if(imei_ == null || imei_.length() == 0 || "0".equals(imei_) || imei_.contains("0000000000")){
					imei_ = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
					// ANDROID_ID is accepted and stored only when it is exactly 16 characters; any
					// other value falls through to a fallback constant, which is not stored.
					if((imei_ != null && imei_.length() != 0 && imei_.length() == 16)){
						SharedPreferences wqSettings = context.getSharedPreferences("wqesn", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = wqSettings.edit();
						editor.putString("wqesnvalue", imei_);
						editor.commit();
						
					}else{
						
						if (Build.MODEL.toLowerCase().contains("sdk")) {
			                // 模拟器返回统一的imei
			            	imei_ = SIMULATOR_IMEI;
			            } else {
			            	imei_ = DEFAULT_IMEI;
			            }
						
						
					}
				}
					
			}else{
				// A usable telephony id is saved to the "wqesn" preference, so it can serve as a
				// fallback later.
				SharedPreferences wqSettings = context.getSharedPreferences("wqesn", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = wqSettings.edit();
				editor.putString("wqesnvalue", imei_);
				editor.commit();
			}
			
            
        }

        return imei_;
    }

    public String getSeriesNum() {
        if (seriesNum_ == null || seriesNum_.length() == 0) {

            seriesNum_ = ExmobiApp.getInstance()
                    .getApplicationContext().getString(R.string.seriesnum);
        }
        return seriesNum_;
    }

    /*
     * 获取sim卡国际识别码(IMSI)
     */
    public String getIMSI() {
        // Missing means null, empty or "0"; there is no zero-run check and no preference storage.
        // A fallback constant, once stored, therefore stays cached.
        if (imsi_ == null || imsi_.length() == 0 || "0".equals(imsi_)) {
            TelephonyManager tmManager = (TelephonyManager) ExmobiApp
                    .getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            imsi_ = tmManager.getSubscriberId();
            if (imsi_ == null || imsi_.length() == 0 || "0".equals(imsi_)) {
                if (Build.MODEL.toLowerCase().contains("sdk")) {
                    // 模拟器返回统一的imsi
                    imsi_ = SIMULATOR_IMSI;
                } else {
                    imsi_ = DEFAULT_IMSI;
                }

            }
        }
        return imsi_;
    }

    /**
     * 获取手机号码
     */
    public String getPhoneNumber() {
    	// The telephony answer is cached as it comes. If it is null or empty, the next call asks
    	// again.
    	if (phoneNum_ == null
                || phoneNum_.length() == 0) {
            TelephonyManager tmManager = (TelephonyManager) ExmobiApp
                    .getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            phoneNum_ = tmManager.getLine1Number();
        }

        return phoneNum_;
    }

    /**
     * 获取手机型号
     * 
     */
    public String getPhoneModel() {
        // The model is lowercased, and a name that Utils.isChineseString flags is replaced with
        // "unknown".
        if (phoneModel_ == null || phoneModel_.length() == 0) {
        	phoneModel_ = android.os.Build.MODEL.toLowerCase();
            if (phoneModel_!=null && Utils.isChineseString(phoneModel_)){
                 phoneModel_="unknown";
            }
        }
        return phoneModel_;
    }

    /**
     * 更新屏幕分辨率
     * 
     * @param width
     * @param height
     */
    public void changeResolution(boolean change, int width,
            int height, Context context) {
        // true only overwrites width and height and leaves the scale factors and density
        // unchanged. false re-reads everything through getDisplayInfo.
        if (change) {

            this.screenWidth_ = width;
            this.screenHeight_ = height;
        } else {
            getDisplayInfo(context);

        }
    }

    /**
     * 获取软件版本号
     * 
     * 
     */
    public String getSoftwareVersion() {
        // loadSetting compares this value against the stored version, and "3.2.5" is used when the
        // package query yields nothing.
        if (softVersion_ == null || softVersion_.length() == 0) {
            softVersion_ = ActivityUtil.getSoftwareVersion(ExmobiApp
                    .getInstance().getApplicationContext());
            if (softVersion_ == null || softVersion_.length() == 0) {
                softVersion_ = "3.2.5";
            }

        }
        return softVersion_;
    }

    /**
     * Normalizes a null adapter answer to "", so an empty result is queried again on the next
     * call.
     */
    public String getApnName() {
        if (apnname == null || apnname.length() == 0) {
            apnname = ApnAdapter.getApnName(
                    ExmobiApp.getInstance().getApplicationContext());

            if (apnname == null || apnname.length() == 0) {
                apnname = "";
            }
        }
        return apnname;
    }
    /**
     * Storing null or "" makes the next getApnName call query the adapter again.
     */
    public void setApnName(String name) {
        this.apnname = name;
    }
}
