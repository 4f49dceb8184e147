package com.welmerex.gaea.client.manager;

import android.content.Context;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.conn.ConnectManager;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.mozilla.javascript.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push messages' requests to the engine's server: the channel list (GETCHANNELLIST, 18), the
 * subscription (SUBSCRIBE, 20), and opening a pushed document as a form submit.
 */
public class ExMobiMessageManager {

	private static final int CMD_GETCHANNELLIST = 18;

	private static final int CMD_SUBSCRIBE = 20;

	/**
	 * Sends one request of the engine's protocol and returns the reply body, or null when it
	 * fails or the server does not answer 200. Runs on the caller's thread.
	 */
	private static byte[] send(HttpReqInfo info, Context context) {
		ConnectManager cm = new ConnectManager(ConnectManager.TYPE_BACKGROUND);
		info.transId = cm.getTransactionId();
		info.context = context;
		cm.addHttpHeader(info);
		int res = cm.requestURL("post", com.welmerex.gaea.client.os.Global.getServerUrl(null), null,
				ConnectManager.addNormalHttpBody(info, context), true);
		HttpResponse rsp = cm.getResponse();
		try {
			if (res == 0 && rsp != null && rsp.getStatusLine().getStatusCode() == 200 && rsp.getEntity() != null) {
				return EntityUtils.toByteArray(rsp.getEntity());
			}
			Log.e("ExMobiMessageManager: cmd " + info.command_ + " failed, result " + res);
		} catch (Exception e) {
			Log.e("ExMobiMessageManager: cmd " + info.command_ + " " + e.getMessage());
		} finally {
			cm.mHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Asks the server for the app's push channels: a zip holding list.xml, which the page unpacks
	 * and stores (channels and the server's subscriptions). Returns the channels, or null when the
	 * request fails. The page's isGetChannelling is cleared either way.
	 */
	public List<ChannelInfo> getChannelList(WizardSubscribePage page, Context context, Function callback,
			boolean showProgress, String appid) {
		HttpReqInfo info = new HttpReqInfo();
		info.command_ = CMD_GETCHANNELLIST;
		info.appid_ = appid;
		info.hashMap_.add("appid", appid);
		try {
			byte[] body = send(info, context);
			if (body == null) {
				return null;
			}
			File zip = new File(com.welmerex.gaea.client.os.Global.getGlobal().getFileRootPath() + "xpush/channellist.zip");
			zip.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(zip);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			List<ChannelInfo> channels = page.onGetChannelsRsp(zip.getPath());
			for (int i = 0; channels != null && i < channels.size(); i++) {
				channels.get(i).isSubscribed = "true".equals(channels.get(i).subscribe);
			}
			return channels;
		} catch (Exception e) {
			Log.e("ExMobiMessageManager.getChannelList: " + e.getMessage());
			return null;
		} finally {
			page.isGetChannelling = false;
		}
	}

	/**
	 * Subscribes the app to the given channels with their parameters, replacing its earlier
	 * subscription; null unsubscribes it from all. On success the local subscription table is
	 * updated. The script callback, if any, then runs on the page.
	 */
	public void Subscribe(List<ChannelInfo> channels, Context context, final Function callback,
			boolean showProgress, String appid, final WizardSubscribePage page) {
		HttpReqInfo info = new HttpReqInfo();
		info.command_ = CMD_SUBSCRIBE;
		info.appid_ = appid;
		info.hashMap_.add("appid", appid);
		if (channels != null) {
			for (ChannelInfo channel : channels) {
				info.formData_.add("channelid", channel.id);
				for (LinkedHashMap<String, String> param : channel.params) {
					for (Map.Entry<String, String> e : param.entrySet()) {
						info.formData_.add(channel.id + "." + e.getKey(), e.getValue());
					}
				}
			}
		}
		byte[] body = send(info, context);
		if (body != null) {
			Services.channelMng.unsubscribeAll();
			if (channels != null) {
				for (ChannelInfo channel : channels) {
					Services.channelMng.setSubscribed(channel.id, channel.params);
					Services.channelMng.addAppToChannel(appid, channel.id);
				}
			}
			Services.pushSubscribed = channels != null && channels.size() > 0;
			// as the page's own requests do, the busy flags are cleared only on success
			if (page != null) {
				page.isSubscribeing = false;
				page.isUnSubscribeing = false;
			}
		}
		if (showProgress) {
			Utils.updatedProgressBar(ProgressBarManager.UPDATEDHIDEN, 0, 0, context);
		}
		if (callback != null) {
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					try {
						HtmlPage htmlPage = Utils.getPageButAlertPage();
						callback.call(htmlPage.js_.getContext(), htmlPage.js_.glob_, htmlPage.js_.glob_, new Object[0]);
					} catch (Exception e) {
						Log.e("ExMobiMessageManager.Subscribe callback: " + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Opens a pushed document: its form request goes to the engine's connection module.
	 */
	public void handleHttpReqEvent(SubmitFormEvent event, Context context, String title, Object extra,
			String docType, long docId, String updated, String channelId) {
		Log.i("open push doc " + docId + " (" + docType + ", channel " + channelId + ", " + updated + "): " + title);
		Context ctx = AppActivityManager.getTopActivity() != null ? AppActivityManager.getTopActivity() : context;
		EventManager.getInstance().postEvent(Module.MODULE_HTTPCONNECT, event, ctx);
	}
}
