/*
 * Sends the login module's requests to the login server over HTTP POST and turns each reply, or
 * each failure, into a typed response event. doPostEvent builds the URL from the server address
 * and the request's action, adds the shared cookie string and the request's headers, and picks one
 * of three body forms by command type: a raw file, a multipart image, or a URL-encoded form. The
 * reply goes to the object from buildRspEvent, which maps the command type to a response class,
 * and then to that object's parserResponse; cache data replies are first saved to a file. Each
 * call makes and shuts down its own client, while the cookie string in Global is shared across
 * calls. getImageFromUrl is a separate GET that saves a response body to a file.
 */
package com.welmerex.custom.login.http;

import android.content.Context;
import android.os.Handler;

import com.welmerex.custom.login.http.event.ReqCacheGetdataEvt;
import com.welmerex.custom.login.http.event.ReqUploadLogEvt;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordToAdminEvt;
import com.welmerex.custom.login.http.event.RspGetCustomAdviceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.http.event.RspGetCustomMyDataModifyEvt;
import com.welmerex.custom.login.http.event.RspGetCustomRegisterInfoEvt;
import com.welmerex.custom.login.http.event.RspGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspMobileBindEvt;
import com.welmerex.custom.login.http.event.RspMobileUnBindEvt;
import com.welmerex.custom.login.http.event.RspResetPasswordEvt;
import com.welmerex.custom.login.http.event.RspSendMenuIdEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspUpdateStatusEvt;
import com.welmerex.custom.login.http.event.RspUploadLogEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomLoginHttpManager {
	/**
	 * Defaults for the clients made here. doPostEvent copies them so that its per-request socket
	 * timeout does not change this shared object, while getImageFromUrl uses them as they stand.
	 */
	private static HttpParams params;
	/**
	 * Read once, by the static block at class load, so assigning a new value later does not change
	 * the connection timeout already stored in params.
	 */
	public static int CONNECTION_TIMEOUT = 5 * 1000;    
	/**
	 * Unlike CONNECTION_TIMEOUT, this is read again on every non-register request, so a new value
	 * takes effect on the next call.
	 */
	public static int SO_TIMEOUT = 20 * 1000;
	/**
	 * Socket timeout used only for the register-info command, twice the normal 20 s.
	 */
	public static int REGISTER_SO_TIMEOUT = 40 * 1000;
	private CustomLoginHttpManager(){}
	
	static {
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}
	
	/**
	 * Runs one request and blocks until the server answers or fails. Failures come back as an
	 * invalid response whose netErrorCode tells them apart: 1001 unknown host, 1002 timeout, 1003
	 * other I/O, 1004 any other exception, 1005 a text body that fails to parse, and otherwise the
	 * HTTP status.
	 */
	public static RspCustomLoginEvent doPostEvent(ReqCustomLoginEvent cmdTag, boolean isUnknownHost, Handler mHandler){
		DefaultHttpClient mHttpClient = null;
		BufferedInputStream bufferedInputStream = null;
        try {
        	// A copy of the shared params, so the timeout set below stays local to this client.
        	mHttpClient = new DefaultHttpClient(params.copy());
        	//超时设置
        	if (cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_REGISTERINFO_EVENT) {
        		// Register-info gets 40 s to answer and every other command 20 s; this key is the
        		// one HttpConnectionParams uses for its socket timeout.
        		mHttpClient.getParams().setParameter("http.socket.timeout",REGISTER_SO_TIMEOUT);
			} else {
				mHttpClient.getParams().setParameter("http.socket.timeout",SO_TIMEOUT);
			}
        	
        	String uRL = String.format("%s%s",
        			Global.getLoginServerUrl(), cmdTag.getCmdAction());
        	// Set by the caller to switch to the URL from NetworkUtil; a response gets
        	// isUnknownHost set when the host could not be resolved.
        	if(isUnknownHost){
        		Context context = ExmobiApp.getInstance().getApplicationContext();
        		uRL = NetworkUtil.getBackNewurl(context, uRL);
        	}
	        HttpPost mHttpPost = new HttpPost(uRL);
	        //httpHead
	        Log.e("cuslogin接口通信地址="+uRL);
	        // The cookie string lives in Global and is shared by all calls. It is sent only when
	        // non-empty and is updated from Set-Cookie after each 200 reply.
	        if(Global.getGlobal().cusloginCookie_!= null&&Global.getGlobal().cusloginCookie_.length() > 0){
	        	mHttpPost.addHeader("Cookie",Global.getGlobal().cusloginCookie_);
	        }
	        String userid = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
	        // Sends the logged-in user id to the server inside the User-Agent value.
	        mHttpPost.addHeader("User-Agent", "waiqin_android_"+userid);
	        HashMap<String,String> hm = cmdTag.getHeadHashMap();
	        
	        // Request-specific headers are added after the defaults with addHeader, so a key that
	        // repeats Cookie or User-Agent adds a second header instead of replacing the first.
	        if(hm != null){
	        	Iterator<?> iter = hm.entrySet().iterator();
	        	 while (iter.hasNext()) { 
	        		 	Map.Entry<?,?> entry = (Map.Entry<?,?>) iter.next(); 
	        		 	String key = (String) entry.getKey();
	        		 	String value = (String) entry.getValue();
	        		 	mHttpPost.addHeader(key, value);
	        	 }
	        }
	        
	        //httpBody
	        if(cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_UPLOADLOG_EVENT) {//上传日志方法
	        	    ByteArrayOutputStream bos = null;
	        	    FileInputStream fis = null;
	        	    try{
	        	        bos = new ByteArrayOutputStream();
	        	        fis = new FileInputStream(new File(((ReqUploadLogEvt)cmdTag).locPath));
	        	        if(fis != null){
                            byte[] buf = new byte[1024];
                            int len = -1;
                            while ((len = fis.read(buf)) != -1){
                            	bos.write(buf,0,len);
                            }
	        	    		bos.flush();
	        	    		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bos.toByteArray());
	        	    		mHttpPost.setEntity(byteArrayEntity);
	        	        }
	        	    } catch (Exception e) {
	        	    	throw e;
	        	    } finally {
	        	        if(bos != null){
	        	        	bos.close();
	        	        }
	        	        if(fis != null){
	        	        	fis.close();
	        	        }
	        	    }
	        } else if (cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_UPDATEFACE_EVENT) {//更新头像方法
				Charset charset = Charset.forName("UTF-8");
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);

				Iterator<?> iterFile = cmdTag.getFileHashMap().entrySet().iterator();
	        	 while (iterFile.hasNext()) { 
	        		 	Map.Entry<?,?> entry = (Map.Entry<?,?>) iterFile.next();
	        		 	String key = (String) entry.getKey();
	        		 	String value = (String) entry.getValue();
	        		 	if("imgUpload".equals(key)){
	        		 		FileInputStream localFile = new FileInputStream(
									value);
	        		 		// Held in the outer variable because the stream is read only when
	        		 		// execute sends the entity; the finally block closes it afterwards.
	        		 		bufferedInputStream = new BufferedInputStream(localFile);
	        		 		InputStreamBody bin = new InputStreamBody(bufferedInputStream,
	        		 				"image/jpeg", value);
	        		 		multipartEntity.addPart(key, bin);
	        		 	}
	        	 }
	        	 mHttpPost.setEntity(multipartEntity);
	        } else {//其它方法
	        	ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	        	
	        	// The body is key=value pairs joined by '&', each value URL-encoded in UTF-8. For
	        	// example {a:"1", b:null} gives "a=1&b=", in HashMap iteration order.
	        	Iterator<?> iter = cmdTag.getCmdHashMap().entrySet().iterator();
	        	 while (iter.hasNext()) { 
	        		 	Map.Entry<?,?> entry = (Map.Entry<?,?>) iter.next(); 
	        		 	String key = (String) entry.getKey();
	        		 	String value = (String) entry.getValue();
	        		 	if (value == null || value.length() == 0) {//参数值为null或空串
	        				value = "";
	        			}
	        		 	byteOut.write(key.getBytes("UTF-8"));
	        		 	byteOut.write('=');
	        		 	byteOut.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
	        		 	if (iter.hasNext()){
	        		 		byteOut.write('&');
	        		 	}
	        	 }

                 ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteOut.toByteArray());
	        	 mHttpPost.setEntity(byteArrayEntity);
	        }


	        String rsp = null;
	        RspCustomLoginEvent respCmdTag = null;
	        // With no cookie store the client neither adds nor saves cookies on its own, so the
	        // Cookie header comes only from the shared string in Global.
	        mHttpClient.setCookieStore(null);
    		HttpResponse response = mHttpClient.execute(mHttpPost);  
            int statuscode = response.getStatusLine().getStatusCode();
	        if (statuscode == 200) {
		        HashMap<String,String> rspHeads =  Utils.getHttpReponseHead(response);
	    		String cookie = rspHeads.get("Set-Cookie");
	    		// The new Set-Cookie value is merged into the shared string before any parsing, so
	    		// later calls send it even if this reply turns out invalid.
	    		Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(Global.getGlobal().cusloginCookie_,cookie);
		        // Cache data is streamed to a file instead of memory, and the parser gets the file
		        // path rather than the body text.
		        if (cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT) {
		        	Utils.parseToInt(rspHeads.get("wq-real-length"), 0);
		        	// For example, user id u1 and position 3 give the file root followed by
		        	// data/offline/u1/cachedata3. The file is opened without append, so a repeat
		        	// request for the same position replaces the earlier data.
		        	String downDir = Global.getGlobal().getFileRootPath() + "data/offline/" + userid + "/";
		        	File downFile = new File(downDir);
		        	if (!downFile.exists()) {
		        		downFile.mkdirs();
		        	}
		        	int position = ((ReqCacheGetdataEvt)cmdTag).mPosition;
		        	String downpath = downDir + "cachedata" + position;
		
		        	String contentEncoding = rspHeads.get("Content-Encoding");
		        	// A gzip body is unpacked while it is written, so the saved file holds the
		        	// plain data; any other or missing encoding is copied as received.
		        	if (contentEncoding != null && contentEncoding.equals("gzip")) {
		        		InputStream is = response.getEntity().getContent(); 
		        		FileOutputStream fos = null;
		        		try {
		        		GZIPInputStream gzis = new GZIPInputStream(is);
		        		fos = new FileOutputStream(new File(downpath), false);
		
		        		byte[] buffer = new byte[4096];
		        		int count = 0;
			
		        		while ((count = gzis.read(buffer)) != -1) {
		        			fos.write(buffer, 0, count);
		        		}
		        		gzis.close();
		        		} finally {
		        		if (fos != null) {
		        			fos.close();
		        		}
		        		is.close();
		        		}
		        	} else {
		        		InputStream is = response.getEntity().getContent();
		        		FileOutputStream fos = null;
		        		try {
		        		fos = new FileOutputStream(new File(downpath), false);
		        		byte[] buffer = new byte[4096];
		
		        		int count = 0;
		        		while ((count = is.read(buffer)) != -1) {
		        			fos.write(buffer, 0, count);
		        		}
		        		} finally {
		        		if (fos != null) {
		        			fos.close();
		        		}
		        		is.close();
		        		}
		        	}
		    		respCmdTag= buildRspEvent(cmdTag);
		    		// On this path a parse failure leaves netErrorCode unset, unlike the text path
		    		// below, which sets 1005.
		    		boolean isValid = respCmdTag.parserResponse(downpath);
		    		respCmdTag.setisValid(isValid);
		    		respCmdTag.setCmdTag(cmdTag.getCmdTag());
		
		    		return respCmdTag;
		        } else {
		        		// Other commands read the whole body into memory and decode it as UTF-8
		        		// before parsing.
		        		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
		        		response.getEntity().writeTo(byteArrayOutputStream);
		        		byte[] strByte =  byteArrayOutputStream.toByteArray();
			    		if (strByte == null) {
			    			respCmdTag = buildRspEvent(cmdTag);
			    			respCmdTag.setisValid(false);
			        		return respCmdTag;
			    		}
			    		
			    		rsp = new String(strByte, "UTF-8");
			    		Log.i(rsp);
			    		respCmdTag = buildRspEvent(cmdTag);
			    		boolean isValid = respCmdTag.parserResponse(rsp);
			    		if(!isValid){
			    			respCmdTag.netErrorCode = 1005;//解析出错
			    		}
			    		respCmdTag.setisValid(isValid);
			    		respCmdTag.setCmdTag(cmdTag.getCmdTag());
		    		return respCmdTag;
		        }
	        }else {
	        	// A non-200 status skips cookie merging and parsing; the status itself, such as
	        	// 404 or 500, becomes netErrorCode.
	        	Log.debugMessage("cuslogin接口通信状态码错误="+statuscode+" cmdtype:"+cmdTag.getCmdType());
	        	respCmdTag = buildRspEvent(cmdTag);
	        	respCmdTag.setisValid(false);
	        	respCmdTag.netErrorCode = statuscode;
	        	respCmdTag.setCmdTag(cmdTag.getCmdTag());
	    		return respCmdTag;
	        }
		} catch (SocketTimeoutException e) {
    		Log.debugMessage("cuslogin接口通信超时错误="+e.getMessage()+" cmdtype:"+cmdTag.getCmdType());
    		// Full stack traces are logged only for the login command; other commands log just the
    		// message.
    		if(cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT){
    			StringWriter sw=new StringWriter();
   			 	PrintWriter pw = new PrintWriter(sw);
   			 	e.printStackTrace(pw);
   			 	Log.debugMessage("cuslogin SocketTimeoutException :" + sw.toString());
    		}
    		RspCustomLoginEvent respCmdTag = buildRspEvent(cmdTag);
    		respCmdTag.setisValid(false);
    		respCmdTag.netErrorCode = 1002;
    		respCmdTag.setCmdTag(cmdTag.getCmdTag());
    		return respCmdTag;
		}catch(UnknownHostException e){
			Log.debugMessage("cuslogin接口通信位置域名错误="+e.getMessage()+" cmdtype:"+cmdTag.getCmdType());
			if(cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT){
    			StringWriter sw=new StringWriter();
   			 	PrintWriter pw = new PrintWriter(sw);
   			 	e.printStackTrace(pw);
   			 	Log.debugMessage("cuslogin UnknownHostException :" + sw.toString());
    		}
    		RspCustomLoginEvent respCmdTag = buildRspEvent(cmdTag);
    		respCmdTag.setisValid(false);
    		respCmdTag.netErrorCode = 1001;
    		// Marks the failure as a name lookup problem, matching the isUnknownHost parameter
    		// that makes this method switch to the URL from NetworkUtil.
    		respCmdTag.isUnknownHost = true;
    		respCmdTag.setCmdTag(cmdTag.getCmdTag());
    		return respCmdTag;
        } catch (IOException e) {
        	Log.debugMessage("cuslogin接口通信IO错误="+e.getMessage()+" cmdtype:"+cmdTag.getCmdType());
        	if(cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT){
    			StringWriter sw=new StringWriter();
   			 	PrintWriter pw = new PrintWriter(sw);
   			 	e.printStackTrace(pw);
   			 	Log.debugMessage("cuslogin IOException :" + sw.toString());
    		}
    		RspCustomLoginEvent respCmdTag = buildRspEvent(cmdTag);
    		respCmdTag.setisValid(false);
    		respCmdTag.netErrorCode = 1003;
    		respCmdTag.setCmdTag(cmdTag.getCmdTag());
    		return respCmdTag;
        } catch (Exception e) {
        	Log.debugMessage("cuslogin接口通信异常="+e.getMessage()+" cmdtype:"+cmdTag.getCmdType());
        	if(cmdTag.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT){
    			StringWriter sw=new StringWriter();
   			 	PrintWriter pw = new PrintWriter(sw);
   			 	e.printStackTrace(pw);
   			 	Log.debugMessage("cuslogin Exception :" + sw.toString());
    		}
    		RspCustomLoginEvent respCmdTag = buildRspEvent(cmdTag);
    		respCmdTag.setisValid(false);
    		respCmdTag.netErrorCode = 1004;
    		respCmdTag.setCmdTag(cmdTag.getCmdTag());
    		return respCmdTag;
		}finally {
			// Closes the avatar stream whatever the outcome. Errors on close are ignored so that
			// they do not escape the finally block in place of the returned response.
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (Exception e2) {
				}
			}
			// Each call builds its own client, so its connection manager is shut down here to
			// release the connection. The proxy parameter is removed first from this client's
			// copied params.
			if (mHttpClient != null) {
				mHttpClient.getParams().removeParameter("http.route.default-proxy");
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Maps the request's command type to a new response object of the matching class, and gives
	 * the cache data response the request's position. Any type not listed returns null.
	 */
	public static RspCustomLoginEvent buildRspEvent(ReqCustomLoginEvent cmdTag){
		RspCustomLoginEvent respCmdTag = null;
		switch (cmdTag.getCmdType()) {
		case ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT:
			respCmdTag = new RspGetCustomLoginEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_UPDATESTATUS_EVENT:
			respCmdTag = new RspUpdateStatusEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_SENDMENUID_EVENT:
			respCmdTag = new RspSendMenuIdEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_ADVICE_EVENT:
			respCmdTag = new RspGetCustomAdviceEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_UPLOADLOG_EVENT:
			respCmdTag = new RspUploadLogEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_UPDATEFACE_EVENT:
			respCmdTag = new RspGetCustomUpdateFaceEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT:
			respCmdTag = new RspUpdatePwdEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_VALIDATECODE_EVENT:
			respCmdTag = new RspGetCustomValidateCodeEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_REGISTERINFO_EVENT:
			respCmdTag = new RspGetCustomRegisterInfoEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT:
			respCmdTag = new RspSendValidateCodeEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_MOBILEBIND_EVENT:
			respCmdTag = new RspMobileBindEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_MOBILEUNBIND_EVENT:
			respCmdTag = new RspMobileUnBindEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_RESETPASSWORD_EVENT:
			respCmdTag = new RspResetPasswordEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORD_EVENT:
			respCmdTag = new RspForgotPasswordEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT:
			respCmdTag = new RspForgotPasswordToAdminEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_MYDATA_MODIFY_EVENT:
			respCmdTag = new RspGetCustomMyDataModifyEvt();
			break;
		case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
			respCmdTag = new RspCacheCheckEvt();
			break;
			
		case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
			// Casts the request to ReqCacheGetdataEvt to read mPosition; a request of this type
			// that is not that class throws ClassCastException here.
			respCmdTag = new RspCacheGetdataEvt(((ReqCacheGetdataEvt)cmdTag).mPosition);
			break;
		default:
			break;
		}
		
		return respCmdTag;
	}
	/**
	 * Downloads uri with GET and writes the body to savePath through FileUtil. Returns true only
	 * for a 200 reply whose write succeeds. Every exception is swallowed and yields false, and the
	 * client is shut down in every case.
	 */
	public static boolean getImageFromUrl(String uri, String savePath){
		boolean bRet = false;
		HttpEntity httpEntity = null;
		InputStream is = null;
        // Uses the shared params directly; this method changes none of them.
        DefaultHttpClient defaultHttpClient=new DefaultHttpClient(params);
        HttpGet httpget=new HttpGet(uri);
    	try{
            HttpResponse response=defaultHttpClient.execute(httpget);

            if(response.getStatusLine().getStatusCode()==200){
                //请求和响应都成功了
                httpEntity=response.getEntity();
                is=httpEntity.getContent();
                boolean bret = FileUtil.writeFileInputStream(is, savePath);
                is.close();
                if (bret) {
                	bRet = true;
				}
                
            }
        }catch (ClientProtocolException e) {
		}catch (IOException e) {
		}catch (Exception e) {
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
			defaultHttpClient.getConnectionManager().shutdown();
		}
    	return bRet;
	}
}
