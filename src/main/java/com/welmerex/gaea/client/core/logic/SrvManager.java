/*
 * Manages the client's list of installable apps. It asks the server for the app list or an app
 * package by handing GaeaReqEvents through the logic-manager module to the HTTP-connect module. It
 * turns the XML replies, and each locally installed config.xml, into WidgetItem records, and it
 * unpacks or deletes app folders under "apps" along with their per-app ".db3" files under
 * "data/db". Requests and their responses are linked only through static fields: the JavaScript
 * callbacks, the success and progress flags, and reqSrvId_ are set when a request is sent and read
 * when its response is handled. A second setup request sent before the first response arrives
 * therefore overwrites them.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mozilla.javascript.Function;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SrvManager {
	public static Context context_;
	// / apps list
	public static boolean isGetAppsSuccess_ = false;
	/**
	 * Cleared by processSetupScript and set true by setupService or setupCTService only after the
	 * package unzipped.
	 */
	public static boolean isSetupAppSuccess_ = false;
	/**
	 * True only when removeService actually found and deleted the app folder; a missing folder
	 * still lets removeService return true with this flag false.
	 */
	public static boolean isRemoveAppSuccess_ = false;
	/**
	 * Called once with no arguments after the list response is processed, then cleared whether the
	 * call succeeded or threw.
	 */
	public static Function jsOnGetAppsCallBack_ = null;
	/**
	 * Stored by processSetupScript; each failure path of setupService and setupCTService resets it
	 * to null.
	 */
	public static Function jsOnSetupAppCallBack_ = null;
	public static Function jsOnRemoveAppCallBack_ = null;
	public static boolean isJsGetAppsShowProgress = false;
	public static boolean isJsSetupAppShowProgress = false;
	public static boolean isJsRemoveAppShowProgress = false;
	/**
	 * Id remembered by processSetupScript so that processGetServiceRsp knows which app to remove
	 * and install when the package arrives.
	 */
	public static String reqSrvId_;
	/**
	 * Set by processUpdateScript and consumed by the next processGetServiceRsp, which resets it so
	 * it affects a single response only.
	 */
	private static boolean isAutoUpdate_=false;
	
	public SrvManager() {
		super();
	}

	/**
	 * Sends a type 5 request under HOMEAPPID with both paging parameters set to "-1". The callback
	 * and flags are stored before sending so processSrvMngListRsp finds them. If the logic-manager
	 * module is not registered, nothing is sent, but the callback stays stored.
	 */
	public static void processSrvMngList(Context pContext,
			boolean isReqShow, Function pJsFun) {
		GaeaReqEvent httpEvent = new GaeaReqEvent(EventObj.HOMEAPPID, 5);
		jsOnGetAppsCallBack_ = pJsFun;
		isGetAppsSuccess_ = false;
		isJsGetAppsShowProgress = isReqShow;
		
		// The parameter map must exist before the paging entries are added.
		if (httpEvent.hashMap_ == null)
			httpEvent.hashMap_ = new LinkeHashMap();
		
		if (httpEvent != null) {
			httpEvent.hashMap_.add("pagesize", "-1");
			httpEvent.hashMap_.add("pagenumber", "-1");
			httpEvent.isShowProgress_ = isReqShow; 
			
			com.welmerex.gaea.client.core.event.Module subM = EventManager.getInstance().getModule(
					Module.MODULE_LOGICMANAGER);
			if (subM != null)
				subM.aSend(Module.MODULE_HTTPCONNECT, httpEvent, pContext);

		}
	}

	/**
	 * Returns null when the body does not parse or the root gives no "app" list. Otherwise it
	 * returns every app except entries with an empty id or HOMEAPPID, passes the same list to
	 * AppManager, marks success and runs the stored JavaScript callback.
	 */
	public static ArrayList<WidgetItem> processSrvMngListRsp(
			GaeaRspEvent httpResponse, Context context) {
		ArrayList<WidgetItem> widgetList = new ArrayList<WidgetItem>(0);
		
		String fileContent = new String(httpResponse.httpBody);
		DomElement root = DomParser.parseXmlText(fileContent);
		if (root == null)
			return null;

		boolean isError = false;
		String nodeName = root.getName();
		// A root named "fault" or "html", in any case, marks a server error page rather than an
		// app list.
		if (nodeName != null && nodeName.equalsIgnoreCase("fault")
				|| nodeName.equalsIgnoreCase("html")) {
			isError = true;
		}

		ArrayList<DomElement> domTempWidgets = root.selectChildNodes("app");
		if(domTempWidgets == null)
			return null;

		// Clearing the list lets an error reply run through the rest unchanged: AppManager
		// receives an empty list, success is flagged and the callback still fires.
		if (isError) {// if error clear domArray
			domTempWidgets.clear();
		}

		for (int i = 0; i < domTempWidgets.size(); i++) {
			
			WidgetItem appItem = getServiceInfoFromXml(
					domTempWidgets.get(i),true);
			// Server entries get status 1, while local scans use 4.
			appItem.setupStatus = 1;
			// Moves the version into serverVersion and empties srvVersion. For example,
			// <version>1.2</version> leaves serverVersion "1.2" and srvVersion "".
			if (appItem.srvVersion != null) {
				appItem.serverVersion = appItem.srvVersion;
				appItem.srvVersion = "";
			}
			// app store 不加载 HOMEAPPID
			if(appItem.id.length()>0 && !appItem.id.equals(EventObj.HOMEAPPID)) {
				widgetList.add(appItem);
			}
		}
		AppManager.getInstance().handlerSrvList(widgetList);
		root.release();

		isGetAppsSuccess_ = true;
		

		// 是否存在回调函数
		if (jsOnGetAppsCallBack_ != null) {
			// The callback runs in the JavaScript scope of the active page of the active window,
			// with the page's global object as both scope and this.
			WinManagerModule wmm = (WinManagerModule) EventManager
					.getInstance().getModule(Module.MODULE_WINMANAGER);
			Window win = wmm.getActiveWindow();
			HtmlPage htmlPage = win.getActivePage();
			try {
				jsOnGetAppsCallBack_.call(htmlPage.js_.getContext(),
						htmlPage.js_.glob_, htmlPage.js_.glob_, new Object[0]);
			} catch (Exception e) {
				jsOnGetAppsCallBack_ = null;
				Log.e("jsOnGetAppsCallBack_ is running error");
			}
			jsOnGetAppsCallBack_ = null;
		}

		return widgetList;
	}

	/**
	 * Scans each subdirectory of <root>apps that holds a non-empty config.xml and builds one item
	 * per readable file. Items get status 4 and an empty server version, and HOMEAPPID is left
	 * out. Returns an empty list when the folder is absent.
	 */
	public static ArrayList<WidgetItem> getLocalServiceList() {
		ArrayList<WidgetItem> widgetList = new ArrayList<WidgetItem>(0);

		String curPath = Global.getGlobal().getFileRootPath() + "apps";
		File dir = new File(curPath);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					String path = file.getPath();
					// Directory paths ending in "." are skipped.
					if (!path.endsWith(".")) {
						String serviceXml = FileUtil.getFileInputString(path
								+ "/config.xml", null);
						if (serviceXml != null && serviceXml.length() > 0) {
							DomElement root = DomParser
									.parseXmlText(serviceXml);
							if (root != null) {
								WidgetItem tmpItem = getServiceInfoFromXml(
										root,false);
								root.release();
								tmpItem.setupStatus = 4;
								tmpItem.serverVersion = "";
								if(tmpItem != null && tmpItem.id.length() > 0 && !tmpItem.id.equals(EventObj.HOMEAPPID)) {
									widgetList.add(tmpItem);
								}
							}
						}
					}
				}
			}
		}

		return widgetList;
	}
	//用于推送应用列表服务，
	public static ArrayList<WidgetItem> pushgetLocalServiceList() {
		// Same scan as getLocalServiceList, except that the HOMEAPPID entry is kept as long as its
		// id is non-empty.
		ArrayList<WidgetItem> widgetList = new ArrayList<WidgetItem>(0);
		String curPath = Global.getGlobal().getFileRootPath() + "apps";
		File dir = new File(curPath);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {

				if (file.isDirectory()) {
					String path = file.getPath();
					if (!path.endsWith(".")) {
						String serviceXml = FileUtil.getFileInputString(path
								+ "/config.xml", null);
						if (serviceXml != null && serviceXml.length() > 0) {
							DomElement root = DomParser
									.parseXmlText(serviceXml);
							if (root != null) {
								WidgetItem tmpItem = getServiceInfoFromXml(
										root,false);
								root.release();
								tmpItem.setupStatus = 4;
								tmpItem.serverVersion = "";
								if (tmpItem != null && tmpItem.id.length() > 0) {
									widgetList.add(tmpItem);
								}
							}
						}
					}
				}
			}
		}

		return widgetList;
	}

	/**
	 * Maps child elements of one <app> or config root into a WidgetItem; isNet also reads the
	 * download size attribute. The appid is read first because every "res:" path below is resolved
	 * with result.id. Missing icons fall back to bundled images at the end.
	 */
	public static WidgetItem getServiceInfoFromXml(DomElement node,boolean isNet) {
		WidgetItem result = new WidgetItem();
		
		result.type = node.getAttribute("scope");
		if(isNet) {
			result.appSize = node.getAttribute("size");
		}
		DomElement DomAppId = node.selectChildNode("appid");
		if (DomAppId != null) {
			// Only the appid is trimmed. A leading "update_" is dropped, so "update_news" becomes
			// "news"; the 7 matches the prefix length.
			result.id = DomAppId.getText().trim();
			if (result.id.startsWith("update_")) {
				result.id = result.id.substring(7);
			}
		}
		DomElement Dompushpage = node.selectChildNode("pushpage");
		if (Dompushpage != null) {
			result.pushlistUrl = Dompushpage.getAttribute("src");
			// "res:" marks a path inside the app's own package. The 4-character prefix is cut, and
			// the rest is resolved by Utils.getAppStoreFilePath and prefixed with "apps".
			if (result.pushlistUrl.startsWith("res:")) {
				result.pushlistUrl = "apps"
						+ Utils.getAppStoreFilePath(result.id,
								result.pushlistUrl.substring(4));
			}
		}
		
		
		

		DomElement DomVerSion = node.selectChildNode("version");
		if (DomVerSion != null) {
			// The version is written to both fields; callers then decide which one keeps it.
			result.serverVersion = DomVerSion.getText();
			result.srvVersion = result.serverVersion;
		}

		DomElement DomDate = node.selectChildNode("date");
		if (DomDate != null) {
			result.date = DomDate.getText();
		}

		DomElement DomDescription = node.selectChildNode("description");
		if (DomDescription != null) {
			result.description = DomDescription.getText();
		}

		DomElement DomName = node.selectChildNode("appname");
		if (DomName != null) {
			result.name = DomName.getText();
		}

		DomElement DomAuthor = node.selectChildNode("vendor");
		if (DomAuthor != null) {
			result.authorText = DomAuthor.getText();
			// Contact details come from attributes of <vendor>, and the author text comes from its
			// body.
			result.email = DomAuthor.getAttribute("email");
			result.href = DomAuthor.getAttribute("url");
		}

		DomElement DomHomePage = node.selectChildNode("homepage");
		if (DomHomePage != null) {
			result.homeUrl = DomHomePage.getAttribute("src");
			if (result.homeUrl.startsWith("res:")) {
				result.homeUrl = "apps"
						+ Utils.getAppStoreFilePath(result.id,
								result.homeUrl.substring(4));
			}
			// defaultsrc goes through the same "res:" resolution as src.
			result.defHomeUrl = DomHomePage.getAttribute("defaultsrc");
			if (result.defHomeUrl.startsWith("res:")) {
				result.defHomeUrl = "apps"
						+ Utils.getAppStoreFilePath(result.id,
								result.defHomeUrl.substring(4));
			}
		}

		DomElement DomIcon = node.selectChildNode("icon");
		if (DomIcon != null) {
			result.centerImg = DomIcon.getAttribute("main");
			if (result.centerImg.startsWith("res:")) {
				result.centerImg = "apps"
						+ Utils.getAppStoreFilePath(result.id,
								result.centerImg.substring(4));
			}

			result.icon = DomIcon.getAttribute("logo");
			if (result.icon.startsWith("res:")) {
				result.icon = "apps"
						+ Utils.getAppStoreFilePath(result.id,
								result.icon.substring(4));
			}

			result.selecticon = DomIcon.getAttribute("selectedlogo");
			if (result.selecticon.startsWith("res:")) {
				result.selecticon = "apps"
						+ Utils.getAppStoreFilePath(result.id,
								result.selecticon.substring(4));
			}
		}
		DomElement Domaccess = node.selectChildNode("access");
		if (Domaccess != null) {
			String Attribute_ = Domaccess.getAttribute("network");
			// Each access flag is set only by a literal "true" in any case; a missing attribute or
			// any other value leaves the WidgetItem default.
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isNetWork = true;
			}
			Attribute_=Domaccess.getAttribute("gps");
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isGPS = true;
			}
			Attribute_=Domaccess.getAttribute("camera");
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isCamera = true;
			}
			Attribute_=Domaccess.getAttribute("barcode");
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isBarcode_ = true;
			}
			Attribute_=Domaccess.getAttribute("qrcode");
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isQrcode_ = true;
			}
			Attribute_=Domaccess.getAttribute("tape");
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isTape_ = true;
			}
			Attribute_=Domaccess.getAttribute("media");
			if (Attribute_ != null && Attribute_.equalsIgnoreCase("true")) {
				result.isMedia_ = true;
			}
		}
		
		// The logo is only checked for being empty, while the selected logo and the center image
		// below are also replaced when no file exists at that path under the file root.
		if(result.icon.length()==0)
		   result.icon = "./image/default_desktopview.png";
		
		// Relative paths such as "apps/..." are checked against the global file root.
		File f_selecticon = new File(Global.getGlobal().getFileRootPath()+result.selecticon);
		if (result.selecticon.length() == 0||!f_selecticon.exists())
        	   result.selecticon = "./image/default_s_desktopview.png";
		
		File f_centerImg = new File(Global.getGlobal().getFileRootPath()+result.centerImg);
		if (result.centerImg.length() == 0||!f_centerImg.exists())
        	   result.centerImg = "./image/centerlogo_home.png";
		return result;
	}
	
	/**
	 * Records whether this is an automatic update, then sends an install request with progress
	 * shown and no JavaScript callback.
	 */
	public void processUpdateScript(String srvId,String version, boolean isAuto, Context pContext) {
		isAutoUpdate_=isAuto;
		processSetupScript(srvId,version, pContext, true, null);
	}
	
	public static boolean processUnloadScript(String srvId,String srvVersion,Context pContext,Function pJsFun) {
		// Unloading also deletes the app database and closes its windows; widgets are refreshed
		// whatever the removal returned.
		boolean res=removeService(srvId, true, pJsFun, pContext);
		AppManager.getInstance().updateAllWidget();
		return res;
	}

	//安装服务，更新服务也使用这个方法
	public static void processSetupScript(String srvId,String version, Context pContext,
			boolean isReqShow, Function pJsFun) {
		// Sends a type 2 request carrying the appid and requested version. The install callback
		// and flags are reset here so that setupService and setupCTService report this request
		// only.
		GaeaReqEvent httpEvent = new GaeaReqEvent(EventObj.HOMEAPPID, 2);
		jsOnSetupAppCallBack_ = pJsFun;
		isSetupAppSuccess_ = false;
		isJsSetupAppShowProgress = isReqShow;
		if (httpEvent.hashMap_ == null)
			httpEvent.hashMap_ = new LinkeHashMap();
		httpEvent.hashMap_.add("appid", srvId);
		httpEvent.appVersion_=version;
		httpEvent.isShowProgress_ = isReqShow;
		reqSrvId_ = srvId;
		EventManager.getInstance().getModule(Module.MODULE_LOGICMANAGER).aSend(Module.MODULE_HTTPCONNECT, httpEvent, pContext);
	}

	/**
	 * Handles the downloaded package for reqSrvId_. It first deletes the old folder without
	 * isUnload, which keeps the database and open windows, then hands the temp file to the current
	 * responder's installApp. Always returns true.
	 */
	public static boolean processGetServiceRsp(GaeaRspEvent httpResponse,
			Context context) {

		// 先删除旧的服务 
		removeService(reqSrvId_, false, null, context);
		String filename = httpResponse.tmpFilename_;
		Utils.updatedProgressBar(5, 0, 0, context);
		int startType=-1;
		// startType follows the caller's activity type, and the first match wins: WelcomeActivity
		// gives 1, AppDesktop gives 2, a page activity gives 4 for an automatic update and 3
		// otherwise, and anything else keeps -1.
		if (context instanceof WelcomeActivity) {// welcome页调用
			startType=1;
		} else if (context instanceof AppDesktop) {
			startType=2;
		} else if (context instanceof BaseActivity || context instanceof PopPageActivity) {
			if(isAutoUpdate_) {
				startType=4;
			} else  {//从应用商店列表安装 
				startType=3;
			}
		}
		isAutoUpdate_=false;
		EngineUtils.getCurrentAppResponder(context).installApp(reqSrvId_, filename, isJsSetupAppShowProgress, startType, context);
		return true;
	}

	/**
	 * Returns false without deleting anything when either the app folder or the app's db file
	 * would resolve outside its base folder. For example, srvId "../data" canonicalizes outside
	 * "apps/", and an empty srvId resolves to "apps/" itself; both are rejected.
	 */
	public static boolean removeService(String srvId ,boolean isUnload,
			Function pJsFun, Context pContext) {
		isRemoveAppSuccess_ = false;
		jsOnRemoveAppCallBack_ = pJsFun;
		String folderPath = Global.getGlobal().getFileRootPath() + "apps/"+ srvId+ "/";
		File folder = new File(folderPath);
		if (!isInsideFolder(new File(Global.getGlobal().getFileRootPath() + "apps/"), folder)
				|| !isInsideFolder(new File(Global.getGlobal().getFileRootPath() + "data/db/"),
						new File(Global.getGlobal().getFileRootPath() + "data/db/" + srvId + ".db3"))) {
			return false;
		}
		if (folder.isDirectory()) {
			FileUtil.deleteFolder(folder);
			isRemoveAppSuccess_ = true;
		}
		// With isUnload the db file is removed and every window whose appId matches, ignoring
		// case, has its pages closed, walking from the last window down to index 1.
		if (isUnload) { // 是否删除数据库
			String appDatePath = Global.getGlobal().getFileRootPath() + "data/db/"+ srvId + ".db3";
			FileUtil.DeleteFile(appDatePath);
			WinManagerModule module = (WinManagerModule) EventManager
					.getInstance().getModule(Module.MODULE_WINMANAGER);
			// 第0个窗口不关闭
			for (int i = module.getWindowsCount() - 1; i > 0; i--) {
				Window window = module.getWindows().get(i);
				if (window.appId_.equalsIgnoreCase(srvId)) {
					module.closeAllActivePage(window, false, pContext);
				}
			}
		}
		return true;
	}

	// 安装返回的文件SD卡获取录和文件名
	public static String setupService(String srvId,String fileName,
			Context context) {
		// Returns "" on success, or a localized error text. Each failure clears the success flag
		// and the install callback. The app and db locations are validated before any file is
		// touched.
		String errInfo = "";
		String StrAppFolder = FileUtil.getFilePath("apps", srvId);
		File AppFolder = new File(StrAppFolder);
		if (!isAppLocationValid(AppFolder, srvId)) {
			isSetupAppSuccess_ = false;
			jsOnSetupAppCallBack_ = null;
			errInfo = StringUtil.getResourceString("res_http_comfail", context);
			return errInfo;
		}
		if (!AppFolder.exists()) {
			AppFolder.mkdirs();
		} else {
			AppFolder.delete();
			AppFolder.mkdirs();
		}
		File appIdZip = new File(fileName);// ZIP tempfile
		if (!appIdZip.exists()) {
			isSetupAppSuccess_ = false;
			jsOnSetupAppCallBack_ = null;
			errInfo = StringUtil.getResourceString("res_msg_zipnotexit", context);
			return errInfo;
		}

		// A nonzero result from unZipFile counts as failure. The temp zip and its download record
		// are removed either way, and a failed unzip also deletes the partly filled app folder.
		int ret = FileUtil.unZipFile(fileName, StrAppFolder + "/");
		appIdZip.delete();
		DownLoadConnectManager.getInstance().deleteDataByPath(fileName);
		if (ret != 0) { // 解压缩失败
			isSetupAppSuccess_ = false;
			jsOnSetupAppCallBack_ = null;
			FileUtil.deleteFolder(AppFolder);
			errInfo = StringUtil.getResourceString("res_http_comfail", context);
			return errInfo;
		}
		

		// An empty db file is created only when none exists, so an update, whose earlier removal
		// keeps the database, preserves the app's data.
		String appDbFile = FileUtil.getFilePath("data/db") + "/" + srvId
				+ ".db3";
		File fi = new File(appDbFile);
		if (!fi.exists()) {
			FileUtil.createFile(appDbFile);
		}
		isSetupAppSuccess_ = true;

		return errInfo;
	}
	
	// 安装返回的文件SD卡获取录和文件名
	public static String setupCTService(String srvId,String fileName,
			Context context) {
		// Same steps as setupService, but unpacks with unZipFileCT and then restores config.xml
		// from config.xml_back.
		String errInfo = "";
		String StrAppFolder = FileUtil.getFilePath("apps", srvId);
		File AppFolder = new File(StrAppFolder);
		if (!isAppLocationValid(AppFolder, srvId)) {
			isSetupAppSuccess_ = false;
			jsOnSetupAppCallBack_ = null;
			errInfo = StringUtil.getResourceString("res_http_comfail", context);
			return errInfo;
		}
		if (!AppFolder.exists()) {
			AppFolder.mkdirs();
		} else {
			AppFolder.delete();
			AppFolder.mkdirs();
		}
		File appIdZip = new File(fileName);// ZIP tempfile
		if (!appIdZip.exists()) {
			isSetupAppSuccess_ = false;
			jsOnSetupAppCallBack_ = null;
			errInfo = StringUtil.getResourceString("res_msg_zipnotexit", context);
			return errInfo;
		}

		int ret = FileUtil.unZipFileCT(fileName, StrAppFolder + "/");
		appIdZip.delete();
		DownLoadConnectManager.getInstance().deleteDataByPath(fileName);
		if (ret != 0) { // 解压缩失败
			isSetupAppSuccess_ = false;
			jsOnSetupAppCallBack_ = null;
			FileUtil.deleteFolder(AppFolder);
			errInfo = StringUtil.getResourceString("res_http_comfail", context);
			return errInfo;
		}

		//压缩包解压后，将config.xml_back重命名为config.xml
		File backConfig = new File(StrAppFolder + "/config.xml_back");
		// Only when the package shipped config.xml_back. A failed rename returns "-1" instead of a
		// resource string and leaves the unpacked folder in place.
		if (backConfig.exists()) {
			boolean isSuccess = backConfig.renameTo(new File(StrAppFolder
					+ "/config.xml"));
			if(!isSuccess){
				Log.e("配置文件重命名失败");
				return "-1";
			}
		}

		String appDbFile = FileUtil.getFilePath("data/db") + "/" + srvId
				+ ".db3"; 
		File fi = new File(appDbFile);
		if (!fi.exists()) {
			FileUtil.createFile(appDbFile);
		}
		isSetupAppSuccess_ = true;
		
		return errInfo;
	}

	/**
	 * Both the app folder and its db file must lie strictly inside their base folders, resolved
	 * from FileUtil.getFilePath.
	 */
	private static boolean isAppLocationValid(File appFolder, String srvId) {
		return isInsideFolder(new File(FileUtil.getFilePath("apps")), appFolder)
				&& isInsideFolder(new File(FileUtil.getFilePath("data/db")),
						new File(FileUtil.getFilePath("data/db") + "/" + srvId + ".db3"));
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator keeps
	 * "/r/apps2/" from matching base "/r/apps/", and the equality test rejects the base folder
	 * itself. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			String targetPath = target.getCanonicalPath() + File.separator;
			return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rewrites the config file in place, dropping the "update_" prefix from the first child of
	 * every <appid> element, and writes it back as UTF-8. Any exception, including an <appid> with
	 * no text child, is logged and gives false. Entity references are not expanded while parsing.
	 */
	public static boolean updateConfig(String path) {
		boolean isSuccess = true;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File(path);
			Document doc = db.parse(file);
			NodeList list = doc.getElementsByTagName("appid");
			for (int i = 0; i < list.getLength(); i++) {
				Element brandElement = (Element) list.item(i);
				Node node = brandElement.getFirstChild();
				String appid = node.getNodeValue();
				if (appid.startsWith("update_")) {
					node.setNodeValue(appid.substring(7));
				}
			}
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(doc);
			transformer.setOutputProperty("encoding", "UTF-8");
			// Opening the stream truncates the file, so this happens only after parsing and
			// editing have succeeded.
			FileOutputStream out = new FileOutputStream(path);
			StreamResult result = new StreamResult(out);
			try {
				transformer.transform(domSource, result);
			} finally {
				// Closes the file even when the transform throws; the exception then reaches the
				// outer catch.
				out.close();
			}
		} catch (Exception ex) {
			Log.i("config文件更改失败,错误原因=" + ex.getMessage());
			isSuccess = false;
		}
		return isSuccess;
	}

}
