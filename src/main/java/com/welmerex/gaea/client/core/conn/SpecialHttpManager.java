/*
 * Downloads update packages with resumable HTTP GET Range requests and installs them, along two
 * flows that share one singleton. The HttpReqInfo flow keeps partial-download records in
 * DownLoadConnectManager and reports progress through Utils and the shared foreground dialog. On
 * completion it either hands the client APK to AppUpdate or installs an app service and re-posts
 * the pending event. The CustomLoginVersion flow must begin with processUpdate, which stores the
 * handler, context, dialog and download folder that later steps read. It then downloads on worker
 * threads that report to the main-thread mHandler, unzips apps, launches the APK installer and
 * finally signals UPDATE_END_LOGININ.
 */
package com.welmerex.gaea.client.core.conn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginVersion;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GetAllVersionEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.logic.AppUpdate;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.gaea.client.view.myProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SpecialHttpManager 
{
     /**
      * Message codes for mHandler. APP_TRYDOWN asks for the retry dialog, APP_TRYDOWN + 1 (10002)
      * carries a progress percent in arg1, and the two failure codes show a fatal alert.
      * UPDATE_END_LOGININ goes to the caller's handler instead, so all five values must stay
      * distinct.
      */
     private final static int APP_TRYDOWN = 10001;       // 下载失败，提示重试
     private final static int UNZIP_FAIL = 10003;             // 解压失败
     private static final int UPDATECONFIG_FAIL = 10004;           // 配置文件更新失败    
     /**
      * Timer and task of the simulated progress shown while an app package unzips; cancelTimer
      * stops both, from the task itself or after unzipping.
      */
     private Timer timer;
     private TimerTask task;
     /**
      * Download modes of the CustomLoginVersion flow. CLIENT_ONLY and CLIENT_AND_APP_TWO fetch
      * clienturl, and the other two fetch appurl. Progress bands are CLIENT_ONLY 0-100, APP_ONLY
      * 0-90, CLIENT_AND_APP_ONE 0-50 (the app part) and CLIENT_AND_APP_TWO 60-100 (the client part
      * that follows it).
      */
     private final static int TYPE_CLIENT_ONLY = 1;                  
     private final static int TYPE_CLIENT_AND_APP_ONE = 2;        
     private final static int TYPE_CLIENT_AND_APP_TWO = 3;       
     private final static int TYPE_APP_ONLY = 4;                 
     /**
      * Folder for the CustomLoginVersion flow, assigned only in processUpdate; the second
      * doGetRequest builds its file path from it, so processUpdate has to run first.
      */
     private String mDownDir;                        
     /**
      * Sent to the handler given to processUpdate when the user skips an optional client update,
      * when an app-only update finishes, or when an optional client retry is declined.
      */
     public static final int UPDATE_END_LOGININ = 10000;  

     private Context mContext;
     private CustomDialog mProcessDialog;
     private Handler mSendHandler;
     /**
      * Reset to false at the start of the HttpReqInfo download and only read here; when true, both
      * retry dialogs show the cancel text instead of the try-again text.
      */
     public boolean isClickBack =false;
     private MyAlertDialog alertDialog;
     /**
      * Written by the download thread before the timer starts, then read and incremented by the
      * Timer thread on every tick.
      */
     private int currentpercent;
     private int startpercent;
     /**
      * Created lazily on the first getInstance call; every caller then shares the same fields,
      * including the handler, context and dialog set by processUpdate.
      */
     private static SpecialHttpManager spInstance_ = null;
     /**
      * Client of the most recent HttpReqInfo download, replaced on each call, so that
      * cancelConnection can shut it down from another thread. The CustomLoginVersion flow uses a
      * local client instead.
      */
     private DefaultHttpClient httpreqClient = null;   
     
     public static SpecialHttpManager getInstance()
     {
         if (spInstance_ == null) {
             spInstance_ = new SpecialHttpManager();
         }
         return spInstance_;
     }
     
     
     
     /**
      * Blocking download for command 2 (app package) or command 4 (client package). It resumes
      * from a cached partial file when a record exists, then installs the result. Every failure
      * path ends in a retry dialog that can call this method again.
      */
     public void doGetRequest( final HttpReqInfo httpReqInfo, Context context )
     {
         isClickBack = false;
         // The request URL comes from the "url" entry of formData_; its last path segment also
         // feeds the cache key below.
         String requestUrl = httpReqInfo.formData_.getValueByKey("url");;
         
         String type = "";
         String urlKey = "";
         String downPath = "";
         DownLoadDataInfo dataInfo = null;
         File downFile = null; 
         int totalSize = 0;  
         // Built before the switch so a Range header can be added to it when a partial file is
         // being resumed.
         HttpGet httpGet = new HttpGet(requestUrl);
         
         // Each command derives a cache key and file path, looks up a partial-download record, and
         // either adds a Range header or clears any leftover file so the download starts from
         // zero.
         switch (httpReqInfo.command_) 
         {
         case 2:
             type = "2";
             StringBuffer appurl = new StringBuffer(100);
             // Key is last URL segment, app id and app version. For example, ".../app.zip" with id
             // "abc" and version "1.2" gives "app.zip_abc_1.2", stored as APPDIR +
             // md5("app.zip_abc_1.2") + ".zip". Lowercasing before the hash makes keys that differ
             // only in case share one file.
             appurl.append(requestUrl.substring(requestUrl.lastIndexOf('/') + 1)).append('_').append(httpReqInfo.appid_)
                 .append('_').append(httpReqInfo.appVersion_);
             urlKey = appurl.toString();
             downPath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
             // A non-null record means an earlier attempt failed midway and saved its partial size
             // in the catch block below.
             dataInfo = DownLoadConnectManager.getInstance().getCacheFile(urlKey, type);
             if(dataInfo != null)
             {
                 downFile = new File(downPath);
                 // A file already at or beyond the recorded total leaves nothing to resume, so
                 // file and record are both discarded and the download restarts. If the delete
                 // fails, the method returns before the try block, so no dialog appears and the
                 // finally block does not run.
                 if(downFile.exists() && downFile.length() >= dataInfo.totalSize_)
                 {
                     Log.e("应用GET请求断点续传开始位置大于totalSize_");
                     if(!downFile.delete())
                     {
                         Log.i("应用缓存文件删除失败，下载取消："+downPath);
                         return;
                     }
                     DownLoadConnectManager.getInstance().deleteData(urlKey);
                     dataInfo = null;
                 }
                 else 
                 {
                     // "bytes=N-" asks for everything from offset N to the end; with 40960 bytes
                     // on disk the header reads "bytes=40960-". The recorded total is kept to
                     // check the server's Content-Range later.
                     Log.i("应用GET断点续传开始位置 bytes="+downFile.length());
                     totalSize = dataInfo.totalSize_;
                     StringBuffer s = new StringBuffer();    
                     s.append("bytes=");
                     s.append(downFile.length()).append('-');
                     httpGet.addHeader("Range", s.toString());
                 }
             }
             else
             {
                 // Without a record the state of any existing file is unknown. It is deleted
                 // because the stream below opens in append mode and would otherwise extend stale
                 // bytes.
                 downFile = new File(downPath);
                 if(downFile.exists())
                 {
                     if(!downFile.delete())
                     {
                         Log.i("应用缓存文件删除失败，下载取消："+downPath);
                         return;
                     }
                 }
             }
             
             break;
         case 4:
             type = "1";
             StringBuffer clienturl = new StringBuffer(100);
             // Client key uses a fixed marker plus serverVersion, so each server version gets its
             // own cache file and record.
             clienturl.append(requestUrl.substring(requestUrl.lastIndexOf('/') + 1)).append('_').append("gaeaclientdownload")
                 .append('_').append(httpReqInfo.serverVersion_);
             urlKey = clienturl.toString();
             downPath = EventObj.DOWNLOAD_CACHE_CLIENTDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
             dataInfo = DownLoadConnectManager.getInstance().getCacheFile(urlKey, type);
             if(dataInfo != null)
             {
                 downFile = new File(downPath);
                 if(downFile.exists() && downFile.length() >= dataInfo.totalSize_)
                 {
                     Log.e("基座GET请求断点续传开始位置大于totalSize_");
                     if(!downFile.delete())
                     {
                         Log.i("基座缓存文件删除失败，下载取消："+downPath);
                         return;
                     }
                     DownLoadConnectManager.getInstance().deleteData(urlKey);
                     dataInfo = null;
                 }
                 else
                 {
                     Log.i("基座GET断点续传开始位置 bytes="+downFile.length());
                     totalSize = dataInfo.totalSize_;
                     StringBuffer appstring = new StringBuffer();    
                     appstring.append("bytes=");
                     appstring.append(downFile.length()).append('-');
                     httpGet.addHeader("Range", appstring.toString());
                 }
                 
             }
             else
             {
                 downFile = new File(downPath);
                 if(downFile.exists())
                 {
                     if(!downFile.delete())
                     {
                         Log.i("基座缓存文件删除失败，下载取消："+downPath);
                         return;
                     }
                 }
             }
             
             break;
         }         
         
         InputStream is = null;
         FileOutputStream fos = null;
         // Timeouts are 15 s to connect and 20 s between reads. The client is kept in the field so
         // cancelConnection can shut it down mid-transfer.
         httpreqClient = new DefaultHttpClient();;
         BasicHttpParams httpParams = new BasicHttpParams();
         HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
         HttpConnectionParams.setSoTimeout(httpParams, 20000);
         httpreqClient.setParams(httpParams);   
         try 
         {
             HttpResponse httpResponse = httpreqClient.execute(httpGet);
             int statusCode = httpResponse.getStatusLine().getStatusCode();
             
             // 200 and 206 are both accepted; only the resume branch below checks that the answer
             // matches the Range that was sent.
             if (statusCode == HttpURLConnection.HTTP_OK 
            	|| statusCode == HttpURLConnection.HTTP_PARTIAL) 
             {
                 int receivedSize = 0;
                 // dataInfo is non-null here only when a Range header was sent; receivedSize
                 // starts at the bytes already on disk so progress continues from there.
                 if(dataInfo != null)
                 {
                     receivedSize = (int)downFile.length();
                     //  GET请求断点续传
                     Header header = httpResponse.getFirstHeader("Content-Range");
                     // Without Content-Range the answer cannot be matched to the resume offset, so
                     // nothing is written. The file and record stay, and the next attempt resumes
                     // again.
                     if(header == null)
                     {
                     	Log.e("Content-Range 为空,重试");
                        // type only ever holds the string literals assigned in the switch, which
                        // are interned, which is what lets these reference comparisons with the
                        // same literals match.
                        if (type == "1") 
                        {
                        	showClientTryDialog(context,httpReqInfo.serverVersion_);
                        }
					    else if (type == "2") 
					    {
						    showAppTryDialog(context,httpReqInfo);
					    }
                        return;
                     }
                     if(totalSize != 0 && header != null)
                     {
                         String contentRange =  header.getValue();
                         if(contentRange != null)
                         {
                             if(contentRange.contains("/"))
                             {
                                 Log.i("GET升级断点续传文件范围="+contentRange);
                                 int ranglen = -1;
                                 try {
                                     // The total follows the last slash: "bytes
                                     // 40960-99999/100000" yields 100000. A value that does not
                                     // parse leaves -1, and the size check below is skipped.
                                     ranglen = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1));
                                 } catch (Exception e) {
                                 }
                                 
                                 // 判断请求的文件范围与开始位置是否一致，不一致重新下载
                                 if(ranglen != -1 && totalSize != ranglen)
                                 {
                                     // Only the record is deleted; on the next attempt, the
                                     // no-record branch above finds the leftover file, deletes it
                                     // and downloads from zero.
                                     Log.e("下载文件源文件已更改，需要重新下载");
                                     DownLoadConnectManager.getInstance().deleteData(urlKey);
                                     
                                     if (type == "1") 
                                     {
                                    	showClientTryDialog(context,httpReqInfo.serverVersion_);
                                     }
                                     else if (type == "2") 
                                     {
                                    	 showAppTryDialog(context,httpReqInfo);
                                     }
                                     return;
                                 }
                             }
                         }
                     }
                 }
                 else
                 {
                     // Fresh download: the total is the entity's Content-Length, which is -1 when
                     // the server does not send one.
                     totalSize = (int) httpResponse.getEntity().getContentLength();
                 }
                 
                 is = httpResponse.getEntity().getContent(); 
                 // Append mode resumes after the bytes already on disk; on a fresh download the
                 // file was deleted above, so the write starts empty.
                 fos = new FileOutputStream(downFile, true);
                 byte[] buffer = new byte[4096];  
                 int count = 0; 
                 
                 while((count = is.read(buffer)) != -1)
                 {
                     fos.write(buffer, 0, count);
                     receivedSize += count;
                     // Percent counts bytes from earlier attempts as well. With 40960 bytes
                     // resumed of 100000 and one 4096-byte chunk read, it logs 45056*100/100000 =
                     // 45.
                     Log.e("比例:"+ (receivedSize*100)/totalSize);
                     if(type == "1") 
                     {
                         // Client progress goes through Utils together with the request's transId,
                         // while app progress uses showPercent below.
                         Utils.updatedCTProgressBar(7, receivedSize, totalSize, context, httpReqInfo.transId.shortValue());
                     }
                     else if(type == "2")
                     {
                         // The long cast keeps receivedSize*100 from overflowing before the
                         // division.
                         showPercent((int)(((long)receivedSize*100)/totalSize),context,httpReqInfo.isIncUpdata);
                     }
                 }
                 // Streams are closed before the rename or install so all written bytes are on
                 // disk.
                 fos.close();
                 is.close();
                 
                 boolean issuccess = false;
                 if(type == "1") 
                 {
                     // The client package is moved to ExMobi.apk at the SD root, replacing any
                     // older copy; if the old copy cannot be deleted the method returns, and the
                     // finally block still runs.
                     String apkPath = Global.getGlobal().getSdFileRootPath() 
                         + "ExMobi.apk";
                     File destDir = new File(apkPath);
                     if(destDir.exists())
                     {
                         if(!destDir.delete())
                         {
                             Log.e("基座文件删除失败");
                             return;
                         }
                     }
                     // The record is dropped whether or not the rename worked. After a failed
                     // rename the leftover file has no record, so the retry deletes it and
                     // downloads again.
                     issuccess = downFile.renameTo(destDir);
                     DownLoadConnectManager.getInstance().deleteData(urlKey);
                     
                     if (issuccess) 
                	 {
						AppUpdate.processAppUpdateFile(apkPath);
					 } 
                	 else 
                	 {
                		showClientTryDialog(context, httpReqInfo.serverVersion_);
                		return;
                	 }
                 }
                 else if(type == "2")
                 {
                     String errInfo = "";
                     // Incremental updates pass the app id without its first seven characters, so
                     // appid_ must be at least seven long; full updates remove the installed
                     // service before installing the new package.
                     if(httpReqInfo.isIncUpdata)
                     {
                         errInfo = SrvManager.setupService(httpReqInfo.appid_.substring(7), downPath, context);
                     }
                     else
                     {
                         SrvManager.removeService(httpReqInfo.appid_, false, null, context);
                         errInfo = SrvManager.setupCTService(httpReqInfo.appid_, downPath, context);
                     }
                     
                     // A non-empty error string is treated as failure: the progress dialog is
                     // closed and an alert bound to "script:forceexit" is shown on the
                     // openPageHander thread.
                     if (errInfo.length() > 0) {
                         Utils.openPageHander.post(new Runnable() {
                             public void run() {
                                 if (ForeGroundConnectManager.mProgressDialog != null) {
                                     ForeGroundConnectManager.mProgressDialog.dismiss();
                                     ForeGroundConnectManager.mProgressDialog = null;
                                 }
                                 
                                 String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
                                 String EXITSYSTIPS = StringUtil.getResourceString("res_jsct_appnotfind",context);;
                                
                                 Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, EXITSYSTIPS,
                                         "script:forceexit", context, null);
                                 httpReqInfo.pEvent_ = null;
                             }
                       }); 
                         
                     } else {
                         String configXmlFilePath = "";
                         // The incremental config path uses the same shortened id as setupService;
                         // its config must be merged by updateConfig before it can be parsed.
                         if (httpReqInfo.isIncUpdata) {
                             configXmlFilePath = Utils.getFileFullPath(httpReqInfo.appid_.substring(7), "config.xml", "",
                                     null);
                             // A false result shows the config-error alert and stops here, so no
                             // event is posted and pEvent_ is cleared inside the posted task.
                             if (!SrvManager.updateConfig(configXmlFilePath)) {
                                 // config 文件更改失败
                                 Log.e("config 文件更改失败!!!");
                                
                                 Utils.openPageHander.post(new Runnable() {
                                     public void run() {
                                         if (ForeGroundConnectManager.mProgressDialog != null) {
                                             ForeGroundConnectManager.mProgressDialog.dismiss();
                                             ForeGroundConnectManager.mProgressDialog = null;
                                         }
                                         
                                         String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
                                         String EXITSYSTIPS = StringUtil.getResourceString("res_jsct_configerror",context);;
                                         Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, EXITSYSTIPS,
                                                 "script:forceexit", context, null);
                                         httpReqInfo.pEvent_ = null;
                                     }
                                 });
                                 return;
                             }
                         } else {
                             configXmlFilePath = Utils.getFileFullPath(httpReqInfo.appid_, "config.xml", "", null);
                         }
                         // If the config does not parse, the widget list is left alone and neither
                         // continuation below is posted.
                         DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath, context);
                         if (appDomElement != null) {
                             WidgetItem srvInfo = SrvManager.getServiceInfoFromXml(appDomElement, false);
                             // The parsed item, with setupStatus 4, replaces the installed entry
                             // whose id matches ignoring case; if none matches the list stays
                             // unchanged.
                             srvInfo.setupStatus = 4;
                             ArrayList<WidgetItem> widgets = AppManager.getInstance().getInstalledWidgets();
                             int len = widgets.size();
                             for (int i = 0; i < len; i++) {
                                 WidgetItem item = widgets.get(i);
                                 if (item.id.equalsIgnoreCase(srvInfo.id)) {
                                     widgets.set(i, srvInfo);
                                     break;
                                 }
                             }
                             // The version text of the new config is captured for the
                             // GetAllVersionEvent below; it expects a "version" child to exist.
                             String Appversion = appDomElement.selectChildNode("version").getText();

                             // A full install carries on through a GetAllVersionEvent with command
                             // 23 that carries the pending event. An incremental update re-posts
                             // the pending event directly.
                             if (!httpReqInfo.isIncUpdata) {
                                 Utils.openPageHander.post(new Runnable() {
                                     public void run() {
                                         if (ForeGroundConnectManager.mProgressDialog != null) {
                                             String RES_MSG_ENTERAPP = StringUtil.getResourceString("res_msg_start",context);
                       
                                             // specifiedAppid_ decides which of the two
                                             // showTxtInfo flag combinations is used for the start
                                             // text.
                                             if ( Global.getGlobal().specifiedAppid_.length() > 0) {
                                                 ForeGroundConnectManager.mProgressDialog.showTxtInfo(RES_MSG_ENTERAPP, false, true);
                                             } else {
                                                 ForeGroundConnectManager.mProgressDialog.showTxtInfo(RES_MSG_ENTERAPP, true, false);
                                             }
                                         }
                                         GetAllVersionEvent getAllVersionEvent;
                                         getAllVersionEvent = new GetAllVersionEvent(httpReqInfo.appid_, Appversion);
                                         getAllVersionEvent.isHomepageUseNet_ = false;
                                         getAllVersionEvent.command_ = 23;
                                         getAllVersionEvent.pEvent_ = httpReqInfo.pEvent_;
                                         getAllVersionEvent.pushidentifier_ = httpReqInfo.pushidentifier_;
                                         EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, getAllVersionEvent, context);
                                         // pEvent_ is cleared after being handed on so the same
                                         // pending event is never posted twice.
                                         httpReqInfo.pEvent_ = null;
                                     }
                               }); 
                        
                             } else {
                                     Utils.openPageHander.post(new Runnable() {
                                     public void run() {
                                         if (ForeGroundConnectManager.mProgressDialog != null) {
                                             ForeGroundConnectManager.mProgressDialog.dismiss();
                                             ForeGroundConnectManager.mProgressDialog = null;
                                         }
                                         // isHomepageUseNet_ tells which event class pEvent_
                                         // holds, so the cast matches what the caller stored.
                                         if (httpReqInfo.isHomepageUseNet_) {
                                             ConnentURLEvent getAllVersionEvent = (ConnentURLEvent) httpReqInfo.pEvent_;
                                             EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, getAllVersionEvent, context);
                                         } else {
                                             OpenLinkEvent getAllVersionEvent = (OpenLinkEvent) httpReqInfo.pEvent_;
                                             EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, getAllVersionEvent, context);
                                         }
                                                 
                                         httpReqInfo.pEvent_ = null;
                                         }
                               }); 
                             }
                         }
                     }
                 }
             }
             else
             {
            	 // Any other status keeps the file and record as they are and offers a retry.
            	 Log.e("statuscode=" + statusCode);
            	 if (type == "1") 
            	 {
            		 showClientTryDialog(context,httpReqInfo.serverVersion_);
            	 }
            	 else if (type == "2") 
            	 {
            		 showAppTryDialog(context,httpReqInfo);
            	 }
            	 return;
             }
         }
         catch (Exception e) 
         {           
             Log.e("get请求升级异常，原因="+e.getMessage());
             //关闭输入输出流
             if (is != null) 
             {
            	 try {
            		 is.close();
                     is = null;
				 } catch (IOException e1) {
				 }
             }

             if (fos != null) 
             {
            	 try {
            		 fos.close();
                     fos = null;
                 } catch (IOException e1) {
				 }
             }
             
         	 // Partial bytes are recorded with the key, path and expected total so the next call
         	 // finds the record and resumes through the Range branch. No other code here inserts
         	 // records.
         	 if(downFile.exists() && downFile.length() > 0)
         	 {
         		 DownLoadConnectManager.getInstance().insertDataBase(httpReqInfo.transId.shortValue(), 
                     urlKey, type, downPath, totalSize);
         	 }
	         if (type == "1") 
	         {
	        	 showClientTryDialog(context,httpReqInfo.serverVersion_);
	         }
			 else if (type == "2") 
			 {
				 showAppTryDialog(context,httpReqInfo);
			 }
             return;
         }
         finally
         {
        	 // Runs on every exit from the try block, including the early returns, so the progress
        	 // bar is reset and the connection released in each case.
        	 Utils.updatedProgressBar(5,0, 0, context);
        	 if (fos != null) 
        	 {
        		 try {
	        		 fos.close();
	                 fos = null;
	             } catch (IOException e1) {
				 }
            }

        	if (is != null) 
            {
        		try {
	        		is.close();
	                is = null;
				 } catch (IOException e1) {
				 }
            }
        	// Shutting down the connection manager releases the connection; the client is not
        	// reused, because each call creates a new one.
        	httpreqClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);  
        	httpreqClient.getConnectionManager().shutdown();
         }
     }
     
     /**
      * Shows, on the openPageHander thread, a non-cancelable alert after an app download fails. OK
      * restarts the same request on a new thread; Cancel gives up on the update and continues with
      * the request's pending event.
      */
     private void showAppTryDialog(final Context context,final HttpReqInfo httpReqInfo)
     {
    	 
    	 Utils.openPageHander.post(new Runnable() {
             public void run() {
                if (ForeGroundConnectManager.mProgressDialog != null) {
                     ForeGroundConnectManager.mProgressDialog.dismiss();
                     ForeGroundConnectManager.mProgressDialog = null;
                 }
                 new AlertDialog.Builder(context)
                 .setTitle(R.string.tips)
                 .setCancelable(false)
                 .setMessage(R.string.res_msg_opennet)
		    	 .setIcon(R.drawable.msgbox_ask)
		    	 .setPositiveButton(R.string.ok,
		    		 new DialogInterface.OnClickListener()
		    		 {
		    			 public void onClick(DialogInterface dialog, int whichButton)
		    			 {
		    				// The retry runs on its own thread because doGetRequest blocks on
		    				// network and file I/O until the download ends.
		    				Thread thread = new Thread()
		    				{
		    					public void run()
		    					{
		    						doGetRequest(httpReqInfo,context);
				                }
				            };
				            thread.start();  
		    			 }
		    		 })
		    		 .setNegativeButton(R.string.cancel,
		    		 new DialogInterface.OnClickListener()
		    		 {
		    			 public void onClick(DialogInterface dialog, int whichButton)
		    			 {
		    				 
		    				 // Declining clears the progress dialog and passes on the original
		    				 // event, cast by isHomepageUseNet_ as in the success path.
		    				 if (ForeGroundConnectManager.mProgressDialog != null) {
		                         ForeGroundConnectManager.mProgressDialog.dismiss();
		                         ForeGroundConnectManager.mProgressDialog = null;
		                     }
		    				 if(httpReqInfo.isHomepageUseNet_)
                             {
                                 ConnentURLEvent event = (ConnentURLEvent) httpReqInfo.pEvent_;
                                 EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, context);
                             }
                             else
                             {
                                 OpenLinkEvent event = (OpenLinkEvent) httpReqInfo.pEvent_;
                                 EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, event, context);
                             }
		    				 httpReqInfo.pEvent_ = null;
		    				 
		    			 }
		    		 })
		    		 .show();
    	 
             }
       });
     }
     
     /**
      * Posts an app-download percent to the openPageHander thread. The shared progress dialog is
      * created and shown first if none exists, and the label differs for incremental and full
      * downloads.
      */
     private void showPercent(final int syncpercent,final Context context, final boolean isIncUpdate)
     {
         Utils.openPageHander.post(new Runnable() {
             public void run() {
                 // The dialog is created lazily, so the first progress update also opens it with
                 // the start text.
                 if(ForeGroundConnectManager.mProgressDialog == null)
                 {
                     ForeGroundConnectManager.mProgressDialog = (myProgressDialog)ForeGroundConnectManager.onCreateDialog(false,context);
                     if(!ForeGroundConnectManager.mProgressDialog.isShowing())
                     {
                         ForeGroundConnectManager.mProgressDialog.show();
                         String RES_MSG_ENTERAPP = StringUtil.getResourceString("res_msg_start", context);
                            
                         ForeGroundConnectManager.mProgressDialog.showTxtInfo(RES_MSG_ENTERAPP,false, true);
                     }
                    
                 }
                 if(ForeGroundConnectManager.mProgressDialog != null)
                 {
                     String RES_MSG_ENTERAPP=null;
                     if(isIncUpdate)
                     {
                         RES_MSG_ENTERAPP = StringUtil.getResourceString("res_msg_incdownload", context);
                     }
                     else
                     {
                         RES_MSG_ENTERAPP = StringUtil.getResourceString("res_msg_download", context);
                     }
                     
                     ForeGroundConnectManager.mProgressDialog.showPercent(RES_MSG_ENTERAPP,syncpercent);
                 }
                 
             }
       });
         

     }

     /**
      * Shows the client-update failure prompt with two script actions. One re-opens the update
      * view for serverVersion, and the other exits when an app is specified or does nothing
      * otherwise.
      */
     private void showClientTryDialog(Context context,String serverVersion)
     {
     	String RES_MSG_CONNECTFAIL = null;
     	String RES_MSG_TIP =  StringUtil.getResourceString("res_msg_tip", context);
     	// The message text depends on isClickBack; the same flag later decides which action takes
     	// which position.
     	if (isClickBack) 
     	{
			RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_tocancel", context);
		}
         else {
			RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_totryupdate", context);
		}
         
         // With a specified app, declining runs "script:forceexit"; without one, that slot holds
         // an empty action string.
         if (Global.getGlobal().specifiedAppid_.length() > 0) 
         {
        	 if (isClickBack) 
        	 {
       		  // When isClickBack is set, the exit action and the update action swap positions
       		  // compared with the else branch.
       		  Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:forceexit",
       					context, null, "script:application.update.show#"
							+ serverVersion);
			 }
			 else
			 {
				Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL,  "script:application.update.show#" + serverVersion,
					 context, null, "script:forceexit");
			 }
		} else {
			  if (isClickBack) 
	         {
	       		  Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL, "",
	       					context, null, "script:application.update.show#" + serverVersion);
				}
				else
				{
					Utils.showAskAlert(RES_MSG_TIP, RES_MSG_CONNECTFAIL,  "script:application.update.show#" + serverVersion, context, null, 
						"");
				}
    	}
    }
     
   /**
    * Shuts down the client of the latest HttpReqInfo download; a transfer running on it then fails
    * inside that call. Downloads of the CustomLoginVersion flow are not affected.
    */
   public void cancelConnection()
    {

         if (httpreqClient != null) {
            	httpreqClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);  
 	        	httpreqClient.getConnectionManager().shutdown();
             }
   }  

  
    /**
     * Entry of the CustomLoginVersion flow. It stores the handler, context and dialog that
     * mHandler and later steps use, creates the download folder, and asks first or starts the
     * right download mode on a worker thread. It returns true on every path, including when
     * neither flag is set and nothing is started.
     */
    public boolean processUpdate(Handler handler, Context context,
            CustomDialog dialog, final CustomLoginVersion versionObj,
            final boolean isClientUp, final boolean isAppUp) {
        mSendHandler = handler;
        mContext = context;
        this.mProcessDialog = dialog;
        Log.i(versionObj.toString());
        // Every package of this flow is downloaded under data/cuslogindown/, and the folder is
        // deleted as a whole after a client install.
        mDownDir = Global.getGlobal().getSdFileRootPath() + "data/cuslogindown/";
        File file = new File(mDownDir);
        // If the folder cannot be created the update cannot proceed, so the only handled button,
        // button3, ends the process.
        if (!file.exists())
            if (!file.mkdirs())
            {
                mProcessDialog.dismiss();
                alertDialog = new MyAlertDialog(mContext, mContext.getString(R.string.tips), "应用下载文件夹创建失败!",
                        MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                case R.id.button3:
                                    alertDialog.dismiss();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    ((Activity) mContext).finish();
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                alertDialog.show();
                return true;
            }

        // 需要更新基座
        if (isClientUp)
        {

            // An optional client update shows version and description and waits for the user; a
            // forced one starts downloading at once.
            if (!versionObj.isforce)
            {
                mProcessDialog.dismiss();
                StringBuffer sb = new StringBuffer();
                String RES_MSG_EDITION = StringUtil.getResourceString("res_msg_version", context);
                String RES_MSG_SUMMARY = StringUtil.getResourceString("res_msg_description", context);
                String RES_MSG_ISUPGRAD = StringUtil.getResourceString("res_msg_isupgrade", context);

                // Message layout: version line, description line, then the upgrade question, each
                // label taken from string resources.
                sb.append(RES_MSG_EDITION).append(":").append(versionObj.clientversion).append("\n");
                sb.append(RES_MSG_SUMMARY).append(":").append(versionObj.msg).append("\n");
                sb.append(RES_MSG_ISUPGRAD).append("?");
                alertDialog = new MyAlertDialog(mContext, mContext.getString(R.string.tips), sb.toString(),
                        MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                // button2 skips the update and lets the caller continue; button1
                                // opens a new progress dialog and starts the download.
                                case R.id.button2:
                                    alertDialog.dismiss();
                                    mSendHandler.sendEmptyMessage(UPDATE_END_LOGININ);
                                    break;

                                case R.id.button1:
                                    alertDialog.dismiss();
                                    SpecialHttpManager.this.mProcessDialog = new CustomDialog(
                                            mContext);
                                    mProcessDialog.setMessage("应用升级中...");
                                    mProcessDialog.show(false);
                                    // Network work runs on a new thread; Looper.prepare attaches a
                                    // Looper to that thread before the download starts.
                                    new Thread() {
                                        public void run() {
                                            super.run();
                                            Looper.prepare();
                                            if (isAppUp) {
                                                Log.i("基座和应用均需要升级");
                                                // CLIENT_AND_APP_ONE fetches the app first and then
                                                // chains to CLIENT_AND_APP_TWO for the client, so
                                                // the APK installer runs last.
                                                doGetRequest(versionObj, TYPE_CLIENT_AND_APP_ONE);
                                            } else {
                                                Log.i("基座需要升级");
                                                doGetRequest(versionObj, TYPE_CLIENT_ONLY);
                                            }
                                        }
                                    }.start();
                                   
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                alertDialog.show();

            }
            // 强制更新
            else {
                // Forced updates reuse the dialog passed in, which is still showing, and skip the
                // confirmation.
                new Thread() {
                    public void run() {
                        super.run();
                        Looper.prepare();
                        if (isAppUp) {
                            Log.i("基座和应用均需要升级");
                            doGetRequest(versionObj, TYPE_CLIENT_AND_APP_ONE);
                        } else {
                            Log.i("基座需要升级");
                            doGetRequest(versionObj, TYPE_CLIENT_ONLY);
                        }
                    }
                }.start();
            }
        }
        else
        {
            // App-only updates always start without asking; with neither flag set, no thread
            // starts and UPDATE_END_LOGININ is not sent from here.
            if (isAppUp)
            {
                new Thread()
                {
                    public void run()
                    {
                        super.run();
                        Looper.prepare();
                        Log.i("应用需要升级");
                        doGetRequest(versionObj, TYPE_APP_ONLY);

                    };
                }.start();

            }
        }
        return true;
    }

    /**
     * Blocking download for one mode of the CustomLoginVersion flow. Resuming depends only on the
     * partial file on disk, and progress and failures go to mHandler. For CLIENT_AND_APP_ONE it
     * calls itself again for the client part, and after a 416 with a size mismatch it restarts
     * itself.
     */
    public void doGetRequest(final CustomLoginVersion versionObj, final int type) {
        int totalSize = 0;
        int receivedSize = 0;
        String urlKey;
        // The client modes fetch clienturl and the app modes appurl, and the URL itself is the
        // cache key.
        if (type == TYPE_CLIENT_ONLY || type == TYPE_CLIENT_AND_APP_TWO)
            urlKey = versionObj.clienturl;
        else
            urlKey = versionObj.appurl;
        // The partial file is named by the md5 of the URL, so an interrupted download of the same
        // URL is found again on the next call.
        String downPath = mDownDir + Utils.md5(urlKey) + ".zip";

        HttpGet httpGet = new HttpGet(urlKey);
        final File downFile = new File(downPath);

        // An existing file is resumed from its length; for example, 2048 bytes on disk sends
        // "bytes=2048-".
        if (downFile.exists()) {
            receivedSize = (int) downFile.length();
            StringBuffer s = new StringBuffer();
            s.append("bytes=");
            s.append(receivedSize).append('-');
            httpGet.addHeader("Range", s.toString());
        }

        // The User-Agent carries the logged-in user id, read from the application context.
        String userid = CustomLoginGlobal.getGlobal().getLoginUserId(
                ExmobiApp.getInstance().getApplicationContext());
        httpGet.addHeader("User-Agent", "waiqin_android_" + userid);
        InputStream is = null;
        FileOutputStream fos = null;

        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        httpClient.setParams(httpParams);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // 416 is accepted because a Range that starts at or past the end usually means the
            // file on disk is already complete; the branch below checks that.
            if (statusCode == HttpURLConnection.HTTP_OK
                    || statusCode == HttpURLConnection.HTTP_PARTIAL
                    || statusCode == 416) {
                // A 200 means the server ignored the Range or none was sent, so counting restarts
                // at zero and the total comes from Content-Length.
                if (receivedSize == 0 || statusCode == HttpURLConnection.HTTP_OK) {
                    receivedSize = 0;
                    totalSize = (int) httpResponse.getEntity().getContentLength();
                } else {
                    // For 206 or 416 the total comes from the part of Content-Range after the last
                    // slash; if the header is absent, totalSize stays 0.
                    Header header = httpResponse.getFirstHeader("Content-Range");
                    if (header != null) {
                        String contentRange = header.getValue();
                        Log.i("GET升级断点续传文件范围=" + contentRange);
                        if (contentRange != null) {
                            if (contentRange.contains("/"))
                                totalSize = Integer.parseInt(contentRange
                                        .substring(contentRange.lastIndexOf("/") + 1));
                        }
                    }
                }

                // The 416 case carries no body, so it skips the copy loop and only checks whether
                // the local size matches.
                if (statusCode != 416) {
                    if (totalSize == 0) {
                        // 续传响应没有 Content-Range 时，总长为已下载长度加本次内容长度
                        totalSize = receivedSize + (int) httpResponse.getEntity().getContentLength();
                    }
                    is = httpResponse.getEntity().getContent();
                    // Append only while resuming; a 200 response overwrites the file from the
                    // start.
                    fos = new FileOutputStream(downFile, receivedSize > 0);
                    byte[] buffer = new byte[4096];
                    int count = 0;

                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                        receivedSize += count;
                        // Each mode maps bytes to its own band of the bar shown by mHandler.
                        if (type == TYPE_CLIENT_ONLY) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = (int) ((long) receivedSize * 100 / totalSize);
                            mHandler.sendMessage(msg);
                        } else if (type == TYPE_APP_ONLY) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = (int) ((long) receivedSize * 90 / totalSize);
                            mHandler.sendMessage(msg);
                        } else if (type == TYPE_CLIENT_AND_APP_ONE) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = (int) ((long) receivedSize * 50 / totalSize);
                            mHandler.sendMessage(msg);
                        } else if (type == TYPE_CLIENT_AND_APP_TWO) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            // Example: 3 MB of a 6 MB client package in CLIENT_AND_APP_TWO gives
                            // 3*40/6 + 60 = 80 percent.
                            msg.arg1 = (int) ((long) receivedSize * 40 / totalSize) + 60;
                            mHandler.sendMessage(msg);
                        }
                    }
                    fos.close();
                    fos = null;
                    is.close();
                    is = null;

                } else {
                    // A size mismatch, including a missing total, means the local file does not
                    // match the server. It is deleted, and the recursive call downloads from zero
                    // without a Range header.
                    if (receivedSize != totalSize) {
                        if (!downFile.delete()) {
                            Log.debugMessage("文件超出范围删除失败，downpath=" + downPath);
                        }
                        // 本地文件与服务器文件不一致，关闭连接后重新下载
                        try {
                            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                            httpClient.getConnectionManager().shutdown();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // The retry runs on the same thread; because this call returns at once,
                        // the finally block still shuts down the first client a second time, where
                        // the exception is caught.
                        doGetRequest(versionObj, type);
                        return;
                    } else {
                        // The file is already complete, so the end value of the mode's band is
                        // sent straight away.
                        if (type == TYPE_CLIENT_ONLY) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = 100;
                            mHandler.sendMessage(msg);
                        } else if (type == TYPE_APP_ONLY) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = 90;
                            mHandler.sendMessage(msg);
                        } else if (type == TYPE_CLIENT_AND_APP_ONE) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = 50;
                            mHandler.sendMessage(msg);
                        } else if (type == TYPE_CLIENT_AND_APP_TWO) {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = 100;
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                // Client modes install the APK: it is moved to ExMobi.apk at the SD root, the
                // download folder is removed, and the installer is launched.
                if (type == TYPE_CLIENT_ONLY || type == TYPE_CLIENT_AND_APP_TWO) {
                    String apkPath = Global.getGlobal().getSdFileRootPath() + "ExMobi.apk";
                    File destDir = new File(apkPath);
                    if (destDir.exists()) {
                        destDir.delete();
                    }
                    // If renaming fails, the file is copied instead, so the installer receives the
                    // same bytes either way.
                    if (downFile.renameTo(destDir)) {
                        FileUtil.deleteFolder(new File(mDownDir));
                        setUpApk(apkPath);
                    } else {
                        FileUtil.copyFile(downPath, apkPath);
                        FileUtil.deleteFolder(new File(mDownDir));
                        setUpApk(apkPath);
                    }
                } else {
                    // The simulated unzip progress starts where the download band ended: 50 for
                    // CLIENT_AND_APP_ONE and 90 for APP_ONLY.
                    if (type == TYPE_CLIENT_AND_APP_ONE) {
                        startpercent = 50;
                        currentpercent = startpercent;
                    }
                    else if (type == TYPE_APP_ONLY){
                        startpercent = 90;
                        currentpercent = startpercent;
                    }
                    else{
                        startpercent = 50;
                        currentpercent = startpercent;
                    }
                        
                    // Ticks every 1 s, or every 1.5 s for incremental updates, before the timer is
                    // cancelled.
                    int timercount =1000;
                    if(versionObj.isIncUpdate) 
                        timercount = 1500;
                    
                    timer = new Timer();
                    // Each tick sends currentpercent, then increments it, and cancels once it is
                    // more than 8 above start. Starting at 90, it sends 90 through 98, nine ticks
                    // in all.
                    task = new TimerTask() {

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = APP_TRYDOWN + 1;
                            msg.arg1 = currentpercent;
                            mHandler.sendMessage(msg);
                            currentpercent++;
                            if(currentpercent - startpercent > 8)
                                cancelTimer();

                        }
                    };
                    timer.schedule(task, 0, timercount);
                    // Apps unpack into apps/<specifiedAppid_>/ under the file root, chosen by the
                    // global app id, not by the URL.
                    String folderPath = Global.getGlobal().getFileRootPath() + "apps/"
                            + Global.getGlobal().specifiedAppid_ + "/";
                    File folder = new File(folderPath);
                    // A full update clears the folder first; an incremental one unpacks over the
                    // existing files.
                    if (!versionObj.isIncUpdate)
                        FileUtil.deleteFolder(folder);
                    int result;
                    result = FileUtil.unZipFile(downPath, folderPath);
                    // The zip is deleted even when unzipping fails, so a retry downloads it again.
                    if (!downFile.delete()) {
                        Log.debugMessage("下载文件删除失败，downpath=" + downPath);
                    }
                    String configPath = folderPath.concat("config.xml");
                    // The timer stops as soon as unzipping ends, even if it has not yet reached
                    // start + 8.
                    cancelTimer();
                    // A negative result means the unzip failed; config.xml is removed so no
                    // half-unpacked config remains, and mHandler shows the fatal alert.
                    if (result < 0) {
                        Log.debugMessage("下载文件解压失败，downpath=" + downPath);
                        new File(configPath).delete();
                        mHandler.sendEmptyMessage(UNZIP_FAIL);
                        return;
                    }

                    if (versionObj.isIncUpdate) {
                        // config 文件更改失败
                        if (!SrvManager.updateConfig(configPath)) {
                            Log.debugMessage("增量升级配置文件更新失败");
                            new File(configPath).delete();
                            mHandler.sendEmptyMessage(UPDATECONFIG_FAIL);
                            return;
                        }
                    }

                    // The new config refreshes the matching installed widget and the global app
                    // version; a config that does not parse leaves both as they were.
                    DomElement appDomElement = DomParser.parseXmlFile(configPath, mContext);

                    if (appDomElement != null) {
                        WidgetItem srvInfo = SrvManager.getServiceInfoFromXml(appDomElement, false);
                        // Same in-place replacement as in the HttpReqInfo flow, plus the global
                        // app version taken from the new item.
                        srvInfo.setupStatus = 4;
                        ArrayList<WidgetItem> widgets = AppManager.getInstance()
                                .getInstalledWidgets();
                        int len = widgets.size();
                        for (int i = 0; i < len; i++) {
                            WidgetItem item = widgets.get(i);
                            if (item.id.equalsIgnoreCase(srvInfo.id)) {
                                widgets.set(i, srvInfo);
                                Global.getGlobal().setSpecifiedAppVersion(srvInfo.srvVersion);
                                break;
                            }
                        }
                    }
                    // CLIENT_AND_APP_ONE continues on this thread with the client download; every
                    // other app mode ends here and signals the caller.
                    if (type == TYPE_CLIENT_AND_APP_ONE) {
                        doGetRequest(versionObj, TYPE_CLIENT_AND_APP_TWO);
                    } else {
                        mProcessDialog.dismiss();
                        mSendHandler.sendEmptyMessage(UPDATE_END_LOGININ);
                    }
                }

            } else {
                // Other status codes send the mode and version info to mHandler, which shows
                // showTryDialog; the partial file is kept, so a retry resumes.
                Log.debugMessage("statuscode=" + statusCode);
                Message msg = new Message();
                msg.what = APP_TRYDOWN;
                msg.arg1 = type;
                msg.obj = versionObj;
                mHandler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            // The full stack trace is logged, then the same retry message as for a bad status is
            // sent; the partial file stays on disk for resuming.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.debugMessage("get请求升级异常，原因=" + sw.toString());
            Message msg = new Message();
            msg.what = APP_TRYDOWN;
            msg.arg1 = type;
            msg.obj = versionObj;
            mHandler.sendMessage(msg);
            
            //关闭输入输出流
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e1) {
                }
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e1) {
                }
            }
            // The shutdown has its own try because a failure here must not escape the finally
            // block.
            try {
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Bound to the main looper, so messages from download and timer threads update dialogs on the
     * UI thread; it is created when the singleton is built.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Progress updates only change the dialog text, for example "应用升级中...80%".
            case APP_TRYDOWN + 1:
                mProcessDialog.setText("应用升级中..." + msg.arg1 + "%");
                break;
            // arg1 holds the mode and obj the version info, so the retry dialog can restart the
            // same step.
            case APP_TRYDOWN:
                mProcessDialog.dismiss();
                showTryDialog((CustomLoginVersion)msg.obj, msg.arg1);
                break;
            // Unzip and config failures both show an alert whose only handled button, button3,
            // ends the process.
            case UNZIP_FAIL:
                mProcessDialog.dismiss();

                alertDialog = new MyAlertDialog(mContext, mContext.getString(R.string.tips), "应用解压失败!",
                        MyAlertDialog.TYPE_ONE , new MyAlertDialog.MyAlertDialogListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.button3:
                            alertDialog.dismiss();
                            ((Activity) mContext).finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                            break;
                        default:
                            break;
                        }
                    }
                });
                 alertDialog.show();
                break;
                
            // Same handling as UNZIP_FAIL, with the config-update failure text.
            case UPDATECONFIG_FAIL:
                mProcessDialog.dismiss();

                alertDialog = new MyAlertDialog(mContext, mContext.getString(R.string.tips), "配置文件更新失败!",
                        MyAlertDialog.TYPE_ONE , new MyAlertDialog.MyAlertDialogListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.button3:
                            alertDialog.dismiss();
                            ((Activity) mContext).finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                            break;
                        default:
                            break;
                        }
                    }
                });
                alertDialog.show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Retry prompt of the CustomLoginVersion flow. button1 restarts the same mode on a new thread
     * with a new progress dialog, and button2 gives up.
     */
    private void showTryDialog(final CustomLoginVersion versionObj, final int type) {
        String RES_MSG_CONNECTFAIL = null;
        // As in showClientTryDialog, isClickBack picks the cancel text over the try-again text.
        if (isClickBack) {
            RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_tocancel", mContext);
        } else {
            RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_totryupdate", mContext);
        }
        alertDialog = new MyAlertDialog(mContext, mContext.getString(R.string.tips), RES_MSG_CONNECTFAIL,
                MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.button2:
                            alertDialog.dismiss();
                            // Giving up exits the app in every case except an optional client
                            // update, which lets login continue; CLIENT_AND_APP_ONE counts as an
                            // app mode here.
                            if (type == TYPE_CLIENT_ONLY || type == TYPE_CLIENT_AND_APP_TWO) 
                            {
                                if (versionObj.isforce) {
                                    ((Activity) mContext).finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                } else {
                                    mSendHandler.sendEmptyMessage(UPDATE_END_LOGININ);
                                }
                            }
                            else
                            {
                                ((Activity) mContext).finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                            break;
                        // A retry of a failed mode resumes from the partial file if one is still
                        // on disk.
                        case R.id.button1:
                            alertDialog.dismiss();
                            mProcessDialog = new CustomDialog(mContext);
                            mProcessDialog.setMessage("应用升级中...");
                            mProcessDialog.show(false);
                            new Thread() {
                                public void run() {
                                    super.run();
                                    Looper.prepare();
                                    Log.i("继续升级");
                                    doGetRequest(versionObj, type);
                                }
                            }.start();
                            break;
                        default:
                            break;
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Starts the system installer for the APK and ends the process; if the file is missing, it
     * does nothing.
     */
    private void setUpApk(String apkPath) {
        File destFile = new File(apkPath);
        if (destFile.exists()) {
            try {
                // chmod 666 makes the file readable by the installer, which runs in another
                // process.
                Process process = Runtime.getRuntime().exec("chmod 666 " + destFile.getAbsolutePath());
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);

            // The MIME type comes from Utils.getMIMEType; NEW_TASK is added because the intent is
            // started from the stored context.
            String type = Utils.getMIMEType(destFile);
            intent.setDataAndType(Uri.fromFile(destFile), type);
            // Finishing the activity and killing the process leaves the installer in the
            // foreground.
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Stops the simulated progress; both the timer task and the download thread call it, and the
     * null checks cover a call before any timer exists.
     */
    private void cancelTimer() {
        if (task != null)
            task.cancel();
        if (timer != null)
            timer.cancel();
    }

}
