/*
 * Routes the events sent to the logic module. handleEvent takes script events, HTTP responses and
 * a few lifecycle events, and hands each one to a do... handler. Scripts with the script: prefix
 * are reduced by UrlUtil.parseUrl to a command text that picks the handler; tel:, sendsms:,
 * browser:, open: and exe: scripts go to the phone, SMS, browser, file and activity launchers.
 * Most handlers either fill a system XHTML template and post an OpenPageEvent to the window
 * manager, or send a GaeaReqEvent to the HTTP connect module, whose response returns through
 * handleHttpRspEvent. The public fields carry state from one call to a later one.
 */
package com.welmerex.gaea.client.core.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.AppManagerActivity;
import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.AppUpdateRsp;
import com.welmerex.gaea.client.core.event.ClosePushidentifierEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.UIbase.AlertType;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PackageUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * application component of logic.<br>
 * Config the operation of Event, implement the logic function of gaea.
 * 
 */
public class LogicManagerModule extends Module {

	/**
	 * Set by processClientUpdateRsp from the url element of a version-check response, and read by
	 * doUpdateClient, which sends nothing while it is null or empty; a version check therefore has
	 * to come before an update download.
	 */
	public String clientUpdateUrl_; /* client update url */
	/**
	 * Set by the service-update script branch of handleEvent, and cleared to empty when that
	 * script has no ?id=; doSetupApp, doUpdateApp and doRemoveApp all use whatever id that branch
	 * stored last. The getdoc branch declares a local of the same name and leaves this field
	 * alone.
	 */
	public String msrvId;
	/**
	 * No code in this class assigns it; doRemoveApp passes it to SrvManager as it stands.
	 */
	public String mversion;
	/**
	 * Used by doUpdateApp; because the field is public and may be set to null, handleHttpRspEvent
	 * and the local-app-list event create a new manager when they find it null.
	 */
	public SrvManager msrvManager = new SrvManager();

	/**
	 * Module id by which the event manager addresses this handler.
	 */
	public short getModuleId() {
		return Module.MODULE_LOGICMANAGER;
	}

