/*
 * Routes client events to handlers that either open pages through the window-manager module or
 * start network requests through the HTTP-connect module. Before most network requests it creates
 * an HttpSession with a fresh dialog id from Utils.getDlgId, appends it to httpSessions_, and
 * sends the request carrying that same id. When a response event comes back, handleHttpRsp finds
 * the session by that id. It then turns the body into a page-open or image event, or passes
 * preview data to PreviewManager, and finally removes the session. Links are read from local files
 * and opened directly, and init and exit empty the temporary data directory.
 */
package com.welmerex.gaea.client.core.data;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.GetAllVersionEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.view.Preview;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataManagerModule extends Module {
	/**
	 * Sessions still waiting for a response, in the order their requests were sent. Entries are
	 * added by the request handlers, looked up by dlgId_ in findSession and removed by index at
	 * the end of handleHttpRsp.
	 */
	private ArrayList<HttpSession> httpSessions_;
	
	public DataManagerModule() {
		super();
		httpSessions_ = new ArrayList<HttpSession>(); 
	}
	
	public short getModuleId() {
		return Module.MODULE_DATAMANAGER;
	}
	
	/**
	 * Returns whatever the chosen handler returns. It stays true for MEVENT_EXIT and for any event
	 * type with no case here.
	 */
	public boolean handleEvent(EventObj msg, Context context) {
		boolean result = true;
		
		switch(msg.getEventType()) { 
		case EventObj.MEVENT_INIT://初始化应用
			// Removes the file with this name at the SD-card root path, if one is present, before
			// the temporary directory is cleared and the home page is opened.
			File downLoadFile = new File(Global.getGlobal().getSdFileRootPath() + "ExMobi.apk");
			
			if(downLoadFile != null && downLoadFile.exists()){
				downLoadFile.delete();
			}
			clearTmpDir();
			result = handleInitEvent(context);
			break;
			
		case EventObj.MEVENT_HTTPRSP://响应事件
			result = handleHttpRsp((GaeaRspEvent)msg, context);
			break;
			
		case EventObj.MEVENT_CONNECTURLEVENT://执行<a>标签请求的网络请求
			result = handleConnentURLEvent((ConnentURLEvent)msg, context);
			break;
			
		case EventObj.MEVENT_OPENLINK://执行<a>标签请求
			result = handleOpenLinkEvent((OpenLinkEvent)msg, context);
			break;
			
		case EventObj.MEVENT_SUBMITFORMEVENT://执行表单请求
			result = handleSubmitFormEvent((SubmitFormEvent)msg, context);
			break;
			
		case EventObj.MEVENT_PREVIEWFILEEVENT:
			result = handlePreviewFileEvent((PreviewFileEvent)msg, context);
			break;
			
		case EventObj.MEVENT_QUERYLATESTAPPEVENT://获取最新发布应用版本
			result = handleQueryLatestAppEvent((QueryLatestAppEvent)msg, context);
			break;
			
		case EventObj.MEVENT_EXIT://清除cache
			clearTmpDir();
			break;
			
		case EventObj.MEVENT_GETALLVERSIONEVENT://获取服务器平台的所有应用版本列表
			result = handleGetAllVersionEvent((GetAllVersionEvent)msg, context);
			break;
		}		
		return result;
	}
	
	//预览文档事件
	private boolean handlePreviewFileEvent(PreviewFileEvent event, Context context){		
		//页数等于空，默认第一页
		if(event.pageNum_ == null || event.pageNum_.length() <= 0){
			event.pageNum_ = "1";
		}			
				
		String md5 = PreviewManager.getInstance().getMd5(event);
		//判断文件是否已经下载
		boolean ret = PreviewManager.getInstance().processPreviewFileEvent(event, md5, context);
		// When the manager reports true, nothing is sent and no session is recorded.
		if(!ret){//文件不存在， 需要下载，
			HttpSession session = new HttpSession();
			session.dlgId_ = Utils.getDlgId();			
			session.htmlPage_ = null;
			session.ctrlView_ = null;
			session.isNewWindow_ = false;
			session.isPreview_ = false;
			session.target_ = event.target_;			
			// Command 16 is the code handleHttpRsp checks on the response to route it to
			// PreviewManager.updateWindow. That route also reads charset_ and pushidentifier_ from
			// this session.
			session.command_ = 16;	
			session.appId_ = event.appid_;
			session.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
			session.pageLocation_ = ""; 
			session.isGetImgReq_ = false; 
			session.type_ = event.type_;
			session.path_ = event.path_;
			session.pageNum_ = event.pageNum_;
			session.url_ = event.url_;
			session.fileMd5_ = md5;
			session.pushidentifier_ = event.pushidentifier_;
			session.charset_ = event.charset_;
			httpSessions_.add(session);	
			
			GaeaReqEvent httpReq = new GaeaReqEvent(event.appid_, 16);
			httpReq.downLoadType_ = 4;
			httpReq.isBackGroundPreview_ = event.isBackGroundPreview_;
			
			//发送http请求
			httpReq.hashMap_.add("url", event.url_);					
			httpReq.hashMap_.add("pagenum", event.pageNum_);
			httpReq.hashMap_.add("type", event.type_);
			httpReq.hashMap_.add("method", event.method_);
			httpReq.hashMap_.add("charset", event.charset_);
			httpReq.hashMap_.add("md5", md5);
			httpReq.isShowProgress_ = event.isHideProcess;
			if(event.path_ != null && event.path_.length() > 0){
				httpReq.hashMap_.add("path", event.path_);
			}
			httpReq.hashMap_.add("target", String.valueOf(event.target_));
			httpReq.dlgid_ = session.dlgId_;			
			httpReq.srcModule_ = 1;
			httpReq.isGetImgReq_ = false;
			httpReq.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
			httpReq.pushidentifier_ = event.pushidentifier_;
			// The form event is moved onto the request and cleared on the source event, so only
			// the request holds it afterwards.
			if(event.subMitFormEvent_ != null){
				httpReq.submitFormEvent_ = event.subMitFormEvent_;
				event.subMitFormEvent_ = null;
			}
			aSend(Module.MODULE_HTTPCONNECT, httpReq, context);
		}
		return true;
	}
	
	//查询当前平台下的最新应用程序
	private boolean handleQueryLatestAppEvent(QueryLatestAppEvent event, Context context){
		
		// Unlike the session-based handlers, this one records no HttpSession and sets no dlgid_ on
		// the request.
		GaeaReqEvent httpReq = new GaeaReqEvent(event.appId_, 10);
		//发送http请求
		httpReq.appId_ = event.appId_;
		httpReq.hashMap_.add("appid", httpReq.appId_);
		httpReq.hashMap_.add("appversion", event.version_);
		httpReq.pEvent_ = event.pEvent_;
		httpReq.isHomepageUseNet_ = event.isHomepageUseNet_;
		httpReq.bgconn_ = event.isBackGroundReq_;
		httpReq.pushidentifier_ = event.pushidentifier_;
		// The parent event is handed to the request and dropped from the source event, so only the
		// request keeps a reference.
		event.pEvent_ = null;
		aSend(Module.MODULE_HTTPCONNECT, httpReq, context);
		
		return false;
	}
	
	//获取服务器平台的所有应用版本列表
	private boolean handleGetAllVersionEvent(GetAllVersionEvent event, Context context){

		// Same shape as handleQueryLatestAppEvent, but with command 23, and it also copies the
		// version into appVersion_.
		GaeaReqEvent httpReq = new GaeaReqEvent(event.appId_, 23);
		//发送http请求
		httpReq.appId_ = event.appId_;
		httpReq.appVersion_ = event.appversion_;
		httpReq.hashMap_.add("appid", httpReq.appId_);
		httpReq.hashMap_.add("appversion", event.appversion_);
		httpReq.pEvent_ = event.pEvent_;
		httpReq.isHomepageUseNet_ = event.isHomepageUseNet_;
		httpReq.pushidentifier_ = event.pushidentifier_;
		event.pEvent_ = null;
		aSend(Module.MODULE_HTTPCONNECT, httpReq, context);
		
		return false;
	}
	
	//处理Connurl事件
	public boolean handleConnentURLEvent(ConnentURLEvent ev, Context context) {	

		// The session keeps the page, view and window settings needed to deliver the response. The
		// outgoing request carries only the dialog id that links back to it.
		HttpSession session = new HttpSession();
		session.isPreview_ = ev.isPreview_;
		session.dlgId_ = Utils.getDlgId();
		session.htmlPage_ = ev.htmlPage_;
		session.ctrlView_ = ev.ctrlView_;
		session.isNewWindow_ = ev.isNewWindow_;
		session.target_ = ev.target_;
		session.command_ = ev.command_;
		// new String(...) throws on null, so ev.appId_, ev.htmlPageUniqueIdentifier_ and
		// ev.pageLocation_ must be non-null here.
		session.appId_ = new String(ev.appId_);
		session.htmlPageUniqueIdentifier_ = new String(ev.htmlPageUniqueIdentifier_);
		session.pageLocation_ = new String(ev.pageLocation_);
		session.isGetImgReq_ = ev.isGetImgReq_;
		session.pushidentifier_ = ev.pushidentifier_;
		session.winType_ = ev.winType_;
		session.popupStyle_ = ev.popupStyle_;
		httpSessions_.add(session);	
 
		
		GaeaReqEvent httpReq = new GaeaReqEvent(ev.appId_, ev.command_);
		
		//发送Http请求
				
		httpReq.hashMap_ = ev.postParam_;
		httpReq.formData_ = ev.formData_;
		httpReq.dlgid_ = session.dlgId_;
		httpReq.srcModule_ = ev.srcModule_;
		httpReq.isGetImgReq_ = ev.isGetImgReq_;
		//后台请求
		httpReq.bgconn_ = ev.isBackGroundReq_;
		httpReq.pushidentifier_ = ev.pushidentifier_;
		aSend(Module.MODULE_HTTPCONNECT, httpReq, context);

		return true;
	}
	
	//处理初始化的事件
	public boolean handleInitEvent(Context context) {
		// The start page is opened by the name "home_default_xml" in target 1, in the current
		// window.
		OpenPageEvent openPageEvent = new OpenPageEvent();
		openPageEvent.xhtml_ = "home_default_xml";		
		openPageEvent.target_ = 1;
		openPageEvent.isNewWindow_ = false;
		aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
		return true;
	}
	
	/**
	 * Scans from the newest entry back to the oldest and skips null entries. It returns the index
	 * of the most recent session with this dialog id, or -1. For example, with ids [5, 7, 5],
	 * looking up 5 gives index 2.
	 */
	public int findSession(int wndId) {
		int result = -1;
		for(int i = httpSessions_.size() - 1; i >= 0; i--) {
			HttpSession ses = httpSessions_.get(i);
			if(ses == null) {
				continue;
			}
			if(ses.dlgId_ == wndId) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	//处理Http的响应
	public boolean handleHttpRsp(GaeaRspEvent httpResponse, Context context) {
		boolean result = true;
		int sessionID = findSession(httpResponse.dlgid_);
		// A response with no matching session is ignored and returns false, and the list is left
		// unchanged.
		if(sessionID < 0) {
			return false;
		}
		HttpSession session = httpSessions_.get(sessionID);
		if(session == null) {
			return false;
		}
		
		// Commands 6, 7 and 11 are delivered by content type ct_: 1 opens the body as page markup,
		// 2 to 4 treat it as image bytes, and 5 wraps it in a preview page. Any other ct_ sends
		// nothing, but the session is still removed below.
		if(httpResponse.command_ == 6
				|| httpResponse.command_ == 7
				|| httpResponse.command_ == 11 ) {
									
				switch(httpResponse.ct_) {
				case 1: {
					String uixml = httpResponse.pageId_;					
					OpenPageEvent opEvent = new OpenPageEvent();
					// The body bytes are decoded with the platform default charset.
					opEvent.xhtml_ = new String(httpResponse.httpBody);
					opEvent.appId = session.appId_;
					opEvent.isNewWindow_ = session.isNewWindow_;
					opEvent.target_ = session.target_;
					// pushidentifier_ starts as "" in HttpSession, so this length check only
					// copies a value that was actually set.
					if (session.pushidentifier_.length() > 0)
							opEvent.pushidentifier_ = session.pushidentifier_;					
					opEvent.winType_ = session.winType_;
					opEvent.popupStyle = session.popupStyle_;
					// pageId_ is set only for a non-empty page id, so an empty one leaves the
					// event's own default in place.
					if(uixml != null && uixml.length() > 0) {
						opEvent.pageId_ = uixml.toString();
					}
					opEvent.pageLocation_ = session.pageLocation_;
					aSend(Module.MODULE_WINMANAGER, opEvent, context);
				}
					break;
									
				case 2:
				case 3:
				case 4:
					// The checks run in this order, and the first match wins: the session's
					// preview flag, then the image-request flag, then a Preview control, then the
					// fallback preview page.
					if(session.isPreview_) {//需要预览
						StringBuffer buffer = new StringBuffer(100);
					
						buffer.append("<html>\r\n");
						buffer.append("<head><title>").append("预览").append("</title></head>");
						buffer.append("<body>\r\n");
						// The preview tag's source stays the bare "imgdata:" prefix, and the image
						// bytes travel separately in previewImgData_. The fallback branch below
						// builds the same page.
						buffer.append("<preview src=\"imgdata:").append("\" />");
						buffer.append("</body>");
						buffer.append("<menubar show=\"false\" />");
						buffer.append("</html>");
					
						OpenPageEvent opEvent = new OpenPageEvent();
						opEvent.isNewWindow_ = false;
						opEvent.xhtml_ = buffer.toString();
						if (session.pushidentifier_.length() > 0)
							opEvent.pushidentifier_ = session.pushidentifier_;						
						try {
							// If the write fails, the trace is printed and the page is still sent,
							// with whatever data was written.
							opEvent.previewImgData_.write(httpResponse.httpBody);
						}catch(IOException ee) {
							ee.printStackTrace();
						}
						opEvent.target_ = 1;
					
						aSend(Module.MODULE_WINMANAGER, opEvent, context);					
						
					} else if(session.isGetImgReq_) {//需要取图片ctrlview不为空，为父控件
							
						// This image reply carries the app id but no push identifier, while the
						// Preview-control branch below does the reverse.
						GetImageRspEvent ev = new GetImageRspEvent();
							
						ev.ctrlView_ = session.ctrlView_;
						ev.HtmlPage_ = session.htmlPage_;
						ev.htmlPageUniqueIdentifier_ = session.htmlPageUniqueIdentifier_;
						try {
							ev.image_.write(httpResponse.httpBody);
						}catch(IOException ee) {

						}
						ev.appid_ = session.appId_;
						aSend(Module.MODULE_WINMANAGER, ev, context);
					}else if(session.ctrlView_ instanceof Preview) {//直接获取图片
						GetImageRspEvent ev = new GetImageRspEvent();
										
						ev.ctrlView_ = session.ctrlView_;
						ev.HtmlPage_ = session.htmlPage_;
						ev.htmlPageUniqueIdentifier_ = session.htmlPageUniqueIdentifier_;		
						if (session.pushidentifier_.length() > 0)
							ev.pushidentifier_ = session.pushidentifier_;
						
						try {
							ev.image_.write(httpResponse.httpBody);
						}catch(IOException ee) {

						}
						aSend(Module.MODULE_WINMANAGER, ev, context);
					}else {//如果是直接获取预览图片
						StringBuffer buffer = new StringBuffer(100);
							
						buffer.append("<html>\r\n");
						buffer.append("<head><title>").append("预览").append("</title></head>");
						buffer.append("<body>\r\n");
						buffer.append("<preview src=\"imgdata:").append("\" />");
						buffer.append("</body>");
						buffer.append("<menubar show=\"false\" />");
						buffer.append("</html>");
					
						OpenPageEvent opEvent = new OpenPageEvent();
						opEvent.isNewWindow_ = false;
						opEvent.xhtml_ = buffer.toString();
						if (session.pushidentifier_.length() > 0)
							opEvent.pushidentifier_ = session.pushidentifier_;
						try {
							opEvent.previewImgData_.write(httpResponse.httpBody);
						}catch(IOException ee) {
							ee.printStackTrace();
						}
						opEvent.target_ = 1;
					
						aSend(Module.MODULE_WINMANAGER, opEvent, context);
					}
							
					break;				
					
				case 5: {
					StringBuffer buffer = new StringBuffer(100);
					
					buffer.append("<html>\r\n");
					buffer.append("<head><title>").append("预览").append("</title></head>");
					buffer.append("<body>\r\n");
					// The body is decoded with the default charset and inserted between the body
					// tags as is, without escaping.
					buffer.append(new String(httpResponse.httpBody));
					buffer.append("</body>");
					buffer.append("<menubar show=\"false\" />");
					buffer.append("</html>");
					
					OpenPageEvent opEvent = new OpenPageEvent();
					opEvent.appId = new String(session.appId_);
					opEvent.isNewWindow_ = false;
					opEvent.xhtml_ = buffer.toString();
					opEvent.target_ = 1;
					if (session.pushidentifier_.length() > 0)
						opEvent.pushidentifier_ = session.pushidentifier_;
					
					aSend(Module.MODULE_WINMANAGER, opEvent, context);	
				}
					break;
				}															
			
		}else if(httpResponse.command_ == 16){			
				// Each field defaults to "" and stays that way when the response has no map. The
				// app id comes from the response itself, not from the session.
				String url = "";
				String appId = httpResponse.appId_;
				String htmlPageUniqueIdentifier = "";
				String pageNum = "";
				String totalNum = "";
				String typeString = "";
				String viewType = "";
				String path = "";
				String md5 = "";
				String datatype = "";
				String previewfileName = "";
				String target = "";
				
				LinkeHashMap currentHashMap = httpResponse.hashMap_;
				if(currentHashMap != null){
					url = currentHashMap.getValueByKey("url");
					htmlPageUniqueIdentifier = currentHashMap.getValueByKey("htmlPageUniqueIdentifier");
					pageNum = currentHashMap.getValueByKey("pagenum");
					totalNum = currentHashMap.getValueByKey("totalpage");
					typeString = currentHashMap.getValueByKey("previewtype");
					viewType = currentHashMap.getValueByKey("switchtype");
					path = currentHashMap.getValueByKey("path");
					md5 = currentHashMap.getValueByKey("md5");
					datatype = currentHashMap.getValueByKey("datatype");
					previewfileName = currentHashMap.getValueByKey("previewfilename");
					target = currentHashMap.getValueByKey("target");
				}
				// Background previews skip the window update, but their session is still removed
				// below.
				if(!httpResponse.isBackGroundPreview_)
					PreviewManager.getInstance().updateWindow(previewfileName, url, appId, htmlPageUniqueIdentifier, pageNum, totalNum,
							typeString, viewType, path, md5, context, target, session.pushidentifier_, datatype, session.charset_);
										
			
		}
		
		//销毁句柄
		if(httpSessions_ == null){
			return result;
		}
		// Removal uses the index found at the start of this method, and the bounds check keeps an
		// out-of-range index from throwing.
		if(sessionID >= 0 && sessionID < httpSessions_.size()){
			httpSessions_.remove(sessionID);
    	}
		return result;
	}
		
	//处理<a>标签
	public boolean handleOpenLinkEvent(OpenLinkEvent ev, Context context) {
		boolean result = false;
		String tempXhtml = null;
		
		// href_ is read as a local text file. A null result opens nothing, and the method returns
		// false.
		tempXhtml = FileUtil.readTxtFile(ev.href_, context);
		if(tempXhtml != null){
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.xhtml_ = tempXhtml;
			openPageEvent.target_ = ev.target_;
			openPageEvent.isNewWindow_ = ev.isNewWindow_;
			openPageEvent.pageParameters_ = ev.pageParameters_;
			openPageEvent.appId = ev.appId;
			openPageEvent.pageLocation_ = ev.pageLocation_;
			aSend(Module.MODULE_WINMANAGER, openPageEvent, context);
			result = true;
		}
		
		return result;
	}
	
	//表单提交
	public boolean handleSubmitFormEvent(SubmitFormEvent ev, Context context) {
		
		HttpSession httpSession = new HttpSession();
		httpSession.dlgId_ = Utils.getDlgId();
		// The session's page location is derived from the form URL, and the session is stored
		// before the copied event is sent.
		httpSession.pageLocation_ = Utils.getpageLocation(ev.url_);
		httpSession.appId_ = ev.appId_;
		httpSession.target_ = ev.target_;
		httpSession.pushidentifier_ = ev.pushidentifier_;
		httpSessions_.add(httpSession);
		
		// The outgoing event is a copy of the incoming one carrying the new dialog id, so the
		// response can be matched to this session.
		SubmitFormEvent subEvent = new SubmitFormEvent(ev);
		subEvent.dlgid_ = httpSession.dlgId_;
		subEvent.isHideProcessBar = ev.isHideProcessBar;
		aSend(Module.MODULE_HTTPCONNECT, subEvent, context);
		return true;
	}
	
	/**
	 * Deletes only the direct entries of the temporary directory. File.delete leaves non-empty
	 * subdirectories in place, and each delete result is ignored.
	 */
	private void clearTmpDir() {
		String path = EventObj.SYSTEM_DIRECTORY_DATA_TMP;
		File tmpDir = new File(path);
		if(tmpDir.exists() && !tmpDir.isFile()) {
			File[] fileList = tmpDir.listFiles();
			
			for(int i = 0; i < fileList.length; i++) {
				fileList[i].delete();
			}
		}
	}
	
}
