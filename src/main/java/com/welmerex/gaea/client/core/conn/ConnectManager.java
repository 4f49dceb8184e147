package com.welmerex.gaea.client.core.conn;

/*
 * The engine's request format (the server side is written to match):
 *
 * - Every request is an HTTP POST to the gateway (Global.getServerUrl, ".../process/c").
 * - Headers: those of ConnectUtil.getHeaderHashMap, plus
 *     cmd:    the command's name (EventObj.COMMAND_*, e.g. "URLREQ" for 6, "FORMSUBMIT" for 7,
 *             "AJAXREQ" for 8, "GETAPPLIST" for 5, "QUERYLATESTCLIENT" for 12); a command without
 *             a name (4, the client package download) is sent as its number, "4";
 *     cmdid:  the command's number, always;
 *     transid: the transaction id;
 *     Cookie: the cookies the server set before (Global.setCookie_), when there are any;
 *     Range:  "bytes=N-" when a download (commands 2, 4 and 9) resumes a cached part of N bytes.
 * - Body: Content-Type "application/x-www-form-urlencoded; charset=UTF-8". The pairs are
 *   key=value, each URL-encoded in UTF-8, joined by "&", in this order: the hashMap_ pairs, then
 *   the formData_ pairs (keys may repeat; order is kept). An ajax request's (command 8) raw data
 *   follows as one more pair with the key "pdata"; a push close's (command 17) "appid" and
 *   "pushidentifier" follow as two more pairs.
 * - A form with files (specialFormData_ not empty) appends its pairs after those: "@f.filename"
 *   pairs as they are, and each "@f.data=<size>" pair as the key "@f.data" with the file's bytes
 *   Base64-encoded (then URL-encoded) as its value. That body is written to a temporary file and
 *   sent as a FileEntity.
 */

import android.content.Context;
import android.util.Base64;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base of the three connection managers (1 download, 2 background, 3 foreground): one HTTP
 * client each, the request headers and body of the engine's protocol, and the request itself.
 */
public class ConnectManager {

	public static final int TYPE_DOWNLOAD = 1;
	public static final int TYPE_BACKGROUND = 2;
	public static final int TYPE_FOREGROUND = 3;

	/** requestURL results. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAIL = -1;
	public static final int RESULT_CANCELLED = -2;
	public static final int RESULT_UNKNOWNHOST = 1001;
	public static final int RESULT_CONNECTIONRESET = 232;

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	protected int type_;

	public DefaultHttpClient mHttpClient;

	public HttpParams params;

	public HttpPost postMethod;

	public HttpConnectModule pHttpConnectModule_;

	/** Headers made by addHttpHeader for the next requestURL of the same thread. */
	private final ThreadLocal<HashMap<String, String>> headers_ = new ThreadLocal<HashMap<String, String>>();

	/** The response of the last requestURL of the same thread. */
	private final ThreadLocal<HttpResponse> response_ = new ThreadLocal<HttpResponse>();

	public ConnectManager(int type) {
		type_ = type;
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, type == TYPE_DOWNLOAD ? 60000 : 30000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// A request that finds every pooled connection in use (other downloads, or a response left
		// unread) fails after a second, and its retry takes a new client.
		ConnManagerParams.setTimeout(params, 1000);
		mHttpClient = newHttpClient();
		Module module = EventManager.getInstance().getModule(Module.MODULE_HTTPCONNECT);
		pHttpConnectModule_ = (module instanceof HttpConnectModule) ? (HttpConnectModule) module
				: HttpConnectModule.getInstance();
	}

