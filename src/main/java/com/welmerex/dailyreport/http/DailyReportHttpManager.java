/*
 * Sends daily-report requests to the login server as form-encoded POSTs and turns each reply into
 * a typed response event; it also downloads images into a local cache. doPostEvent maps the
 * request's command type to an action path and builds the URL from the login server URL, or from a
 * backup URL when the previous try hit an unknown host. It adds the shared global cookie, a
 * User-Agent holding the login user id and a stored token, then posts the request JSON. On HTTP
 * 200 it merges returned cookies back into the global cookie, decompresses gzip bodies and lets
 * the event from buildRspEvent parse the text. Each call creates its own client from the one
 * static HttpParams and shuts it down before returning.
 */
package com.welmerex.dailyreport.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetCommentListUpdateEvt;
import com.welmerex.dailyreport.http.event.ReqGetInfoDetailEvt;
import com.welmerex.dailyreport.http.event.ReqGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspDailyReportEvent;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetDepListEvt;
import com.welmerex.dailyreport.http.event.RspGetInfoDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalStaticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetStatisticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetUpdateStatusEvt;
import com.welmerex.dailyreport.http.event.RspGetUserListEvt;
import com.welmerex.dailyreport.http.event.RspPostCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostNewInfoEvt;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.LogDaily;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.location.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 与服务器通信管理类
 */
public class DailyReportHttpManager {

    /**
     * Shared by every DefaultHttpClient created in this class, so the timeouts and buffer size set
     * in the static block apply to both posts and image downloads.
     */
    private static HttpParams params = new BasicHttpParams();

    /**
     * Connect timeout in milliseconds (5 s). The static block copies this value into params once,
     * at class initialization, so assigning the field later does not change the timeout already
     * set there.
     */
    public static int CONNECTION_TIMEOUT = 5 * 1000;

    /**
     * Socket read timeout in milliseconds (15 s). Like CONNECTION_TIMEOUT, it is read only once,
     * when the static block runs.
     */
    public static int SO_TIMEOUT = 15 * 1000;

    static {
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        // Socket buffer size in bytes (8 KB).
        HttpConnectionParams.setSocketBufferSize(params, 8192);
    }

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DailyReportHttpManager() {
    }

