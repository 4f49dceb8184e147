/*
 * Sends visit requests to the login server as form-encoded HTTP POSTs and turns the replies into
 * response events. doPostEvent builds the URL and headers from global login state and writes the
 * request's parameters as the body. On HTTP 200 it merges any Set-Cookie into the global cookie
 * string and hands the body to the event made by buildRspEvent. A non-200 status or a caught
 * exception still yields an event, marked invalid, and that event carries the request's command
 * tag.
 */
package com.wellavan.lightapp.visit.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.visit.http.event.VisitRspCheckVisitStatusEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspGetPhotoParameterEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspPlanListEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspSaveEvt;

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

/**
 * 
 * 类说明：客户拜访http通讯类，负责将通讯请求事件转换成http包后通讯，将收到的返回包转换成返回事件传回给UI
 * 
 */
public class VisitHttpManager {
	/**
	 * Private constructor; the class is used only through its static members.
	 */
	private VisitHttpManager() {

	}

	/**
	 * Shared by every client built in doPostEvent. The static block below fills it once at class
	 * load, so later changes to the two timeout fields do not reach it.
	 */
	private static HttpParams params = new BasicHttpParams(); // HTTP通讯参数集
	public static int CONNECTION_TIMEOUT = 5 * 1000; // 连接超时（毫秒）
	public static int SO_TIMEOUT = 20 * 1000; // socke超时（毫秒）

	static {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}

	/**
	 * isUnkown asks for the URL to be rewritten through NetworkUtil.getBackNewurl. The
	 * unknown-host path below marks its returned event with isUnknownHost.
	 */
	public static VisitRspEvent doPostEvent(final VisitReqEvent reqEvent,
			final boolean isUnkown) {

		DefaultHttpClient client = new DefaultHttpClient(params);
		BufferedInputStream bis = null;
		VisitRspEvent rspEvent;
		try {

			String urlPrefix = Global.getLoginServerUrl();
			// The URL is the login server prefix followed directly by the command action, with no
			// separator added.
			String urlEx = String.format("%s%s", urlPrefix,
					reqEvent.getCmdAction());
			if (isUnkown) {
				Context context = ExmobiApp.getInstance()
						.getApplicationContext();
				urlEx = NetworkUtil.getBackNewurl(context, urlEx);
			}
			HttpPost postMethod = new HttpPost(urlEx);
			Log.e("客户拜访接口通信地址=" + urlEx);

			// The session cookie kept from earlier replies is sent only when it is non-empty.
			if (Global.getGlobal().cusloginCookie_ != null
					&& Global.getGlobal().cusloginCookie_.length() > 0) {
				postMethod.addHeader("Cookie",
						Global.getGlobal().cusloginCookie_);
			}
			// User-Agent 中带上登录用户id
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext());
			// The User-Agent carries the logged-in user id after a fixed prefix.
			postMethod.addHeader("User-Agent", "waiqin_android_" + userid);

			// 设置头部
			HashMap<String, String> hm = reqEvent.getHeadHashMap();
			// Per-request headers are added after the fixed ones; a null map adds none.
			if (hm != null) {
				Iterator<Map.Entry<String, String>> iter = hm.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					postMethod.addHeader(entry.getKey(), entry.getValue());
				}
			}

			// 设置参数
			ByteArrayOutputStream httpBody = new ByteArrayOutputStream();
			// The body is form style, key=value joined by "&", each value URL-encoded in UTF-8.
			// For example, {"page.currentPage":"2"} becomes "page.currentPage=2". Pair order
			// follows HashMap iteration. A null value is sent as "key=".
			HashMap<String, String> cmdHashMap = reqEvent.getCmdHashMap();
			Iterator<Map.Entry<String, String>> iter = cmdHashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null || value.length() == 0) {
					value = "";
				}
				httpBody.write(key.getBytes("UTF-8"));
				httpBody.write('=');
				httpBody.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
				// The separator is written only between pairs, so the body has no trailing
				// ampersand. Keys are written as given, and only values are URL-encoded.
				if (iter.hasNext()) {
					httpBody.write('&');
				}
			}
			ByteArrayEntity reqEntity = new ByteArrayEntity(
					httpBody.toByteArray());
			postMethod.setEntity(reqEntity);
			// With no cookie store, the client itself neither sends nor keeps cookies, so cookies
			// travel only through the global string handled here.
			client.setCookieStore(null);
			HttpResponse response = client.execute(postMethod);

			int statuscode = response.getStatusLine().getStatusCode();
			if (statuscode == HttpStatus.SC_OK) {
				HashMap<String, String> heads = Utils
						.getHttpReponseHead(response);
				String cookie = heads.get("Set-Cookie");
				// This reply's Set-Cookie is merged into the global cookie string that later
				// requests send.
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(
						Global.getGlobal().cusloginCookie_, cookie);

				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				response.getEntity().writeTo(bos);
				byte[] strByte = bos.toByteArray();
				if (strByte == null) {
					rspEvent = buildRspEvent(reqEvent);
					rspEvent.setisValid(false);
					return rspEvent;
				}
				String rsp = new String(strByte, "UTF-8");

				Log.i(rsp);

				rspEvent = buildRspEvent(reqEvent);
				// The event parses the body itself, and its result sets isValid.
				boolean isSucess = rspEvent.parserResponse(rsp);
				rspEvent.setisValid(isSucess);
			} else {
				Log.debugMessage("客户拜访接口通信状态码错误=" + statuscode + " cmdtype"
						+ ":" + reqEvent.getCmdType());

				rspEvent = buildRspEvent(reqEvent);
				rspEvent.setisValid(false);
			}

		} catch (SocketTimeoutException e) {
			Log.debugMessage("客户拜访接口通信超时错误=" + e.getMessage() + " cmdtype"
					+ ":" + reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
		} catch (UnknownHostException e) {
			Log.debugMessage("客户拜访接口通信位置域名错误=" + e.getMessage() + " cmdtype"
					+ ":" + reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
			// An unknown host also flags the event, so a receiver can tell it apart from other
			// failures.
			rspEvent.isUnknownHost = true;
		} catch (IOException e) {
			Log.debugMessage("客户拜访接口通信IO错误=" + e.getMessage() + " cmdtype"
					+ ":" + reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
		} catch (Exception e) {
			Log.debugMessage("客户拜访接口通信异常=" + e.getMessage() + " cmdtype" + ":"
					+ reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {

				}
			}
			// Each call builds its own client and shuts down its connection manager here, on
			// success and failure alike.
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			client.getConnectionManager().shutdown();
		}

		// The request's tag is copied so the receiver can match a reply to its request.
		rspEvent.setCmdTag(reqEvent.getCmdTag());
		return rspEvent;
	}

	/**
	 * Maps the command type to an empty response event of the matching class for parserResponse to
	 * fill; types outside the four cases give null.
	 */
	public static VisitRspEvent buildRspEvent(final VisitReqEvent reqEvent) {
		VisitRspEvent ret = null;
		switch (reqEvent.getCmdType()) {

		case VisitReqEvent.VISIT_REQ_PLAN_LIST:
			ret = new VisitRspPlanListEvt();
			break;
		case VisitReqEvent.VISIT_REQ_SAVE:
			ret = new VisitRspSaveEvt();
			break;
		case VisitReqEvent.VISIT_REQ_CHECK_VISIT_STATUS:
			ret = new VisitRspCheckVisitStatusEvt();
			break;
		case VisitReqEvent.VISIT_REQ_GET_PHOTO_PARAMETER:
			ret = new VisitRspGetPhotoParameterEvt();
			break;
		default:
			break;

		}
		return ret;
	}

}
