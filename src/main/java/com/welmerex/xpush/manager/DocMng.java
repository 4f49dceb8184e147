package com.welmerex.xpush.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.framework.util.ZipUtil;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.DocInfo;
import com.welmerex.xpush.valueobj.PnsMessageinfo;
import com.welmerex.xpush.valueobj.PushProgressInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The push documents store: messages fetched from the push server are kept in t_messageinfo,
 * their attachments unpacked under newpushfile/&lt;docid&gt;/, and the highest id received in
 * t_syspara.maxdocid (sent back to the server as the maxdocid header).
 */
public class DocMng {
	/** columns returned by seleteMessage: appid, url, cookie, title, docid, updated, channel, hasattach, pushid */
	private static final String MESSAGE_COLUMNS = "appid, messageinfo, cookie, title, docid, updated, channel, doctype, pushid";
	private static final String DOC_COLUMNS = "id, docid, title, messageinfo, pushid, appid, channel, doctype, updated, cookie, isreaded";

	public DocMng() {
	}

	// ////////////////////////// sync with the push server //////////////////////////

	/**
	 * Fetches the messages newer than maxdocid from {pns}/pushlist, stores them, downloads their
	 * attachments and shows a notification for each.
	 */
	public void syncDoc() {
		String url = Services.pushPNSUrl + "/pushlist";
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers);
		try {
			Services.ajaxMng.get(url, headers, false, new Callback() {
				public void run(int arg1, int arg2, Object param, Context context) {
					WebResponse rsp = (WebResponse) param;
					if (rsp.statusCode == 200 && rsp.body != null && rsp.bodyLength > 0) {
						onPushlist(rsp.body, context);
					} else {
						LogPush.debugMessagePush("xpush----pushlist fail " + rsp.statusCode);
					}
					releaseWakeLock(context);
				}
			}, 300);
		} catch (Exception e) {
			LogPush.debugMessagePush("xpush----syncDoc fail " + e.getMessage());
		}
	}

	private void onPushlist(String body, Context context) {
		PnsPushlistMng pushlist = new PnsPushlistMng();
		if (!pushlist.parserResponse(body)) {
			LogPush.debugMessagePush("xpush----pushlist parse fail " + body);
			return;
		}
		Database db = new Database();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (PnsMessageinfo message : pushlist.infoList) {
			if (message == null || message.msgid == null || message.msgid.length() == 0) {
				continue;
			}
			if (db.query("SELECT id FROM t_messageinfo WHERE docid=?;", new String[] { message.msgid }) != null) {
				continue;
			}
			String hasattach = message.hasattach == null ? "false" : message.hasattach;
			db.update("INSERT INTO t_messageinfo(appid, title, cookie, messageinfo, doctype, docid, updated, channel, pushid, isreaded) "
					+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
					new Object[] { message.appid == null ? "" : message.appid, message.title, "",
							message.pageUrl, hasattach, message.msgid, now, "", message.msgid });
			if ("true".equals(hasattach)) {
				fetchDoc(message.msgid, message.title);
			} else {
				notifyMessage(message.msgid, message.title, context);
			}
		}
		if (pushlist.maxid > getMaxDocId()) {
			db.update("UPDATE t_syspara SET maxdocid=?;", new Object[] { pushlist.maxid });
		}
		if ("true".equals(pushlist.hasmore)) {
			syncDoc();
		}
	}

	/**
	 * Downloads the attachment zip of a message and unpacks it into newpushfile/&lt;docid&gt;/.
	 */
	private void fetchDoc(final String docid, final String title) {
		ConfigInfo config;
		try {
			config = Services.configMng.getConfig();
		} catch (Exception e) {
			return;
		}
		final PushProgressInfo progress = new PushProgressInfo();
		progress.id = docid;
		progress.starttime = System.currentTimeMillis();
		progress.progressclass = 1;
		Services.progressinfolist.add(progress);

		String url = String.format("http://%s:%d/xpush/getdoc?id=%s", config.serverIp, config.serverPort, docid);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers);
		try {
			Services.ajaxMng.get(url, headers, true, new Callback() {
				public void run(int arg1, int arg2, Object param, Context context) {
					WebResponse rsp = (WebResponse) param;
					Services.progressinfolist.remove(progress);
					if (rsp.statusCode == 200 && rsp.bodyFilepath != null) {
						File zip = new File(rsp.bodyFilepath);
						String dst = Global.getGlobal().getFileRootPath() + "newpushfile/" + docid;
						try {
							ZipUtil.unZipFile(zip, dst);
							savePushCookie(dst + "/metainfo.xml");
						} catch (Exception e) {
							LogPush.debugMessagePush("xpush----unzip doc fail " + docid + " " + e.getMessage());
						}
						zip.delete();
					} else {
						LogPush.debugMessagePush("xpush----getdoc fail " + docid + " " + rsp.statusCode);
					}
					notifyMessage(docid, title, context);
					releaseWakeLock(context);
				}
			}, 300);
		} catch (Exception e) {
			Services.progressinfolist.remove(progress);
			LogPush.debugMessagePush("xpush----getdoc fail " + e.getMessage());
		}
	}

	/**
	 * Keeps the session cookie a document carries, so the pages it opens share the session.
	 */
	private void savePushCookie(String metainfoPath) {
		try {
			com.welmerex.gaea.client.util.xml.XmlNode meta = new com.welmerex.gaea.client.util.xml.XmlNode();
			if (!meta.loadXml(IOUtil.readTextFile(metainfoPath))) {
				return;
			}
			Element root = meta.root_;
			NodeList cookies = root.getElementsByTagName("cookies");
			if (cookies.getLength() > 0 && cookies.item(0).getFirstChild() != null) {
				String cookie = cookies.item(0).getFirstChild().getNodeValue();
				if (cookie != null && cookie.trim().length() > 0) {
					Database db = new Database();
					db.update("DELETE FROM t_pushcookie;", null);
					db.update("INSERT INTO t_pushcookie(cookie, cookietime) VALUES(?, ?);",
							new Object[] { cookie, System.currentTimeMillis() });
				}
			}
		} catch (Exception e) {
			LogPush.debugMessagePush("xpush----read metainfo fail " + e.getMessage());
		}
	}

	/**
	 * Asks EventBroadcastReceiver to show the notification of a stored message.
	 */
	private void notifyMessage(String docid, String title, Context context) {
		if (context == null) {
			return;
		}
		String[] row = new Database().query("SELECT id, cookie FROM t_messageinfo WHERE docid=?;", new String[] { docid });
		if (row == null) {
			return;
		}
		Bundle data = new Bundle();
		data.putInt("maxid", Integer.parseInt(row[0]));
		data.putCharSequence("title", title);
		data.putCharSequence("cookie", row[1]);
		Intent intent = new Intent(context.getApplicationInfo().packageName + "com.fh.xpush.tonotification");
		intent.setPackage(context.getPackageName());
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}

	/**
	 * Lets BackgroundService stop once no download is pending.
	 */
	private void releaseWakeLock(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.RUN");
		intent.putExtra("relesseWakeLock", true);
		intent.setClass(context, BackgroundService.class);
		intent.setAction("osboot");
		context.startService(intent);
	}

	// ////////////////////////// the store //////////////////////////

	public long getMaxDocId() {
		String[] row = new Database().query("SELECT maxdocid FROM t_syspara;", null);
		if (row == null || row[0] == null) {
			return 0;
		}
		try {
			return Long.parseLong(row[0]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * All stored messages, newest first.
	 */
	public ArrayList<DocInfo> getPushInfoList() {
		List<String[]> rows = new Database().querys("SELECT " + DOC_COLUMNS + " FROM t_messageinfo ORDER BY id DESC;", null);
		return toDocInfos(rows);
	}

	/**
	 * Unread documents (messages with an attachment) of a channel; a blank channel means all, a
	 * negative count no limit.
	 */
	public List<DocInfo> getDocInfoList(String channelId, int count) {
		String sql = "SELECT " + DOC_COLUMNS + " FROM t_messageinfo WHERE isreaded=0 AND doctype='true'";
		String[] args = new String[0];
		if (channelId != null && channelId.trim().length() > 0) {
			sql += " AND channel=?";
			args = new String[] { channelId };
		}
		sql += " ORDER BY id";
		if (count >= 0) {
			sql += " LIMIT " + count;
		}
		return toDocInfos(new Database().querys(sql + ";", args));
	}

	private ArrayList<DocInfo> toDocInfos(List<String[]> rows) {
		ArrayList<DocInfo> list = new ArrayList<DocInfo>();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			String[] r = rows.get(i);
			DocInfo doc = new DocInfo();
			doc.rid = r[0];
			try {
				doc.docId = Long.parseLong(r[1]);
			} catch (Exception e) {
				doc.docId = -1;
			}
			doc.title = r[2];
			doc.url = r[3];
			doc.pushid = r[4];
			doc.appid = r[5];
			doc.channelId = r[6];
			doc.docType = r[7] == null ? "false" : r[7];
			doc.updated = r[8];
			doc.cookie = r[9];
			doc.readed = "1".equals(r[10]);
			list.add(doc);
		}
		return list;
	}

	public void setReaded(long docId, boolean readed) {
		new Database().update("UPDATE t_messageinfo SET isreaded=? WHERE docid=?;",
				new Object[] { readed ? 1 : 0, String.valueOf(docId) });
	}

	/**
	 * Deletes a document: its record and its files.
	 */
	public int deleteDoc(long docId) {
		return deleteMessagebyDocId(String.valueOf(docId)) ? 0 : -1;
	}

	/**
	 * Deletes every document with an attachment and the unpacked files.
	 */
	public int deleteAllDoc() {
		int res = new Database().update("DELETE FROM t_messageinfo WHERE doctype='true';", null);
		cleanDocFolders();
		return res;
	}

	/**
	 * Deletes every message and document.
	 */
	public int deleteAllMessage() {
		int res = new Database().update("DELETE FROM t_messageinfo;", null);
		cleanDocFolders();
		return res;
	}

	private void cleanDocFolders() {
		File folder = new File(Global.getGlobal().getFileRootPath() + "newpushfile");
		if (folder.exists()) {
			IOUtil.cleanFolder(folder);
		}
	}

	public boolean deleteMessagebyDocId(String docid) {
		if (docid == null) {
			return false;
		}
		int res = new Database().update("DELETE FROM t_messageinfo WHERE docid=?;", new Object[] { docid });
		File folder = new File(Global.getGlobal().getFileRootPath() + "newpushfile/" + docid);
		if (docid.length() > 0 && folder.exists()) {
			IOUtil.deleteFolder(folder);
		}
		return res == 0;
	}

	/**
	 * Record ids of all messages, oldest first; null when the store cannot be read.
	 */
	public int[] seleteMessageId() {
		return toIds(new Database().querys("SELECT id FROM t_messageinfo ORDER BY id;", null));
	}

	public int[] seletenoreadedMessageId() {
		return toIds(new Database().querys("SELECT id FROM t_messageinfo WHERE isreaded=0 ORDER BY id;", null));
	}

	private int[] toIds(List<String[]> rows) {
		if (rows == null) {
			return null;
		}
		int[] ids = new int[rows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Integer.parseInt(rows.get(i)[0]);
		}
		return ids;
	}

	/**
	 * A message by record id: appid, url, cookie, title, docid, updated, channel, hasattach,
	 * pushid.
	 */
	public String[] seleteMessage(int id) {
		return new Database().query("SELECT " + MESSAGE_COLUMNS + " FROM t_messageinfo WHERE id=?;",
				new String[] { String.valueOf(id) });
	}

	/**
	 * A message by document id, in the form of seleteMessage.
	 */
	public String[] seleteByDocidMessage(int docid) {
		return new Database().query("SELECT " + MESSAGE_COLUMNS + " FROM t_messageinfo WHERE docid=?;",
				new String[] { String.valueOf(docid) });
	}

	public String getPushCookie() {
		String[] row = new Database().query("SELECT cookie FROM t_pushcookie;", null);
		return row == null ? null : row[0];
	}

	public String getPushCookieTime() {
		String[] row = new Database().query("SELECT cookietime FROM t_pushcookie;", null);
		return row == null ? null : row[0];
	}

	public void deletePushCookie() {
		new Database().update("DELETE FROM t_pushcookie;", null);
	}
}
