/*
 * Sends customer-management requests as form-encoded HTTP POSTs with the Apache client and turns
 * each reply into a typed response event. doPostEvent builds the URL from the global login server
 * address plus the request's action, optionally rewritten to the backup address. It adds the
 * stored cookie, a User-Agent carrying the user id, and the request's own headers, then writes the
 * body and executes the call. A non-200 status or an exception yields an invalid event. On
 * success, the reply's Set-Cookie is merged into the global cookie and the event parses the body.
 * buildRspEvent maps the request type to its response subclass. All calls share the static timeout
 * params and the global cookie, which each call reads before sending and updates after a 200
 * reply.
 */
package com.wellavan.lightapp.kehu.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerDetailEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerEditEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerShareEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanDeleteEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanListEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanSaveEvt;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 客户管理http通信类
 */
public class CMHttpManager {
    /** HTTP连接参数 */
    private static HttpParams                             params             = new BasicHttpParams();
    /** HTTP连接超时（毫秒） */
    public static int                                     CONNECTION_TIMEOUT = 5000;
    /** 两个包之间最长等待时间（毫秒） */
    public static int                                     SO_TIMEOUT         = 20000;

    // 设置 HTTP 超时时间,放在static语句块儿中
    static {
        // This static block runs once at class load. Every client built in doPostEvent gets a 5000
        // ms connect timeout and a 20000 ms read timeout, and changing the public int fields later
        // does not change params.
        HttpConnectionParams.setConnectionTimeout(params,
                CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
    }


    /**
     * Only static methods are used, so instances are not created.
     */
    private CMHttpManager() {
    }

    /**
     *　功能描述:发送POST请求，获取响应事件
     * @param reqEvt 请求事件
     * @param bBackurl 组织域名错误标志，为true时使用备用地址
     * @return 响应事件
     */
    public static CMRspEvent doPostEvent(CMReqEvent reqEvt,
            boolean bBackurl) {
        // 创建HttpClient对象
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpPost method = null;

        // 构建请求参数
        String charSet = "UTF-8";
        HashMap<String, String> hashMap = null;
        HashMap<String, String> headHashMap = null;

        String strUrl;
        CMRspEvent rspEvent = null;
        BufferedInputStream bis = null;
        boolean bisOpened = false;
        try {
            // 获取服务器地址
            strUrl = String.format("%s%s",
                    Global.getLoginServerUrl(),
                    reqEvt.getCmdAction());
            // 请求服务器接口
            // 创建method对象，即请求方式
            // 更改url
            if (bBackurl) {
                // The backup address is used only when the caller passes true; CMHttpThread does
                // that on its retry only after the first attempt failed with UnknownHostException.
                Context context = ExmobiApp
                        .getInstance().getApplicationContext();
                strUrl = NetworkUtil.getBackNewurl(context,
                        strUrl);
            }

            method = new HttpPost(strUrl);
            {
                Log.e("客户管理接口通信地址="+strUrl);
            }

            // The saved session cookie is sent only when it is non-null and non-empty.
            if (Global.getGlobal().cusloginCookie_ != null
                    && Global.getGlobal().cusloginCookie_
                            .length() > 0) {
                method.addHeader("Cookie",
                        Global.getGlobal().cusloginCookie_);
            }
            // 添加请求用户id信息
            String userid = CustomLoginGlobal.getGlobal()
                    .getLoginUserId(ExmobiApp.getInstance()
                            .getApplicationContext());
            method.addHeader("User-Agent",
                    "waiqin_android_" + userid);

            // 获取头部信息
            headHashMap = reqEvt.getHeadHashMap();
            // Request-specific headers are added after Cookie and User-Agent; addHeader appends,
            // so a duplicate name is sent twice rather than replacing the earlier value.
            if (headHashMap != null) {
                for (Map.Entry<String, String> entry : headHashMap
                        .entrySet()) {
                    method.addHeader(entry.getKey(),
                            entry.getValue());
                }
            }

            // 获取请求参数

            // 通过ByteArrayOutputStream构造一个byte数组
            ByteArrayOutputStream reqParamStream = new ByteArrayOutputStream();
            // 添加各个值间的分割符
            String key;
            String value;
            hashMap = reqEvt.getCmdHashMap();
            // The body is key=value pairs joined by '&', each value URL-encoded in UTF-8. Pair
            // order follows HashMap iteration. For example, {a=1, b=null} gives "a=1&b=".
            for (Iterator<Map.Entry<String, String>> iter = hashMap
                    .entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String> entry = iter.next();
                // 获取参数
                key = entry.getKey();
                value = entry.getValue();
                if (value == null || value.length() == 0) {
                    value = "";
                }
                // 获取键和值的数据
                // 写入键
                reqParamStream
                        .write(key.getBytes(charSet));
                // 写入键和值的连接符
                reqParamStream.write('=');
                // 写入值
                reqParamStream.write(URLEncoder.encode(value, charSet)
                        .getBytes(charSet));
                // Writes '&' only between pairs, so the body has no trailing separator; an empty
                // map gives an empty body.
                if (iter.hasNext()) {
                    reqParamStream.write('&');
                }
            }

            // 转换为byte数组输替参数
            ByteArrayEntity reqEntity = new ByteArrayEntity(
                    reqParamStream.toByteArray());

            // 设置请求包实体
            method.setEntity(reqEntity);

            // 执行method对象
            httpClient.setCookieStore(null);
            // The client's cookie store is cleared just before this call, so cookies travel only
            // through the manual Cookie header and the Set-Cookie handling below.
            HttpResponse response = httpClient
                    .execute(method);

            // 获取响应状态
            int statuscode = response.getStatusLine()
                    .getStatusCode();
            // A non-200 status returns an invalid event carrying the request's tag; the finally
            // block still shuts the client down.
            if (statuscode != HttpURLConnection.HTTP_OK) {
                Log.debugMessage("客户管理接口通信状态码错误="
                        + statuscode
                        + " cmdtype:"
                        + reqEvt.getCmdType());
                // 无效结果
                rspEvent = CMHttpManager
                        .buildRspEvent(reqEvt);
                rspEvent.setisValid(false);
                rspEvent.setCmdTag(reqEvt.getCmdTag());
                return rspEvent;
            }
            HashMap<String, String> httpHead = Utils
                    .getHttpReponseHead(response);
            // The reply's Set-Cookie is merged with the current global cookie through
            // Utils.getMultCookie, and the result is sent on the next request.
            String loginCookie = httpHead.get("Set-Cookie");
            Global.getGlobal().cusloginCookie_ = Utils
                    .getMultCookie(Global.getGlobal().cusloginCookie_,
                            loginCookie);
            // 获取响应实体
            HttpEntity responseEntity = response
                    .getEntity();

            ByteArrayOutputStream bs = new ByteArrayOutputStream(
                    1024);
            // The whole response body is buffered in memory before it is decoded as UTF-8.
            responseEntity.writeTo(bs);
            final byte[] strByte = bs.toByteArray();

            if (strByte == null) {
                rspEvent = CMHttpManager
                        .buildRspEvent(reqEvt);
                rspEvent.setisValid(false);
                return rspEvent;
            }
            // 返回字符串
            String rspString = new String(strByte,
                    charSet);
            {
                Log.i(rspString);
            }
            // 创建事件
            rspEvent = CMHttpManager
                    .buildRspEvent(reqEvt);
            // 解析结果
            boolean rst = rspEvent
                    .parserResponse(rspString);
            // Validity comes from the subclass's parserResponse; the base CMRspEvent
            // implementation returns false.
            rspEvent.setisValid(rst);

        } catch (SocketTimeoutException e) {
            Log.debugMessage("客户管理接口通信超时错误="
                    + e.getMessage()
                    + " cmdtype:" + reqEvt.getCmdType());
            // 无效结果
            rspEvent = CMHttpManager.buildRspEvent(reqEvt);
            rspEvent.setisValid(false);
        } catch (UnknownHostException e) {
            Log.debugMessage("客户管理接口通信位置域名错误="
                    + e.getMessage()
                    + " cmdtype:" + reqEvt.getCmdType());
            // 无效结果
            rspEvent = CMHttpManager.buildRspEvent(reqEvt);
            rspEvent.setisValid(false);
            // This is the only place isUnknownHost is set; CMHttpThread reads it to decide whether
            // its retry should use the backup address.
            rspEvent.isUnknownHost = true;
        } catch (IOException e) {
            Log.debugMessage("客户管理接口通信IO错误="
                    + e.getMessage()
                    + " cmdtype:" + reqEvt.getCmdType());
            // 无效结果
            rspEvent = CMHttpManager.buildRspEvent(reqEvt);
            rspEvent.setisValid(false);
        } catch (Exception e) {
            Log.debugMessage("客户管理接口通信异常="
                    + e.getMessage()
                    + " cmdtype:" + reqEvt.getCmdType());
            // 无效结果
            rspEvent = CMHttpManager.buildRspEvent(reqEvt);
            rspEvent.setisValid(false);
        } finally {
            if (bisOpened) {
                try {
                    bis.close();
                } catch (Exception e1) {}
            }
            // This runs on every exit path, including the early return, so each call's client and
            // its connections are shut down and not reused.
            httpClient.getParams().removeParameter(
                    ConnRoutePNames.DEFAULT_PROXY);
            httpClient.getConnectionManager().shutdown();
        }

        // 增加标志
        rspEvent.setCmdTag(reqEvt.getCmdTag());

        return rspEvent;
    }

    /**
     *　功能描述:创建响应事件
     * @param reqEvt 请求事件
     * @return 响应事件结对象
     */
    public static CMRspEvent buildRspEvent(CMReqEvent reqEvt) {
        // 定义返回事件变量
        CMRspEvent rspEvent;

        // 根据不同的请求事件类型创建对应的响应事件
        switch (reqEvt.getCmdType()) {
            // Each request type from 1 to 9 gets its own response subclass; any other type falls
            // to default and returns null.
            case CMReqEvent.CM_REQ_CUSTOMER_EDIT:
                rspEvent = new CMRspCustomerEditEvt();
                break;

            case CMReqEvent.CM_REQ_CUSTOMER_SAVE:
                rspEvent = new CMRspCustomerSaveEvt();
                break;

            case CMReqEvent.CM_REQ_CUSTOMER_DETAIL:
                rspEvent = new CMRspCustomerDetailEvt();
                break;
            case CMReqEvent.CM_REQ_LINKMAN_LIST:
                rspEvent = new CMRspLinkmanListEvt();
                break;
            case CMReqEvent.CM_REQ_LINKMAN_SAVE:
                rspEvent = new CMRspLinkmanSaveEvt();
                break;
            case CMReqEvent.CM_REQ_LINKMAN_DELETE:
                rspEvent = new CMRspLinkmanDeleteEvt();
                break;
            case CMReqEvent.CM_REQ_CUSTOMER_SHARE:
                rspEvent = new CMRspCustomerShareEvt();
                break;
            case CMReqEvent.CM_REQ_CUSTOMER_LOCATION:
                rspEvent = new CMRspCustomerLocationEvt();
                break;
            case CMReqEvent.CM_REQ_CUSTOMER_LOCATIONSTATUS:
                rspEvent = new CMRspCustomerLocationStatusEvt();
                break;
            default:
                rspEvent = null;
                break;
        }

        return rspEvent;
    }

}
