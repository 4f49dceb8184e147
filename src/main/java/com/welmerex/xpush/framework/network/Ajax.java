/*
 * Sends the push client's network requests and turns each reply into a WebResponse: a UDP query
 * for pushes, and HTTP GET and POST over Apache HttpClient. doGet and doPost build a new client
 * for each call, pick an optional proxy from settings or the APN name, and return either the UTF-8
 * body text or, for downloads, a file path from downloadStreamToFile. Errors do not propagate as
 * exceptions from doGetUdp or from either request's execution; they become status codes (404, 500,
 * 1000, 1001, or the cancel code). The canceled flag and the cancel code set by cancel are shared
 * with later doGet and doPost calls on the same instance. A doGet for a URL ending in "/poll" and
 * every doGetUdp clear the static isPollConnetted flag, and the poll path may also restart the
 * background service.
 */
package com.welmerex.xpush.framework.network;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * One instance can be cancelled once; after that, each doGet or doPost on it returns the cancel
 * code without sending anything.
 */
public class Ajax {
	
	/**
	 * One-way flag: set by the first cancel call and never reset, so a cancelled instance stays
	 * cancelled.
	 */
	private boolean canceled = false;
	
	private DefaultHttpClient httpClient = null;
	private HttpGet ggetMethod = null;
	private HttpPost postMethod = null;
	
	/**
	 * Status code reported for cancelled or host-less requests; it stays 1002 unless cancel
	 * supplies another value.
	 */
	private int gcancelCode = 1002;

	public static boolean isPollConnetted = false ;//是否有poll连接
	
    /**
     * Only the first call takes effect, because later calls see canceled already true and keep the
     * first code. Aborting postMethod while doPost is executing makes execute throw, and doPost's
     * catch then reports this code instead of 500.
     */
    public void cancel(int cancelCode)
    {
    	if (!canceled)
    	{
    		gcancelCode = cancelCode;
    		canceled = true;
    		try {
    			if (ggetMethod!=null)
    				ggetMethod.abort();
    			if (postMethod!=null)
    				postMethod.abort();
			} catch (Exception e) {
			    // Abort failures are ignored so the client shutdown below still runs.
			    e.getMessage();
			}
			if (httpClient!=null)
			{
				httpClient.getParams().removeParameter("http.route.default-proxy");
				httpClient.getConnectionManager().shutdown();
			}
    	}
    }
	/**
	 * Builds the UDP query as '#'-separated text: device id, IMSI, "gaeaclient-android-" plus
	 * series number, an empty field, then the highest document id. A null IMSI is appended as the
	 * text "null" by StringBuffer. Bytes use the platform default charset.
	 */
	private byte[] setUdpdate(){
	    String esn = Global.getGlobal().getIMEI();
        // An empty or missing IMEI is replaced by a fixed id, so the first field is never empty.
        if(esn == null || esn.length() ==0) {
            //给模拟器分配一个默认session值("s00000000000004")
            esn = "s00000000000004";
        }
        StringBuffer buffer = new StringBuffer(esn).append("#")
        .append(Global.getGlobal().getIMSI()).append("#")
        .append("gaeaclient-android-"+Global.getGlobal().getSeriesNum()).append("#")
        .append("#")
        .append(Services.docMng.getMaxDocId());
        return buffer.toString().getBytes();
	}
	
