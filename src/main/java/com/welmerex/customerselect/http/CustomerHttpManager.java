/*
 * Sends one customer-selection request as an HTTP POST to the login server and turns the reply
 * into a typed response object. doPostEvent builds the URL from the login server base plus the
 * event's action, adds the shared session cookie, a User-Agent built from the login user id and
 * the event's own headers, then form-encodes the event's command map as the body. On status 200 it
 * merges any Set-Cookie into the global cookie string and lets the object from buildRspEvent parse
 * the UTF-8 body. Any other status or a caught exception yields a response marked invalid. Every
 * client is built from the one static params object configured in the static block.
 */
package com.welmerex.customerselect.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.customerselect.http.event.RspFilterTypeEvt;
import com.welmerex.customerselect.http.event.RspQueryDataEvt;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomerHttpManager {

	/**
	 * Shared by every client built in doPostEvent; the static block gives it a 5000 ms connect
	 * timeout, a 20000 ms read timeout and an 8192-byte socket buffer.
	 */
	private static HttpParams params = new BasicHttpParams();
	/**
	 * The static block reads these values once at class load, so reassigning them later does not
	 * change params.
	 */
	public static int CONNECTION_TIMEOUT = 5000;
	public static int SO_TIMEOUT = 20000;

	static {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);// 20
		HttpConnectionParams.setSocketBufferSize(params, 8192);// 8
	}

	private CustomerHttpManager() {

	}
	
	/**
	 * Builds a fresh client per call and copies the request's cmdTag onto the result. When
	 * isUnknownHost is true the URL is first rewritten by NetworkUtil.getBackNewurl, which
	 * CustomerHttpThread uses on its retry.
	 */
	public static RspCustomerEvent doPostEvent(ReqCustomerEvent event,
			boolean isUnknownHost) {
		DefaultHttpClient httpClient = null;
		HttpPost postMethod = null;
		BufferedInputStream bis = null;
		RspCustomerEvent rsp = null;

		try {
			httpClient = new DefaultHttpClient(params);
			// The two parts are joined with no separator, so the base must end where the action
			// path begins.
			String url = String.format("%s%s", Global.getLoginServerUrl(),
					event.getCmdAction());
			if (isUnknownHost) {
				Context context = ExmobiApp.getInstance()
						.getApplicationContext();
				url = NetworkUtil.getBackNewurl(context, url);
			}

			postMethod = new HttpPost(url);
			Log.e("选择客户接口通信地址=" + url);

			HttpResponse response = null;
			// The cookie is a global string rather than per-client state, so each request sends
			// whatever session cookie earlier responses stored.
			if (Global.getGlobal().cusloginCookie_ != null
					&& Global.getGlobal().cusloginCookie_.length() > 0) {
				postMethod.addHeader("Cookie",
						Global.getGlobal().cusloginCookie_);
			}
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext());
			// A user id of "42" gives the header value "waiqin_android_42".
			String userConfig = "waiqin_android_" + userid;
			postMethod.addHeader("User-Agent", userConfig);
			// addHeader appends rather than replaces, so an event header named Cookie or
			// User-Agent is sent alongside the ones added above.
			HashMap<String, String> hm = event.getHeadHashMap();
			if (hm != null) {
				Iterator<Map.Entry<String, String>> iter = hm.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					postMethod.addHeader(entry.getKey(), entry.getValue());
				}
			}
			// 2.添加post参数
			ByteArrayOutputStream httpBody = new ByteArrayOutputStream();
			hm = event.getCmdHashMap();
			// The body is key=value pairs joined by '&', each value URL-encoded in UTF-8, with no
			// trailing '&'. A null value becomes empty, so {a:"1", b:null} gives "a=1&b=", in
			// HashMap iteration order.
			Iterator<Map.Entry<String, String>> iter = hm.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();

				String value = entry.getValue();
				if (value == null || value.length() == 0) {
					value = "";
				}

				httpBody.write(key.getBytes("UTF-8"));
				httpBody.write('=');
				// Only the value is URL-encoded; the key is written as raw UTF-8 bytes, and
				// URLEncoder turns a space in a value into '+'.
				httpBody.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));

				if (iter.hasNext()) {
					httpBody.write('&');
				}
			}

			ByteArrayEntity reqEntity = new ByteArrayEntity(
					httpBody.toByteArray());
			postMethod.setEntity(reqEntity);

			// 3.执行请求操作
			httpClient.setCookieStore(null);
			// The cookie store is set to null just before this, so cookies travel only through the
			// manual Cookie header and the global string.
			response = httpClient.execute(postMethod);

			int statuscode = response.getStatusLine().getStatusCode();

			if (statuscode == HttpStatus.SC_OK) {
				// 这里是为了存也cookie
				HashMap<String, String> headhash = Utils
						.getHttpReponseHead(response);
				
				// getMultCookie combines the new Set-Cookie value with the stored one, and the
				// following requests send the result.
				String cookieString = headhash.get("Set-Cookie");// Cookie
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(Global
						.getGlobal().cusloginCookie_, cookieString);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				// The whole body is buffered in memory before it is decoded as UTF-8.
				response.getEntity().writeTo(bos);
				byte[] strByte = bos.toByteArray();

				if (strByte == null) {
					// 构建返回对象
					rsp = buildRspEvent(event);
					rsp.setisValid(false);
				} else {
					String strResult = new String(strByte, "UTF-8");
					Log.i(strResult);
					// 构建返回对象
					rsp = buildRspEvent(event);
					// 解析返回到对象中
					boolean isSuccess = rsp.parserResponse(strResult);
					// Validity comes from the parse; the base parserResponse returns false, so
					// only a subclass that overrides it can report success.
					rsp.setisValid(isSuccess);

				}

			} else {
				Log.debugMessage("选择客户接口通信状态码错误=" + statuscode + " cmdtype:"
						+ event.getCmdType());
				rsp = buildRspEvent(event);
				rsp.setisValid(false);
			}

		} catch (SocketTimeoutException e) {
			Log.debugMessage("选择客户接口通信超时错误=" + e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			rsp = buildRspEvent(event);
			rsp.setisValid(false);

		} catch (UnknownHostException e) {
			Log.debugMessage("选择客户接口通信位置域名错误=" + e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			rsp = buildRspEvent(event);
			rsp.setisValid(false);
			// The flag lets the caller retry through the rewritten URL.
			rsp.isUnknownHost = true;
		} catch (IOException e) {
			Log.debugMessage("选择客户接口通信IO错误=" + e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			rsp = buildRspEvent(event);
			rsp.setisValid(false);

		} catch (Exception e) {
			Log.debugMessage("选择客户接口通信异常=" + e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			rsp = buildRspEvent(event);
			rsp.setisValid(false);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e2) {
				}
			}
			// Shutting down the connection manager closes its connections, so no connection is
			// reused between calls.
			if (httpClient != null) {
				httpClient.getParams()
						.removeParameter(ConnRoutePNames.DEFAULT_PROXY); // 获取httpClient中的参数
																			// 再删除代理的逻辑参数
				httpClient.getConnectionManager().shutdown();
			}

		}

		if (null != rsp) {
			rsp.setCmdTag(event.getCmdTag());
		}
		return rsp;
	}

	/**
	 * Maps cmdType 1 to RspQueryDataEvt and 2 to RspFilterTypeEvt; any other type returns null.
	 */
	public static RspCustomerEvent buildRspEvent(ReqCustomerEvent event) {
		RspCustomerEvent rspEvent = null;
		switch (event.getCmdType()) {

		case ReqCustomerEvent.CUSTOMER_REQ_QUERYDATA:
			rspEvent = new RspQueryDataEvt();
			break;

		case ReqCustomerEvent.CUSTOMER_REQ_FILTERTYPE:
			rspEvent = new RspFilterTypeEvt();
			break;
		default:
			rspEvent = null;
			break;
		}
		return rspEvent;
	}

}