    /**
     * Returns the response event for reqEvent. When the request fails or the reply does not parse,
     * the event is marked invalid. A UnknownHostException also sets isUnknownHost on the event;
     * passing that flag back in as isUnknownHost makes the next call use NetworkUtil's backup URL
     * for the same path.
     */
    public static RspDailyReportEvent doPostEvent(DailyReportEvent reqEvent, boolean isUnknownHost) {
        DefaultHttpClient httpClient = null;
        try {

            RspDailyReportEvent rspevent = null;
            boolean result = false;

            httpClient = new DefaultHttpClient(params);
            HttpPost httppost = null;

            try {
                int cmdType = reqEvent.getCmdType();
                StringBuffer urlstr = new StringBuffer();
                String bstr = "";

                // Each command type has its own action name. An unmatched type leaves bstr empty,
                // which gives the path "/app/blog/v4/.action".
                switch (cmdType) {
                    case DailyReportEvent.GETUPDATESTATUS_EVENT:
                        bstr = "getUpdateStatus";
                        break;
                    case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
                        bstr = "getMainListUpdate";
                        break;
                    case DailyReportEvent.GETCOMMENTLISTUPDATE_EVENT:
                        bstr = "getCommentListUpdate";
                        break;
                    case DailyReportEvent.GETINFODETAIL_EVENT:
                        bstr = "getInfoDetail";
                        break;
                    case DailyReportEvent.POSTCOMMENTINFO_EVENT:
                        bstr = "postCommentInfo";
                        break;
                    case DailyReportEvent.POSTNEWINFO_EVENT:
                        bstr = "postNewInfo";
                        break;
                    case DailyReportEvent.GETUSERLIST_EVENT:
                        bstr = "getUserList";
                        break;
                    case DailyReportEvent.GETDEPLIST_EVENT:
                        bstr = "getDepList";
                        break;
                    case DailyReportEvent.GETPERSIONALDETAIL_EVENT:
                        bstr = "getPersionalDetail";
                        break;
                    case DailyReportEvent.GETPERSIONALINFOLISTUPDATE_EVENT:
                        bstr = "getPersionalInfoListUpdate";
                        break;
                    case DailyReportEvent.GETSTATISTICSLIST_EVENT:
                        bstr = "getStatisticsList";
                        break;
                    case DailyReportEvent.GETPERSIONALSTATICSLIST_EVENT:
                        bstr = "getPersionalStaticsList";
                        break;
                    case DailyReportEvent.GETCOMMENTINFO_EVENT:
                        bstr = "getCommentInfo";
                        break;
                    default:
                        break;
                }

                urlstr.append("/app/blog/v4/").append(bstr).append(".action");

                String clientactionurl = null;
                clientactionurl = String.format("%s%s", Global.getLoginServerUrl(),
                        urlstr.toString());

                if (isUnknownHost) { // 如果是IP不可用，获取下一个IP去尝试
                    Context ctx = ExmobiApp.getInstance().getApplicationContext();
                    String newUrl = NetworkUtil.getBackNewurl(ctx, clientactionurl);
                    clientactionurl = newUrl;

                }

                httppost = new HttpPost(clientactionurl);
                LogDaily.i("url=" + clientactionurl);
                if (Global.getGlobal().cusloginCookie_ != null
                        && Global.getGlobal().cusloginCookie_.length() > 0) {// 请求的时候添加cookie信息
                    // 设置cookie,考虑多个cookie的情况
                    httppost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
                }
                // 设置用户名到UserAgent中
                String userId = "";
                CustomLoginGlobal cusg = CustomLoginGlobal.getGlobal();
                userId = cusg.getLoginUserId(ExmobiApp.getInstance().getApplicationContext());

                // 设置用户名到UserAgent字符串中
                String originalName = "waiqin_android_";
                // For example, a login user id of "1024" gives the header "waiqin_android_1024".
                httppost.addHeader("User-Agent", originalName + userId);

                String _tokenvalue = "";
                // The token comes from the "_token" preference, which defaults to empty. Any
                // exception here is swallowed, so the request still goes out, possibly without the
                // auth-code header.
                try {
                    ExmobiApp exmobiApp = ExmobiApp.getInstance();
                    _tokenvalue = ActivityUtil.getPreference(exmobiApp, "_token", "");
                    // 用户令牌
                    httppost.addHeader("auth-code", _tokenvalue);
                } catch (Exception e) {
                }
    String eventjsonstr = reqEvent.getEventJsonStr();
            
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The whole request is the event's JSON string, sent as the single form field
                // "data" and URL-encoded as UTF-8 on the next line.
                nvps.add(new BasicNameValuePair("data", eventjsonstr));

                httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

                // With no cookie store, the client does not manage cookies itself. The Cookie
                // header set above is the only cookie sent, and replies are merged by hand below.
                httpClient.setCookieStore(null);
                HttpResponse myHttpResponse = httpClient.execute(httppost);
                int statuscode = myHttpResponse.getStatusLine().getStatusCode();
                if (statuscode == HttpStatus.SC_OK) {
                    // load all the cookies from the http response, there may be more than one
                    // cookie
                    // in the response, so we must catch them all.
                    HashMap<String, String> rspheader = Utils.getHttpReponseHead(myHttpResponse);
                    // Set-Cookie is read from the header map and merged into the process-wide
                    // cookie. Later calls from any thread then send the merged value.
                    String customerCookie = rspheader.get("Set-Cookie");
                    Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(
                            Global.getGlobal().cusloginCookie_, customerCookie);
    
                    // The entity is copied as raw bytes, so a gzip-encoded body is still
                    // compressed at this point and is decoded on the next few lines.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                    // 添加对Gzip压缩数据的解压处理
                    myHttpResponse.getEntity().writeTo(baos);
                    String strContentEncoding = rspheader.get("Content-Encoding");
                    byte[] strByte = null;
                    // Only an exact "gzip" Content-Encoding is decompressed. Any other encoding,
                    // or none, is treated as plain bytes.
                    if (strContentEncoding != null && strContentEncoding.equals("gzip")) {
                        strByte = DailyUtils.gzipDecode(baos.toByteArray());
                    } else {
                        strByte = baos.toByteArray();
                    }
                    
                    // A null byte array leads to an invalid event of the request's own response
                    // type, with nothing parsed.
                    if (strByte != null) {
                        String sjonstr = new String(strByte, 0, strByte.length,
                                "UTF-8");
    
                        LogDaily.i(sjonstr);
                        rspevent = buildRspEvent(reqEvent);
                        result = rspevent.parserResponse(sjonstr);
                        if (!result) {
                            // A reply that fails to parse and contains the re-login text is not
                            // returned as a typed event. A bare RSP_TIMEOUT_EVENT replaces it, and
                            // DailyReportHttpThread checks for that type.
                            if (sjonstr.contains("重新登录")) {
                                // 会话超时，返回类型为-1的结果
                                rspevent.setisValid(true);
                                rspevent = new RspDailyReportEvent(RspDailyReportEvent.RSP_TIMEOUT_EVENT);
                                return rspevent;
                            } else {
                                result = false;
                            }
                        } else {
                            result = true;
                        }
                    }else {
                        result = false;
                        rspevent = buildRspEvent(reqEvent);
                    }
                    // 返回的结果
                    rspevent.setisValid(result);
                    return rspevent;
                } else {
                    // A non-200 status skips reading the body and returns an invalid event of the
                    // matching type.
                    result = false;
                    rspevent = buildRspEvent(reqEvent);
                    // 返回的结果
                    rspevent.setisValid(result);
                    return rspevent;
                }

            } catch (SocketTimeoutException e) {
                LogDaily.e("接口通信超时错误=" + e.getMessage());
                result = false;
                rspevent = buildRspEvent(reqEvent);
                rspevent.setisValid(result);
                return rspevent;
            } catch (UnknownHostException e) {
                LogDaily.e("接口通信位置域名错误=" + e.getMessage());
                result = false;
                rspevent = buildRspEvent(reqEvent);
                rspevent.setisValid(result);
                // This flag is what the caller reads to decide whether the retry should use the
                // backup URL.
                rspevent.isUnknownHost = true;
                return rspevent;
            } catch (IOException e) {
                LogDaily.e("接口通信IO错误=" + e.getMessage());
                result = false;
                rspevent = buildRspEvent(reqEvent);
                rspevent.setisValid(result);
                return rspevent;
            } catch (Exception e) {
                LogDaily.e("接口通信异常=" + e.getMessage());
                String exceptioninfo = e.toString();
                result = false;
                rspevent = buildRspEvent(reqEvent);
                if (exceptioninfo != null && exceptioninfo.indexOf("timed out") != -1) {
                    rspevent.setisValid(result);
                    return rspevent;
                }
                // 返回的结果
                rspevent.setisValid(result);
                return rspevent;
            }

        } finally {
            // 防止出现错误
            if (httpClient != null) {
                // Runs on every return path. It removes any default proxy from the client's
                // parameters and shuts down the connection manager, so each client is used for
                // exactly one request. The returned event already holds the parsed data by this
                // point.
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }
    }

    
    /**
     * Creates the empty response event that matches the request's command type, or returns null
     * for an unmatched type. Five cases copy reqtype from the request, which requires the request
     * to be the matching Req class; otherwise the cast throws ClassCastException. The other eight
     * use no-argument constructors.
     */
    public static RspDailyReportEvent buildRspEvent(DailyReportEvent event) {
        RspDailyReportEvent rspevent = null;
        switch (event.getCmdType()) {
            case DailyReportEvent.GETUPDATESTATUS_EVENT:
                rspevent = new RspGetUpdateStatusEvt();
                break;
            case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
                rspevent = new RspGetMainListUpdateEvt(((ReqGetMainListUpdateEvt) event).reqtype);
                break;
            case DailyReportEvent.GETCOMMENTLISTUPDATE_EVENT:
                rspevent = new RspGetCommentListUpdateEvt(
                        ((ReqGetCommentListUpdateEvt) event).reqtype);
                break;
            case DailyReportEvent.GETINFODETAIL_EVENT:
                rspevent = new RspGetInfoDetailEvt(((ReqGetInfoDetailEvt) event).reqtype);
                break;
            case DailyReportEvent.POSTCOMMENTINFO_EVENT:
                rspevent = new RspPostCommentInfoEvt();
                break;
            case DailyReportEvent.POSTNEWINFO_EVENT:
                rspevent = new RspPostNewInfoEvt();
                break;
            case DailyReportEvent.GETUSERLIST_EVENT:
                rspevent = new RspGetUserListEvt();
                break;
            case DailyReportEvent.GETDEPLIST_EVENT:
                rspevent = new RspGetDepListEvt();
                break;
            case DailyReportEvent.GETPERSIONALDETAIL_EVENT:
                rspevent = new RspGetPersionalDetailEvt();
                break;
            case DailyReportEvent.GETPERSIONALINFOLISTUPDATE_EVENT:
                rspevent = new RspGetPersionalInfoListUpdateEvt(
                        ((ReqGetPersionalInfoListUpdateEvt) event).reqtype);
                break;
            case DailyReportEvent.GETSTATISTICSLIST_EVENT:
                rspevent = new RspGetStatisticsListEvt();
                break;
            case DailyReportEvent.GETPERSIONALSTATICSLIST_EVENT:
                rspevent = new RspGetPersionalStaticsListEvt();
                break;
            case DailyReportEvent.GETCOMMENTINFO_EVENT: 
                rspevent = new RspGetCommentInfoEvt(((ReqGetCommentInfoEvt) event).reqtype);
                break;
            default:
                break;
        }

        return rspevent;

    }

    /**
     * Downloads pathurl with a GET using the shared timeouts and streams the body into
     * cacheImgpath. Only when the file write succeeds is ruleid registered with that path in
     * ImgCacheManager. It returns true only in that case; a non-200 status or any exception is
     * logged and returns false.
     */
    public static boolean getImageFromUrl(String pathurl, String ruleid, String cacheImgpath) {

        DefaultHttpClient httpClient = null;
        HttpResponse response = null;
        boolean result = false;
        try {
            httpClient = new DefaultHttpClient(params);
            HttpGet httpget = new HttpGet(pathurl);
            response = httpClient.execute(httpget);
            int statuscode = response.getStatusLine().getStatusCode();
            if (statuscode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                result = FileUtil.writeFileInputStream(is, cacheImgpath);
                is.close();
                if (result) {
                    ImgCacheManager.getInstance().insertDataBase(ruleid, cacheImgpath);
                } else {
                    LogUtil.e("图片写入异常 " + pathurl);
                }
            } else {
                LogUtil.e("图片获取异常 " + pathurl + "  statuscode" + statuscode);
            }
        } catch (ClientProtocolException e) {
            LogUtil.e("图片获取ClientProtocolException异常 " + pathurl + "  原因:" + e.getMessage());
        } catch (IOException e) {
            LogUtil.e("图片获取io异常 " + pathurl + " 原因:" + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("图片获取Exception " + pathurl + " 原因:" + e.getMessage());
        } finally {
            if (httpClient != null) {
                // Each download uses its own client, which is shut down even when the request
                // throws.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

}
