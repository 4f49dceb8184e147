/*
 * Queues foreground HTTP requests and runs them one at a time on a worker thread, then turns each
 * server response into a GaeaRspEvent, a cache file or a follow-up event. handleHttpReqEvent and
 * handleSubmitReqEvent build an HttpReqInfo and add it to a bounded queue, restarting the worker
 * if it has stopped. The worker polls the queue under lock and calls processHttpClientReq, which
 * posts to the server with retries and, by command and response headers, keeps the body in memory,
 * gunzips it, or appends it to a resumable cache file tracked by DownLoadConnectManager. The
 * static running and cancelByuser flags, the current httpReqInfo and the stream field are shared
 * between the worker, the cancel methods and handleInterruptEvent.
 */
package com.welmerex.gaea.client.core.conn;

import android.app.Dialog;
import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.myProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Singleton reached through getInstance; the instance is dropped by handleExitAppEvent and
 * cancelHttpRequest so the next getInstance builds a fresh one with a new worker thread.
 */
public class ForeGroundConnectManager extends ConnectManager{
	/**
	 * Built lazily in getInstance and set back to null on exit or cancel.
	 */
	private static ForeGroundConnectManager fgInstance_ = null;
	/**
	 * Set true when processHttpClientReq starts a server request and set back to false on its exit
	 * paths, the finally block included; reportRequestNotQueued keeps it unchanged.
	 */
	private static boolean running = false;
	/**
	 * Set by cancelConnection; while true, a failed request is not retried, and the IOException
	 * handler and the alert runnables clear it instead of reporting.
	 */
	private static boolean cancelByuser = false;
	/**
	 * Multipart body, built only when the request carries specialFormData_ entries.
	 */
	private FileEntity httpbody;
	/**
	 * Static dialog used only for command 10 requests in place of the progress bar; it is created,
	 * shown and dismissed inside runnables posted to Utils.openPageHander.
	 */
	public static myProgressDialog mProgressDialog;
	private HttpResponse response_;
	private HttpEntity httpEntry_ = null;
	/**
	 * Expected body size: starts from the entity content length, cast to int, and is replaced by
	 * the stored total size when a partial download is resumed.
	 */
	private int length=0;
	private int receivedlength=0;
	/**
	 * Held as a field so cancelHttpRequest can close the stream the worker is reading.
	 */
	private InputStream is = null;
	/**
	 * Monitor shared by the enqueue methods and the worker so that adding a request and the
	 * worker's empty-queue check cannot interleave.
	 */
	public Object[] lock = new Object[]{};
	/**
	 * Request the worker polled last; it stays set after processing ends until the next poll, and
	 * handleInterruptEvent and showTryDialog read it.
	 */
	HttpReqInfo httpReqInfo = null;
	/**
	 * Reset to false when a command 4 download starts; when true, showTryDialog shows the cancel
	 * message and swaps which alert action runs the update script.
	 */
	public boolean isClickBack = false;
	public static boolean isRunning() {
		return running;
	}

	/**
	 * Loop condition of the worker; it becomes false when the queue is found empty, on a worker
	 * error or interrupt, and on exit or cancel, and the enqueue methods start a new worker when
	 * they see it false.
	 */
	private boolean isRunThread_ = true;
	/**
	 * Holds at most 5 pending requests; add throws IllegalStateException when the queue is full,
	 * and the enqueue methods turn that into a reported failure.
	 */
	private final LinkedBlockingQueue<HttpReqInfo> requestList_ = new LinkedBlockingQueue<HttpReqInfo>(5);
	private HttpTaskThread hThread_;

	public static ForeGroundConnectManager getInstance(){
		if(fgInstance_ == null){
			fgInstance_ = new ForeGroundConnectManager();
		}
		return fgInstance_;
	}
	
	/**
	 * hThread_ is always null here, so a worker is always created and started; if it finds the
	 * queue empty on its first pass, it sets isRunThread_ to false and ends, and the next enqueue
	 * starts a fresh worker.
	 */
	public ForeGroundConnectManager(){
		super(3);
		
		if(hThread_ == null){
			hThread_ = new HttpTaskThread();
		}
		
		if(!hThread_.isAlive()){
			hThread_.start();
		}
		
	}
	
	@Override
	public boolean handleHttpReqEvent(EventObj msg, Context context) {
		GaeaReqEvent httpRequest = (GaeaReqEvent) msg;
		
		HttpReqInfo reqInfo = ConnectUtil.convertHttpReqEvent(httpRequest);
		reqInfo.context = context;
		reqInfo.transId = getTransactionId();
		reqInfo.serverVersion_ = httpRequest.serverVersion_;
		reqInfo.wParam_= httpRequest.wParam_;
		// Only command 8 sends its pData_ object as a body, as the bytes of its toString form.
		if(httpRequest.pData_ != null && httpRequest.command_ == 8) {

			reqInfo.pData_ =  httpRequest.pData_.toString().getBytes() ;
		}
		// The original object is kept separately so the response can hand it back in
		// httpRsp.pData_.
		reqInfo.spData_ = httpRequest.pData_;
		reqInfo.isAppointUrl =  httpRequest.isAppointUrl;

		// Holding lock means the worker either polls this new request or has already set
		// isRunThread_ to false, in which case the check below starts a new worker.
		synchronized(lock) {
				try{
					requestList_.add(reqInfo);
				}catch (Exception e) {
					// Reached when the queue already holds 5 requests; the request is dropped and
					// reported as error 1004.
					reportRequestNotQueued(reqInfo, context);
				}
			}
			
			if(!isRunThread_){
				hThread_ = new HttpTaskThread();
				isRunThread_ = true;
				hThread_.start();
			}
		
		return false;
	}

