/*
 * Sends one attendance request as an HTTP form POST and turns the reply into a typed response
 * event. doPostEvent appends the request's action to the login server URL and attaches the shared
 * session cookie, a User-Agent carrying the login user id and any extra headers. It then encodes
 * the request's parameter map as the body. Every outcome, including exceptions and non-200 status,
 * yields an event from buildRspEvent chosen by the request's command type, and only a 200 reply
 * whose body parses is marked valid. The session cookie lives in a global field that each 200
 * reply updates.
 */
package com.wellavan.lightapp.kaoqin.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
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

public class KQHttpManager
{
	/**
	 * Shared by every client this class creates; the static block fills it once at class load (5 s
	 * connect, 20 s read), so changing CONNECTION_TIMEOUT or SO_TIMEOUT afterwards does not alter
	 * these settings.
	 */
	private static HttpParams params = new BasicHttpParams();

	public static int CONNECTION_TIMEOUT = 5000;
	public static int SO_TIMEOUT = 20000;

	static
	{
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}

	private KQHttpManager()
	{
	}

	/**
	 * Passing isUnknownHost as true sends to the URL returned by NetworkUtil.getBackNewurl
	 * instead; the returned event's isUnknownHost flag tells the caller when a retry that way
	 * applies.
	 */
	public static KQRspEvent doPostEvent(KQReqEvent reqEvent,
			boolean isUnknownHost)
	{
		KQRspEvent rspEvent = null;

		DefaultHttpClient client = new DefaultHttpClient(
				KQHttpManager.params);
		BufferedInputStream bufferIn = null;
		try
		{
			String url = String.format(
					"%s%s",
					Global.getLoginServerUrl(),
					reqEvent.getCmdAction());

			if (isUnknownHost)
			{
				Context context = ExmobiApp.getInstance()
						.getApplicationContext();

				url = NetworkUtil.getBackNewurl(context, url);
			}

			HttpPost request = new HttpPost(url);
			
			Log.e("考勤通信地址="+url);

			// The Cookie header is sent only when a session cookie is held, since the client
			// itself keeps none (see setCookieStore below).
			if (Global.getGlobal().cusloginCookie_ != null&& Global.getGlobal().cusloginCookie_.length() > 0)
			{
			       request.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
			}
			
			
			String userid = CustomLoginGlobal.getGlobal()
			.getLoginUserId(ExmobiApp.getInstance()
			.getApplicationContext());
			
			request.addHeader("User-Agent", "waiqin_android_"+userid);

			HashMap<String, String> headHashMap = reqEvent.getHeadHashMap();

			if (headHashMap != null)
			{
				Iterator<Map.Entry<String, String>> headItera = headHashMap
						.entrySet().iterator();
				while (headItera.hasNext())
				{
					Map.Entry<String, String> entry = headItera.next();
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}

			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

			// 遍历CmdHashMap添加参数
			HashMap<String, String> cmdHashMap = reqEvent.getCmdHashMap();
			String key;
			String value;

			// The body is key=value pairs joined by '&', each value URL-encoded in UTF-8. Pair
			// order follows HashMap iteration, not insertion order.
			Iterator<Map.Entry<String, String>> iterator = cmdHashMap
					.entrySet().iterator();

			while (iterator.hasNext())
			{
				Map.Entry<String, String> entry = iterator.next();

				key = entry.getKey();
				value = entry.getValue();

				// A null or empty value is sent as "key=" rather than skipped; keys are written
				// without encoding.
				if (value == null || value.length() == 0)
				{
					value = "";
				}

				byteBuffer.write(key.getBytes("UTF-8"));
				byteBuffer.write('=');
				// Example: {"a": "x y"} becomes "a=x+y", since URLEncoder turns a space into '+'.
				byteBuffer.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));

				// Checking hasNext before writing '&' leaves no trailing separator, and an empty
				// map yields an empty body.
				if (iterator.hasNext())// 只有还有下一个值的时候
				{
					byteBuffer.write('&');
				}
			}

			ByteArrayEntity requestEntity = new ByteArrayEntity(
					byteBuffer.toByteArray());

			request.setEntity(requestEntity);

		// With no cookie store the client neither keeps nor sends cookies of its own, so the
		// manual Cookie header and the merge below carry the session.
		client.setCookieStore(null);
			
			//http 通信
			HttpResponse response = client.execute(request);
							

			/**
			 * 请求响应HTTP成功，解析响应体
			 */
			int statuscode = response.getStatusLine().getStatusCode();

			if (statuscode == HttpStatus.SC_OK)
			{
				HashMap<String, String> rspHead = Utils
						.getHttpReponseHead(response);
				// Merging the reply's Set-Cookie into the global string lets the next call from
				// any caller send it back.
				String mCookie = rspHead.get("Set-Cookie");
				Global.getGlobal().cusloginCookie_ = Utils
						.getMultCookie(Global.getGlobal().cusloginCookie_,
								mCookie);

				// 取字节流
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
						1024);
				response.getEntity().writeTo(outputStream);

				byte[] strByte = outputStream.toByteArray();

				if (strByte != null)
				{
					String xmlDoc = new String(strByte, "UTF-8");


					rspEvent = buildRspEvent(reqEvent);

					// Transport success alone is not enough; validity comes from whether the
					// response class could parse the UTF-8 body.
					boolean valid = rspEvent.parserResponse(xmlDoc);
					rspEvent.setisValid(valid);

				}
				else
				{
					rspEvent = buildRspEvent(reqEvent);
					rspEvent.setisValid(false);
					return rspEvent;
				}

			}
			else
			{
				Log.debugMessage("考勤接口通信状态码错误="+statuscode+" cmdtype:"+reqEvent.getCmdType());
				
				rspEvent = buildRspEvent(reqEvent);
				rspEvent.setisValid(false);

			}

		}
		catch (SocketTimeoutException e)
		{
			Log.debugMessage("考勤接口通信超时错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);

		}
		catch (UnknownHostException e)
		{
			// SocketTimeoutException and UnknownHostException are IOException subclasses, so they
			// must be caught before IOException; only this case sets isUnknownHost.
			Log.debugMessage("考勤接口通信位置域名错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);

			rspEvent.setisValid(false);
			
			rspEvent.isUnknownHost = true;
		}
		catch (IOException e)
		{
			Log.debugMessage("考勤接口通信IO错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);

		}
		catch (Exception e)
		{
			Log.debugMessage("考勤接口通信异常="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			rspEvent = buildRspEvent(reqEvent);
			rspEvent.setisValid(false);

		}
		finally
		{
			if (bufferIn != null)
			{
				try
				{
					bufferIn.close();
				}
				catch (Exception e)
				{
					// 关闭失败时忽略
				}
			}

			// 删除proxy网络
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			// Each call builds its own client, and the finally block shuts its connection manager
			// down whatever the outcome.
			client.getConnectionManager().shutdown();
		}

		rspEvent.setCmdTag(reqEvent.getCmdTag());

		return rspEvent;
	}

	/**
	 * Picks the response class matching the request's command type; a type not listed here yields
	 * null.
	 */
	public static KQRspEvent buildRspEvent(KQReqEvent reqEvent)
	{
		KQRspEvent rspEvent = null;
		
		switch (reqEvent.getCmdType())
		{
			case KQReqEvent.KQ_REQ_GET_PARAM:
			{
				rspEvent = new KQRspParamEvt();
				break;
			}
				
			case KQReqEvent.KQ_REQ_RESULT_SAVE:
			{
				rspEvent = new KQRspResultSaveEvt();
				break;
			}	
			case KQReqEvent.KQ_REQ_GET_TIME:
			{
				rspEvent = new KQRspGetTimeEvt();
				break;
			}	
			
			case KQReqEvent.KQ_REQ_GET_TG_PARAM:
			{
				rspEvent = new KQRspTgParamEvt();
				break;
			}
				
			case KQReqEvent.KQ_REQ_RESULT_TG_SAVE:
			{
				rspEvent = new KQRspTgResultSaveEvt();
				break;
			}	
			case KQReqEvent.KQ_REQ_GET_TG_TIME:
			{
				rspEvent = new KQRspTgGetTimeEvt();
				break;
			}	
			
		}
		

		
		return rspEvent;
	}

}
