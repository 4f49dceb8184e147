/*
 * Runs client HTTP requests off the UI thread and turns each reply into a GaeaRspEvent. Request
 * events are copied into HttpReqInfo objects and put on a bounded queue, which one HttpTaskThread
 * drains; handleHttpReqEvent starts a new worker when the old one has stopped, while
 * default-client requests run on a thread of their own. processHttpClientReq is synchronized, so
 * on one instance only one request at a time uses the shared response, entity and stream fields.
 * It picks the URL, builds the body, sends with retries, then keeps the reply in memory, a
 * gzip-decoded file, a preview file or a resumable app package. Most results are posted to the UI
 * handler, and failures go to processException, which gives each command its own fallback.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.DefaultLatestClientEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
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
import org.apache.http.util.ByteArrayBuffer;

public class BackGroundConnectManager extends ConnectManager {
	/**
	 * Cleared by handleExitAppEvent and cancelHttpRequest, so the next getInstance builds a fresh
	 * manager with its own worker and flags.
	 */
	private static BackGroundConnectManager bgInstance_ = null;
	/**
	 * Per-request reply state shared between calls; the synchronized processHttpClientReq keeps
	 * requests on one instance from using it at the same time.
	 */
	private HttpResponse response_;
	private HttpEntity httpEntry_ = null;
	private InputStream	is = null;
	/**
	 * Counts compressed bytes read in the in-memory gzip path and is reset before each such read.
	 */
	private int receivedlength = 0;
	/**
	 * Zero-length array used only as a monitor that guards the queue add, the worker's empty check
	 * and the isRunThread_ change together.
	 */
	public Object[] lock = new Object[0];
	/**
	 * File-backed body used when the request has special form data; set to null at the start of
	 * each request.
	 */
	private FileEntity httpbody;
	/**
	 * Request the worker last polled; it is written under lock and processed outside it.
	 */
	HttpReqInfo httpReqInfo=null;
	/**
	 * Lets one failed app update (command 2) per manager instance be queued again automatically.
	 */
	private boolean isFirstAppupdate = true;
	/**
	 * The worker clears this when the queue is empty, on an exception or on interruption;
	 * handleHttpReqEvent starts a new HttpTaskThread when it finds it false.
	 */
	private boolean isRunThread_ = true;
	/**
	 * Holds at most 5 pending requests; add on a full queue throws IllegalStateException, which is
	 * reported as error 1004.
	 */
	private final LinkedBlockingQueue<HttpReqInfo> requestList_ = new LinkedBlockingQueue<HttpReqInfo>(5);
	private HttpTaskThread hThread_;

	public static BackGroundConnectManager getInstance() {
		if (null == bgInstance_) {
			bgInstance_ = new BackGroundConnectManager();
		}
		return bgInstance_;
	}

	/**
	 * Passes 2 to ConnectManager and starts the worker at once; if the queue is still empty when
	 * the worker runs, it exits and clears isRunThread_, so a later request starts a new one.
	 */
	public BackGroundConnectManager() {
		super(2);
		if (null == hThread_) {
			hThread_ = new HttpTaskThread();
		}
		if (!hThread_.isAlive()) {
			hThread_.start();
		}
	}

	@Override
	public boolean handleHttpReqEvent(EventObj msg, Context context) {
		final HttpReqInfo reqInfo = new HttpReqInfo();
		reqInfo.context = context;
		// A form submission always becomes command 7 and carries special form data; any other
		// event must be a GaeaReqEvent, or the cast in the else branch throws ClassCastException.
		if(msg instanceof SubmitFormEvent) {
			final SubmitFormEvent subMitFormEvent = (SubmitFormEvent) msg;
			reqInfo.transId = getTransactionId();
			reqInfo.command_ = 7;
			reqInfo.appid_ = subMitFormEvent.appId_;
			reqInfo.formData_ = subMitFormEvent.formData_;
			reqInfo.specialFormData_ = subMitFormEvent.specialFormData_;
			reqInfo.srcModule_ = subMitFormEvent.srcModule_;
			reqInfo.dlgid_ = subMitFormEvent.dlgid_;
			reqInfo.pushidentifier_ = subMitFormEvent.pushidentifier_;
		} else {
			final GaeaReqEvent httpRequest = (GaeaReqEvent) msg;
			reqInfo.transId = getTransactionId();
			reqInfo.command_ = httpRequest.command_;
			reqInfo.dlgid_ = httpRequest.dlgid_;
			reqInfo.appid_ = httpRequest.appId_;
			reqInfo.appVersion_ = httpRequest.appVersion_;
			reqInfo.hashMap_ = httpRequest.hashMap_;
			reqInfo.formData_ = httpRequest.formData_;
			reqInfo.srcModule_ = httpRequest.srcModule_;
			reqInfo.pEvent_ = httpRequest.pEvent_;
			reqInfo.isHomepageUseNet_ = httpRequest.isHomepageUseNet_;
			reqInfo.setList_ = httpRequest.setList_;
			reqInfo.isBackGroundPreview_ = httpRequest.isBackGroundPreview_;
			reqInfo.pushidentifier_ = httpRequest.pushidentifier_;
			reqInfo.wParam_ = httpRequest.wParam_;
			reqInfo.isIncUpdata = httpRequest.isIncUpdata;
			reqInfo.isCTProcess = httpRequest.isCTProcess;
			reqInfo.isAppointUrl = httpRequest.isAppointUrl;
			// For command 8 the payload becomes the bytes of its toString() in the platform
			// default charset, and processException can return these same bytes in its error
			// response.
			if( httpRequest.pData_ != null && httpRequest.command_ == 8 ) {
				reqInfo.pData_ = httpRequest.pData_.toString().getBytes();
			}
		}
		// The add is made under the same lock the worker holds while it checks for an empty queue
		// and clears isRunThread_, so a request is either picked up by the running worker or finds
		// the flag false and starts a new thread below.
		synchronized (lock) {
			try {
				requestList_.add(reqInfo);
			} catch (Exception e) {
				processException(reqInfo, context, 1004);
			}

		}
		// A new Thread object is created because a Thread can be started only once.
		if (!isRunThread_) {
			hThread_ = new HttpTaskThread();
			isRunThread_ = true;
			hThread_.start();
		}

		// Always returns false; the outcome arrives later as a response event or through
		// processException.
		return false;
	}
	/**
	 * Skips the queue and runs the request on a new thread; because processHttpClientReq is
	 * synchronized, it still waits for any request the worker is running.
	 */
	public boolean handleHttpDefaultClientEvent(EventObj msg, Context context) {
		final DefaultLatestClientEvent dRequest = (DefaultLatestClientEvent) msg;
		final HttpReqInfo reqInfo = new HttpReqInfo();
		reqInfo.transId = getTransactionId();
		reqInfo.command_ = dRequest.command_;
		reqInfo.appid_=dRequest.appid_;
		reqInfo.pEvent_ = dRequest.pEvent_;
		reqInfo.isDefaultLatestClient_ = dRequest.isDefaultLatestClient_;
		reqInfo.pushidentifier_ = dRequest.pushidentifier_;
		Thread thread = new Thread() {

			@Override
			public void run() {
				BackGroundConnectManager.this.processHttpClientReq(reqInfo,
						context);

			}
		};
		thread.start();
		
		return false;
	}

	/**
	 * Does nothing and always returns 0.
	 */
	public int handleClosePageEvent(String appid,
			String uniqueIdentifier) {
		return 0;
	}

	/**
	 * Error codes passed to processException: 1001 unknown host, 1002 timeout, 1003 I/O failure or
	 * result -2, 1004 anything else.
	 */
	@Override
	public synchronized void processHttpClientReq(final HttpReqInfo httpReqInfo, final Context context) {
		try {
			String url = null;
			HashMap<String, String> reponseHeaders;
			// Appointed-URL requests are handed entirely to SpecialHttpManager, and none of the
			// reply handling below runs for them.
			if (httpReqInfo.isAppointUrl) {
				SpecialHttpManager spInstance = SpecialHttpManager.getInstance();
				spInstance.doGetRequest(httpReqInfo, context);
			} else {
				// Settings are loaded on demand because the URL code below reads
				// Global.getOaSetInfo().
				if (Global.getOaSetInfo() == null) {
					Global.getGlobal().init(context, 0, false);
				}
				// The default server URL is replaced by the preview server for command 16, and for
				// command 23 by a version-check URL built from the new IP and port, series number,
				// software version, app version and app id.
				url = Global.getServerUrl(httpReqInfo.setList_);
					if (httpReqInfo.command_ == 16) {
						url = Global.getPreviewServer();
					} else if (httpReqInfo.command_ == 23 ){
						StringBuffer versionUrl = new StringBuffer();
						versionUrl.append("http://")
								.append(Global.getOaSetInfo().newIp)
								.append(":")
								.append(Global.getOaSetInfo().newPort)
								.append("/client/checkversion.action?clientid=gaeaclient-android-"
										+ Global.getGlobal().getSeriesNum()
										+ "&clientversion="
										+ Global.getGlobal()
												.getSoftwareVersion()
										+ "&appversion="
										+ httpReqInfo.appVersion_ + "&appid="
										+ httpReqInfo.appid_);
						url = versionUrl.toString();
					}
				// Headers go through the singleton, which is a different object from this one if
				// the singleton was reset and built again.
				BackGroundConnectManager netManager = getInstance();
				netManager.addHttpHeader( httpReqInfo);
				httpbody = null;
				ByteArrayEntity httpentity = null;
				// specialFormData_ must not be null here; a non-empty collection selects a
				// file-backed body, otherwise a byte-array body is built.
				int size = httpReqInfo.specialFormData_.size();
				if (size > 0) {
					httpbody= ConnectManager.addFileHttpBody(httpReqInfo,context);
				} else {
					httpentity= ConnectManager.addNormalHttpBody(httpReqInfo,context);
				}
				// The null check is repeated inside the runnable because it runs later on the UI
				// thread, and an earlier post may have created the dialog by then.
				if ((httpReqInfo.command_ == 10 || httpReqInfo.command_ == 23)
						&& ForeGroundConnectManager.mProgressDialog == null) {
					Utils.openPageHander.post(new Runnable() {
						public void run() {
							if (ForeGroundConnectManager.mProgressDialog == null) {
								ForeGroundConnectManager.mProgressDialog = (myProgressDialog) ForeGroundConnectManager
										.onCreateDialog(false, context);
								if (!ForeGroundConnectManager.mProgressDialog.isShowing()) {
									ForeGroundConnectManager.mProgressDialog.show();
									String RES_MSG_ENTERAPP = StringUtil.getResourceString(
											"res_msg_start", context);
									if (Global.getGlobal().specifiedAppid_.length() > 0) {
										ForeGroundConnectManager.mProgressDialog
												.showTxtInfo(RES_MSG_ENTERAPP, false, true);
									} else {
										ForeGroundConnectManager.mProgressDialog
												.showTxtInfo(RES_MSG_ENTERAPP, true, false);
									}
								}
							}
						}
					});
				}
				int res = -1;
				try {
					int resultCode;
					HttpEntity httpEntity = size > 0 ? httpbody : httpentity;
					// The first attempt passes true as its last argument. A failure is retried
					// once with false: on the backup URL from NetworkUtil when the result is 1001
					// and the command is not 23, otherwise on the same URL.
					res = requestURL("post",url, null, httpEntity, true);
					if (res != 0) {
						if (res == 1001 && (httpReqInfo.command_ != 23) ) {
							String backUrl = NetworkUtil.getBackurl(context, url);							
							res = requestURL("post",backUrl, null, httpEntity, false);
						} else {
							res = requestURL("post",url, null, httpEntity, false);
						}
					}
					// A 232 after the retry earns one more try on the primary URL, so a request
					// can be sent up to three times.
					if (res == 232) {
						res = requestURL("post",url, null, httpEntity, false);
					}
					response_=getResponse();
					// break done leaves the whole if/else, skipping the field copy and the
					// dispatch, while the finally block still clears state and closes the stream.
					done:
					if (res == 0 && response_ != null) {
						resultCode = response_.getStatusLine().getStatusCode();
						Log.i("后台请求响应返回状态码 ="+resultCode);
						httpEntry_ = response_.getEntity();						
						reponseHeaders = Utils.getHttpReponseHead(response_);							
						final GaeaRspEvent httpRsp = new GaeaRspEvent();
						// The value is set again further down; this early one is what the preview
						// text check reads.
						httpRsp.ct_ = Utils.getContentType(reponseHeaders.get("Content-Type"));	
						byte[] strByte = null;
						String tempfile = null;
						is = httpEntry_.getContent();
						String encodeType = reponseHeaders.get("Content-Encoding");
						int length = (int) httpEntry_.getContentLength();
						// Any non-empty Content-Encoding is handled as gzip.
						if (encodeType != null && encodeType.length() > 0) {
							//gzip压缩
							String tempheader = reponseHeaders.get("orglen");	
							long orglen = -1;
							if (tempheader != null) {
							 try {
								 orglen = Long.parseLong(tempheader);
							 } catch(Exception e) {
								 orglen = -1;
								 Log.e("ForeGroundConnectManager.processHttpClientReq 2: " + e.getMessage());
							 }  
							}
							// Small replies are decoded in memory. A 30000-byte body with orglen
							// 150000 passes both limits; a 60000-byte body or orglen 300000 goes
							// to the file path. An unknown length (-1) with no orglen header also
							// passes.
							if (length < 51200 && orglen < 204800L) {
								byte[] data = new byte[4096];
								ByteArrayBuffer buf = new ByteArrayBuffer(4096);
								int n;
								receivedlength = 0;
								while((n = is.read(data)) != -1) //循环从输入流读取 buffer字节
						        { 
									buf.append(data, 0, n);
									receivedlength += n;
								}	
								strByte = FileUtil.gzipDecode(buf.toByteArray());	
								// A failed decode ends the request with no response and no error
								// callback.
								if (strByte == null) {
									Log.e("ForeGroundConnectManager: Gzip decode Failed");
									break done;
								}
							} else {
								// For command 5 the name becomes a full path. A null result is
								// only logged, so the response then carries neither a body nor a
								// file name.
								String fileName = getFileName(reponseHeaders, httpReqInfo.downloadFilename_, httpReqInfo.command_);
								if (httpReqInfo.command_ == 5) {
									fileName =FileUtil.getFilePath(fileName);														
								}
								tempfile = FileUtil.gzipDecode(is, fileName, httpReqInfo.command_, context, (int)orglen, length);
								if (tempfile == null) {
									Log.e("ForeGroundConnectManager write content to file failed");
								}
							}
						} else if (httpReqInfo.command_ == 16 && resultCode == 200) {
							//预览一些特殊处理													
							if (httpRsp.ct_ == 1) {//文本
								byte[] data = new byte[4096];
								ByteArrayBuffer buf = new ByteArrayBuffer(4096);
								int n;
								while((n = is.read(data)) != -1) //循环从输入流读取 buffer字节
						        { 
									buf.append(data, 0, n);
								}		
								is.close();
								byte[] strByte1 = buf.toByteArray();														
								if(strByte1 != null){
									httpRsp.httpBody = strByte1;	
								}	
								pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
								break done;
							}											
							// The preview header is looked up under two spellings.
							String  httphead = reponseHeaders.get("filepreview");//取得 filepre head.
		                    if (httphead == null || httphead.length() == 0) {
		                    	httphead = reponseHeaders.get("Filepreview");
		                    }
							String ContentTpye = reponseHeaders.get("Content-Type");
							// Only plain text, XML, HTML and image types are saved; any other type
							// leaves both body and file name null in the response.
							if (ContentTpye != null &&(ContentTpye.equalsIgnoreCase("text/plain") 
	      					   || ContentTpye.startsWith("image") || ContentTpye.equalsIgnoreCase("text/xml")
	      					   || ContentTpye.startsWith("text/html"))) { //文本类型，图片类型都存文件
								LinkeHashMap pairs = httpReqInfo.hashMap_;
			                    String proUrl = pairs.getValueByKey("url");  //source pdf/.doc...
			                    String fileMd5_ =pairs.getValueByKey("md5");
			                    String  proPageNum = pairs.getValueByKey("pagenum");
			                    String proPath = pairs.getValueByKey("path");
			                    String target = pairs.getValueByKey("target");
			                    // parseDataInfo must return at least four values; the keys added
			                    // below name them as total pages [0], switch type [1], preview
			                    // type [2] and data type [3].
			                    String[] headValue = PreviewManager.getInstance().parseDataInfo(httphead);
								StringBuffer sb = new StringBuffer();
								// Returns the file path and appends the preview file name to sb.
								final String preFilePath = PreviewManager.getInstance().processPreviewFileRsp(
										httpReqInfo.appid_,
										httpReqInfo.htmlPageUniqueIdentifier_, sb, headValue, proUrl, fileMd5_,proPageNum, proPath);
								
								// These keys go into the request's own map, which becomes the
								// response's map for command 16.
								httpReqInfo.hashMap_.add("htmlPageUniqueIdentifier", httpReqInfo.htmlPageUniqueIdentifier_ );
								httpReqInfo.hashMap_.add("currentpage",proPageNum );
								httpReqInfo.hashMap_.add("totalpage", headValue[0]);
								httpReqInfo.hashMap_.add("previewtype",headValue[2]);
								httpReqInfo.hashMap_.add("switchtype",headValue[1]); 
								httpReqInfo.hashMap_.add("datatype",headValue[3]); 
								httpReqInfo.hashMap_.add("previewfilename", sb.toString());
			                    httpReqInfo.hashMap_.add("target", target);			              
												
								int n;
								try {
									// An existing file at this path is deleted first, so the
									// append-mode stream writes a fresh file.
									File preFile = new File(preFilePath);
									if(preFile != null){
										if (!preFile.isDirectory()) {
											if(preFile.exists()){
												preFile.delete();
											}
										}
									}
									FileOutputStream os = new FileOutputStream(preFilePath,true);									
									try {
										byte[] data = new byte[4096];
										while((n = is.read(data)) != -1) //循环从输入流读取 buffer字节
								        { 											
											os.write(data, 0, n);								
								        }//保存文件			
									} catch (IOException e) {
										throw e;
									} finally {
										os.close();
									}
								} catch (Exception e) {
									throw e;
								}
							
								
								// Runs only after the whole body is written; a failed write throws
								// first and skips it.
								PreviewManager.getInstance().insertDataBase2( preFilePath, proUrl, 
										proPageNum, headValue[0], headValue[2], headValue[1],
										proPath, fileMd5_, headValue[3] );
								tempfile  = preFilePath;
							}			
						} else if (httpReqInfo.command_ == 2
								&& resultCode == 200) {	
							Log.i("后台应用安装");		
							// The key joins ip_, '_', port_, the app id, '_' and the app version,
							// with no separator between port and app id; the MD5 of its lower-case
							// form names the zip in the cache directory.
							StringBuffer hc = new StringBuffer(100);
							SettingInfo oaset = Global.getOaSetInfo(); 
							String appid = httpReqInfo.hashMap_.getValueByKey("appid");
							hc.append(oaset.ip_).append('_').append(oaset.port_)
									.append(appid).append('_')
									.append(httpReqInfo.appVersion_);
							String urlKey = hc.toString();
							String cachePath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";						
							int n;
							int receivedSize = 0;
							File fi = new File(cachePath);
							// If creating the file fails, IOException is thrown and the request
							// ends as error 1003.
							if (!fi.exists()) {								
								boolean successFile = fi.createNewFile();
								if (!successFile) {
									Log.e("创建应用缓存文件失败1");
									throw new IOException();
								}									
							} else {
								// A cached file with a record is resumed: length becomes the
								// recorded total and counting starts from the file size. For a
								// Content-Range such as bytes 500-999/1000, the 1000 after the
								// last '/' must equal the recorded total, or the record is deleted
								// and the request fails. An unparsable total is ignored.
								DownLoadDataInfo dataInfo = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "2");
								if (dataInfo != null) {	
									length = dataInfo.totalSize_;
									receivedSize = (int) fi.length();											
									String contentRange = reponseHeaders.get("Content-Range");
									if (contentRange != null && contentRange.contains("/")) {
										Log.i("应用升级断点续传文件范围="+contentRange);
										int totalLength = -1;
										try {
											totalLength =Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/")+1));
										} catch (Exception e) {

										}
										if (totalLength != -1) {
											if(length != totalLength){
												Log.e("下载文件源文件已更改，需要重新下载");
												DownLoadConnectManager.getInstance().deleteData(urlKey);
												throw new IOException();
											}
										}										
									}											
								} else {									
									// A file with no record can't be resumed, so it is replaced by
									// an empty one.
									boolean successFile = fi.delete();
									if (!successFile) {
										Log.e("删除应用缓存文件失败");
										throw new IOException();
									}									
									boolean successFile2 = fi.createNewFile();
									if (!successFile2) {
										Log.e("创建应用缓存文件失败2");
										throw new IOException();
									}									
								}										
							}											
							// Kept on the request so a failed download can be recorded with its
							// total size.
							httpReqInfo.fileTotalSize_= length;							
							FileOutputStream os = null;
							try {
								// Append mode makes new bytes continue the cached part.
								os = new FileOutputStream(fi,true);
								byte[] data = new byte[4096];
								while((n = is.read(data)) != -1) //循环从输入流读取 buffer字节
						        { 
									os.write(data, 0, n); 
									receivedSize += n;
									// The multiply is done in long: 5000000 of 10000000 bytes
									// gives 50, while receivedSize*100 in int would overflow above
									// about 21 MB.
									showPercent((int) (receivedSize*100L/length), context, httpReqInfo.isIncUpdata);
							     }//保存文件	
							} catch (Exception e) {
								Log.e("后台应用升级异常 e="+e.getMessage());
								// A partly written file is recorded so a later request can resume
								// it before the exception is rethrown.
								if (fi.exists() && fi.length() > 0) {
									DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId, urlKey, "2", cachePath, httpReqInfo.fileTotalSize_);
								}
								throw e;
							} finally {					
								if (os!=null) {
									os.close();
								}
							}
							tempfile= cachePath;													
						} else {
							// Any other reply is read whole into memory.
							int n;
							byte[] data = new byte[4096];
							ByteArrayBuffer buf = new ByteArrayBuffer(4096);
							while((n = is.read(data)) != -1) //循环从输入流读取 buffer字节
					        { 				
								buf.append(data, 0, n);								
					        }
							strByte = buf.toByteArray();
						}
						is.close();
							httpRsp.appVersion_ = httpReqInfo.appVersion_; 
							httpRsp.dlgid_ = httpReqInfo.dlgid_; 
							httpRsp.transId = httpReqInfo.transId;
							httpRsp.command_ = httpReqInfo.command_;
							httpRsp.srcModule_ = httpReqInfo.srcModule_;
							httpRsp.pEvent_ = httpReqInfo.pEvent_;
							httpRsp.isHomepageUseNet_ = httpReqInfo.isHomepageUseNet_;
							httpRsp.isDefaultLatestClient_ = httpReqInfo.isDefaultLatestClient_;
							httpRsp.ct_ = Utils.getContentType(reponseHeaders.get("Content-Type"));	
							httpRsp.appId_ = httpReqInfo.appid_;
							httpRsp.wParam_ = httpReqInfo.wParam_;
							httpRsp.isIncUpdata = httpReqInfo.isIncUpdata; 
							httpRsp.isCTProcess = httpReqInfo.isCTProcess;	
							httpRsp.resultcode_ = resultCode;
							httpRsp.isBackGroundPreview_ = httpReqInfo.isBackGroundPreview_;				
							// An in-memory body wins; otherwise the response names the file the
							// body was written to, which may be null.
							if (strByte != null) {
								httpRsp.httpBody = strByte;									
							}else {		
								httpRsp.tmpFilename_ = tempfile;	
							}

				  			if (httpReqInfo.command_ == 16) {
								httpRsp.hashMap_ = httpReqInfo.hashMap_;
							}

				  			String cookie = reponseHeaders.get("Set-Cookie");
				  			// The new Set-Cookie value is merged into the cookie string held by
				  			// Global.
				  			Global.getGlobal().setCookie_ = Utils.getMultCookie(Global.getGlobal().setCookie_, cookie);
				  			
				  			String license = reponseHeaders.get("license");
							// A missing or empty license header keeps the previous value.
							if (license != null && license.length() > 0) {
								Global.getGlobal().license_ = license;
							}
							Utils.openPageHander.post(new Runnable() {
								public void run() {										
									pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
								}
							});
					} else {
						Log.debugMessage("BackGroundConnectManager.processHttpClientReq :res ="+res +"&& respone == null ? ="+ (response_==null));
						// A non-zero result or a missing response maps to 1003 when the result is
						// -2, else to 1004.
						if (res == -2) {
							processException(httpReqInfo, context, 1003);
						} else {
							processException(httpReqInfo, context, 1004);
						}									
					}
				} catch(UnknownHostException e) {//主机名无效
					Log.debugMessage("BackGroundConnectManager.processHttpClientReq 3: http connect Failed " + e.getMessage());
					processException(httpReqInfo, context, 1001);
				} catch(SocketTimeoutException e) {
					e.printStackTrace();
					Log.debugMessage("BackGroundConnectManager.processHttpClientReq 4: http connect Failed "+ e.getMessage());
					processException(httpReqInfo, context, 1002);
				} catch (IOException e) {
					e.printStackTrace();
					Log.debugMessage("BackGroundConnectManager.processHttpClientReq 5:"+ e.getMessage());
					processException(httpReqInfo, context, 1003);
				} catch (Exception e) {//未知异常
					e.printStackTrace();
					Log.debugMessage("BackGroundConnectManager.processHttpClientReq 6:"+ e.getMessage());
					processException(httpReqInfo, context, 1004);
				} finally {
					// The stream is closed but the field keeps its reference.
					response_ = null;
					httpEntry_ = null;
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch(Exception e){
			// Anything thrown outside the inner try, checked or not, is rethrown unchanged; on the
			// worker thread HttpTaskThread catches it and stops the loop.
			throw rethrowUnchecked(e);
		}				
	}
	
	/**
	 * Commands without a branch below, and command 12 after the first connect, end with no
	 * callback.
	 */
	private void processException(final HttpReqInfo httpReqInfo, final Context context, final int errorcode) {
		// On the first connect, a failed command 12 while a specified app loads closes the dialog,
		// flags the failure and shows an alert with the error code and a forced-exit action;
		// otherwise the flag is cleared and the original event is handled again, so only the first
		// failure gets this retry.
		if (httpReqInfo.command_ == 12 && HttpConnectModule.isFirstConnect_) {
			if (Global.getGlobal().specifiedAppid_.length() > 0 && Global.getGlobal().isSpecialAppLoading) { // 进入指定应用会话保持异常
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						if (ForeGroundConnectManager.mProgressDialog != null) {
							ForeGroundConnectManager.mProgressDialog.dismiss();
							ForeGroundConnectManager.mProgressDialog = null;				
						} 
						Global.getGlobal().isEnterSpecialAppFailed = true;
						String RES_MSG_TIP = StringUtil.getResourceString(
								"res_msg_tip", context);
						String RES_MSG_CONNECTFAIL = StringUtil.getResourceString(
								"res_msg_connectfail_errorcode", context);
						Utils.showAlert(
								UIbase.AlertType.ALERT_INFO, 
								RES_MSG_TIP,
								RES_MSG_CONNECTFAIL + errorcode,
								"script:forceexit",
								context, null);
	
					}});
				
			} else {// 会话保持异常处理
				HttpConnectModule.isFirstConnect_ = false;
				pHttpConnectModule_.handleEvent(
						(EventObj) httpReqInfo.pEvent_, context);
			}
		} else if (httpReqInfo.command_ == 10) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					Log.e("Command_QueryLatestApp网络异常,进入应用");
					if (ForeGroundConnectManager.mProgressDialog != null) {
						ForeGroundConnectManager.mProgressDialog.dismiss();
						ForeGroundConnectManager.mProgressDialog = null;				
					}
						if (httpReqInfo.isHomepageUseNet_) {//网络
							ConnentURLEvent event = (ConnentURLEvent) httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(Module.MODULE_DATAMANAGER,  event,context);
						} else {							
							OpenLinkEvent event = ((OpenLinkEvent) httpReqInfo.pEvent_);
							HttpConnectModule.getInstance().aSend(Module.MODULE_DATAMANAGER,  event,context);
						}
						// Cleared so the event is not forwarded twice.
						httpReqInfo.pEvent_ = null;
				}});			
		} else if (httpReqInfo.command_ == 2) {			
			// The first failure is rebuilt as a new command 2 request with isCTProcess set and
			// queued again; app ids starting with "update_" mark an incremental update.
			if (isFirstAppupdate) {
				isFirstAppupdate = false;
				Utils.openPageHander.post(new Runnable() {
			      public void run() {
			    	  Log.e("重新发送应用升级请求");
						GaeaReqEvent httpEvent = new GaeaReqEvent(httpReqInfo.appid_, 2);
						if (httpEvent.hashMap_ == null) {
							httpEvent.hashMap_ = new LinkeHashMap();
						}
						httpEvent.hashMap_.add("appid", httpReqInfo.appid_);
						httpEvent.appVersion_ = httpReqInfo.appVersion_; 
						httpEvent.pEvent_ = httpReqInfo.pEvent_;
						httpEvent.isHomepageUseNet_ = httpReqInfo.isHomepageUseNet_;				
						if (httpReqInfo.appid_.startsWith("update_")) {
							httpEvent.isIncUpdata = true;
						} else {
							httpEvent.isIncUpdata = false;
						}		
						httpEvent.isCTProcess = true;
						BackGroundConnectManager.this.handleHttpReqEvent(httpEvent, context);
						httpReqInfo.pEvent_ = null;
						}});						
			} else {
				// Later failures clear the special-app loading flag, close the dialog and open the
				// page as for command 10.
				Utils.openPageHander.post(new Runnable() {
				      public void run() {
				    	  Log.e("应用升级失败");
			  				Global.getGlobal().isSpecialAppLoading = false;
			  				if (ForeGroundConnectManager.mProgressDialog != null) {
								ForeGroundConnectManager.mProgressDialog.dismiss();
								ForeGroundConnectManager.mProgressDialog = null;			
							}
								if (httpReqInfo.isHomepageUseNet_) {//网络
									ConnentURLEvent event = (ConnentURLEvent) httpReqInfo.pEvent_;
									HttpConnectModule.getInstance().aSend(Module.MODULE_DATAMANAGER,  event,context);
								} else {//cache
									OpenLinkEvent event = (OpenLinkEvent) httpReqInfo.pEvent_;
									HttpConnectModule.getInstance().aSend(Module.MODULE_DATAMANAGER,  event,context);
								}
								httpReqInfo.pEvent_ = null;
				      }});
			}
		} else if (httpReqInfo.command_ == 8) {
			// The logic manager gets a response with resultcode -100 and ct -1 plus the original
			// payload bytes, dlgid and wParam.
			GaeaRspEvent event = new GaeaRspEvent();
			event.dlgid_ = httpReqInfo.dlgid_;
			event.command_ = httpReqInfo.command_;
			event.pData_ = httpReqInfo.pData_;
			event.wParam_= httpReqInfo.wParam_;
			event.ct_ = -1;
			event.resultcode_ = -100;
			HttpConnectModule.getInstance().aSend(Module.MODULE_LOGICMANAGER,event,context);
		} else if (httpReqInfo.command_ == 23) {
			Log.e("GetAllVersion异常，使用原有逻辑进行升级");

			// Falls back to a QueryLatestAppEvent sent to module 1, marked as background while a
			// specified app is loading.
			QueryLatestAppEvent queryLatestAppevent = new QueryLatestAppEvent(httpReqInfo.appid_, httpReqInfo.appVersion_);
			if (Global.getGlobal().isSpecialAppLoading) {// 进入指定应用不显示对话框
				queryLatestAppevent.isBackGroundReq_ = true;
			} 
			queryLatestAppevent.isHomepageUseNet_ = false;
			queryLatestAppevent.pEvent_ = httpReqInfo.pEvent_;
			queryLatestAppevent.pushidentifier_ = httpReqInfo.pushidentifier_;
			HttpConnectModule.getInstance().aSend(
					1, queryLatestAppevent,
					context);
		}
	}


	/**
	 * Maps download percent onto the dialog's 0 to 90 range on the UI thread and does nothing when
	 * no dialog exists; the period passed at 90 is 1000 for incremental updates, else 1500.
	 */
	private void showPercent(final int percent, final Context context, final boolean isIncUpdate) {
		if (percent >= 100) {
			Log.e("进度="+percent);
		}
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				if (ForeGroundConnectManager.mProgressDialog != null) {
					String RES_MSG_ENTERAPP;
					int period;
					if (isIncUpdate) {
						RES_MSG_ENTERAPP = StringUtil.getResourceString(
								"res_msg_incdownload", context);
						period = 1000;
					} else {
						RES_MSG_ENTERAPP = StringUtil.getResourceString(
								"res_msg_download", context);
						period = 1500;
					}
					// Truncating: 50 gives 45, 99 gives 89 and 100 gives 90, which also triggers
					// showCustomePercent.
					int newPercent = (int) (percent * 0.9);
					if (newPercent >= 90) {
						newPercent = 90;
						ForeGroundConnectManager.mProgressDialog.showCustomePercent(
								RES_MSG_ENTERAPP, newPercent, period);
					}
					ForeGroundConnectManager.mProgressDialog
					.showPercent(RES_MSG_ENTERAPP, newPercent);
				}
			}
		});	
	
	}

	@Override
	public void handleExitAppEvent() {
			// Only drops the singleton reference; this instance's worker keeps draining its queue.
			bgInstance_ = null;
	}
	public void cancelHttpRequest(Context context) {
		// Aborts the current connection, drops the singleton and clears isRunThread_, so the
		// worker exits at the top of its next loop.
		cancelConnection();
		bgInstance_ = null;
		isRunThread_ = false;
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException and the cast is erased, so a checked
		// exception passes the compiler; the return type lets callers write throw
		// rethrowUnchecked(e).
		throw (T) thrown;
	}

	/**
	 * Single worker that drains the queue one request at a time and stops itself when the queue is
	 * empty.
	 */
	class HttpTaskThread extends Thread {

		public HttpTaskThread() {
			super();
		}

		@Override
		public void run() {
			while (isRunThread_) {
				try {
					synchronized (lock) {
						// The empty check and clearing of the flag happen under the lock, so no
						// add can come between them.
						if (requestList_.peek() == null) {
							isRunThread_ = false;
							return;
						} else {
								httpReqInfo = requestList_.poll();
						}
					}		
					if(httpReqInfo != null){
						BackGroundConnectManager.this.processHttpClientReq(httpReqInfo, httpReqInfo.context);
					}
				} catch (Exception e) {
					Log.debugMessage("BackGroundConnectManager.TaskThread 0: TaskThread run exception "	+ e.getMessage());
					isRunThread_ = false;
					return;
				}
				try {
					// Pause of 300 ms between requests; interruption also ends the worker.
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					Log.debugMessage("BackGroundConnectManager.TaskThread 1: TaskThread sleep exception " + e1.getMessage());
					isRunThread_ = false;
					break;
				}
			}
		}
	}
}
