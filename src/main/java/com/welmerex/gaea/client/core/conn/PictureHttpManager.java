/*
 * Fetches images over HTTP GET with Apache HttpClient. Each call builds a new client from one
 * static parameter set (timeouts and HTTP/1.0) and adds the login cookie when one is set, plus an
 * auth-code header from preferences. processHttpClientReq saves the body to a uniquely named temp
 * file and returns its path, or null. processListViewReq writes to a path the caller gives and, on
 * success, records that path with its update time in the image cache database. Both methods shut
 * down the client's connection manager in finally, so no client is used twice.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PictureHttpManager 
{
    /**
     * One parameter set serves every client built in this class.
     */
    static final HttpParams params;
    static {
        params = new BasicHttpParams(); //创建HttpParams以用来设置HTTP参数
        //设置连接超时时间
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        // 15 seconds to open a connection and 20 seconds of socket read timeout while waiting for
        // data.
        HttpConnectionParams.setSoTimeout(params, 20000);
        //设置HttpClient支持HTTP版本
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
    }
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private PictureHttpManager(){}
    
    /**
	 * 单个网络图片请求接口
	 * 
	 * 网络图片会被缓存在file中
	 * 
	 * @param httpInfo
	 * @param threadNumber
	 * @return 缓存文件路径, 失败时为null
	 */
	public static String processHttpClientReq(HttpReqInfo httpInfo,
			int threadNumber) {
		// 实例化与服务端交互的HttpClient对象
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		if (httpInfo.picUrl != null && httpInfo.picUrl.startsWith("http://IORDER_URL")) {
			String serverUrl = Global.getLoginServerUrl();
			httpInfo.picUrl = httpInfo.picUrl.replace("http://IORDER_URL", serverUrl);
		} 
		// 设置请求头部信息
		HttpGet httpget = new HttpGet(httpInfo.picUrl);
		// The cookie is sent only when it is non-null and non-empty.
		if(Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0){
	    	httpget.addHeader("Cookie",Global.getGlobal().cusloginCookie_);
	    }
		// If reading the token throws, the request still goes out, but without auth-code.
		try {
        	String token = ActivityUtil.getPreference(AppActivityManager.getTopActivity(), "_token", "");
	    	httpget.addHeader("auth-code", token);
        } catch (Exception e) {}
    	
	    
		HttpResponse response = null;
		String tmpFileName = null;
		try {
			// 生成真实的请求包数据
			response = httpClient.execute(httpget);//发送请求
			// 处理服务端返回的请求响应数据的状态码
			int statuscode = response.getStatusLine().getStatusCode();
			// Only status 200 is treated as success. Any other code, such as 302 or 404, is logged
			// with the URL and leads to the final null.
			if (statuscode == HttpStatus.SC_OK) {
				//存储本地文件
				String pathSuffix = "png";
				// The suffix is always png, whatever the response contains. The name comes from
				// the current time in milliseconds plus a random unique part.
				tmpFileName = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/"
						+ System.currentTimeMillis() + "_" + UUID.randomUUID() + "." + pathSuffix;
				HttpEntity respones_entity = response.getEntity();//获取respones_entity
				InputStream is = respones_entity.getContent();
				// The path is returned only if the write succeeded; otherwise null is returned.
				boolean success = FileUtil.writeFileInputStream(is, tmpFileName);
				is.close();
				return success ? tmpFileName : null;
			} else {
				Log.e("\u7f51\u7edc\u56fe\u7247\u83b7\u53d6\u5f02\u5e38 " + httpInfo.picUrl + "  statuscode" + statuscode);
			}
		} catch (ClientProtocolException e) {
			// A protocol error returns null here, and an IO error falls through to the same null
			// below.
			Log.e("\u7f51\u7edc\u56fe\u7247\u83b7\u53d6ClientProtocolException\u5f02\u5e38 " + httpInfo.picUrl + "  \u539f\u56e0:"
					+ e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("\u7f51\u7edc\u56fe\u7247\u83b7\u53d6io\u5f02\u5e38 " + httpInfo.picUrl + " \u539f\u56e0:" + e.getMessage());
		} finally {
			// 关闭连接
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			// Shutting down releases the client's connections before the method returns, whatever
			// the outcome.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

    //列表页通过http协议获取图片
    public static boolean processListViewReq(HttpReqInfo httpReqInfo,String updateTime,String filePath)
	{
		// Stays false on any non-200 status, failed write or exception.
		boolean bres = false;
		
        //实例化与服务端交互的HttpClient对象
        DefaultHttpClient httpClient = new DefaultHttpClient(params);

      //设置请求头部信息
	  HttpGet httpget = new HttpGet(httpReqInfo.picUrl);
      // Unlike processHttpClientReq, picUrl is used as given, with no placeholder substitution.
      if(Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0){
    	httpget.addHeader("Cookie",Global.getGlobal().cusloginCookie_);
      }
	  try {
	    	String token = ActivityUtil.getPreference(AppActivityManager.getTopActivity(), "_token", "");
		    httpget.addHeader("auth-code", token);
	  } catch (Exception e) {}
	  
	    HttpResponse response = null;
		try {
	      //生成真实的请求包数据
	      response = httpClient.execute(httpget);//发送请求
	      //处理服务端返回的请求响应数据的状态码
	      int statuscode = response.getStatusLine().getStatusCode();
	      // As in processHttpClientReq, only status 200 leads to a write. Any other code is logged
	      // and false is returned.
	      if (statuscode == HttpStatus.SC_OK)
	      {
	    	  HttpEntity respones_entity = response.getEntity();
	    	  InputStream is = respones_entity.getContent();
	    	  boolean success = FileUtil.writeFileInputStream(is, filePath);
	    	  is.close();
	    	  // The cache database entry is added only after the write to filePath succeeds, so a
	    	  // failed write never gets recorded from here.
	    	  if(success)
	    	  {
	    		  bres = true;
	    		  ImgCacheManager.getInstance().insertDataBase(updateTime, filePath);
	    	  }
	    	  else {
	    		  bres = false;
	    		  Log.e("listview\u56fe\u7247\u5199\u5165\u5f02\u5e38 " + httpReqInfo.picUrl);
	    	  }
	      } else {
	    	  Log.e("listview\u56fe\u7247\u83b7\u53d6\u5f02\u5e38 " + httpReqInfo.picUrl+ "  statuscode" + statuscode);
	      }
	    } catch (ClientProtocolException e) {
	    	Log.e("listview\u56fe\u7247\u83b7\u53d6ClientProtocolException\u5f02\u5e38 " + httpReqInfo.picUrl+ "  \u539f\u56e0:" + e.getMessage());
	    	// Both exception branches return false, the same result as the final return.
	    	return bres;
	    } catch (IOException e) {
	    	Log.e("listview\u56fe\u7247\u83b7\u53d6io\u5f02\u5e38 " + httpReqInfo.picUrl+ " \u539f\u56e0:" + e.getMessage());
	    	return bres;
	    } finally{
	        //关闭连接
	    	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	    	httpClient.getConnectionManager().shutdown();
	    }
		
		return bres;
	}
}