	@Override
	public boolean handleSubmitReqEvent(EventObj msg, Context context) {
		SubmitFormEvent subMitFormEvent = (SubmitFormEvent)msg;
			
		HttpReqInfo reqInfo = new HttpReqInfo();
			
		reqInfo.context = context;
		reqInfo.transId = getTransactionId();
		reqInfo.command_ = 7;
		reqInfo.appid_= subMitFormEvent.appId_;
		reqInfo.formData_= subMitFormEvent.formData_;
		reqInfo.specialFormData_= subMitFormEvent.specialFormData_;
		reqInfo.srcModule_= subMitFormEvent.srcModule_;
		reqInfo.dlgid_= subMitFormEvent.dlgid_;
		reqInfo.pushidentifier_= subMitFormEvent.pushidentifier_;
		synchronized(lock) {
			try{
				requestList_.add(reqInfo);
			}catch (Exception e) {
				reportRequestNotQueued(reqInfo, context);
			}
		}
			
		if(!isRunThread_){
			hThread_ = new HttpTaskThread();
			isRunThread_ = true;
			hThread_.start();
		}
		
		return false;
	}

	@Override
	public boolean handleInterruptEvent(EventObj msg) {
		InterruptEvent interruptEvent = (InterruptEvent)msg;
		if(httpReqInfo != null && interruptEvent.transId_== httpReqInfo.transId.shortValue()) {
			handleInterruptEvent(msg,httpReqInfo);
		}
		return false;
	}
	
	/**
	 * Records a partial download so it can resume later, using the same cache key and path that
	 * processHttpClientReq builds. If a database record exists and the cache file exists, the
	 * record's length is updated; if the record exists without the file, the record is deleted;
	 * with no record, a non-empty file gets a new record. Example: a 2048-byte cache file with a
	 * record whose totalSize_ is 10000 becomes a record of 2048 of 10000.
	 */
	private void handleInterruptEvent(EventObj msg,HttpReqInfo info) {
		switch(info.command_ ) {
		case 2:
		{
			StringBuffer url = new StringBuffer(100);
			SettingInfo oaset = Global.getOaSetInfo();
			String appid = httpReqInfo.hashMap_.getValueByKey("appid");
			// Key layout has no separator between port and appid: ip_ "host", port_ "80", appid
			// "app" and appVersion_ "2" give "host_80app_2".
			url.append(oaset.ip_).append('_').append(oaset.port_).append(appid).append('_').append(info.appVersion_);
			String urlKey = url.toString(); 
			DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey,"2"); 
			// Lowercased key hashed with md5 plus ".zip", matching the path the command 2 download
			// writes to.
			String cachePath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey.toLowerCase()) + ".zip"; 
			if(data != null) {
				File cacheFile = new File(cachePath);
				if(cacheFile.exists())
				{ 
					int len = (int)cacheFile.length();
					DownLoadConnectManager.getInstance().upDateDataBase(urlKey, len,data.totalSize_);
				} else { 
					DownLoadConnectManager.getInstance().deleteData(urlKey);
				} 
			} 
			else{
				File cacheFile = new File (cachePath);
				if(cacheFile.exists()&&cacheFile.length()>0){
					DownLoadConnectManager.getInstance().
					insertDataBase(info.transId.shortValue(),urlKey,"2",cachePath, info.fileTotalSize_);
				} 
			} 
			
			break;
		}
		// Command 9 partial files are tracked only for open-file downloads, keyed by the "url"
		// form field with type "0" and a ".data" file.
		case 9:
			