	/**通过udp方式发送get请求
	 * @param url
	 * @return
	 */
	public WebResponse doGetUdp(String url) {
		// Whatever state this holds when the finally block runs is returned, since the return
		// there overrides any exception.
		WebResponse webResponse = new WebResponse();
		DatagramSocket socket = null;
		try {
			// HttpGet is used only to parse the URL into host and port; no HTTP request is sent.
			HttpGet getMethod = null;
			getMethod = new HttpGet(url);
			
			socket=new DatagramSocket(); 
			// pushTimeout is in seconds; receive blocks at most this long before throwing
			// SocketTimeoutException.
			int timeout = Global.getGlobal().getOaSetInfo().pushTimeout * 1000;
			socket.setSoTimeout(timeout);//设置接收时间超时   
			byte [] msgs=new byte[2000];
			byte [] msgr=new byte[2000];
			DatagramPacket datagramPacketsent=new DatagramPacket(msgs,msgs.length);
            DatagramPacket datagramPacketreceive=new DatagramPacket(msgr,msgr.length);
            // 向服务器发送数据
            datagramPacketsent
                    .setAddress(InetAddress
                            .getByName(getMethod.getURI().getHost()));
            // The UDP port is the URL's port plus 10000, e.g. ":8080" gives 18080. A URL without
            // an explicit port has getPort() of -1, giving 9999.
            int port = getMethod.getURI().getPort() + 10000;
            LogPush.debugMessagePush("doGetUdp----port==="+port);
            datagramPacketsent.setPort(port);
            datagramPacketsent.setData(setUdpdate());
            // 发送数据报出去
            socket.send(datagramPacketsent);
            
            //接收数据
            socket.receive(datagramPacketreceive);
			// The whole 2000-byte buffer is decoded, and trim then strips the unused trailing zero
			// bytes, because trim removes every char up to U+0020.
			String result=new String(msgr,"utf-8");
			result = result.trim();
			//由于是Get请求故说明收到的是http状态是200
			webResponse.statusCode = 200;
            webResponse.body = result;
            webResponse.bodyLength = result != null?result.length():0;
			System.out.println("服务器返回的数据 ： "+result); 
			System.out.println(datagramPacketsent.getAddress()); 
            //关闭连接
            socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof UnknownHostException){
				LogPush.debugMessagePush("xpush----UnknownHostException----host==="+e.getMessage());	
			}
            // Lists at most 100 running services.
            ActivityManager am = (ActivityManager) Services.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
            int sz = sv.size();
            for (int i = 0; i < sz; i++) {
                ActivityManager.RunningServiceInfo rs = sv.get(i);

                if (!(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") <= 0 && !(Services.context.getApplicationInfo().packageName + ":remote").equals(rs.process))) {
                	break;
                }
            }
           
		}finally{
			if (socket != null) {
				socket.close();
			}
			synchronized (this) {
				isPollConnetted = false;
			}
			// Returning from finally means any exception thrown above never reaches the caller.
			return webResponse;
		}
	}
	/**
	 * 普通方式发送get请求
	 * @param url
	 * @param headers
	 * @param saveFile
	 * @return
	 */
	public WebResponse doGet(String url, LinkedHashMap<String,String> headers, boolean saveFile,int time) {
    		// Each call uses its own client with a 60 s connect timeout and a 120 s read timeout;
    		// the client is shut down in finally.
    		HttpParams params = new BasicHttpParams();
    		HttpConnectionParams.setConnectionTimeout(params, 60000);//连接超时
            HttpConnectionParams.setSoTimeout(params, 120000);//请求超时
            DefaultHttpClient httpClientt=new DefaultHttpClient(params);
    		WebResponse webResponse = new WebResponse();
		try 
		{
			HttpGet getMethod = null;
			getMethod = new HttpGet(url);
			
			// headers must be non-null; a null map throws here, inside the try, so the call ends
			// with status 404 via the generic catch.
			Iterator<Map.Entry<String,String>> iter = headers.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<String,String> entry = iter.next();
				getMethod.addHeader(entry.getKey(),entry.getValue());
			}
			if (canceled)
			{
				webResponse.statusCode = gcancelCode;
			}
			else
			{
			   
				// A URL with no host, e.g. a relative path, is reported with the cancel code
				// instead of being sent.
				if (getMethod.getURI().getHost()==null)
				{
					webResponse.statusCode = gcancelCode;
				}
				else
				{
					HttpResponse response;
					HttpHost proxyHost = null;
					{
						// 获取'设置'或'服务器返回'的代理主机名和端口，并设置到HttpClient参数中
						String proxyip = Global.getOaSetInfo().proxyip;
						int proxyport = Global.getOaSetInfo().proxyport;
						boolean proxyen = Global.getOaSetInfo().proxyenable;
						//过滤指定手机
						String model_ = Global.getGlobal().getPhoneModel();
						String apnname = Global.getGlobal().getApnName();

						// Precedence makes this "wap" APN AND (model contains MT810 OR model is
						// OMS1_5); on those the configured proxy is skipped.
						if("wap".equals(apnname) && (model_!=null && model_.toUpperCase().contains("MT810") || "OMS1_5".equalsIgnoreCase(model_)))
						{
							proxyen = false;
						}
						
						if (proxyen) 
						{
							HttpHost proxy = new HttpHost(proxyip,proxyport, "http");
							httpClientt.getParams().setParameter("http.route.default-proxy", proxy);
							proxyHost = new HttpHost(proxyip,proxyport, "http");
						}
						else if (apnname!=null && apnname.length()>0) 
						{
							if (apnname.equalsIgnoreCase("3gwap") || apnname.equalsIgnoreCase("uniwap"))
							{
								HttpHost proxy = new HttpHost("10.0.0.172", 80);			
								httpClientt.getParams().setParameter("http.route.default-proxy", proxy);
								proxyHost = new HttpHost("10.0.0.172", 80, "http");
							}
						}
					}

					// Executing against proxyHost sends the request to the proxy, which forwards
					// it to the URL's host.
					if (proxyHost!=null)
					{
						response = httpClientt.execute(proxyHost,getMethod);
					}
					else
					{
						response = httpClientt.execute(getMethod);
					}
					webResponse.statusCode = response.getStatusLine().getStatusCode(); 
					webResponse.headers = new LinkedHashMap<String,String>();
					Header[] rspHeaders = response.getAllHeaders();
					for (int i=0; i<rspHeaders.length; i++) 
					{
						// Names are lowercased so later lookups can use "content-length" and
						// "content-type"; a repeated header keeps only its last value.
						webResponse.headers.put(rspHeaders[i].getName().toLowerCase(), rspHeaders[i].getValue());
					}
					// Non-200 replies return status and headers only, with no body read.
					if(200 == webResponse.statusCode)
					{				
						String contentLength = webResponse.headers.get("content-length");
						if (contentLength!=null)
						{
							webResponse.bodyLength = Integer.parseInt(contentLength);
							// A declared length of 0 returns at once with no body and no file.
							if (webResponse.bodyLength==0)
							{
								httpClientt.getConnectionManager().shutdown();
								return webResponse;
							}
						}
						String contentType = webResponse.headers.get("content-type");
						
						
						// The body goes to a file when saveFile is set and the content type is
						// exactly "application/zip", or when the URL has "/getdoc" or "/getDoc"
						// past index 5; matching is case-sensitive.
						if ((saveFile && "application/zip".equals(contentType))||(url.indexOf("/getdoc")>5)||(url.indexOf("/getDoc")>5)) 
						{
							InputStream is = response.getEntity().getContent();
							String tmpfile = Global.getGlobal().getFileRootPath()+"xpush/tmp.download";

		
							// For ".../getDoc/a1.zip" the file becomes
							// "<root>xpush/tmp.downloada1.zip", named after the last path segment.
							if (url.indexOf("/getDoc")>5)
							{
								tmpfile = tmpfile+url.substring(url.lastIndexOf("/")+1);
							}
							
							// For ".../getdoc?id=42" the suffix is everything after the first
							// "id=", giving "tmp.download42".
							if (url.indexOf("/getdoc")>5)
							{
								tmpfile = tmpfile+url.substring(url.indexOf("id=")+3);
							}

							//删除已经存在的文件，防止报错
							File f = new File(tmpfile);
							// Any older file at the path is removed first so the download starts
							// from an empty file.
							if(f.exists()) {
								f.delete();
							}
							// bodyLength becomes the byte count actually written, replacing the
							// Content-Length value.
							webResponse.bodyLength = downloadStreamToFile(is, tmpfile);

							webResponse.bodyFilepath = tmpfile;
							is.close();
						}
						else 
						{
							InputStream is = response.getEntity().getContent();
							int receivedlength = 0;
							ByteArrayBuffer buf = new ByteArrayBuffer(1024);
							byte[] data = new byte[1024];
							int num = 0;
							// Reads until end of stream, so the body is complete even without a
							// Content-Length header.
							while (true) 
							{
								num = is.read(data,0, data.length);
								if (num==-1) 
								{
									break;
								}
								buf.append(data,0, num);
								receivedlength += num;
							}
							is.close();
							//去除BOM
							if(buf.length() > 3) {
								if(buf.byteAt(0) == (byte) 0xef &&
										buf.byteAt(1) == (byte) 0xbb &&
										buf.byteAt(2) == (byte) 0xbf) {
									webResponse.body = new String(buf.toByteArray(), 3,buf.length()-3,"UTF-8");
								}else {
									webResponse.body = new String(buf.toByteArray(), "UTF-8");
								}
							}else {
								webResponse.body = new String(buf.toByteArray(), "UTF-8");
							}
							// Length is in bytes, not characters, and includes any stripped BOM.
							webResponse.bodyLength = buf.length();
						}		
					}	
				}
			}
			return webResponse;
		} 
		catch (ClientProtocolException e) 
		{
		    LogPush.debugMessagePush("xpush----"+"http get fail ClientProtocolException");
			webResponse.statusCode = 404;
		} 
		catch(ConnectException ce )
		{
		    LogPush.debugMessagePush("xpush----"+"http get fail ConnectException");
			webResponse.statusCode = 1001;//网络断开
		}
		catch(SocketTimeoutException Se)
		{
		    LogPush.debugMessagePush("xpush----"+"http get fail SocketTimeoutException");
		    // Read timeouts get 1000; connection failures get 1001, which the retry loop below
		    // acts on.
		    webResponse.statusCode = 1000;//请求连接服务器超时
		}
		catch(SocketException Se2)
		{
		    LogPush.debugMessagePush("xpush----"+"http get fail SocketException");
		    webResponse.statusCode = 1001;//网络断开
		}
		catch(ConnectTimeoutException Ce)
		{
		    LogPush.debugMessagePush("xpush----"+"http get fail ConnectTimeoutException");
	    	webResponse.statusCode = 1001;//网络断开			
		}
		catch (Exception e) 
		{
		    LogPush.debugMessagePush("xpush----"+e.getMessage());
		    webResponse.statusCode = 404;
		} 
        finally{
            // Runs for poll requests however they ended, after a normal return as well as after
            // any catch.
            if(url.endsWith("/poll")){
                synchronized (this) {
                    isPollConnetted = false;
                }
                // poll请求结束后重启后台推送服务
	            ActivityManager am = (ActivityManager) Services.context.getSystemService(Context.ACTIVITY_SERVICE);
	            List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
	            int sz = sv.size();
	            for (int i = 0; i < sz; i++) {
	                ActivityManager.RunningServiceInfo rs = sv.get(i);

	                // A service matches when its component string contains the BackgroundService
	                // class name past index 0, or when it runs in this package's ":remote"
	                // process; others are skipped.
	                if (rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") <= 0 && !(Services.context.getApplicationInfo().packageName + ":remote").equals(rs.process)) {
	                    continue;
	                } else {
	                    Intent intent = new Intent(Intent.ACTION_RUN);
	                    // A 1001 outcome cancels all pending requests before the services are
	                    // cycled.
	                    if(webResponse.statusCode == 1001) {
	                        Services.ajaxMng.cancelAll();
	                    }
	                    intent.setClass(Services.context, BGForPushService.class);
	                    intent.setAction("osboot");
	                    // Stops BGForPushService, then starts BackgroundService with
	                    // "relesseWakeLock" set, both with action "osboot"; only the first
	                    // matching service triggers this because of the break.
	                    Services.context.stopService(intent);
	                    Intent ient = new Intent(Intent.ACTION_RUN);
	                    ient.putExtra("relesseWakeLock", true);
	                    LogPush.debugMessagePush("xpush=====to BackgroundService=======>relesseWakeLock----ajax.doGet");
	                    ient.setClass(Services.context, BackgroundService.class);
	                    ient.setAction("osboot");
	                    Services.context.startService(ient);

	                    // cancelAll runs again after the restart regardless of the status code.
	                    Services.ajaxMng.cancelAll();
	                    break;
	                }
	            }
			}
        	//不管成功还是异常，都需要把Ajax's pool连接都释放干净。
        	httpClientt.getParams().removeParameter("http.route.default-proxy");
            // Shut down before any retry, so each retried doGet works with its own fresh client.
            httpClientt.getConnectionManager().shutdown();
            // Retries only non-poll requests that ended with 1001. Each retry passes time 0, so it
            // never loops itself. When the last 30-second retry still gets 1001, it waits one hour
            // and tries once more with time 0, which allows no further retry. With time
            // 2 that is two retries 30 s apart, then the hour-long wait.
            while(webResponse.statusCode == 1001 &&  time > 0 && !url.endsWith("/poll")){//当网络断开时，30秒后重连一次
				time--;
    			try 
    			{                    				
    				if(url.endsWith("/poll"))
    				{
    					break;
    				}
    				else
    				{
    					// An interrupt during either sleep is printed and the loop goes on while
    					// time stays above 0.
    					Thread.sleep(30*1000);
    				    LogPush.debugMessagePush("xpush----"+"============>Ajax.doget()------time="+time);
    					webResponse = doGet(url, headers, saveFile,0);
        				if(time == 0 && webResponse.statusCode == 1001){//仍连接失败时休眠1小时后再请求一次
        					Thread.sleep(1*60*60*1000);
        					webResponse = doGet(url, headers, saveFile,0);
        				}                    			
                    }
    			}
    			catch (InterruptedException e) 
    			{ 
    				e.printStackTrace(); 
    			}
    		}
        }
		return webResponse;
	}
	
	/**
	 * Same flow as doGet, but with a 15 s connect timeout and a 2,000,000 ms read timeout, no
	 * retries and no BOM stripping. Any failure yields 500, or the cancel code when cancelled.
	 * Null headers throw before the try and reach the caller.
	 */
	public WebResponse doPost(String url, LinkedHashMap<String,String> headers, String body, boolean saveFile) {

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);    //连接超时
		HttpConnectionParams.setSoTimeout(params, 200*10000);    //请求超时
		HttpHost proxyHost = null;
		// Stored in the field so cancel can abort the POST while execute is blocked.
		postMethod = null;
		DefaultHttpClient lhttpClient=new DefaultHttpClient(params);
	
		postMethod = new HttpPost(url);
		// A null body sends the POST with no entity; otherwise UTF-8 bytes with an exact length.
		if (body!=null) 
		{
			byte bodyBytes[] = null;
			try 
			{
				bodyBytes = body.getBytes("UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				// Falls back to the platform default charset if UTF-8 is not supported.
				bodyBytes = body.getBytes();
			}
			InputStreamEntity reqEntity = new InputStreamEntity(new ByteArrayInputStream(bodyBytes), bodyBytes.length);
			postMethod.setEntity(reqEntity);
		}

		Iterator<Map.Entry<String,String>> iter = headers.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String,String> entry = iter.next();
			postMethod.addHeader(entry.getKey(),entry.getValue());
		}

		WebResponse webResponse = new WebResponse();

		try
		{
			// Checked only once, before sending; a cancel that comes during execute works through
			// abort.
			if (canceled)
			{
				webResponse.statusCode = gcancelCode;
			}
			else
			{
				{
					// 获取'设置'或'服务器返回'的代理主机名和端口，并设置到HttpClient参数中
					String proxyip = Global.getOaSetInfo().proxyip;
					int proxyport = Global.getOaSetInfo().proxyport;
					boolean proxyen = Global.getOaSetInfo().proxyenable;
					//过滤指定手机
					String model_ = Global.getGlobal().getPhoneModel();
					String apnname = Global.getGlobal().getApnName();

					if("wap".equals(apnname) && (model_ != null && model_.toUpperCase().contains("MT810") || "OMS1_5".equalsIgnoreCase(model_)))
					{
						proxyen = false;
					}
					if (proxyen) 
					{
						HttpHost proxy = new HttpHost(proxyip,proxyport, "http");
						lhttpClient.getParams().setParameter("http.route.default-proxy", proxy);
						proxyHost = new HttpHost(proxyip,proxyport, "http");
					}
					else if (apnname!=null && apnname.length()>0) 
					{
						// Unlike doGet, the "cmwap" APN also gets the fixed proxy.
						if (apnname.equalsIgnoreCase("cmwap") || apnname.equalsIgnoreCase("3gwap") || apnname.equalsIgnoreCase("uniwap"))
						{
							HttpHost proxy = new HttpHost("10.0.0.172", 80);
							lhttpClient.getParams().setParameter("http.route.default-proxy", proxy);
							proxyHost = new HttpHost("10.0.0.172", 80,"http");
						}
					}
				}
				HttpResponse response;
				if (proxyHost!=null)
				{
					response = lhttpClient.execute(proxyHost,postMethod);
				}
				else
				{
					response = lhttpClient.execute(postMethod);
				}
				webResponse.statusCode = response.getStatusLine().getStatusCode(); 
				webResponse.headers = new LinkedHashMap<String,String>();
				Header[] rspHeaders = response.getAllHeaders();
				for (int i=0; i<rspHeaders.length; i++) 
				{
					webResponse.headers.put(rspHeaders[i].getName().toLowerCase(), rspHeaders[i].getValue());
				}
				if (200 == webResponse.statusCode)
				{					
					String contentLength = webResponse.headers.get("content-length");
					if (contentLength!=null)
					{
						webResponse.bodyLength = Integer.parseInt(contentLength);
						if (webResponse.bodyLength==0)
						{
							// The finally block still runs, so the client is shut down on this
							// early return too.
							return webResponse;
						}
					}
					
					// With saveFile, any content type is written to "<root>xpush/tmp.download",
					// which has no suffix, so each saved POST overwrites the last.
					if (saveFile) 
					{
						InputStream is = response.getEntity().getContent();
						String tmpfile = Global.getGlobal().getFileRootPath()+"xpush/tmp.download";

						//删除已经存在的文件，防止报错
						File f = new File(tmpfile);
						if(f.exists()) {
							f.delete();
						}
							
						webResponse.bodyLength = downloadStreamToFile(is, tmpfile);
						webResponse.bodyFilepath = tmpfile;
						is.close();
					}
					else 
					{
						InputStream is = response.getEntity().getContent();
						int receivedlength = 0;
						ByteArrayBuffer buf = new ByteArrayBuffer(1024);
						byte[] data = new byte[1024];
						int num = 0;
						while (true) 
						{
							num = is.read(data,0, data.length);
							if (num==-1) 
							{
								break;
							}
							buf.append(data,0, num);
							receivedlength += num;
						}
						is.close();
						webResponse.body = new String(buf.toByteArray(), "UTF-8");
						webResponse.bodyLength = buf.length();
					}							
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("Ajax", "http post fail", e);
			// canceled tells an abort caused by cancel apart from a real failure.
			webResponse.statusCode = canceled?gcancelCode:500;
		}
		finally 
		{
			// Clearing the field stops a later cancel from aborting a request that has already
			// finished.
			postMethod = null;
			lhttpClient.getParams().removeParameter("http.route.default-proxy");		
			lhttpClient.getConnectionManager().shutdown();
			
		}
		return webResponse;
	}

	/**
	 * Copies the stream in 2048-byte chunks until end of stream and returns the total byte count
	 * as an int. The output file is created or truncated and is closed even if a read or write
	 * throws. The input stream is left open for the caller to close.
	 */
	private int downloadStreamToFile(InputStream is, String filepath) throws IOException {
		OutputStream os = null;
		int totalDownload = 0;
			try {
				os = new FileOutputStream(new File(filepath));
				int num = 0;
				byte data[] = new byte[2048];
				while (true) {
					num = is.read(data, 0, data.length);
					if (num==-1) {
						break;
					}
					os.write(data, 0, num);
					totalDownload += num;
				}
			} finally {
				if (os!=null) {
					os.close();
				}
			}
		return totalDownload;
	}

}