	/**
	 * Dispatches on the event type. Handlers that return a value pass it straight back. Script
	 * branches that do not return (rtsp, openfile, unknown commands, and every non-script prefix)
	 * reach the break after the script block and end with true. The local-app-list event returns
	 * false, and any other event type returns true.
	 */
	public boolean handleEvent(EventObj msg, Context context) {
		int eventType = msg.getEventType();
		switch (eventType) {
		case EventObj.MEVENT_INIT: {
			return handleInitEvent();
		}
		case EventObj.MEVENT_EXIT: {
			return handleExitEvent();
		}
		case EventObj.MEVENT_EXECUTESCRIPT: {
			ExecuteScriptEvent request = (ExecuteScriptEvent) msg;
			StringBuffer param = new StringBuffer();
			// parseUrl fills param from the raw script; every script: branch below matches on this
			// command text, while the outer prefix tests still look at script_.
			UrlUtil.parseUrl(request.script_, param);
			String params = param.toString();
			
			// The command table is a chain of tests run in order, and the first match wins. Some
			// tests use startsWith, so a new command whose text begins with an earlier prefix has
			// to go above that branch or it will never be reached.
			if (request.script_.startsWith("script:")) {
				if (params.equalsIgnoreCase(UrlUtil.SCRIPT_CLOSE))
					return doClose(request, context);

				else if (params.startsWith("rtsp:")) {
					// Hands the rtsp URI to any activity that can view it. If no activity can, the
					// exception is only logged, and the branch falls through to the final true.
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(params);
					it.setData(uri);
					try {
						context.startActivity(it);
					} catch (Exception e) {
						Log.e("LogicModule.handleEvent.rtsp : " + e.getMessage());
					}
				}
					// close gaea
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_FORCEEXIT))
					return doForceExit(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_EXIT))
					return doExit(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_EXITAPP))
					return doExitApp(context);
				else if (params.startsWith(UrlUtil.SCRIPT_RELOADAPP)) {
					// The reload type is the text after the first dot: reloadapp.setreload gives
					// setreload, and a command with no dot gives an empty type. doReLoadApp treats
					// every type other than setreload the same way.
					String reloadType = "";
					int index = params.indexOf(".");
					if(index > 0){
						reloadType = params.substring(index+1);
					}
					return doReLoadApp(reloadType,context);
				}else if (params.startsWith(UrlUtil.SCRIPT_GOAPPHOME))
					return doGoAppHome(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOSETTING))
					return doGoSetting(false, context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOADVSETTING))
					return doGoAdvSetting(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_NETVSETTING))
					return doGoNetSetting(context);
				
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOPADSETTING))
					return doGoPadSetting(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOPADADVSETTING))
					return doGoPadAdvSetting(context);
				
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_CLEARCACHE))
					return doClearCache(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_SAVESETTING))
					return doSaveSetting(request, context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_SAVEADVSETTING))
					return doSaveAdvSetting(request, context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOHELP))
					return doGoHelp(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOABOUT))
					return doGoAbout(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOREGISTER))
					return doGoRegister(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_SHOWDOCLIST))
					return doShowDocList(context,null);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_CLEARDOCLIST))
					return doAlertClearDocList(context);

				else if (params.startsWith(UrlUtil.SCRIPT_GETDOC)) {
					// The id starts after ?id=, and the 4 skips that marker. With an id, the
					// message list is opened and that document is broadcast. Without one, document
					// id 0 is requested and the list is not opened. A non-numeric id makes
					// Integer.parseInt throw inside doXpushGetDoc.
					int index = param.toString().indexOf("?id=");
					if (index >= 0) {
						index += 4;
						String msrvId = param.toString().substring(index); 
						doShowDocList(context, msrvId);
						return doXpushGetDoc(request, context, msrvId);
					}
					
					return doXpushGetDoc(request, context, "0");
				}
				// 确认清除
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_CLEARDOCLIST_)){
					// Reached from the confirm button of the alert shown by doAlertClearDocList.
					// The alert page is closed before the documents are deleted, so the list does
					// not stay covered by the dialog.
					doClose(request,context);
					return doClearDocList(context);
				}
				
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_SAVEUSERINFO)) 
					return doSaveUserInfo(request, context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOHOME)) 
					return doGoHome(context);
				
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_REFRESH)) 
					return doRefresh(context);

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOSETUP))
					return doSetupApp(context,"");

				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOUNLOAD))
					return doRemoveApp(context);

				else if (params.startsWith(UrlUtil.SCRIPT_RECORD))
					return doRecord(context);

				else if(params.indexOf("application.update.show#") >= 0 ){
					// The version is everything after the 24-character marker, so
					// application.update.show#2.1 yields 2.1. processClientUpdateRsp attaches this
					// action to its upgrade alert. Although the test is indexOf, the fixed offset
					// gives the right version only when the marker starts the command text.
					String serVersion = params.substring(24);
					return doUpdateClient(context,serVersion);
				}
				else if(params.startsWith(UrlUtil.SCRIPT_DOPADUPDATECLIENT)){
					return doPadUpdateClient(context);
				}
				else if(params.equalsIgnoreCase(UrlUtil.SCRIPT_GOGAEAUPDATE)){
					return doGoGetClientVersion(context);
				}
				else if(params.equalsIgnoreCase(UrlUtil.SCRIPT_GODOWNLOAD)){
					return doGoDownLoad(context);
				}
				else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOSWITCHAPP))
					return doGoSwitchApp(context);
			    else if(params.startsWith("download.")){
			    	// The download, preview and openfile commands carry fields separated by .@&,
			    	// and each handler splits them itself.
			    	return doDownLoadFile(params,context);
			    }
			    else if(params.startsWith("preview.")){
			    	return doPreviewFile(params,context);
			    }
			    else if(params.startsWith("openfile.")){
			    	// Its result is ignored, so this branch falls through to the final true.
			    	doOpenFileRequest(params,context);
			    }
			    else if(params.startsWith(UrlUtil.SCRIPT_SRVMNG_LIST)){
			    	return doGoSrvList(context);
			    }
			    else if(params.startsWith(UrlUtil.SCRIPT_SRVMNG_UPDATE)){
			    	// The id follows ?id=; a trailing @isAuto ends the id and marks the update as
			    	// automatic. For example ?id=42@isAuto stores 42 with isAuto true, ?id=42
			    	// stores 42 with false, and no ?id= stores an empty id. The indexes are taken
			    	// on the StringBuffer, which holds the same text as params.
			    	int index1 = param.indexOf("?id=");
			    	int index2 = param.indexOf("@isAuto");
					boolean isAuto = false;
					if (index1 >= 0) {
						index1 += 4;
						if(index2>0){
							msrvId = param.substring(index1, index2); 
							isAuto = true;
						}else{
							msrvId = param.substring(index1);
						}
					} else {
						msrvId = "";
					}
			    	return doUpdateApp("",isAuto,context);
			    } else if(params.startsWith(UrlUtil.SCRIPT_SRVMNG_START)) {
			    	// Everything after the first 13 characters is the start type. doReStartApp
			    	// acts only on basestart, desktopstart, welcomestart and userdesktopstart, and
			    	// ignores anything else.
			    	String startType = params.substring(13);
			    	return doReStartApp(startType,context);
			    }else if(params.startsWith(UrlUtil.SCRIPT_CLOSEPUSH)){
			    	return doClosePush(params, context);
			    }else if(params.startsWith(UrlUtil.SCRIPT_OPENAPPLICATION)){
			    	// The app id is the text between the first '(' and the next ')'; a command
			    	// ending in (app1) gives app1. If there is no ')', substring gets -1 as its
			    	// end and throws.
			    	int index = params.indexOf('(');
			    	int index1 = params.indexOf(')', index);
			    	String appid = param.substring(index+1, index1);
			    	return doOpenApp(appid, context);
			    } else if(params.startsWith(UrlUtil.SCRIPT_ENTERAPPFAILED)){
			    	return doEnterAppFailed(context);
				} else if(params.startsWith(UrlUtil.SCRIPT_SETUPDECODE)) {
					return doSetUpDecode(context);
				}
			} // phone
			else if (request.script_.startsWith("tel:")) {
				// The number is the rest of the script after tel:.
				doTel(request);
			} else if (request.script_.startsWith("sendsms:")) {

				// Splitting on ':' gives the prefix followed by the number, the show flag and the
				// text. sendsms:123 sends nothing, because the text is empty. sendsms:123:true
				// opens the compose page, and sendsms:123:false:hi sends hi at once. Fewer than 2
				// or more than 4 pieces shows the format alert, so a text that contains ':' is
				// rejected.
				String[] mess = request.script_.split(":");
				if (mess.length < 2 || mess.length > 4) {
					String RES_MSG_ERROR = StringUtil.getResourceString(
							"res_msg_error", context);
					String RES_MSG_SMSFORMATERRO = StringUtil.getResourceString(
							"res_msg_smsformaterro", context);
					Utils.showAlert(AlertType.ALERT_ERROR, RES_MSG_ERROR,
							RES_MSG_SMSFORMATERRO, null, context, null);
					// Leaves the switch, so the event still counts as handled.
					break;
				}
				if (mess.length == 2) {
					doSendSms(mess[1], "", false, context);
				} else {
					boolean isShow = false;
					if ("true".equalsIgnoreCase(mess[2]))
						isShow = true;
					if (mess.length == 3) {
						doSendSms(mess[1], "", isShow, context);
					} else if (mess.length == 4) {
						doSendSms(mess[1], mess[3], isShow, context);
					}
				}

			} else if (request.script_.startsWith("browser:")) {
				// Only the script_ text after the prefix is used by doBrowser.
				doBrowser(request);
			} else if (request.script_.startsWith("open:")) {
				// doOpenFile gets the whole script, open: prefix included, and strips the prefix
				// itself.
				doOpenFile(context, request.script_);
			} else if (request.script_.startsWith("exe:")) {
				// Unlike the other prefixes, exe: passes the parseUrl output, not the raw script.
				doStartActivity(context, params);
			}
		}
			break;
		case EventObj.MEVENT_GETLOCALAPPLISTEVENT:{
			// Only makes sure the service manager exists; returning false reports that the list
			// event was not fully handled here.
			if (msrvManager==null) {
				msrvManager = new SrvManager();
			}
			return false;
		}
		case EventObj.MEVENT_HTTPRSP: { // http通信事件响应
			GaeaRspEvent httpResponse = (GaeaRspEvent) msg;
			// Responses to requests sent from this class come back through here.
			return handleHttpRspEvent(httpResponse, context);
		}
		default:
			break;
		}
		// Default result for event types handled above without a return, and for unknown types:
		// handled.
		return true;
	}

	/**
	 * Nothing to prepare at start-up; true reports the event as handled.
	 */
	public boolean handleInitEvent() {
		return true;
	}

	/**
	 * Nothing to release at exit; true reports the event as handled.
	 */
	public boolean handleExitEvent() {
		return true;
	}

	/**
	 * Chooses a response handler by the command code of the request. The codes match those this
	 * class sets on GaeaReqEvent, such as 12 in doGoGetClientVersion and 9 in the download and
	 * open-file requests. A code-9 response is acted on only when isOpenFile is set, so the plain
	 * downloads from doDownLoadFile get no further handling here. Returns true whatever the code.
	 */
	private boolean handleHttpRspEvent(GaeaRspEvent httpResponse, Context context) {
		if (msrvManager==null) {
			msrvManager = new SrvManager();
		}
		// Service list responses need both command 5 and content type 6; a command-5 response of
		// any other type matches no branch.
		if (httpResponse.command_ == 5&&httpResponse.ct_==6){
			SrvManager.processSrvMngListRsp(httpResponse, context);
		}else if(httpResponse.command_ == 2){
			SrvManager.processGetServiceRsp(httpResponse, context);
		}else if (httpResponse.command_ == 8) {
			processAjaxRsp(httpResponse, context);
		} else if (httpResponse.command_ == 12) {
			processClientUpdateRsp(httpResponse, context);
		} else if (httpResponse.command_ == 9
				&& httpResponse.isOpenFile) {
			doOpen(httpResponse, context);
		}
		return true;
	}

	/**
	 * 解析appid,字符集,文件名称,URL参数,并发送下载请求
	 * @param param  待解析 
	 * @return false
	 */
	
	public boolean doDownLoadFile(String param,Context context){
		int index1 = param.indexOf('.');
		index1++;
		int index2 = param.indexOf(".@&",index1);
		if(index1>=0&& index2>=0 && index2>index1){
		String appid = param.substring(index1,index2);
		index1 = index2+3;
		index2 = param.indexOf(".@&",index1);
		
		String charset = param.substring(index1, index2);
		index1 = index2+3;
		index2 = param.indexOf(".@&",index1);
		
		String filename = param.substring(index1,index2);
		index2 += 3;
		
		String url = param.substring(index2);
		
			GaeaReqEvent httpReq = new GaeaReqEvent(appid, 9);
			httpReq.hashMap_.add("appid", appid); 
			httpReq.formData_.add("url", url);
			// A filename of TEMP.DATA is still used as the local download name but is not sent as
			// a form field.
			if(!"TEMP.DATA".equals(filename))
			   httpReq.formData_.add("filename", filename);
			// A blank charset is left out of the request.
			if(charset.trim().length()>0)
			  httpReq.hashMap_.add("charset", charset);
			httpReq.downloadFilename_ = filename;
			httpReq.srcModule_ = 0;
			aSend(Module.MODULE_HTTPCONNECT, httpReq, context);
		}
		return false;
	}
	
	/**
	 * Takes the same four fields as doDownLoadFile but opens the file instead of only saving it.
	 * An absolute path is opened directly, a copy already cached for the url is opened from disk,
	 * and otherwise a download is requested with isOpenFile set, so the response comes back to
	 * doOpen through handleHttpRspEvent. Returns false on every path.
	 */
	private boolean doOpenFileRequest(String param,Context context){
		int index1 = param.indexOf('.');
		index1++;
		int index2 = param.indexOf(".@&",index1);
		if(index1>=0 && index2>=0 && index2>index1){
		String appid = param.substring(index1,index2);
		index1 = index2+3;
		index2 = param.indexOf(".@&",index1);
		
		String charset = param.substring(index1, index2);
		index1 = index2+3;
		index2 = param.indexOf(".@&",index1);
		
		String filename = param.substring(index1,index2);
		index2 += 3;
		
		String url = param.substring(index2);
		
		// A url starting with / is a local path, so the appid, charset and filename are not used.
		if (url.startsWith("/")) {
			FileUtil.openFileByPath(context, url);
		}else{
			// The cached copy is opened through doOpen with a bare response that carries only the
			// temp file path.
			OpenFileDataInfo data = OpenFileManager.getInstance().getCacheFilePath(url);
			if(data!=null){
				GaeaRspEvent rsp = new GaeaRspEvent();
				rsp.tmpFilename_ = data.path_;
				doOpen(rsp, context);
			}else{
				GaeaReqEvent httpReq = new GaeaReqEvent(appid, 9);
				httpReq.hashMap_.add("appid", appid);
				httpReq.formData_.add("url", url);
				// This flag sends the code-9 response to doOpen rather than leaving it as a plain
				// download.
				httpReq.isOpenFile = true;
				if (!"TEMP.DATA".equals(filename))
					httpReq.formData_.add("filename", filename);
				if (charset.trim().length() > 0)
					httpReq.hashMap_.add("charset", charset);
				httpReq.downloadFilename_ = filename;
				httpReq.srcModule_ = 0;
				aSend(Module.MODULE_HTTPCONNECT, httpReq, context);
			}
		}
			
		}
		
		
		return false;
	}

	/**
	 * Expects preview.<appid>.@&<charset>.@&<name>.@&<url>. The third field is skipped over and
	 * never read; the url is all text after the third separator. A PreviewFileEvent with target
	 * 10, an empty page identifier and the charset (only when non-empty) is posted to the data
	 * manager. Returns false.
	 */
	private boolean doPreviewFile(String param,Context context) {
		int index1 = param.indexOf('.');
		index1++;
		int index2 = param.indexOf(".@&",index1);
		if(index1>=0 && index2>=0 && index2>index1){
		 String appid = param.substring(index1,index2);
		 index1 = index2+3;
		 index2 = param.indexOf(".@&",index1);
		 String charset = param.substring(index1, index2);
		 index1 = index2+3;
		 index2 = param.indexOf(".@&",index1) + 3;
		 String url = param.substring(index2);
		 PreviewFileEvent event = new PreviewFileEvent();
		 event.url_ = url;
		 event.appid_ = appid;
		 event.htmlPageUniqueIdentifier_ = new String();
		 if (charset != null && charset.length() > 0) {
			 event.charset_ = charset;
		 }
		 event.target_ = 10;
		 EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event,
		 	context);
		}
		return false;
	}

	/**
	 * close current page.
	 * 
	 * @return if processed or not
	 */
	public boolean doClose(ExecuteScriptEvent request, Context context) {
		// Result of Utils.closePage; the script:close alert action sent by the save handlers ends
		// up here.
		boolean res = Utils.closePage(context);
	
		
		return res;
	}

	/**
	 * Takes one of three paths. When the home app id is not the built-in default, the home window
	 * is moved to the end of the window list, and every page of every other window is finished as
	 * an Activity. When the id is the default and the home activity is the desktop,
	 * AppActivityManager.goHome is used. Otherwise the desktop activity is started and
	 * AppActivityManager.doExit follows. Returns true.
	 */
	public boolean doGoHome(Context context) {
		if ((AppActivityManager.getHomeActivity()!=null 
				&& AppActivityManager.getHomeActivity().getClass().getName().indexOf("AppDesktop")>=0)||
				!EventObj.HOMEAPPID.equals("home_gaea@welmerex")) {
			if (!EventObj.HOMEAPPID.equals("home_gaea@welmerex")) {
				WinManagerModule winModule = (WinManagerModule)EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
				ArrayList<Window> windows = winModule.getWindows();
				// Moves the home window to the end of the list. The loop below runs from the end,
				// so the home window comes first and is skipped by the app-id test.
				windows.add(windows.remove(windows.indexOf(winModule.getHomeWindow())));
				
				for (int i = windows.size() - 1; i >= 0; i--) {
					Window win = windows.get(i);
					if(!win.appId_.equalsIgnoreCase(EventObj.HOMEAPPID)){
						// Pages are finished from the top of the window down; pages with no
						// context are skipped.
						for (int j = win.getHtmlPages().size() - 1; j >= 0; j--) {
							HtmlPage htmlPage = win.getHtmlPages().get(j);
							if(htmlPage != null && htmlPage.context != null){
								((Activity)htmlPage.context).finish();
							}
						}
					}
				}
			} else {
				AppActivityManager.goHome();
				
			}
			
   		}else {
   			// The desktop is started before doExit runs.
   			Intent it = new Intent(context, AppDesktop.class);
	    	context.startActivity(it);
	    	AppActivityManager.doExit();
   		}
		return true;
	
	}

	/**
	 * close gaea.
	 * 
	 * @return if processed or not
	 */
	public boolean doExit(Context context) {
		// Shutdown is left to Utils.doExit; this method only reports it as handled.
		Utils.doExit(context);
		return true;
	}

	/**
	 * close gaea.
	 * 
	 * @return if processed or not
	 */
	public boolean doForceExit(Context context) {

		// Used by the script:forceexit action that doSaveAdvSetting attaches after the default app
		// changes.
		AppActivityManager 
		.exitExMobi(context);

		return true;
	}

	/**
	 * close the pages of the active application.
	 * 
	 * @return if processed or not
	 */
	public boolean doExitApp(Context context) {

		// Needs an active window index above 0, so the window at index 0 is not closed here, while
		// doGoAppHome also accepts index 0. The false flag is passed on to closeAllActivePage
		// unchanged.
		WinManagerModule module = (WinManagerModule) EventManager
				.getInstance().getModule(Module.MODULE_WINMANAGER);
		if (module.activeWindowIndex_ > 0
				&& module.activeWindowIndex_ < module.getWindowsCount()) {
			Window window = module.getActiveWindow();
			module.closeAllActivePage(window, false, context);
		}

		return true;
	}
	
	private boolean doGoAppHome(Context context) {
		// Hands the active window to closeAllActivePageWithOutTopPage when the index is in range;
		// returns false in both cases.
		WinManagerModule module = (WinManagerModule) EventManager
				.getInstance().getModule(Module.MODULE_WINMANAGER);
		if (module.activeWindowIndex_ >= 0
				&& module.activeWindowIndex_ < module.getWindowsCount()) {
			Window window = module.getActiveWindow();
			module.closeAllActivePageWithOutTopPage(window, context);
		}
		return false;
	}

	/**
	 * open webbrowser with the given url.
	 * 
	 *           the request parameter
	 */
	void doBrowser(ExecuteScriptEvent request) {

		// Skips the 8 characters of browser: and passes the rest to Utils.browser.
		String url = request.script_.substring(8);
		Utils.browser(url);
	}

	/**
	 * make a call with a give phone number.
	 * 
	 *           the request parameter
	 */
	void doTel(ExecuteScriptEvent request) {
		// Skips the 4 characters of tel: and dials the rest.
		String phoneNumber = request.script_.substring(4);
		Utils.tel(phoneNumber);
	}

	/**
	 * send sms, script format: "sendsms:number[:isShow[:message]]"
	 * 
	 * @param phoneNumber
	 *            : receiver numbers, separated by ','
	 * @param smsMessage
	 *            : message content
	 * @param isShow
	 *            : true or false
	 */
	public void doSendSms(String phoneNumber, String smsMessage,
			boolean isShow, Context context) {

		// When isShow is set, the number and text are filled into the sms.xml template, which
		// opens with target 1 in the current page's app without a new window, so the user can edit
		// before sending. Otherwise the message is sent at once.
		if (isShow) {

			HashMap<String, String> vars = new HashMap<String, String>();
			vars.put("phonenumber", phoneNumber);
			vars.put("smscontent", smsMessage);
			String smspath = "\\sys\\sms.xml";
			String content = FileUtil.readTxtFile(smspath, vars, context);
			OpenPageEvent ope = new OpenPageEvent();
			ope.xhtml_ = content;
			ope.target_ = 1;
			ope.isNewWindow_ = false;
			// The compose page takes the app id of the page now shown, so it opens within that
			// app.
			ope.appId = EngineUtils.getPageAdapter(context).getPage().appid_;
			EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER, ope,
					context);
		} else {

			doProcessSms(phoneNumber, smsMessage, context);
		}
	}

	/**
	 * process SMS sending.
	 * 
	 * @param phoneNumber
	 * @param smsMessage
	 */
	private void doProcessSms(String phoneNumber, String smsMessage,
			Context context) {
		// Does nothing when the number or text is blank, or when there is no top activity. Each
		// comma-separated number is trimmed and sent separately. A text over 70 characters, the
		// length of one UCS-2 message, is split with divideMessage, and each part goes out as a
		// separate message. The first exception stops the remaining sends and shows a toast.
		if (phoneNumber != null && phoneNumber.trim().length() > 0
				&& smsMessage != null && smsMessage.trim().length() > 0) {

			Activity top = AppActivityManager.getTopActivity();
			if (top != null) {
				// 消息发送后的回执

				PendingIntent sentPI = PendingIntent.getBroadcast(top, 0,
						new Intent("SMS_SEND"), 0);

				try {
					SmsManager m = SmsManager.getDefault();

					ArrayList<String> phones = new ArrayList<String>();
					Utils.splitStr(phoneNumber, ',', phones);

					for (int i = 0; i < phones.size(); i++) {
						if (smsMessage.length() > 70) {
							ArrayList<String> msgList = m
									.divideMessage(smsMessage);
							for (String msg : msgList) {
								m.sendTextMessage(phones.get(i).trim(), null,
										msg, sentPI, null);
							}
						} else {
							m.sendTextMessage(phones.get(i).trim(), null,
									smsMessage, sentPI, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String SMSFAIL = "短信发送失败";
					Toast toast = Toast.makeText(top, SMSFAIL, Toast.LENGTH_LONG);
					toast.show();
				}
			}

		}
	}

	/**
	 * jump to connection setting of GAEA
	 * 
	 * @return true | false
	 * */
	public boolean doGoSetting(boolean isPad, Context context) {
		// Fills setconn.xml, or setconnpad.xml on a pad, with the saved address, port and SSL
		// port, and a checked attribute when HTTPS is on. The page opens in a new window under the
		// matching settings app id. Returns false only when the template cannot be read.
		// doEnterAppFailed also falls back to this page.
		boolean res = false;
		String path = "/sys/setconn.xml";
		
		if (isPad) {
			path = "/sys/setconnpad.xml";
		}
		HashMap<String, String> vars = new HashMap<String, String>();

		vars.put("ipvalue", Global.getOaSetInfo().ip_);
		vars.put("portvalue", Global.getOaSetInfo().port_);
		vars.put("sslportvalue", Global.getOaSetInfo().sslPort_);
		if (Global.getOaSetInfo().useHttps_) {
			// The value goes into the template as raw markup, so it is either an empty checked
			// attribute or nothing.
			vars.put("usehttps", "checked=\"\"");
		} else {
			vars.put("usehttps", "");
		}

		String xhtml = FileUtil.readTxtFile(path, vars, context);

		if (xhtml != null) {
			OpenPageEvent openPageEvent = new OpenPageEvent();
			if (isPad) {
				openPageEvent.appId = "home_gaea_setting_pad@welmerex"; 
			}else{
			    openPageEvent.appId = "home_gaea_setting@welmerex"; 
			}
			openPageEvent.xhtml_ = xhtml;
			openPageEvent.isNewWindow_ = true;

			openPageEvent.target_ = 1;
			// When a default app is configured and the caller is the welcome activity, target 0 is
			// used instead of 1.
			if (Global.getGlobal().specifiedAppid_.length() > 0
					&& context instanceof WelcomeActivity) {
				openPageEvent.target_ = 0;
			}
			aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
			res = true;
		}
		return res;
	}
	
	public boolean doGoPadSetting(Context context) {
		// Same page as doGoSetting, built from the pad template under the pad settings app id.
		return doGoSetting(true, context);
	}

	/**
	 * jump to advanced setting page
	 * 
	 * @return true| false
	 * */
	public boolean doGoAdvSetting(Context context) {
		// Advanced Setting
		String path = "/sys/advancedsetting.xml";
		
		// Fills each placeholder of advancedsetting.xml with markup built here: the default-app
		// selector, font sizes, notification style, cache days, access-point selector and proxy
		// rows. The page then opens in the current window. doGoPadAdvSetting repeats most of this
		// with the pad template and layout, without the app and font lists.
		HashMap<String, String> vars = new HashMap<String, String>();
		StringBuffer applist = new StringBuffer();		
		String specifiedAppid = Global.getGlobal().specifiedAppid_;
		ArrayList<WidgetItem> appDataList = AppManager.getInstance()
				.getInstalledWidgets();
		// The first option is the home app under a fixed caption, selected when no default app is
		// set. Each installed widget follows, selected when its id matches the default app
		// ignoring case.
		applist.append("<option value=\"").append(EventObj.HOMEAPPID).append("\"");
		if (specifiedAppid == null || specifiedAppid.length() <= 0) {
			applist.append(" selected=\"selected\" ");
		}
		
		applist.append(">").append("基座").append("</option>");
		for (int i = 0; i < appDataList.size(); i++) {
			WidgetItem appinfo = appDataList.get(i);
			applist.append("<option value=\"").append(appinfo.id).append("\"");
			if (specifiedAppid != null && specifiedAppid.length() > 0
					&& specifiedAppid.equalsIgnoreCase(appinfo.id)) {
				applist.append(" selected=\"selected\" ");
			}
			applist.append(">").append(appinfo.name).append("</option>");
		}

		vars.put("appsname", applist.toString());

		StringBuffer fontlist = new StringBuffer();
		int fontset = Global.getGlobal().fontSize_;
		// Offers sizes 11 to 18 and selects the current one; a saved size outside that range
		// leaves no option selected.
		for (int i = 11; i <= 18; i++) {
			fontlist.append("<option value=\"").append(i).append("\"");
			if(fontset == i){
				fontlist.append(" selected=\"selected\" ");
			}
			fontlist.append(">").append(i).append("</option>");
		}
		vars.put("fontslist", fontlist.toString());
		

		String isVibrate=""; // Vibrate
		// Style 0 checks vibrate and style 1 checks tone; any other number checks neither. The
		// stored style must parse as an int, or parseInt throws and no page opens.
		if(Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_) == 0){
			isVibrate="checked=\"\"";
		}else{
			isVibrate="";
		}
		String istone=""; // tone
		
		if(Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_) == 1){
			istone="checked=\"\"";
		}else{
			istone="";
		}
		
		vars.put("isVibrate", isVibrate);
		vars.put("istone", istone);
		
		
		String cacheDays = Global.getOaSetInfo().saveCacheDays_;
		// The parse defaults to 3, and a negative result is also reset to 3. A whole number is
		// shown without a fraction, so 3.0 appears as 3 while 2.5 stays 2.5.
		float days = Utils.parseToFloat(cacheDays, 3);
		if (days < 0) {
			days = 3;
		}
		
		int days_ = (int) days;
		if (days == days_) {
			vars.put("savecachedays", String.valueOf(days_));
		} else {
			vars.put("savecachedays", String.valueOf(days));
		}

		// apnsetting
		SettingInfo info = Global.getOaSetInfo();
		StringBuffer options = new StringBuffer();
		// The matched phone models first get two fixed options with values 0 and 1. Value 1 is
		// selected when apnSelected is set and is not 0, otherwise value 0 is selected.
		if (info != null) {
			boolean isMt810 = false;
			if ("OMS1_5".equals(Global.getGlobal().getPhoneModel())
					|| (Global.getGlobal().getPhoneModel()!=null && Global
							.getGlobal().getPhoneModel().toUpperCase()
							.contains("MT810"))) {
				isMt810 = true;
			}
			if (isMt810) {
				if (info.apnSelected != null && info.apnSelected.length() != 0
						&& !info.apnSelected.equalsIgnoreCase("0")) {
					options.append(
							"<option value=\"0\" >").append("cmnet")
							.append("</option>\r\n");
					options.append(
							"<option value=\"1\" selected=\"true\">").append("cmwap")
							.append("</option>\r\n");
				} else {
					options.append(
							"<option value=\"0\" selected=\"true\">").append("cmnet")
							.append("</option>\r\n");
					options.append(
							"<option value=\"1\" >").append("cmwap")
							.append("</option>\r\n");
				}

			}
			
			
			// Each name in the |-separated apnName_ becomes an option whose value is its index
			// plus 2, so a|b gives values 2 and 3. Value 0 is the default-network option and 1
			// belongs to the model-specific pair. The option whose value equals apnSelected is
			// selected.
			ArrayList<String> apnName = Utils.splitStr(info.apnName_, '|');
			if (apnName != null && info.apnName_ != null
					&& info.apnName_.trim().length() > 0 && apnName.size() > 0) {

				options.append("<select name=\"apnsetting\" style=\"width:100%\"")
						.append(">\r\n");
				// Other models get the default-network option with value 0. It is selected unless
				// apnSelected names a non-zero choice.
				if (!isMt810) {
					if (info.apnSelected != null
							&& info.apnSelected.length() != 0
							&& !info.apnSelected.equalsIgnoreCase("0")) {
						options.append(
								"<option value=\"0\" >").append("默认网络")
								.append("</option>\r\n");
					} else {
						options.append(
								"<option value=\"0\" selected=\"true\">")
								.append("默认网络").append("</option>\r\n");
					}
				}
				for (int i = 0; i < apnName.size(); i++) {
					String svalue = String.valueOf(i+2);
					if (info.apnSelected != null
							&& info.apnSelected.length() > 0
							&& !info.apnSelected.equalsIgnoreCase("0")
							&& info.apnSelected.equalsIgnoreCase(svalue)){
						options.append(
								"<option value=\"")
								.append(svalue)
								.append("\"")
								.append(" selected=\"true\">")
								.append(apnName.get(i)).append("</option>\r\n");
					} else {
						options.append(
								"<option value=\"")
								.append(svalue)
								.append("\"")
								.append(" >")
								.append(apnName.get(i)).append("</option>\r\n");
					}

				}
				options.append("</select>");
			}
		}

		// Wraps the options in a labelled two-column row under a divider image. The row is used
		// only when apnIsshow_ is set and apnName_ is not blank; otherwise the placeholder is left
		// empty.
		StringBuffer sb = new StringBuffer();
		sb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
				.append(" style=\"").append("width:100%").append("\"/>");
		sb.append("<br/>");
		sb.append(
				"<div style=\"")
				.append("width:95%;margin:3 0 0 10")
				.append("\">\r\n");

		sb.append("<div style=\"")
				.append("width:30%")
				.append("\">\r\n");
		sb.append("<font style=\"")
				.append("color:#5f5f5f")
				.append("\">")
				.append("接入点")
				.append("</font>\r\n");
		sb.append("</div>\r\n");

		sb.append("<div style=\"")
				.append("width:68%")
				.append("\">\r\n");

		sb.append(options);

		sb.append("</div>\r\n");
		sb.append("</div>\r\n");
		sb.append("<br/>");

		if (info != null && info.apnIsshow_ && info.apnName_ != null
				&& info.apnName_.trim().length() > 0) {
			vars.put("apnsetting", sb.toString());
		} else {
			vars.put("apnsetting", "");
		}

		// proxy address apntype
		StringBuffer apnsb = new StringBuffer();
		apnsb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
				.append(" style=\"").append("width:100%").append("\"/>");
		
		apnsb.append("<br/>");
		apnsb.append(
				"<div style=\"")
				.append("width:95%;margin:3 0 0 10")
				.append("\">\r\n");
		apnsb.append("<div style=\"width:30%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f")
				.append("\">").append("通讯代理")
				.append("</font>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<div style=\"width:68%\">\r\n");
		// The checkbox gets a checked attribute only when the proxy is enabled.
		if(info.proxyenable){
			apnsb.append("<input type=\"checkbox\"")
			.append(" style=\"color:#5f5f5f\"")
			.append(" name=\"proxyenable\"")
			.append(" value=\"true\"")
			.append(" checked=\"").append(info.proxyenable).append("\"")
			.append(" caption=\"使用代理服务器\"")
			.append("/>\r\n");
		}else{
		apnsb.append("<input type=\"checkbox\"")
		.append(" style=\"color:#5f5f5f\"")
		.append(" name=\"proxyenable\"")
		.append(" value=\"true\"")
		.append(" caption=\"使用代理服务器\"")
		.append("/>\r\n");
		}
			
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<br/>");
		
		apnsb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
		.append(" style=\"").append("width:100%").append("\"/>");
		apnsb.append("<br/>");
		apnsb.append(
				"<div style=\"")
				.append("width:95%;margin:3 0 0 10")
				.append("\">\r\n");
		apnsb.append("<div style=\"width:30%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f")
				.append("\">").append("代理地址")
				.append("</font>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<div style=\"width:68%\">\r\n");
		
		// The saved address and port go into the value attributes as they stand.
		apnsb.append("<input type=\"text\"")
			.append(" name=\"proxyip\"")
			.append(" value=\"").append(info.proxyip).append("\"/>\r\n");
			
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<br/>");
		
		apnsb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
		.append(" style=\"").append("width:100%").append("\"/>");
		apnsb.append("<br/>");
		apnsb.append(
				"<div style=\"")
				.append("width:95%;margin:3 0 0 10")
				.append("\">\r\n");
		apnsb.append("<div style=\"width:30%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f")
				.append("\">").append("代理端口")
				.append("</font>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<div style=\"width:68%\">\r\n");
		
		apnsb.append("<input type=\"text\"")
			.append(" name=\"proxyport\"")
			.append(" value=\"").append(info.proxyport).append("\"/>\r\n");
			
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<br/>");

		if (info != null && info.apntypeIsshow) {
			vars.put("apntype", apnsb.toString());
			
			
		} else {
			vars.put("apntype", "");
		}

		// A template that cannot be read returns false; otherwise the page opens with target 1 in
		// the current window.
		String xhtml = FileUtil.readTxtFile(path, vars, context);
		boolean res = false;
		if (xhtml == null) {
			return false;
		} else {
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.appId = "home_gaea_setting@welmerex";

			openPageEvent.xhtml_ = xhtml;
			openPageEvent.isNewWindow_ = false;
			openPageEvent.target_ = 1;
			aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
			res = true;
		}
		return res;
	}

	/**
	 * jump to advanced setting page for pad
	 * 
	 * @return true| false
	 * */
	public boolean doGoPadAdvSetting(Context context) {
		// Advanced Setting
		String path = "/sys/advancedsettingpad.xml";

		// Builds the pad form of the advanced settings from advancedsettingpad.xml, under the pad
		// settings app id. It fills the same notification, cache-day, access-point and proxy
		// placeholders as doGoAdvSetting, with no app or font lists, and uses bold right-aligned
		// labels and tighter margins in the proxy rows.
		HashMap<String, String> vars = new HashMap<String, String>();

		
		String isVibrate=""; // Vibrate
		// Same mapping as the phone page: 0 checks vibrate, 1 checks tone, and the value must
		// parse as an int.
		if(Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_) == 0){
			isVibrate="checked=\"\"";
		}else{
			isVibrate="";
		}
		String istone=""; // tone
		
		if(Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_) == 1){
			istone="checked=\"\"";
		}else{
			istone="";
		}
		
		vars.put("isVibrate", isVibrate);
		vars.put("istone", istone);
		
		
		String cacheDays = Global.getOaSetInfo().saveCacheDays_;
		// A negative or unparsable value becomes 3, and a whole number is shown without a
		// fraction.
		float days = Utils.parseToFloat(cacheDays, 3);
		if (days < 0) {
			days = 3;
		}
		
		int days_ = (int) days;
		if (days == days_) {
			vars.put("savecachedays", String.valueOf(days_));
		} else {
			vars.put("savecachedays", String.valueOf(days));
		}

		// apnsetting
		SettingInfo info = Global.getOaSetInfo();
		StringBuffer options = new StringBuffer();
		if (info != null) {
			boolean isMt810 = false;
			if ("OMS1_5".equals(Global.getGlobal().getPhoneModel())
					|| (Global.getGlobal().getPhoneModel()!=null && Global
							.getGlobal().getPhoneModel().toUpperCase()
							.contains("MT810"))) {
				isMt810 = true;
			}
			if (isMt810) {
				if (info.apnSelected != null && info.apnSelected.length() != 0
						&& !info.apnSelected.equalsIgnoreCase("0")) {
					options.append(
							"<option value=\"0\" >").append("cmnet")
							.append("</option>\r\n");
					options.append(
							"<option value=\"1\" selected=\"true\">").append("cmwap")
							.append("</option>\r\n");
				} else {
					options.append(
							"<option value=\"0\" selected=\"true\">").append("cmnet")
							.append("</option>\r\n");
					options.append(
							"<option value=\"1\" >").append("cmwap")
							.append("</option>\r\n");
				}

			}
			
			
			// The options carry the same values as on the phone page: 0 for the default network, 1
			// for the model-specific choice, and index plus 2 for each configured name.
			ArrayList<String> apnName = Utils.splitStr(info.apnName_, '|');
			if (apnName != null && info.apnName_ != null
					&& info.apnName_.trim().length() > 0 && apnName.size() > 0) {

				options.append("<select name=\"apnsetting\" style=\"width:100%\"")
						.append(">\r\n");
				if (!isMt810) {
					if (info.apnSelected != null
							&& info.apnSelected.length() != 0
							&& !info.apnSelected.equalsIgnoreCase("0")) {
						options.append(
								"<option value=\"0\" >").append("默认网络")
								.append("</option>\r\n");
					} else {
						options.append(
								"<option value=\"0\" selected=\"true\">")
								.append("默认网络").append("</option>\r\n");
					}
				}
				for (int i = 0; i < apnName.size(); i++) {
					String svalue = String.valueOf(i+2);
					if (info.apnSelected != null
							&& info.apnSelected.length() > 0
							&& !info.apnSelected.equalsIgnoreCase("0")
							&& info.apnSelected.equalsIgnoreCase(svalue)){
						options.append(
								"<option value=\"")
								.append(svalue)
								.append("\"")
								.append(" selected=\"true\">")
								.append(apnName.get(i)).append("</option>\r\n");
					} else {
						options.append(
								"<option value=\"")
								.append(svalue)
								.append("\"")
								.append(" >")
								.append(apnName.get(i)).append("</option>\r\n");
					}

				}
				options.append("</select>");
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
				.append(" style=\"").append("width:100%").append("\"/>");
		sb.append("<br/>");
		sb.append(
				"<div style=\"")
				.append("width:95%;margin:3 0 0 10")
				.append("\">\r\n");
		sb.append("<div style=\"")
				.append("width:30%")
				.append("\">\r\n");
		sb.append("<font style=\"")
				.append("color:#5f5f5f")
				.append("\">")
				.append("接入点")
				.append("</font>\r\n");
		sb.append("</div>\r\n");

		sb.append("<div style=\"")
				.append("width:68%")
				.append("\">\r\n");

		sb.append(options);

		sb.append("</div>\r\n");
		sb.append("</div>\r\n");
		sb.append("<br/>");

		if (info != null && info.apnIsshow_ && info.apnName_ != null
				&& info.apnName_.trim().length() > 0) {
			vars.put("apnsetting", sb.toString());
		} else {
			vars.put("apnsetting", "");
		}

		// proxy address apntype
		StringBuffer apnsb = new StringBuffer();
		// The pad proxy rows carry the same fields as the phone page, without captions on the
		// checkbox or line breaks between rows.
		apnsb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
		.append(" style=\"").append("width:100%").append("\"/>");
		apnsb.append("<div style=\"").append("width:95%;margin:2 0 0 0")
		.append("\">\r\n");
		
		apnsb.append("<div style=\"width:20%\">\r\n");
				
		apnsb.append("<font style=\"color:#5f5f5f;text-align:right;font-weight:bold;font-size:1.3em")
				.append("\">").append("通讯代理")
				.append("</font>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<div style=\"width:69%;margin:0 0 0 5\">\r\n");
		if(info.proxyenable){
			apnsb.append("<input type=\"checkbox\"")
			.append(" name=\"proxyenable\"")
			.append(" value=\"true\"")
			.append(" checked=\"").append(info.proxyenable).append("\"")
			.append("/>\r\n");
		}else{
			apnsb.append("<input type=\"checkbox\"")
			.append(" name=\"proxyenable\"")
			.append(" value=\"true\"")
			.append("/>\r\n");
		}
			
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
		.append(" style=\"").append("width:100%").append("\"/>");
		apnsb.append("<div style=\"").append("width:95%;margin:2 0 0 0")
		.append("\">\r\n");
		
		apnsb.append("<div style=\"width:20%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f;text-align:right;font-weight:bold;font-size:1.3em")
				.append("\">").append("代理地址")
				.append("</font>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<div style=\"width:75%;margin:0 0 0 5\">\r\n");
		
		apnsb.append("<input type=\"text\"")
			.append(" name=\"proxyip\"")
			.append(" value=\"").append(info.proxyip).append("\"/>\r\n");
			
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		
		apnsb.append("<img src=\"").append("sys:image/split_about.png").append("\"")
		.append(" style=\"").append("width:100%").append("\"/>");
		apnsb.append("<div style=\"").append("width:95%;margin:2 0 0 0")
		.append("\">\r\n");
		
		apnsb.append("<div style=\"width:20%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f;text-align:right;font-weight:bold;font-size:1.3em")
				.append("\">").append("代理端口")
				.append("</font>\r\n");
		apnsb.append("</div>\r\n");

		apnsb.append("<div style=\"width:75%;margin:0 0 0 5\">\r\n");
		
		apnsb.append("<input type=\"text\"")
			.append(" name=\"proxyport\"")
			.append(" value=\"").append(info.proxyport).append("\"/>\r\n");
			
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");

		if (info != null && info.apntypeIsshow) {
			vars.put("apntype", apnsb.toString());
			
			
		} else {
			vars.put("apntype", "");
		}

		// Opens in the current window with target 1; false only when the template cannot be read.
		String xhtml = FileUtil.readTxtFile(path, vars, context);
		boolean res = false;
		if (xhtml == null) {
			return false;
		} else {
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.appId = "home_gaea_setting_pad@welmerex";

			openPageEvent.xhtml_ = xhtml;
			openPageEvent.isNewWindow_ = false;
			openPageEvent.target_ = 1;
			aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
			res = true;
		}
		return res;
	}
	
	/**
	 * implementation of the setup for network.
	 * 
	 * @return true | false
	 */
	public boolean doGoNetSetting(Context context) {
		// Opens the system wireless settings; returns false when no activity can handle that
		// intent.
		boolean res = false;
		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(intent);
			res = true;
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

	/**
	 * process user's operation to set up. if gaea's host&port changed,
	 * the change is notified; the setup info is saved to file.
	 * 
	 * @return true| false
	 */
	public boolean doSaveSetting(ExecuteScriptEvent request, Context context) {
		// Reads ip, port, sslport and usehttps from the posted form. A value that fails its
		// pattern is replaced by the saved one, so a port of 80a keeps the old port. When all four
		// are empty an alert is shown and nothing is saved. Otherwise the new values are stored,
		// and the alert's action is chosen from whether a default app is set and whether the
		// server changed. Returns false.
		int SUCCESS = 0;
		int CLOSEALLAPP = 1; // close all the running applications
		String ip = request.postParam.getValueByKey("ip").trim(); // 获取IP
		if (!Utils.patternFormat(ip, "[\\w\\.]+")) { // 格式不合法时沿用原值
			ip = Global.getOaSetInfo().ip_;
		}
		String port = request.postParam.getValueByKey("port").trim(); // 获取PORT
		if (!Utils.patternFormat(port, "[0-9]+")) { // 如果不是数字
			port = Global.getOaSetInfo().port_;
		}
		String sslport = request.postParam.getValueByKey("sslport").trim(); // 获取安全端口
		if (!Utils.patternFormat(sslport, "[0-9]+")) {
			sslport = Global.getOaSetInfo().sslPort_;
		}
		String useHttps = request.postParam.getValueByKey("usehttps").trim(); // 是否使用安全连接
		if (ip.length() == 0 && port.length() == 0 && sslport.length() == 0
				&& useHttps.length() == 0) {
			String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
					context);
			String RES_MSG_MSGISEMPTY = StringUtil.getResourceString(
					"res_msg_msgisempty", context);
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP,
					RES_MSG_MSGISEMPTY, "", context, null);
		} else {

			if (ip == null || ip.length() <= 0)
				ip = "";
			if (port == null || port.length() <= 0)
				port = "";
			if (sslport == null || sslport.length() <= 0)
				sslport = "";
			if (useHttps == null || useHttps.length() <= 0)
				useHttps = "";

			int type = SUCCESS;
			SettingInfo oaset = Global.getOaSetInfo();
			// Compares only when a saved address and port both exist, so a first setup never sends
			// the change notice. When the address, port or SSL port differs, doSendChangeSingle
			// runs before the old values are replaced.
			if (oaset.ip_.length() > 0 && oaset.port_.length() > 0) {
				if (!oaset.ip_.equals(ip) || !oaset.port_.equals(port)
						|| !oaset.sslPort_.equals(sslport)) {
					type = CLOSEALLAPP;
					Utils.doSendChangeSingle(oaset, true, context);
				}
			}
			oaset.ip_ = ip;
			oaset.port_ = port;
			oaset.sslPort_ = sslport;
			// HTTPS is on whenever the usehttps field is not empty; an unchecked box posts an
			// empty value.
			if(useHttps.length()<=0){
				oaset.useHttps_ = false;
			}else{
				oaset.useHttps_ = true;
			}
			//set global
			Global.updateSetInfo(ip, port, sslport, oaset.useHttps_);

			String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", // 提示客户设置成功
					context);
			String RES_MSG_SET = StringUtil.getResourceString(
					"res_msg_setsuccess", context);
			
			if (oaset.saveSetting()){
				// With a default app set, the alert's action reloads the app in setreload mode;
				// without one it only closes the page, using a different message when the server
				// changed.
				if (Global.getGlobal().specifiedAppid_.length() > 0) {
					RES_MSG_SET = StringUtil.getResourceString(
							"res_msg_setsuccessandrestartapp", context);
					Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
							RES_MSG_SET, "script:reloadapp.setreload", context,
							null);
				} else {
					if (type == SUCCESS)
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
							RES_MSG_SET, "script:close", context, null);
					else if (type == CLOSEALLAPP) {
						RES_MSG_SET = StringUtil.getResourceString(
								"res_msg_changesetsuccess", context);
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
								RES_MSG_SET, "script:close", context, null);
					}
				}
			}// save file
			else {
				RES_MSG_SET = StringUtil.getResourceString(
						"res_msg_savesetupfail", context);
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
						RES_MSG_SET, "script:close", context, null);
			}
		}
		return false;
	}

	/**
	 * save advanced settings
	 * 
	 * @return true| false
	 */
	public boolean doSaveAdvSetting(ExecuteScriptEvent request, Context context) {
		// Applies the font size, notification style and default app first. Then the cache days are
		// checked, and only a numeric value lets the access point, proxy settings and cache days
		// be stored and saved to file. An invalid value resets the cache days to 3 in memory and
		// shows an alert, and saveSetting is not called. Returns false.
		int SUCCESS = 0;
		int SETDEFAULTAPP = 2;//Specify the default opening of the app
		String xpushNotificationStyle = request.postParam.getValueByKey(
				"xpushNotification").trim();
		// get saveCacheDays
		String savecacheDays = request.postParam.getValueByKey("savecachedays")
				.trim();

		// get APNsetting
		String apnsetting = request.postParam.getValueByKey("apnsetting");
		//proxy
		String proxyenable = request.postParam.getValueByKey("proxyenable");
		String proxyip = request.postParam.getValueByKey("proxyip");
		String proxyport = request.postParam.getValueByKey("proxyport");
		
		String specifiedAppid = request.postParam.getValueByKey("applist");
		String fontsize = request.postParam.getValueByKey("fontlist");

		if (savecacheDays != null)
			savecacheDays = savecacheDays.trim();

		if (apnsetting != null)
			apnsetting = apnsetting.trim();
		else
			apnsetting = "";
		
		if (proxyenable != null)
			proxyenable = proxyenable.trim();
		else
			proxyenable = "";
		
		if (proxyip != null)
			proxyip = proxyip.trim();
		else
			proxyip = "";
		
		if (proxyport != null)
			proxyport = proxyport.trim();
		else
			proxyport = "";
		
		int type = SUCCESS;
		SettingInfo oaset = Global.getOaSetInfo();
		// font size
		
		oaset.fontsize = fontsize;
		// A font size that does not parse keeps the current default. Both Font values are updated,
		// so pages built after this use the new size.
		Global.getGlobal().fontSize_ = Utils.parseToInt(fontsize,Font.DEFAULT_FONT_SIZE);
		Font.FONT_NORMAL = Global.getGlobal().fontSize_;
		Font.DEFAULT_FONT_SIZE = Global.getGlobal().fontSize_;
		
		// Vibrate
		
		oaset.xpushNotificationStyle_ = xpushNotificationStyle;
		
		// Choosing the home app clears the default app and its home URL. Any other id becomes the
		// default with a home URL such as sys:apps/app1, and a change from the previous default is
		// recorded as SETDEFAULTAPP.
		if (specifiedAppid.equalsIgnoreCase(EventObj.HOMEAPPID)) {
			Global.getGlobal().specifiedAppid_ = "";
			oaset.homeUrl_ = "";
		} else {
			if (!Global.getGlobal().specifiedAppid_
					.equalsIgnoreCase(specifiedAppid)) {
				type = SETDEFAULTAPP;
			}
			Global.getGlobal().specifiedAppid_ = specifiedAppid;
			oaset.homeUrl_ = "sys:apps/" + specifiedAppid;
		}

		String RES_MSG_TIP;
		String RES_MSG_SET;

		if (savecacheDays == null || savecacheDays.length() <= 0
				|| !Utils.isNumber(savecacheDays)) {
			
			RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
			RES_MSG_SET = StringUtil.getResourceString("res_msg_savecachfail",
					context);
			Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
					RES_MSG_SET, "", context, null);
			
			oaset.saveCacheDays_ = "3";
		} else {
			oaset.saveCacheDays_ = savecacheDays;

			oaset.apnSelected = apnsetting;
			// The proxy is enabled only by the value true, ignoring case; a port that does not
			// parse becomes 80.
			oaset.proxyenable = "true".equalsIgnoreCase(proxyenable)?true:false;
			oaset.proxyip = proxyip;
			oaset.proxyport = Utils.parseToInt(proxyport, 80);
			
			ApnAdapter.InsertVPDN(context);
			
			RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
			RES_MSG_SET = StringUtil.getResourceString("res_msg_setsuccess",
					context);
			// A new default app ends in the force-exit action; in every other case the alert only
			// closes the page.
			if (oaset.saveSetting()) {
				if (Global.getGlobal().specifiedAppid_.length() > 0) {
					if(type==SETDEFAULTAPP){
						RES_MSG_SET = StringUtil.getResourceString(
								"res_msg_setsuccessandexit", context);
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
								RES_MSG_SET, "script:forceexit", context, null);
					}else{
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
								RES_MSG_SET, "script:close", context, null);
					}
				} else { 

					Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
							RES_MSG_SET, "script:close", context, null);
				}
			} else {
				
				RES_MSG_SET = StringUtil.getResourceString(
						"res_msg_savesetupfail", context);

				Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
						RES_MSG_SET, "script:close", context, null);
			}
		}
		
		return false;
	}


	/**
	 * jump to help.
	 * 
	 * @return true | false
	 */
	public boolean doGoHelp(Context context) {
		// Opens help.xml as is, with no variables, in a new window with target 1; false when the
		// file cannot be read.
		boolean res = false;
		String xhtml = FileUtil.readTxtFile("/sys/help.xml", context);
		if (xhtml != null) {

			OpenPageEvent event = new OpenPageEvent();

			event.appId = "home_gaea_help@welmerex";
			event.xhtml_ = xhtml;
			event.target_ = 1;
			event.isNewWindow_ = true;
			aSend(Module.MODULE_WINMANAGER, event, context);
			res = true;
		}
		return res;
	}

	/**
	 * jump to About
	 * 
	 * @return true | false
	 */
	public boolean doGoAbout(Context context) {
		// Fills the about page with the device IMEI and IMSI, the software version and the screen
		// size written as width*height, such as 480*800, and opens it in a new window.
		boolean res = false;
		String path = "/sys/about.xml";
		HashMap<String, String> vars = new HashMap<String, String>();
		vars.put("esn", Global.getGlobal().getIMEI());
		vars.put("imsi", Global.getGlobal().getIMSI());
		vars.put("version", Global.getGlobal().getSoftwareVersion());
		vars.put("resolution", Global.screenWidth_ + "*" + Global.screenHeight_);
		String xhtml = FileUtil.readTxtFile(path, vars, context);
		if (xhtml != null) {

			OpenPageEvent event = new OpenPageEvent();

			event.appId = "home_gaea_about@welmerex";
			event.xhtml_ = xhtml;
			event.target_ = 1;
			event.isNewWindow_ = true;
			aSend(Module.MODULE_WINMANAGER, event, context);
			res = true;
		}
		return res;
	}

	/**
	 * jump to register.
	 * 
	 * @return false
	 */

	private boolean doGoRegister(Context context) {
		// Prefills the register page with XML-escaped phone number, user name and ec. On a phone
		// model whose name contains sdk, an empty phone number is replaced by a fixed test number.
		// Returns false even after the page is sent.
		String path = "/sys/register.xml";
		HashMap<String, String> vars = new HashMap<String, String>();
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		
		if((msisDn == null || msisDn.length() == 0) && Global.getGlobal().getPhoneModel().toLowerCase().contains("sdk"))
			msisDn = "13000000004";
		vars.put("phonenum", Utils.escapexml(msisDn));
		vars.put("username", Utils.escapexml(Global.getOaSetInfo().userName_));
		vars.put("ec", Utils.escapexml(Global.getOaSetInfo().ec_));
		
		String xhtml = FileUtil.readTxtFile(path, vars, context);
		if (xhtml != null) {
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.appId = "home_gaea_register@welmerex";
			openPageEvent.xhtml_ = xhtml;
			openPageEvent.isNewWindow_ = true;
			openPageEvent.target_ = 1;
			aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
		}
		return false;
	}

	private boolean doGoSrvList(Context context) {
		// Opens the service manager activity and returns whatever ActivityUtil reports.
		return ActivityUtil.DirectToActivity(context,
				AppManagerActivity.class);
	}

	private boolean doGoSwitchApp(Context context) {
		// Switching apps needs no work here; the command is only reported as handled.
		return true;
	}

	private boolean doGoDownLoad(Context context) {
		// Opens the download manager activity and returns whatever ActivityUtil reports.
		return ActivityUtil.DirectToActivity(context,
				DownLoadManagerActivity.class);
	}

	/**
	 * A null field becomes empty. The phone number may be up to 20 characters, the Base64 encoding
	 * of the user name up to 40 characters, and ec up to 64 characters. Each length failure shows
	 * its own alert and returns false before any other check. Next, any character from the special
	 * set in any field is rejected with an alert. Only when every check passes are the values
	 * stored and the file saved.
	 */
	private boolean doSaveUserInfo(ExecuteScriptEvent request, Context context) {
		String phonenum = request.postParam.getValueByKey("phone");
		String username = request.postParam.getValueByKey("username");
		String ec = request.postParam.getValueByKey("ec");
		String specialchars = "~!@#$%^&*(),.|\";:'{}[]";
		boolean isSuccess;

		if (phonenum == null || phonenum.length() < 0)
			phonenum = "";
		else {
			if (phonenum.length() > 20) {
				Utils.showAlert(
						UIbase.AlertType.ALERT_ERROR,
						StringUtil.getResourceString("res_msg_error", context),
						StringUtil.getResourceString("res_msg_phonenumtoolong",
								context), "", context, null);
				return false;
			}
		}

		if (username == null || username.length() < 0)
			username = "";
		else {
			if (Utils.base64Encode(username).length() > 40) {
				Utils.showAlert(
						UIbase.AlertType.ALERT_ERROR,
						StringUtil.getResourceString("res_msg_error", context),
						StringUtil.getResourceString("res_msg_useridtoolong",
								context), "", context, null);
				return false;
			}

		}

		if (ec == null || ec.length() < 0)
			ec = "";
		else {
			if (ec.length() > 64) {
				Utils.showAlert(
						UIbase.AlertType.ALERT_ERROR,
						StringUtil.getResourceString("res_msg_error", context),
						StringUtil.getResourceString("res_msg_incidtoolong",
								context), "", context, null);
				return false;
			}
		}
		if (Utils.isContainSpecialCharacter(phonenum, specialchars)) {
			Utils.showAlert(
					UIbase.AlertType.ALERT_ERROR,
					StringUtil.getResourceString("res_msg_error", context),
					StringUtil.getResourceString("res_msg_phonenumspecialchar",
							context), "", context, null);
			isSuccess = false;
		} else {

			if (Utils.isContainSpecialCharacter(username, specialchars)) {
				Utils.showAlert(
						UIbase.AlertType.ALERT_ERROR,
						StringUtil.getResourceString("res_msg_error", context),
						StringUtil.getResourceString("res_msg_namespecialchar",
								context), "", context, null);
				isSuccess = false;
			} else {
				if (Utils.isContainSpecialCharacter(ec, specialchars)) {
					Utils.showAlert(
							UIbase.AlertType.ALERT_ERROR,
							StringUtil.getResourceString("res_msg_error",
									context),
							StringUtil.getResourceString(
									"res_msg_ecspecialchar", context), "",
							context, null);
					isSuccess = false;
				} else {
					SettingInfo oaset = Global.getOaSetInfo();
					boolean isChanged = false;
					// doSendChangeSingle is called with the old values still in place, before they
					// are overwritten.
					if (!oaset.userPhoneNum_.equals(phonenum)
							|| !oaset.userName_.equals(username)
							|| !oaset.ec_.equals(ec)) {
						Utils.doSendChangeSingle(oaset, false, context);
						isChanged = true;
					}

					oaset.userPhoneNum_ = phonenum;
					oaset.userName_ = username;
					oaset.ec_ = ec;

					String RES_MSG_TIP = StringUtil.getResourceString(
							"res_msg_tip", context);
					String RES_MSG_SET = StringUtil.getResourceString(
							"res_msg_setsuccess", context);
					if (oaset.saveSetting()) {
						if (Global.getGlobal().specifiedAppid_.length() > 0) {
							// With a default app set, a change reloads the app through the
							// setreload action, and no change only closes the page.
							if (isChanged) {
								Utils.showAlert(UIbase.AlertType.ALERT_INFO,
										RES_MSG_TIP, RES_MSG_SET,
										"script:reloadapp.setreload", context,
										null);
							}
							else {
								Utils.showAlert(UIbase.AlertType.ALERT_INFO,
										RES_MSG_TIP, RES_MSG_SET,
										"script:close", context, null);
							}

						} else {
							Utils.showAlert(UIbase.AlertType.ALERT_INFO,
									RES_MSG_TIP, RES_MSG_SET, "script:close",
									context, null);
						}
						isSuccess = true;
					}// save ok
					else {
						RES_MSG_SET = StringUtil.getResourceString(
								"res_msg_savesetupfail", context);
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
								RES_MSG_SET, "script:close", context, null);
						isSuccess = false;
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 查看消息对应的文档内容
	 * @param request
	 * @param context
	 * @param docid
	 * @return
	 */
	private boolean doXpushGetDoc(ExecuteScriptEvent request, Context context,
			String docid) {
		// Looks up the stored message by its numeric id. When one is found, a broadcast goes out
		// whose action is the package name followed by a fixed suffix, carrying the id as maxid,
		// element 3 as the title and element 2 as the cookie. A non-numeric docid makes parseInt
		// throw. Returns false.
		String[] result = Services.docMng.seleteMessage(Integer.parseInt(docid));
		if(result!= null){
			    Bundle data = new Bundle();
				data.putInt("maxid", Integer.parseInt(docid));
				data.putCharSequence("title", result[3]);
				data.putCharSequence("cookie", result[2]);
				
				Intent tonoticfication = new Intent(context.getApplicationInfo().packageName + 
						"com.fh.xpush.openmessage"); 
				tonoticfication.putExtras(data);
				context.sendBroadcast(tonoticfication);
			
		}
		return false;
	}

	/**
	 * 消息列表页面<br>
	 * 已在消息列表界面时只做提示
	 * @param context
	 * @param messageid
	 * @return
	 */
	private boolean doShowDocList(Context context, String messageid) {
		
		// 先判断是否在消息列表页面
		boolean tostart = true;
		// If a message list activity is already open anywhere in the activity list, only a centred
		// toast is shown and true is returned. Otherwise the list activity is started from the top
		// activity and false is returned.
		for (Activity wind : AppActivityManager.getActivitys()) {
			if (wind instanceof PushMessageListActivity) {
				Toast toast = Toast.makeText(context, "请进入“消息推送”页面查看！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return true;
			}
		}

		// start list界面
		if (tostart) {
			Intent intent = new Intent(AppActivityManager.getTopActivity(),
					PushMessageListActivity.class);
			AppActivityManager.getTopActivity().startActivity(intent);
		}
		return false;
	}
	
	/**
	 * 清空消息列表
	 * @param context
	 * @return
	 */
	private boolean doClearDocList(Context context) {
		// The ids are read before deleteAllDoc runs, so each deleted document can still get its
		// own delete broadcast carrying its id as maxid.
		int[] list = Services.docMng.seleteMessageId();
		Services.docMng.deleteAllDoc();
		if(list!= null && list.length>0){
		for(int id :list){
			Intent deleteIntent = new Intent(context.getApplicationInfo().packageName + 
					"com.fh.xpush.openmessage.deleteall"); 
			
			Bundle data = new Bundle();
			data.putInt("maxid", id);
			deleteIntent.replaceExtras(data);
			context.sendBroadcast(deleteIntent);}}
		return false;
	}
	
	private boolean doAlertClearDocList(Context context) {
		// Asks first. Confirming runs the script:clearpushdocidlist_ action, which handleEvent
		// sends to doClose and doClearDocList.
		Utils.showAlert(UIbase.AlertType.ALERT_ASK, "提示", "是否要清空推送消息？", "script:clearpushdocidlist_", context, null);
		return false;
	}
	
	/**
	 * 关闭消息推送
	 * @param param
	 * @param context
	 * @return
	 */
	public boolean doClosePush(String param,Context context){
		// Parses (appid, pushidentifier) from the command, trimming both, so closepush(app1, 77)
		// gives app1 and 77. With a non-empty identifier, it sends request 17 to the HTTP module,
		// deletes the stored messages with that document id and asks the window manager to close
		// the pages tied to it. A missing comma or ')' makes substring throw.
		int pos = param.indexOf('(');
		pos ++ ;
		int pos2 = param.indexOf(',',pos);
		String appid = param.substring(pos, pos2);
		appid = appid.trim();
		pos = pos2+1;
		pos2 = param.indexOf(')');
		String pushidentifier = param.substring(pos,pos2);
		pushidentifier = pushidentifier.trim();
		GaeaReqEvent event = new GaeaReqEvent(appid,17);
		if(pushidentifier!=null && pushidentifier.length()> 0){
			event.pushidentifier_ = pushidentifier;
			aSend(Module.MODULE_HTTPCONNECT, event, context);
			Services.docMng.deleteMessagebyDocId(pushidentifier);
			ClosePushidentifierEvent closeAllPushPageEvent = new ClosePushidentifierEvent();
			closeAllPushPageEvent.pushidentifier_ = pushidentifier;
			aSend(Module.MODULE_WINMANAGER, closeAllPushPageEvent, context);
		}
		return false;
	}

	public boolean doClearCache(Context context) {
		// Returns true as soon as the dialog is shown, before the user answers. Only the OK button
		// clears anything: it calls deleteDataByTime with 0 on the open-file, download, preview
		// and image caches. Cancel does nothing.
		new AlertDialog.Builder(context).setTitle(R.string.tips)
		   .setMessage(R.string.clear_info)
		   .setIcon(R.drawable.msgbox_ask)
		   .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OpenFileManager.getInstance().deleteDataByTime("0");
					DownLoadConnectManager.getInstance().deleteDataByTime("0");
					PreviewManager.getInstance().deleteDataByTime("0");
					ImgCacheManager.getInstance().deleteDataByTime("0");
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		return true;
	}

	/**
	 * refresh Window.页面刷新
	 * 
	 * @return true | false
	 */
	public boolean doRefresh(Context context) {
		// The window manager performs the refresh; this only posts the event.
		RefreshEvent refreshEvent = new RefreshEvent();
		aSend(Module.MODULE_WINMANAGER, refreshEvent, context);
		return true;
	}

	public boolean doRecord(Context context) {
		// Nothing is recorded; the command is only reported as handled.
		return true;
	}

	public boolean doUpdateClient(Context context,String version) {
		if(clientUpdateUrl_!=null&&clientUpdateUrl_.length()>0){
			GaeaReqEvent httpReq = new GaeaReqEvent(EventObj.HOMEAPPID,4);
			httpReq.formData_.add("url", clientUpdateUrl_);
			httpReq.serverVersion_ = version;
			if(!clientUpdateUrl_.contains("processDownAppFile.action") && clientUpdateUrl_.startsWith("http://"))
				httpReq.isAppointUrl = true;
			aSend(Module.MODULE_HTTPCONNECT, httpReq,context);
		}
		return false;
	}

	public boolean doPadUpdateClient(Context context) {
		// The pad update command does nothing and reports not handled.
		return false;
	}
	
	public boolean doGoGetClientVersion(Context context) {
		// Sends request 12 under the home app id; the response comes back through
		// handleHttpRspEvent to processClientUpdateRsp.
		GaeaReqEvent httpReq = new GaeaReqEvent(EventObj.HOMEAPPID,12);
		aSend(Module.MODULE_HTTPCONNECT, httpReq,context);
		return false;
	}
	
	/**
	 * Finds the installed widget with this id, ignoring case, and stores it in the desktop's
	 * static appid and currentWidgetItem; with duplicate ids the last one wins. When a window for
	 * the app exists, its page is brought back; otherwise the app's home URL is opened from the
	 * home page. Returns false only when no installed widget has the id.
	 */
	private boolean doOpenApp(String appid,Context context){
		WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		ArrayList<Window> windows = wmg.getWindows();
		HtmlPage homePage = wmg.getHomeWindow().getFirstPage();
		ArrayList<WidgetItem> appWidgets = AppManager.getInstance().getInstalledWidgets();
		boolean isAppExist = false;
		for(int i=0;i<appWidgets.size();i++){
			WidgetItem appWiget = appWidgets.get(i);
			if(appWiget.id.equalsIgnoreCase(appid)){
				AppDesktop.appid = appid;
				AppDesktop.currentWidgetItem = appWiget;
				isAppExist = true;
			}
		}
		
		if(isAppExist){
			for(int i=0;i<windows.size();i++){
				Window win = windows.get(i);
				if(win.appId_.equalsIgnoreCase(AppDesktop.currentWidgetItem.id)){
					// A window with no active page is started again from the app's home URL,
					// opened through the home page.
					if(win.getActivePage()==null){
						AppDesktop.appid = AppDesktop.currentWidgetItem.id;
						AttributeLink link = new AttributeLink(AppDesktop.currentWidgetItem.homeUrl,AttributeLink.TARGET_BLANK,
								AppDesktop.currentWidgetItem.id);
						if(link != null){
							homePage.handleLinkOpen(link,null,true,(Activity) homePage.context);
						}
						return true;
					}else{
						HtmlPage page = win.getActivePage();
						// Moves the window to the end of the list and returns right after, so the
						// loop index shifted by the removal is never used again.
						windows.add(windows.remove(i));
						Context ct = page.context;
						if(ct instanceof BaseActivity){
							Intent it = new Intent(ct, BaseActivity.class);
							it.putExtra("pageIndex", win.getActivePageIndex());
							it.putExtra("isfirstLoad", false);
							// The top page's activity is started again at the same page index with
							// isfirstLoad false, and the old activity is finished.
							ct.startActivity(it);
							((Activity) ct).finish();
						}else if(ct instanceof PopPageActivity){
							// For a pop page, the page beneath it is started first as a
							// BaseActivity, so the new pop page opens on top of it.
							if(win.getActivePageIndex()-1>=0){
								Intent it = new Intent(ct, BaseActivity.class);
								it.putExtra("pageIndex", win.getActivePageIndex()-1);
								it.putExtra("isfirstLoad", false);
								ct.startActivity(it);
							}
							Intent it = new Intent(ct, PopPageActivity.class);
							it.putExtra("pageIndex", win.getActivePageIndex());
							it.putExtra("isfirstLoad", false);
							ct.startActivity(it);
							((Activity) ct).finish();
						}
						
						return true;
					}	
				}
			}
			AttributeLink link = new AttributeLink(AppDesktop.currentWidgetItem.homeUrl,AttributeLink.TARGET_BLANK,
					AppDesktop.currentWidgetItem.id);
			if(link != null){
				// Opened with target 1 and isJsOpenApp_ set. The home page's lastLink is cleared
				// first, and the given context is used when the home page has none.
				link.target_ = (short) 1;
				link. isJsOpenApp_ = true;
				if(homePage != null){
					homePage.lastLink = null;
					homePage.handleLinkOpen(link,null,true,(Activity) (homePage.context!= null?homePage.context:context));
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reopens the home URL of the desktop's current widget in a way chosen by startType. basestart
	 * opens it from the home page when a default app is set and entering it has not failed;
	 * otherwise the active window is cut back to its top page, which reloads the link with
	 * isReLoadApp_ set. desktopstart uses target 1, welcomestart clears lastLink first, and
	 * userdesktopstart does both and sets isJsOpenApp_. Returns false.
	 */
	private boolean doReStartApp(String startType,Context context){
		WinManagerModule homeWmg = (WinManagerModule)EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		HtmlPage homePage = homeWmg.getHomeWindow().getFirstPage();
		ArrayList<WidgetItem> homeWidgets = AppManager.getInstance().getInstalledWidgets();
		for(int i=0;i<homeWidgets.size();i++){
			WidgetItem specialWidget = homeWidgets.get(i);
			if(AppDesktop.currentWidgetItem.id.equalsIgnoreCase(specialWidget.id)){
				AttributeLink link = new AttributeLink(specialWidget.homeUrl,AttributeLink.TARGET_SELF,
						specialWidget.id);
				if(link != null){
					if("basestart".equals(startType)){
						if(Global.getGlobal().specifiedAppid_.length()>0&&!Global.getGlobal().isEnterSpecialAppFailed){
							homePage.handleLinkOpen(link,null,true,(Activity)context);
						}else{
							HtmlPage page = homeWmg.closeAllActivePageButTopPage(homeWmg.getActiveWindow(),context);
							link.isReLoadApp_ = true;
							page.handleLinkOpen(link,null,false,(Activity)context);
						}
					}else if("desktopstart".equals(startType)){
						link.target_ = (short) 1;
						homePage.handleLinkOpen(link,null,true,(Activity)context);
					}else if("welcomestart".equals(startType)){
						homePage.lastLink = null;
						homePage.handleLinkOpen(link,null,true,(Activity)context);
					}else if("userdesktopstart".equals(startType)){
						link.target_ = (short) 1;
						link.isJsOpenApp_ = true;
						homePage.lastLink = null;
						homePage.handleLinkOpen(link, null, true,(Activity)context);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing and returns false while a message list activity exists. Otherwise it needs an
	 * active window index above 0, and the active window is first cut back to its top page.
	 * Returns true whether or not that index test passes.
	 */
	public boolean doReLoadApp(String reloadType,Context context) {
		
		for (Activity wind : AppActivityManager.getActivitys()) {
			if (wind instanceof PushMessageListActivity) {
				return false;
			}
		}
		WinManagerModule module = (WinManagerModule) EventManager
				.getInstance().getModule(Module.MODULE_WINMANAGER);
		if (module.activeWindowIndex_ > 0
				&& module.activeWindowIndex_ < module.getWindowsCount()) {
			Window window = module.getActiveWindow();
			HtmlPage page = module.closeAllActivePageButTopPage(window, context);
			// Any type other than setreload, or a top page opened from the app default source,
			// sends the app a close message and restarts the launch intent with CLEAR_TOP.
			// setreload on an ordinary page opens the login splash in a new task.
			if(reloadType==null||!"setreload".equals(reloadType)||page.isOpenAppDefaultSrc_){
				// 发送关闭消息至应用线程
				SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(window.appId_);
				aSend(Module.MODULE_HTTPCONNECT, event, context);
				
				Context basecontext = ((Activity) context).getBaseContext();
				Intent i = basecontext.getPackageManager()
						.getLaunchIntentForPackage(basecontext.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}else{
				Context context1= ((Activity)context);
				ActivityUtil.DirectToNewTaskActivity((Activity) context1,
						LoginSplashActivity.class);
			}
		}

		return true;
	}
	
	/**
	 * 应用设置
	 * 
	 * @param context
	 * @param version
	 */
	public boolean doSetupApp(Context context,String version) {
		// Runs the setup script for the service id from the last update command; the command
		// branch passes an empty version.
		SrvManager.processSetupScript(this.msrvId,version,context,true,null);
		return true;
	}

	/**
	 * 应用更新
	 * 
	 * @param context
	 */
	public boolean doUpdateApp(String version,boolean isAuto,Context context) {
		// Uses the msrvId field stored by the update command branch together with its isAuto flag.
		msrvManager.processUpdateScript(this.msrvId,version,isAuto,context);
		return true;
	}

	/**
	 * 应用删除
	 * 
	 * @param context
	 */
	public boolean doRemoveApp(Context context) {
		// Passes the stored msrvId and mversion fields to the unload script.
		SrvManager.processUnloadScript(this.msrvId, this.mversion, context,null);
		return true;
	}

	/**
	 * 应用启动失败
	 *
	 * @param context
	 */
	private boolean doEnterAppFailed(Context context) {
		// When the current widget is the default app and its default home file has content, every
		// AlertPage is removed from the active window and that file is opened with target 0,
		// marked as the default source. It reuses the window when the current page is already a
		// default-source page. Otherwise the connection settings page opens. Returns true.
		String url = Utils.getFileFullPath(
				AppDesktop.currentWidgetItem.id,
				AppDesktop.currentWidgetItem.defHomeUrl, "", null);
		String xHtml = FileUtil.readTxtFile(url, context);
		if (AppDesktop.currentWidgetItem.id
				.equalsIgnoreCase(Global.getGlobal().specifiedAppid_)
				&& xHtml != null && xHtml.length() > 0) {
			WinManagerModule module = (WinManagerModule) EventManager
					.getInstance().getModule(Module.MODULE_WINMANAGER);
			Window window = module.getActiveWindow();
			// Runs backwards so that removing a page does not shift the index of pages not yet
			// checked.
			for (int i = window.getHtmlPages().size() - 1; i >= 0; i--) {
				HtmlPage page = window.getHtmlPages().get(i);
				if (page instanceof AlertPage) {
					window.removePage(page);
				}
			}
			HtmlPage htmlPage = EngineUtils.getPageAdapter(context).getPage();
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.appId = AppDesktop.currentWidgetItem.id;
			openPageEvent.xhtml_ = xHtml;
			if (htmlPage != null && htmlPage.isOpenAppDefaultSrc_) {
				openPageEvent.isNewWindow_ = false;
			} else {
				openPageEvent.isNewWindow_ = true;
			}
			openPageEvent.target_ = 0;
			openPageEvent.isOpenAppDefaultSrc_ = true;
			aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
		} else {
			doGoSetting(false,context);
		}
		return true;
	}
	
	/**
	 * Opens a downloaded or cached file with ACTION_VIEW and a MIME type from Utils.getMIMEType. A
	 * missing path or file shows an alert and stops. When no activity can view the type, an alert
	 * about a missing viewer is shown. The outer catch swallows any other exception, such as there
	 * being no top activity, and nothing is shown.
	 */
	private void doOpen(GaeaRspEvent httpResponse, Context context){
		try {
			String tempFilepath_ = "";
			if(httpResponse.tmpFilename_ != null && httpResponse.tmpFilename_.length() > 0){
				tempFilepath_ = httpResponse.tmpFilename_;
			}
			File file = new File(tempFilepath_);
			if ( file == null || !file.exists()) { 
				String tip = StringUtil.getResourceString("res_msg_tip", context);
				String message = "文件不存在!";
				Utils.showAlert(AlertType.ALERT_ALARM, tip,
						message, "", context, null); 
				return;
			}
	        String savedFilePath_ = file.getAbsolutePath();
	        Log.e(file.getAbsolutePath());
	        try{
	        	// Makes the file readable by all, so another app's viewer can open it from its
	        	// file URI.
	        	file.setReadable(true, false);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);  
			String type = Utils.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);  
			Activity act = AppActivityManager.getTopActivity();
			String tip =act.getString(R.string.tips);
	        String fileexist= act.getString(R.string.res_mm_filenotexist);
	        String uninstall= act.getString(R.string.res_mm_openattachment_uninstall);
	        if ( file == null || !file.exists()) {  
				try{
					Utils.showAlert(AlertType.ALERT_INFO, tip,
							savedFilePath_ + fileexist, "", context, null);
				}catch (Exception e) {
					Log.e("DataModule.handleEvent 3:" + e.getMessage());
				}
			}		
			try{
			    act.startActivity(intent);  
			}catch(Exception e){
				try {
					Utils.showAlert(AlertType.ALERT_INFO, tip,uninstall, "",context, null);
				} catch (Exception err) {
					Log.e("DataModule.handleEvent 4:" + err.getMessage());
				}
			}    
		} catch (Exception e) {
		}
	}
	
	/**
	 * Skips the 5-character open: prefix and needs something after it. A local path, absolute or
	 * relative, goes through FileUtil.getFilePath and must exist, or an alert is shown. http and
	 * https urls are typed as video/mp4 whatever they hold, and rtsp urls get no type. The intent
	 * is started from the top activity, and a failure is only logged.
	 */
	void doOpenFile(Context context,String filepath) {
		
		if(filepath != null && filepath.length() > 5){
			String url = filepath.substring(5);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			if (url.startsWith("/")) {
				url = FileUtil.getFilePath(url);
				File file = new File(url);
				if (file == null || !file.exists()) {
					String tip = StringUtil.getResourceString("res_msg_tip",
							context);
					String message = StringUtil.getResourceString(
							"res_mm_filenotexist", context);
					Utils.showAlert(AlertType.ALERT_ALARM, tip, message, "",
							context, null);
					return;
				}
				String type = Utils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "video/mp4");
			}
			// 播放流视频文件
			else if (url.startsWith("rtsp://")) {
				Uri uri = Uri.parse(url);
				intent.setData(uri);
			} else {
				url = FileUtil.getFilePath(url);
				File file = new File(url);
				if (file == null || !file.exists()) {
					String tip = StringUtil.getResourceString("res_msg_tip",
							context);
					String message = StringUtil.getResourceString(
							"res_mm_filenotexist", context);
					Utils.showAlert(AlertType.ALERT_ALARM, tip, message, "",
							context, null);
					return;
				}
				String type = Utils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
			}
			
			Activity act = AppActivityManager.getTopActivity();
			if(act!=null){
				try{
					act.startActivity(intent);
				}catch(Exception e){
					Log.e("LogicManagerModule.doOpenFile : " + e.getMessage());
				}
			}
		}
	}

	private boolean doSetUpDecode(Context context){
		// Installs an APK found in the wrapper folder under the app's file root.
		String path = Global.getGlobal().getFileRootPath()+"wrapper/CaptureActivity.apk";
		PackageUtil.installPackage(context, path);
		return true;
	}
	
	public boolean parseAppUpdateRsp(InputStream xml, AppUpdateRsp rsp) {
		// Returns true without reading the stream.
		return true;
	}
	public int processAjaxRsp(GaeaRspEvent httpEvent,Context context){
		// A wParam_ of 1 picks processAjaxRsp on the ajax manager, and any other value picks
		// processAjaxResponse. Returns 0 in both cases.
		if (httpEvent.wParam_ == 1) {
			AjaxManager.getInstance().processAjaxRsp(httpEvent,context);
		}
		else {
			AjaxManager.getInstance().processAjaxResponse(httpEvent,context);
		}
		return 0;
	}
	public int processClientUpdateRsp(GaeaRspEvent httpEvent,Context context){
		// Handles the response to request 12. An empty body means no newer version. A fault body
		// shows the server's message. Otherwise the force, latestversion, msg and url elements are
		// read, and url is stored for doUpdateClient. When compareVersion of the local and latest
		// versions is below zero, an alert offers the update. Returns 0.
		String RES_MSG_NEWESTEDITION = StringUtil.getResourceString("res_msg_newestedition", context);
		String RES_MSG_UPGARDETIP = StringUtil.getResourceString("res_msg_upgradetip", context);
		String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
		if(httpEvent.httpBody.length <= 0){
			Utils.showAlert(AlertType.ALERT_INFO, RES_MSG_TIP,RES_MSG_NEWESTEDITION,
				"", context, null);
			return 0;
		}
		// Decoded with the platform default charset.
		String xml = new String(httpEvent.httpBody);
		
		StringBuffer code = new StringBuffer("-1");
		StringBuffer sbmsg = new StringBuffer();
		StringBuffer faultactor = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		
		if (Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail)) {

			// 直接显示错误信息
			String RES_MSG_ERROR = StringUtil.getResourceString(
					"res_msg_error", context);
			AlertShowEvent ServerMsgevent = new AlertShowEvent(
					AlertType.ALERT_ERROR, RES_MSG_ERROR,
					sbmsg.toString(), "");
			aSend(Module.MODULE_WINMANAGER,
					ServerMsgevent, context);
		}
		else{
			DomElement root = DomParser.parseXmlText(xml);
			String latestversion="";
			String msg = "";
			boolean isforce = false;
			if(root != null){
				DomElement forceDom = root.selectChildNode("force");
				if (forceDom != null) {
					String text = forceDom.getText();
					// Only the text 1 makes the update forced.
					if (text.equalsIgnoreCase("1")) {
						isforce = true;
					}
				}
				DomElement latestversionDom = root.selectChildNode("latestversion");
				if (latestversionDom != null) {
					latestversion = latestversionDom.getText();
				}
				DomElement msgDom = root.selectChildNode("msg");
				if (msgDom != null) {
					// CRLF line breaks become LF so that the alert shows single line breaks.
					msg = msgDom.getText().replace("\r\n", "\n");
				}
				DomElement urlDom = root.selectChildNode("url");
				if (urlDom!= null) {
					String url = urlDom.getText();
					clientUpdateUrl_ = url;
				}
				
				StringBuffer sb =new StringBuffer();
				String RES_MSG_EDITION= StringUtil.getResourceString("res_msg_version", context);
				String RES_MSG_SUMMARY = StringUtil.getResourceString("res_msg_description", context);
				sb.append(RES_MSG_EDITION).append(":").append(latestversion).append("\n");
				sb.append(RES_MSG_SUMMARY).append(":").append(msg).append("\n");
				
				String localVersion = Global.getGlobal().getSoftwareVersion();
				
				
				// A forced update gets an info alert, and an optional one gets an ask alert. Both
				// carry the action script:application.update.show#<version>, which handleEvent
				// turns into doUpdateClient. For local 1.2 and latest 1.3, compareVersion is
				// expected to return below zero, and the alert appears.
				if(Utils.compareVersion(localVersion, latestversion)<0){
					if(isforce){
						String RES_MSG_UPGRADE= StringUtil.getResourceString("res_msg_upgrade", context);
						sb.append(RES_MSG_UPGRADE);
						AlertShowEvent alertMsgevent = new AlertShowEvent(AlertType.ALERT_INFO,
								RES_MSG_UPGARDETIP, sb.toString(), "script:application.update.show#"+latestversion);
					    aSend(Module.MODULE_WINMANAGER, alertMsgevent, context);
					}else{
						String RES_MSG_ISUPGRAD = StringUtil.getResourceString("res_msg_isupgrade", context);
						sb.append(RES_MSG_ISUPGRAD).append("?");
						AlertShowEvent alertMsgevent = new AlertShowEvent(AlertType.ALERT_ASK,
								RES_MSG_UPGARDETIP, sb.toString(), "script:application.update.show#"+latestversion);
					    aSend(Module.MODULE_WINMANAGER, alertMsgevent, context);
					}
				}else{
					Utils.showAlert(AlertType.ALERT_INFO, RES_MSG_TIP,RES_MSG_NEWESTEDITION,
							"", context, null);
				}
				// The parsed tree is released only after every element has been read.
				root.release();
			}else{
				// XML that cannot be parsed is reported as the newest version.
				AlertShowEvent alertMsgevent = new AlertShowEvent(AlertType.ALERT_INFO,
						RES_MSG_UPGARDETIP, RES_MSG_NEWESTEDITION, "");
			    aSend(Module.MODULE_WINMANAGER, alertMsgevent, context);
			}
		}
		return 0;
	}
	public int processPadClientUpdateRsp(GaeaRspEvent httpEvent,Context context){
		// The pad update response is ignored and 0 returned.
		return 0;
	}

	
	/**
	 * Splits params on '|'. Two parts give package and class suffix: the class is the package
	 * joined with the suffix, so com.a|.Main starts com.a.Main with ACTION_VIEW. Three parts do
	 * the same, but a third part of 1 leaves the action unset. Any other count passes the whole
	 * string to ActivityUtil.startThridActivity. A start failure is only logged, and a null
	 * context starts nothing.
	 */
	public void doStartActivity(Context context,String params) {
		Intent it = new Intent();
		ArrayList<String> result = new ArrayList<String>();
		Utils.splitStr(params, '|', result);
		switch (result.size()) {
		case 2: {
			String apkPack = result.get(0).trim();
			String apkMain = apkPack.concat(result.get(1).trim());
			ComponentName comp = new ComponentName(apkPack, apkMain);

			it.setComponent(comp);
			it.setAction(Intent.ACTION_VIEW);
		}
			break;
		case 3: {
			String apkPack = result.get(0).trim();
			String apkMain = apkPack.concat(result.get(1).trim());
			ComponentName comp = new ComponentName(apkPack, apkMain);
			it.setComponent(comp);
			if (!"1".equals(result.get(2).trim())) {
				it.setAction(Intent.ACTION_VIEW);
			}
		}
			break;

		default:
			// 其它应用处理
			ActivityUtil.startThridActivity(context, params);
			return;
		}
		if (context != null) {
			try{
				context.startActivity(it);
			}catch(Exception e){
				Log.e("LogicManagerModule.startactivity : " + e.getMessage());
			}
		}
		
	}
	
}