			if(httpReqInfo.isOpenFile){
				String urlKey = info.formData_.getValueByKey("url");
				DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey,"0");
				String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
				if(data != null)
				{
					File cacheFile = new File(cachePath);
					if(cacheFile.exists())
					{
						int len = (int)cacheFile.length();
						DownLoadConnectManager.getInstance().upDateDataBase(urlKey, len,data.totalSize_);
					}else{
						DownLoadConnectManager.getInstance().deleteData(urlKey);
					}
				}
				else{
					File cacheFile = new File (cachePath);
					if(cacheFile.exists()&&cacheFile.length()>0){
						DownLoadConnectManager.getInstance().insertDataBase(info.transId.shortValue(),urlKey,
								"0",cachePath, info.fileTotalSize_);
					}
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void cancelConnection() {
		cancelByuser = true;
		if(mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient.getParams().removeParameter("http.route.default-proxy");
		}
		// A new client is built from the same params so later requests have a usable client after
		// the shutdown above.
		mHttpClient = new DefaultHttpClient(params);
		if (postMethod != null) {
			postMethod.abort();
		}
		postMethod = null;
		if (hThread_ != null){
			if(hThread_.isAlive()){
				// Interrupting the worker during its 300 ms sleep makes it leave its loop; the
				// reference is cleared only when the thread was alive.
				hThread_.interrupt();
				hThread_ = null;
			}
		}
		running = false;
		// With the flag false, the next enqueued request starts a new worker.
		isRunThread_ = false;
		WinManagerModule homeWmg = (WinManagerModule) EventManager
				.getInstance().getModule(Module.MODULE_WINMANAGER);
		Window win = homeWmg.getActiveWindow();
		if(win!=null){
			// The two fixed settings windows keep their lastLink; every other active page loses
			// it.
			if(!win.appId_.equals("home_gaea_setting@welmerex")
					&& !win.appId_.equals("home_gaea_setting_pad@welmerex"))//如果是固定窗口就不用管了
			{
				HtmlPage page = win.getActivePage();
				if(page!=null){
					page.lastLink = null;
				}
			}
		}
	}

	@Override
	public void processHttpClientReq(HttpReqInfo httpReqInfo,Context context) {
		// Requests for a specified URL go to SpecialHttpManager and never touch running, the
		// progress bar or the queue state here.
		if(httpReqInfo.isAppointUrl){//支持非基座地址的连接
			SpecialHttpManager spInstance = SpecialHttpManager.getInstance();
			spInstance.doGetRequest(httpReqInfo, context);
			return;
		}
		running = true;
		cancelByuser = false;
		Log.i("start to process http req=" + System.currentTimeMillis());
		cancelByuser = false;
		String url = Global.getServerUrl(null);
        // Command 16 goes to the preview server instead of the main server URL.
        if(httpReqInfo.command_ == 16){
        	url = Global.getPreviewServer();
		}
		// Command 10 never drives the progress bar; it uses mProgressDialog instead.
		if(httpReqInfo.command_ != 10){
			Utils.updatedProgressBar(1,
					20, 0, context, httpReqInfo.transId.shortValue());
		}
		ForeGroundConnectManager netManager = ForeGroundConnectManager.getInstance();
		netManager.addHttpHeader(httpReqInfo);
		httpbody = null;
		ByteArrayEntity httpentity = null;
		// Any specialFormData_ entry switches the request to a file-upload body; otherwise a
		// normal body is built.
		int size = httpReqInfo.specialFormData_.size();
		if (size > 0) { // 走文件上传逻辑 
			httpbody = netManager.addFileHttpBody(httpReqInfo,	context);
		} else {
			httpentity = netManager.addNormalHttpBody(httpReqInfo,context);
		}
		if(httpReqInfo.command_ != 10){
			
			Utils.updatedProgressBar(3, 0, 0, context);
		}
		// The dialog is built and shown inside a runnable posted to Utils.openPageHander, not on
		// this worker thread; a non-empty specifiedAppid_ selects the other pair of flags for the
		// message.
		if(httpReqInfo.command_ == 10 && mProgressDialog==null){//处理加载启动页
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {

					mProgressDialog = (myProgressDialog)ForeGroundConnectManager.onCreateDialog(false,context);
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
						String RES_MSG_ENTERAPP = StringUtil.getResourceString("res_msg_start", context);
						if(Global.getGlobal().specifiedAppid_.length()>0){
							mProgressDialog.showTxtInfo(RES_MSG_ENTERAPP, false,true);
						}else{
							mProgressDialog.showTxtInfo(RES_MSG_ENTERAPP, true,false);
						}
					}
				}
			});
		}
		try {
			HttpEntity httpEntity;
			if(size > 0)
				httpEntity = httpbody;
			else
				httpEntity = httpentity;
			// requestURL returns 0 on success. A non-zero result other than -2 is retried once
			// unless the user cancelled: a 1001 result goes to the backup URL from
			// NetworkUtil.getBackurl, except for command 23, which retries the same URL. A 232
			// from either attempt gets one more post to the primary URL, e.g. 500, then 232, then
			// a third try.
			int res = requestURL("post", url, null, httpEntity, true);
			if ((res != 0) && (!cancelByuser) && (res != -2)) {
				// 错误码除用户取消外，其他错误尝试第二次提交
				if(res == 1001 && httpReqInfo.command_ != 23){
					res = requestURL("post", NetworkUtil.getBackurl(context,url), null, httpEntity,false);
				}
				else {
					res = requestURL("post", url, null, httpEntity,false);
				}
			}
			if (res == 232) {
				res =  requestURL("post", url, null, httpEntity,false);
			}
			response_ = getResponse();
			// Entered for any HTTP status once a response exists; the status is passed on in
			// resultcode_, and the file branches below act only on 200.
			if ((res == 0) && (response_ != null)) {
				int resultCode = response_.getStatusLine().getStatusCode();
				Log.i("前台请求响应返回状态码 ="+resultCode);
				String tempfile = null;

				if(httpReqInfo.command_ != 10){
					
					Utils.updatedProgressBar(7,
							60, 0, context);
				}
				httpEntry_ = response_.getEntity();	
				HashMap<String, String> rspHeaders = Utils
						.getHttpReponseHead(response_);
				
				is = httpEntry_.getContent();
				length = (int)httpEntry_.getContentLength();
				byte[] strByte = null;
				// 判断是否gzip
				String encodeType = rspHeaders.get("Content-Encoding");

				GaeaRspEvent httpRsp = new GaeaRspEvent();
				httpRsp.ct_ = Utils.getContentType(rspHeaders
						.get("Content-Type"));// 实体类型
				httpRsp.resultcode_ = resultCode;
				httpRsp.command_ = httpReqInfo.command_;
				
				
				Log.i("前台响应length="+length+"  encodeType="+encodeType);
				// Any non-empty Content-Encoding is taken as gzip and decoded with
				// FileUtil.gzipDecode.
				if(encodeType != null && encodeType.length() > 0){
					//需要解压缩流
					String originSize = rspHeaders.get("orglen");
					// The "orglen" header gives the uncompressed size; when it is missing or not a
					// number, -1 is used.
					long originLen = -1;
					if(originSize != null){
						try{
							originLen = Long.parseLong(originSize);
						}catch(Exception e){
							originLen = -1;
							Log.debugMessage("ForeGroundConnectManager.processHttpClientReq 2: " + e.getMessage());
						}
					}
					// Small bodies are decoded in memory, larger ones into a file. Example: length
					// 30000 with orglen 150000 stays in memory, while orglen 300000 goes to a
					// file. An unknown content length of -1 with no orglen also passes both tests.
					if((length < 51200) && (originLen < 204800L)){
						byte[] data = new byte[4096];
						ByteArrayBuffer buf = new ByteArrayBuffer(4096);
						receivedlength=0;
						int index = 0;
						while((index = is.read(data)) != -1){
							buf.append(data, 0, index);
							receivedlength += index;
						}

						strByte = FileUtil.gzipDecode(buf.toByteArray());
						// A failed decode ends the request without dispatching a response; the
						// finally block still closes the stream and resets state.
						if(strByte == null) {
							Log.e("ForeGroundConnectManager: Gzip decode Failed");
							running =false;
							return;
						}
						
					}
					else{
						String fileName = getFileName(rspHeaders, httpReqInfo.downloadFilename_, httpReqInfo.command_);
						if(httpReqInfo.command_ == 5){
							fileName = FileUtil.getFilePath(fileName);
						}
						// When the file cannot be written, processing continues and the response
						// carries a null tmpFilename_.
						tempfile = FileUtil.gzipDecode(is, fileName, httpReqInfo.command_, context, (int)originLen, length);
						if(tempfile == null) {
							Log.e("ForeGroundConnectManager write content to file failed");
						}
					}
				}
				else{//当前没有gzip
					// Command 2 with status 200 appends the body to the app cache zip so a broken
					// download can resume.
					if((httpReqInfo.command_ == 2)
							&&(resultCode == 200)){
						StringBuffer url2 = new StringBuffer(100);
						SettingInfo oaset = Global.getOaSetInfo();
						String appid = httpReqInfo.hashMap_.getValueByKey("appid");
						url2.append(oaset.ip_).append('_').append(oaset.port_).append(appid).append('_').append(httpReqInfo.appVersion_);
						String urlKey2 = url2.toString();
						String cachePath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey2.toLowerCase()) + ".zip";
						File cacheFile = new File (cachePath);
						int receivedSize = 0;
						// Missing file: start empty. Existing file with a type "2" record: resume,
						// taking length from the record and starting the count at the file size.
						// Existing file without a record: replaced by an empty one.
						if(!cacheFile.exists()){//不存在则创建
							boolean bcreatresult = cacheFile.createNewFile();
							if(!bcreatresult) {	
								running =  false;
								return;
							}
						}
						else
						{
							DownLoadDataInfo dataInfo = DownLoadConnectManager.getInstance().
							getCacheFile(urlKey2,"2");
							if(dataInfo != null){
								length = dataInfo.totalSize_;
								receivedSize = (int)cacheFile.length();
							}else{
								cacheFile.delete();
								boolean bcreatresult = cacheFile.createNewFile();
								if(!bcreatresult) {
									Log.e("应用管理创建文件失败");
									running =  false;
									return;
								}
							}
						}
						httpReqInfo.fileTotalSize_ = length;
						FileOutputStream os = null;
						try {
							// Append mode puts the new bytes after the ones already in a resumed
							// file.
							os = new FileOutputStream(cacheFile,true);
							byte[] data = new byte[4096];
							int index = 0;
							while((index = is.read(data)) != -1){
								os.write(data,0,index);
								receivedSize += index;
								// Progress counts the resumed bytes too: resuming 4000 bytes of a
								// stored 10000 shows 4000 first and rises to 10000.
								Utils.updatedProgressBar(7,receivedSize, length, context,httpReqInfo.transId.shortValue());
							}
							tempfile = cachePath;
						}
						catch (Exception e) {
				        	Log.e("前台应用升级异常");
							running =  false;
							if(cacheFile.exists()&&cacheFile.length()>0){
								DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId.shortValue(),urlKey2,
										"2",cachePath, httpReqInfo.fileTotalSize_);
							}
							throw e;
				        } finally{
				        	if(os != null)
				        		os.close();
				        }

					}else if((httpReqInfo.command_ == 4)
							&&(resultCode == 200)){
						isClickBack = false;
						 StringBuffer url2 = new StringBuffer(100);
						 SettingInfo oaset = Global.getOaSetInfo();
						 url2.append(oaset.ip_).append('_').append(oaset.port_).append("gaeaclientdownload").append('_').append(httpReqInfo.serverVersion_);
						 String urlKey2 = url2.toString(); 
						 String cachePath = EventObj.DOWNLOAD_CACHE_CLIENTDIR + Utils.md5(urlKey2.toLowerCase()) + ".zip";
						 File cacheFile = new File (cachePath);
						 int receivedSize = 0;
						if(!cacheFile.exists()){//不存在则创建
							boolean bcreatresult = cacheFile.createNewFile();
							if(!bcreatresult) {
								Log.e("基座缓存文件创建失败1");
								running =  false;
								return;
							}
						}
						else
						{
							DownLoadDataInfo dataInfo = DownLoadConnectManager.getInstance().
							getCacheFile(urlKey2,"1");  							
							if(dataInfo != null){
								length = dataInfo.totalSize_;
								receivedSize = (int)cacheFile.length();
								//断点续传，校验文件是否更新
								String contentRange = rspHeaders.get("Content-Range");
								if(contentRange!=null && contentRange.contains("/")){
									Log.i("基座升级断点续传文件范围="+contentRange);
									int totalLength = -1;
									try{
										// An unparsable total leaves -1, which skips the check.
										totalLength = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/")+1));
									}catch(Exception e){								
									}
									if(totalLength != -1 && length != totalLength){
										Log.e("下载文件源文件已更改，需要重新下载");
										DownLoadConnectManager.getInstance().deleteData(urlKey2);
										showTryDialog(context);
										return;
									}
								}
								
							}
							else{
								// Without a record, the old file must be deleted before a fresh
								// one is created; if either step fails, the request stops.
								boolean bdeleteresult = cacheFile.delete();
								if(!bdeleteresult) {
									Log.e("基座缓存文件删除失败");
									running =  false;
									return;
								}
								
								boolean bcreatresult = cacheFile.createNewFile();
								if(!bcreatresult) {
									Log.e("基座缓存文件创建失败2");
									running =  false;
									return;
								}
							}
						}
						httpReqInfo.fileTotalSize_ = length;
						
						FileOutputStream os = null;

						try {
							os = new FileOutputStream(cacheFile,true);
							byte[] data = new byte[4096];
							int index = 0;
							while((index = is.read(data)) != -1){
								os.write(data,0,index);
								receivedSize += index;
								Utils.updatedProgressBar(7,receivedSize, length, context,httpReqInfo.transId.shortValue());
							}
							if(!cacheFile.exists()){
							}
							// A size mismatch shows the retry dialog: a file larger than expected
							// loses its record so the next attempt starts over, and a smaller one
							// keeps a record to resume from.
							if(cacheFile.length() != length){
								Log.e("基座缓存文件下载文件不完全,重试");
								if(cacheFile.length() > length){
									Log.e("由于下载文件超出实际大小,需删除后重新下载");
									DownLoadConnectManager.getInstance().deleteData(urlKey2);
								}
								else{
									Log.i("保存基座缓存数据下载断点，filelength="+cacheFile.length());
									DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId.shortValue(),urlKey2,
											"1",cachePath, httpReqInfo.fileTotalSize_);
								}
								showTryDialog(context);
								return;
							}
							else{
								// A complete download is renamed to ExMobi.apk under the SD root,
								// replacing any existing file; on success the resume record is
								// deleted and the apk path is reported.
								String apkPath = Global.getGlobal().getSdFileRootPath()+"ExMobi.apk";
								File desF = new File(apkPath);
								if(desF.exists()){
									boolean bdeleteresult = desF.delete();
									if(!bdeleteresult) {
										Log.e("基座文件删除失败");
										return;
									}
								}
								boolean r = cacheFile.renameTo(desF);
								
								if(r){
									DownLoadConnectManager.getInstance().deleteData(urlKey2);
									tempfile = apkPath;
								}
								else
								{
									Log.e("基座缓存文件拷贝失败");
									if(cacheFile.exists()&&cacheFile.length()>0){
										Log.i("保存基座下载断点，filelength="+cacheFile.length());
										DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId.shortValue(),urlKey2,
												"1",cachePath, httpReqInfo.fileTotalSize_);
									}
									String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
									String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_updateerror", context);
									if(Global.getGlobal().specifiedAppid_.length()>0){	
										Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:forceexit", context,null );
									}else{
										Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "", context,null );
									}									
									return;
								}
							}
				        } 
				        catch (Exception e) {
				        	Log.e(" 基座升级异常 ="+e.getMessage());
							running =  false;
							if(cacheFile.exists()&&cacheFile.length()>0){
								Log.e("基座缓存文件读取异常,保存 缓存文件长度="+cacheFile.length());
								DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId.shortValue(),urlKey2,
										"1", cachePath, httpReqInfo.fileTotalSize_);
							}
							showTryDialog(context);
							return;
				        }finally{
				        	if(os != null)
				        		os.close();
				        }
					}
					else if((httpReqInfo.isOpenFile) && (httpReqInfo.command_ == 9)
							&&(resultCode == 200)){
						if(httpRsp.ct_ == 5){
							String urlKey = httpReqInfo.formData_.getValueByKey("url");
							String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
							receivedlength = 0;
							File cacheFile = new File(cachePath);
							if(!cacheFile.exists()){
								boolean bcreatresult = cacheFile.createNewFile();
								if(!bcreatresult) {
									running =  false;
									return;
								}
							}
							else
							{
								DownLoadDataInfo dataInfo = DownLoadConnectManager.getInstance().
								getCacheFile(urlKey,"0");
								if(dataInfo != null){
									length = dataInfo.totalSize_;
									receivedlength = (int)cacheFile.length();
								}else{
									cacheFile.delete();
									boolean bcreatresult = cacheFile.createNewFile();
									if(!bcreatresult) {
										running =  false;
										return;
									}
								}
							}
							httpReqInfo.fileTotalSize_ = length;
							// The "TEMP.DATA" placeholder is set by the command 6 branch below and
							// is replaced by a name taken from the response headers; both paths
							// then pass through DownLoadInfoManager.getFileNameIfFileExist.
							if(httpReqInfo.downloadFilename_.equals("TEMP.DATA")){
								httpReqInfo.downloadFilename_ = getFileName(rspHeaders, httpReqInfo.downloadFilename_, httpReqInfo.command_);
								httpReqInfo.downloadFilename_ = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
							}
							else
							{
								httpReqInfo.downloadFilename_= DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
							}
							FileOutputStream os = null;
							try {
								os = new FileOutputStream(cacheFile,true);
								byte[] data = new byte[4096];
								int index = 0;
								while((index = is.read(data)) != -1){
									os.write(data,0,index);
									receivedlength += index;
									Utils.updatedProgressBar(7,receivedlength, length, context,httpReqInfo.transId.shortValue());
								}
								// The stream is closed before the cache file is moved, so every
								// written byte is in the file when renameTo runs.
								if(os!=null)
									os.close();
								String filePath = EventObj.OPEN_CACHEDIR + httpReqInfo.downloadFilename_;
					        	File desF = new File(filePath);
								// A name whose canonical path leaves OPEN_CACHEDIR, such as one
								// starting with "../", fails here; the catch below saves the
								// partial download and rethrows.
								if(!isInsideDir(EventObj.OPEN_CACHEDIR, desF)){
									throw new IOException("Invalid download file name: " + httpReqInfo.downloadFilename_);
								}
								if(desF.exists()){
									boolean bdeleteresult = desF.delete();
									if(!bdeleteresult) {
										running =  false;
										return;
									}
								}
								if(!cacheFile.renameTo(desF)){
									throw new IOException("Cannot move downloaded file: " + httpReqInfo.downloadFilename_);
								}
								// Once the file has been moved, the resume record is deleted and
								// the final path is registered with OpenFileManager.
								DownLoadConnectManager.getInstance().deleteData(urlKey);
								OpenFileManager.getInstance().insertDataBase(urlKey, filePath);
								tempfile = filePath;
								android.util.Log.i(DownLoadConnectManager.class.getName(),"tempfile="+tempfile);
								
					        } 
					        catch (Exception e) {
								running = false;
								if(cacheFile.exists()&&cacheFile.length()>0){
									DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId.shortValue(),urlKey,
											"0", cachePath, httpReqInfo.fileTotalSize_);
								}
								throw e;
					        }finally{
					        	if(os!=null)
					        		os.close();
					        }								
						}else if(httpRsp.ct_ == 6 || httpRsp.ct_ == 1){
							byte[] data = new byte[4096];
							ByteArrayBuffer buf = new ByteArrayBuffer(4096);
							receivedlength=0;
							int index = 0;
							while((index = is.read(data)) != -1){
								buf.append(data, 0, index);
								receivedlength += index;
							}
							is.close();
							strByte = buf.toByteArray();
							if(strByte != null)
								httpRsp.httpBody = strByte;
							pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
							running= false;
							return;	
						}
					}
					else if(httpReqInfo.command_ == 6 && httpRsp.ct_ == 5 && resultCode == 200){
						Utils.updatedProgressBar(5,0, 0, context);
						
						GaeaReqEvent httpReq = new GaeaReqEvent(httpReqInfo.appid_,9);
						httpReq.hashMap_ = httpReqInfo.hashMap_;
						httpReq.formData_ = httpReqInfo.formData_;
						httpReq.downloadFilename_ = "TEMP.DATA";
						httpReq.srcModule_ = httpReqInfo.srcModule_;
						pHttpConnectModule_.handleHttpReqEvent(httpReq, context);
						running = false;
						return;
					}else if(httpReqInfo.command_ == 16 && resultCode == 200){
						// A type 1 preview response is XHTML, opened as a page in the current
						// window through the window manager.
						if (httpRsp.ct_ == 1) {
							
							byte[] data = new byte[4096];
							ByteArrayBuffer buf = new ByteArrayBuffer(4096);
							receivedlength=0;
							int index = 0;
							while((index = is.read(data)) != -1){
								buf.append(data, 0, index);
								receivedlength += index;
							}
							is.close();
							strByte = buf.toByteArray();
							if(strByte != null)
								httpRsp.httpBody = strByte;
							
							String xml = new String(httpRsp.httpBody);
							OpenPageEvent event=new OpenPageEvent();
							event.xhtml_=xml;
							event.target_=1;
							event.isNewWindow_=false;
							
							pHttpConnectModule_.aSend(Module.MODULE_WINMANAGER, event,context);
							running= false;
							return;
						}else{
							// The header is looked up under both spellings, "filepreview" first.
							String httphead = rspHeaders.get("filepreview");
							if (httphead==null || httphead.length()==0) {
								httphead = rspHeaders.get("Filepreview");
							}
							String ContentTpye = rspHeaders.get("Content-Type");
							// Only these content types are saved as preview files; any other type
							// reads nothing and reaches the common dispatch with no body and no
							// file.
							if(ContentTpye!=null&&(ContentTpye.equalsIgnoreCase("text/plain") 
									|| ContentTpye.startsWith("image") 
									|| ContentTpye.startsWith("text/html")
									|| ContentTpye.equalsIgnoreCase("text/xml"))){
								LinkeHashMap pairs = httpReqInfo.hashMap_;
								String proUrl = pairs.getValueByKey("url");
								String fileMd5_ = pairs.getValueByKey("md5");
								String proPageNum = pairs.getValueByKey("pagenum");
								String proPath = pairs.getValueByKey("path");
								String target = pairs.getValueByKey("target");
								// The parsed header array is used as: index 0 total pages, 1
								// switch type, 2 preview type, 3 data type, both in the map
								// entries below and in the database row.
								String []headValue = PreviewManager.getInstance().parseDataInfo(httphead);
								StringBuffer sb = new StringBuffer();
								String preFilePath = 
									PreviewManager.getInstance().processPreviewFileRsp(httpReqInfo.appid_,
											httpReqInfo.htmlPageUniqueIdentifier_,sb,headValue, proUrl, fileMd5_, proPageNum, proPath);
								httpReqInfo.hashMap_.add("htmlPageUniqueIdentifier", httpReqInfo.htmlPageUniqueIdentifier_);
								httpReqInfo.hashMap_.add("currentpage", proPageNum);
								httpReqInfo.hashMap_.add("totalpage", headValue[0]);
								httpReqInfo.hashMap_.add("previewtype", headValue[2]);
								httpReqInfo.hashMap_.add("switchtype", headValue[1]);
								httpReqInfo.hashMap_.add("datatype", headValue[3]);
								httpReqInfo.hashMap_.add("previewfilename", sb.toString());
								httpReqInfo.hashMap_.add("target", target);
								// A null or empty path ends the request without dispatch, after
								// hashMap_ has already been extended.
								if(preFilePath==null){return;}
								if(preFilePath.length()<=0){return;}
								
								FileOutputStream os = new FileOutputStream(preFilePath);
								try{
									byte[] data = new byte[4096];
									receivedlength=0;
									int index = 0;
									while((index = is.read(data)) != -1){
										os.write(data, 0, index);
										receivedlength += index;
										Utils.updatedProgressBar(7,receivedlength, length, context);
									}
									os.close();
								}catch(IOException e){
									os.close();
									throw e;
								}
								PreviewManager.getInstance().insertDataBase2(preFilePath, proUrl, proPageNum, 
										headValue[0], headValue[2], headValue[1],proPath,fileMd5_,headValue[3]);
							
								tempfile = preFilePath;
							}
						}
					}
					else{
						// Default case: the whole body is buffered in memory.
						byte[] data = new byte[4096];
						ByteArrayBuffer buf = new ByteArrayBuffer(4096);
						receivedlength=0;
						int index = 0;
						while((index = is.read(data)) != -1){
							buf.append(data, 0, index);
							receivedlength += index;
							if (httpReqInfo.command_ != 10) {
								Utils.updatedProgressBar(7,receivedlength, length, context);
							}
						}
						strByte = buf.toByteArray();
					}
				}
				// Common completion: the shared fields are copied from the request and from the
				// response headers into httpRsp.
				is.close();
				Utils.updatedProgressBar(7,length, length, context);
				httpRsp.dlgid_ = httpReqInfo.dlgid_;
				httpRsp.transId = httpReqInfo.transId;
				httpRsp.pEvent_ = httpReqInfo.pEvent_;
				httpRsp.isHomepageUseNet_ = httpReqInfo.isHomepageUseNet_;

				httpRsp.srcModule_ = httpReqInfo.srcModule_;
				httpRsp.pData_ = httpReqInfo.spData_;

				// The "force" header is read as an int, with -99999 passed to Utils.parseToInt as
				// the fallback.
				httpRsp.isForceUpdate_ = Utils.parseToInt(rspHeaders.get("force"), -99999);
				httpRsp.cid_ = rspHeaders.get("cid");
				httpRsp.pageId_ = rspHeaders.get("pageId");
				httpRsp.appId_ = httpReqInfo.appid_;
				httpRsp.wParam_ = httpReqInfo.wParam_;
				httpRsp.isOpenFile = httpReqInfo.isOpenFile;
				httpRsp.isBackGroundPreview_ = httpReqInfo.isBackGroundPreview_;
				// The response carries either the in-memory body or the temp file path, never
				// both.
				if(strByte != null){
					httpRsp.httpBody = strByte;
				}
				else{
					httpRsp.tmpFilename_ = tempfile;
				}
				
				// Only preview requests carry their extended hashMap_ back in the response.
				if (httpReqInfo.command_ == 16) 
					httpRsp.hashMap_ = httpReqInfo.hashMap_;
				String cookie = rspHeaders.get("Set-Cookie");				
				// Set-Cookie values are merged into the global cookie with Utils.getMultCookie,
				// and a non-empty license header replaces the stored license.
				Global.getGlobal().setCookie_ = Utils.getMultCookie(Global.getGlobal().setCookie_, cookie);
				String license = rspHeaders.get("license");
				if(license !=null && license.length() > 0){
					Global.getGlobal().license_ = license;
				}
				if(httpReqInfo.command_ != 10){
					Utils.updatedProgressBar(5,
							0, 0, context);
				}
				Log.i("start to process http rsp="+System.currentTimeMillis());
				// running is cleared before the dispatch runs, because the response is handed to
				// Utils.openPageHander rather than handled on this thread.
				running =  false;
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
					}
				});
				return;
			}
			else{
				// Reached when every attempt failed or no response was kept; -2 is shown as error
				// 1003 and anything else as 1004.
				if(httpReqInfo.command_ != 10){
					if(res == -2){//手动取消
						Utils.updatedProgressBar(6, 1003, 0, context);
					}else{
						Utils.updatedProgressBar(6, 1004, 0, context);
					}
				}
				// On the first command 12 connection the first-connect flag is cleared. While a
				// specified app is loading, the failure is flagged and an alert with
				// "script:forceexit" is shown; otherwise the original event pEvent_ is handled
				// again.
				if(httpReqInfo.command_ == 12 && HttpConnectModule.isFirstConnect_){
					HttpConnectModule.isFirstConnect_ = false;
					if(Global.getGlobal().specifiedAppid_.length()>0&&Global.getGlobal().isSpecialAppLoading){
						Global.getGlobal().isEnterSpecialAppFailed = true;
						String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
						String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_connectfail_errorcode", context);
						if(res == -2){//手动取消
							RES_MSG_CONNECTFAIL += "1003";
						}else{
							RES_MSG_CONNECTFAIL += "1004";
						}
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:forceexit", context,null );
					}else{
						pHttpConnectModule_.handleEvent((EventObj)httpReqInfo.pEvent_, context);
					}
					
					return;
				}	
				else if(httpReqInfo.command_ == 10){
					
					Utils.openPageHander.post(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null ) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}

							if (httpReqInfo.isHomepageUseNet_) {
								ConnentURLEvent connectEvent = (ConnentURLEvent)httpReqInfo.pEvent_;
								HttpConnectModule.getInstance().aSend(
										1,connectEvent, context);
							} else {
								OpenLinkEvent openLinkEvent = (OpenLinkEvent)httpReqInfo.pEvent_;
								HttpConnectModule.getInstance().aSend(
										1,openLinkEvent, context);
							}
							httpReqInfo.pEvent_ = null;
						}
					});
					
					running = false;
				}
			}
		} catch (UnknownHostException e) {
			Log.debugMessage("ForeGroundConnectManager.processHttpClientReq 3: UnknownHostException "
					+ e.getMessage());
			processException(httpReqInfo, context, 1001);
			if (httpReqInfo.command_ == 10&& mProgressDialog != null) {
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						// A dialog that is no longer showing is only dropped; no alert follows.
						if (mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog = null;
							return;
						}
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						String RES_MSG_TIP = StringUtil.getResourceString(
								"res_msg_tip", context);
						String RES_MSG_CONNECTFAIL = StringUtil
								.getResourceString(
										"res_msg_connectfail_errorcode",
										context);
						// A user cancel suppresses the alert and is consumed here.
						if (!cancelByuser) {
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
									RES_MSG_CONNECTFAIL + "1001", "", context,
									null);
						} else {
							cancelByuser = false;
						}
					}
				});
			}
		} catch (SocketTimeoutException e) {
			Log.debugMessage("ForeGroundConnectManager.processHttpClientReq 4: SocketTimeoutException "
					+ e.getMessage());
			processException(httpReqInfo, context, 1002);
			if (httpReqInfo.command_ == 10&& mProgressDialog != null) {
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						String RES_MSG_TIP = StringUtil.getResourceString(
								"res_msg_tip", context);
						String RES_MSG_CONNECTFAIL = StringUtil
								.getResourceString(
										"res_msg_connectfail_errorcode",
										context);
						if (!cancelByuser) {
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
									RES_MSG_CONNECTFAIL + "1002", "", context,
									null);
						} else {
							cancelByuser = false;
						}
					}
				});
			}
		} catch (IOException e) {
			Log.debugMessage("ForeGroundConnectManager.processHttpClientReq 5:IOException"
					+ e.getMessage());
			// An IOException after a user cancel is consumed silently; the finally block still
			// runs.
			if(cancelByuser){
				cancelByuser = false;
				return;
			}
			processException(httpReqInfo, context, 1003);
			// Command 10 falls back to resending its original event, as in the non-success branch
			// above.
			if (httpReqInfo.command_ == 10) {
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}

						if (httpReqInfo.isHomepageUseNet_) {
							ConnentURLEvent connectEvent = (ConnentURLEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(
									1,connectEvent, context);
						} else {
							OpenLinkEvent openLinkEvent = (OpenLinkEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(
									1,openLinkEvent, context);
						}
						httpReqInfo.pEvent_ = null;
					}
				});
			}
		} catch (Exception e) { // 其余异常
			Log.debugMessage("ForeGroundConnectManager.processHttpClientReq 6:Exception"
					+ e.getMessage());
			processException(httpReqInfo, context, 1004);
			if (httpReqInfo.command_ == 10) {
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (httpReqInfo.isHomepageUseNet_) {
							ConnentURLEvent connectEvent = (ConnentURLEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(
									1,connectEvent, context);
						} else {
							OpenLinkEvent openLinkEvent = (OpenLinkEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(
									1,openLinkEvent, context);
						}
						httpReqInfo.pEvent_ = null;
					}
				});
			}
		}finally{
			// Runs on every path, early returns included: ends the progress bar for non-command-10
			// requests, closes the response stream and clears the per-request state.
			if(httpReqInfo.command_ != 10){
				Utils.updatedProgressBar(5, 0,0, context);
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					Log.debugMessage("ForeGroundConnectManager.processHttpClientReq 7: close stream " + e.getMessage());
				}
			}
			response_ = null;
			httpEntry_ = null;
			running = false;
		}
	}
	/**
	 * Asks the user whether to retry the update. The update action is
	 * "script:application.update.show#" plus the current request's serverVersion_; the other
	 * action is "script:forceexit" when a specified app is set and empty otherwise, and
	 * isClickBack swaps which action is passed first.
	 */
	private void showTryDialog(Context context){
		String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
		String RES_MSG_CONNECTFAIL;
		if(isClickBack)
			RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_tocancel", context);
		else
			RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_totryupdate", context);
		if(Global.getGlobal().specifiedAppid_.length()>0){
			if(isClickBack){
				Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:forceexit", context,null,"script:application.update.show#"+httpReqInfo.serverVersion_);
			}else{
				Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:application.update.show#"+httpReqInfo.serverVersion_, context,null,"script:forceexit");
			}
		}else{
			if(isClickBack){
				Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL, "", context,null,"script:application.update.show#"+httpReqInfo.serverVersion_);
			}else{
				Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:application.update.show#"+httpReqInfo.serverVersion_, context,null,"");
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
	 * separator keeps a sibling such as /data/cache2/f from matching base /data/cache, and the
	 * base directory itself never matches.
	 */
	private static boolean isInsideDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Reports a failed request: it clears running, then sends error codes to the progress bar.
	 * Command 8 instead gets a GaeaRspEvent with resultcode_ -100 and ct_ -1 sent to the logic
	 * manager module, and command 10 gets neither.
	 */
	private void processException(HttpReqInfo httpReqInfo, Context context, int errorcode){
		Log.e("前台请求异常时命令="+httpReqInfo.command_);
		running = false;
		if (httpReqInfo.command_ != 10 && httpReqInfo.command_ != 8)
		{
			Utils.updatedProgressBar(6, errorcode, 0, context);
		}
		else if (httpReqInfo.command_ == 8)
		{
			GaeaRspEvent event = new GaeaRspEvent();
			event.dlgid_ = httpReqInfo.dlgid_;
			event.command_ = httpReqInfo.command_;
			event.pData_ = httpReqInfo.pData_;
			event.wParam_ = httpReqInfo.wParam_;
			event.ct_ = -1;
			event.resultcode_ = -100;
			HttpConnectModule.getInstance().aSend(Module.MODULE_LOGICMANAGER, event, context);
		}
	}
	/**
	 * The rejected request is not the one running, so the running flag that processException
	 * clears is put back afterwards.
	 */
	private void reportRequestNotQueued(HttpReqInfo reqInfo, Context context){
		boolean wasRunning = running;
		processException(reqInfo, context, 1004);
		running = wasRunning;
	}
	@Override
	public void handleExitAppEvent() {
		isRunThread_ = false;
		fgInstance_ = null;
	}
	
	/**
	 * Worker that drains requestList_ one request at a time, pausing 300 ms after each; it ends
	 * when the queue is empty, when processing throws, or when it is interrupted.
	 */
	class HttpTaskThread extends Thread{
		public HttpTaskThread(){

		}
		
		@Override
		public void run() {
			while(isRunThread_){
				try{
				synchronized(lock)
				{
					// An empty queue ends the worker under lock, so an enqueue that follows sees
					// isRunThread_ false and starts a new one.
					if(requestList_.peek()==null)
					{
						isRunThread_ = false;
						break;
					}
					httpReqInfo = requestList_.poll();
				}
				if(httpReqInfo != null){
					if(httpReqInfo.command_ != 10){
						Utils.updatedProgressBar(16,0, 0, httpReqInfo.context,httpReqInfo.transId.shortValue());
					}
					// Runs on this thread, so only one foreground request is processed at a time
					// per manager.
					processHttpClientReq(httpReqInfo, httpReqInfo.context);			
				}
				}catch(Exception e){
					Log.debugMessage("ForeGroundConnectManager.TaskThread 0: TaskThread run exception "+e.getMessage());
					isRunThread_ = false;
					break;
				}
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					Log.debugMessage("ForeGroundConnectManager.TaskThread 1: TaskThread sleep exception "+e.getMessage());
					isRunThread_ = false;
					break;
				}			
			}
		}
		
	}
	/**
	 * Cancels like cancelConnection, also drops the singleton and closes the shared response
	 * stream; if the worker's read then fails with an IOException, the set cancelByuser flag makes
	 * that handler return without reporting.
	 */
	public void cancelHttpRequest(Context context){
		cancelConnection();
		running = false;
		isRunThread_ = false;
		fgInstance_ = null;
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Builds a new myProgressDialog for the context without showing it; the caller shows it.
	 */
	public static Dialog onCreateDialog(boolean isCancel,Context context) {
		Log.i("创建初始化弹出框");
		return new myProgressDialog(context);
		 
	}
	

}