	/**
	 * A client whose connections several threads (the downloads) can use at once.
	 */
	private DefaultHttpClient newHttpClient() {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	public short getTransactionId() {
		return pHttpConnectModule_.getTransactionId();
	}

	/**
	 * The name the cmd header carries for a command number (see the top of this file).
	 */
	public static String getCommandName(int command) {
		switch (command) {
		case 2:
			return EventObj.COMMAND_GETAPP;
		case 3:
			return EventObj.COMMAND_EXITCLIENT;
		case 5:
			return EventObj.COMMAND_GETAPPLIST;
		case 6:
			return EventObj.COMMAND_URLREQ;
		case 7:
			return EventObj.COMMAND_FORMSUBMIT;
		case 8:
			return EventObj.COMMAND_AJAXREQ;
		case 9:
			return EventObj.COMMAND_DOWNLOAD;
		case 10:
			return EventObj.COMMAND_QUERYLATESTAPP;
		case 12:
			return EventObj.COMMAND_CLIENTUPDATEQUERY;
		case 14:
			return EventObj.COMMAND_EXITAPP;
		case 16:
			return EventObj.COMMAND_PREVIEW;
		case 17:
			return EventObj.COMMAND_EXITPUSHPROCESS;
		case 18:
			return EventObj.COMMAND_GETCHANNELLIST;
		case 19:
			return EventObj.COMMAND_GETPUSHPARAMS;
		case 20:
			return EventObj.COMMAND_SUBSCRIBE;
		case 23:
			return EventObj.COMMAND_GETALLVERSION;
		default:
			return String.valueOf(command);
		}
	}

	/**
	 * Makes the headers of the request info's next requestURL (on this thread).
	 */
	public void addHttpHeader(HttpReqInfo info) {
		HashMap<String, String> headers = new HashMap<String, String>(ConnectUtil.getHeaderHashMap());
		headers.put(EventObj.PROPERTY_CMD, getCommandName(info.command_));
		headers.put("cmdid", String.valueOf(info.command_));
		headers.put(EventObj.PROPERTY_TRANSID, String.valueOf(info.transId));
		String cookie = Global.getGlobal().setCookie_;
		if (cookie != null && cookie.length() > 0) {
			headers.put(EventObj.PROPERTY_COOKIE, cookie);
		}
		long resumeFrom = getCachedLength(info);
		if (resumeFrom > 0) {
			headers.put("Range", "bytes=" + resumeFrom + "-");
		}
		headers_.set(headers);
	}

	/**
	 * The size of the cached part of a download that the cache table knows (commands 2, 4, 9),
	 * 0 when there is none. The keys and paths are those the managers store the parts under.
	 */
	private long getCachedLength(HttpReqInfo info) {
		String urlKey;
		String type;
		String cachePath;
		SettingInfo oaset = Global.getOaSetInfo();
		switch (info.command_) {
		case 2: {
			if (oaset == null)
				return 0;
			String appid = info.hashMap_.getValueByKey("appid");
			urlKey = oaset.ip_ + '_' + oaset.port_ + appid + '_' + info.appVersion_;
			type = "2";
			cachePath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
			break;
		}
		case 4: {
			if (oaset == null)
				return 0;
			urlKey = oaset.ip_ + '_' + oaset.port_ + "gaeaclientdownload" + '_' + info.serverVersion_;
			type = "1";
			cachePath = EventObj.DOWNLOAD_CACHE_CLIENTDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
			break;
		}
		case 9: {
			urlKey = info.formData_.getValueByKey("url");
			if (urlKey == null)
				return 0;
			type = DownLoadConnectManager.DOWNLOADCACHETYPE_NORMAL;
			cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
			break;
		}
		default:
			return 0;
		}
		try {
			DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, type);
			if (data == null) {
				return 0;
			}
			File cache = new File(cachePath);
			return cache.exists() ? cache.length() : 0;
		} catch (Exception e) {
			Log.e("ConnectManager.getCachedLength: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * The urlencoded pairs of hashMap_, formData_, (for ajax) the raw data and (for a push close) its app and push.
	 */
	private static StringBuilder buildFormBody(HttpReqInfo info) throws Exception {
		StringBuilder sb = new StringBuilder();
		appendPairs(sb, info.hashMap_);
		appendPairs(sb, info.formData_);
		if (info.command_ == 8 && info.pData_ != null) {
			appendPair(sb, "pdata", new String(info.pData_, "UTF-8"));
		}
		if (info.command_ == 17) {
			appendPair(sb, "appid", info.appid_);
			appendPair(sb, "pushidentifier", info.pushidentifier_);
		}
		return sb;
	}

	private static void appendPairs(StringBuilder sb, LinkeHashMap map) throws Exception {
		if (map == null)
			return;
		for (int i = 0; i < map.size(); i++) {
			appendPair(sb, map.getKey(i), map.getValue(i));
		}
	}

	private static void appendPair(StringBuilder sb, String key, String value) throws Exception {
		if (sb.length() > 0)
			sb.append('&');
		sb.append(URLEncoder.encode(key == null ? "" : key, "UTF-8"));
		sb.append('=');
		sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	public static ByteArrayEntity addNormalHttpBody(HttpReqInfo info, Context context) {
		try {
			ByteArrayEntity entity = new ByteArrayEntity(buildFormBody(info).toString().getBytes("UTF-8"));
			entity.setContentType(FORM_CONTENT_TYPE);
			return entity;
		} catch (Exception e) {
			Log.e("ConnectManager.addNormalHttpBody: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The body of a form with files, written to a temporary file (see the top of this file).
	 */
	public static FileEntity addFileHttpBody(HttpReqInfo info, Context context) {
		OutputStream out = null;
		try {
			File dir = new File(EventObj.SYSTEM_DIRECTORY_DATA_TMP);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File body = new File(dir, "upload_" + info.transId + "_" + System.currentTimeMillis() + ".tmp");
			body.deleteOnExit();
			out = new FileOutputStream(body);
			StringBuilder sb = buildFormBody(info);
			out.write(sb.toString().getBytes("UTF-8"));
			boolean first = sb.length() == 0;
			LinkeHashMap files = info.specialFormData_;
			for (int i = 0; i < files.size(); i++) {
				String key = files.getKey(i);
				String value = files.getValue(i);
				if (!first)
					out.write('&');
				first = false;
				int dataMark = key.indexOf(".data=");
				if (key.startsWith("@") && dataMark > 0) {
					out.write(URLEncoder.encode(key.substring(0, dataMark + 5), "UTF-8").getBytes("UTF-8"));
					out.write('=');
					writeFileBase64(out, value);
				} else {
					out.write((URLEncoder.encode(key, "UTF-8") + "="
							+ URLEncoder.encode(value == null ? "" : value, "UTF-8")).getBytes("UTF-8"));
				}
			}
			out.close();
			out = null;
			return new FileEntity(body, FORM_CONTENT_TYPE);
		} catch (Exception e) {
			Log.e("ConnectManager.addFileHttpBody: " + e.getMessage());
			try {
				if (out != null)
					out.close();
			} catch (Exception e2) {
			}
			return null;
		}
	}

	/**
	 * Writes the file's bytes Base64-encoded and URL-encoded; an empty path writes nothing.
	 */
	private static void writeFileBase64(OutputStream out, String path) throws Exception {
		if (path == null || path.length() == 0) {
			return;
		}
		InputStream in = new FileInputStream(path);
		try {
			// Chunks of a multiple of 3 bytes encode without padding in between.
			byte[] buf = new byte[3 * 4096];
			int n;
			int filled = 0;
			while ((n = in.read(buf, filled, buf.length - filled)) != -1) {
				filled += n;
				if (filled == buf.length) {
					writeBase64Chunk(out, buf, filled);
					filled = 0;
				}
			}
			if (filled > 0) {
				writeBase64Chunk(out, buf, filled);
			}
		} finally {
			in.close();
		}
	}

	private static void writeBase64Chunk(OutputStream out, byte[] buf, int len) throws Exception {
		String b64 = Base64.encodeToString(buf, 0, len, Base64.NO_WRAP);
		out.write(URLEncoder.encode(b64, "UTF-8").getBytes("UTF-8"));
	}

	/**
	 * Sends one request and keeps its response for getResponse. method is "post" or "get";
	 * extraHeaders are added to those of addHttpHeader. first is false on a retry, which starts
	 * over with a new client (new connections); requests of other threads on the old one go on.
	 *
	 * @return 0 done, -2 cancelled, 1001 unknown host, 232 connection reset, -1 other failure
	 */
	public int requestURL(String method, String url, HashMap<String, String> extraHeaders, HttpEntity entity,
			boolean first) {
		response_.set(null);
		if (url == null || url.length() == 0) {
			return RESULT_FAIL;
		}
		if (!first) {
			try {
				mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			}
			mHttpClient = newHttpClient();
		}
		setProxy();
		HttpRequestBase request;
		if ("get".equalsIgnoreCase(method)) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			if (entity != null) {
				post.setEntity(entity);
			}
			postMethod = post;
			request = post;
		}
		HashMap<String, String> headers = headers_.get();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				if (e.getValue() != null)
					request.setHeader(e.getKey(), e.getValue());
			}
		}
		if (extraHeaders != null) {
			for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
				if (e.getValue() != null)
					request.setHeader(e.getKey(), e.getValue());
			}
		}
		try {
			HttpResponse response = mHttpClient.execute(request);
			response_.set(response);
			return RESULT_OK;
		} catch (UnknownHostException e) {
			Log.e("ConnectManager.requestURL unknown host: " + url);
			return RESULT_UNKNOWNHOST;
		} catch (Exception e) {
			if (request.isAborted()) {
				return RESULT_CANCELLED;
			}
			if (e instanceof NoHttpResponseException
					|| (e instanceof SocketException && String.valueOf(e.getMessage()).contains("reset"))) {
				Log.e("ConnectManager.requestURL connection reset: " + e.getMessage());
				return RESULT_CONNECTIONRESET;
			}
			Log.e("ConnectManager.requestURL " + url + ": " + e.getMessage());
			return RESULT_FAIL;
		}
	}

	/**
	 * Routes through the proxy of the settings (apntype proxyenable/proxyip/proxyport) when it is
	 * on.
	 */
	private void setProxy() {
		SettingInfo oaset = Global.getOaSetInfo();
		if (oaset != null && oaset.proxyenable && oaset.proxyip != null && oaset.proxyip.length() > 0) {
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(oaset.proxyip, oaset.proxyport));
		} else {
			mHttpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	public HttpResponse getResponse() {
		return response_.get();
	}

	/**
	 * The name to save a response under: the Content-Disposition file name, else the given name
	 * (unless it is the "TEMP.DATA" placeholder), else one made from the command and the time.
	 * A download (command 9) gets a bare file name (the download folder is added by the caller);
	 * other commands get a path in the data/tmp folder.
	 */
	public String getFileName(HashMap<String, String> headers, String defaultName, int command) {
		String name = null;
		if (headers != null) {
			String cd = headers.get(EventObj.PROPERTY_CD);
			if (cd != null) {
				int i = cd.toLowerCase().indexOf("filename=");
				if (i >= 0) {
					name = cd.substring(i + 9).trim();
					int semi = name.indexOf(';');
					if (semi >= 0)
						name = name.substring(0, semi).trim();
					if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2)
						name = name.substring(1, name.length() - 1);
					try {
						name = java.net.URLDecoder.decode(name, "UTF-8");
					} catch (Exception e) {
					}
					name = new File(name.replace('\\', '/')).getName();
				}
			}
		}
		if (name == null || name.length() == 0) {
			if (defaultName != null && defaultName.length() > 0 && !"TEMP.DATA".equals(defaultName)) {
				name = defaultName;
			} else {
				name = "cmd" + command + "_" + System.currentTimeMillis() + ".dat";
			}
		}
		if (command == 9 || name.startsWith("/")) {
			return name;
		}
		return EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/" + name;
	}

	public void cancelConnection() {
		if (postMethod != null) {
			postMethod.abort();
		}
		postMethod = null;
	}

	public boolean handleHttpReqEvent(EventObj msg, Context context) {
		return false;
	}

	public boolean handleSubmitReqEvent(EventObj msg, Context context) {
		return false;
	}

	public boolean handleInterruptEvent(EventObj msg) {
		return false;
	}

	public void processHttpClientReq(HttpReqInfo httpReqInfo, Context context) {
	}

	public void handleExitAppEvent() {
	}
}
