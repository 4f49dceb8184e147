/*
 * Opens pushed documents. openGaeaFormDoc drains the stored document list in passes: for each
 * document whose metainfo.xml exists on external storage, it reads url, method, cookies, charset,
 * appid and param entries into a SubmitFormEvent, marks the matching progress entries, passes the
 * event to ExMobiMessageManager and deletes the document. Passes repeat on a fresh query until it
 * is empty or a pass handles nothing. extractDocToTemp unpacks a document zip into a temp folder
 * shared by all documents and emptied before each extraction.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.manager.ExMobiMessageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.xml.XmlNode;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.framework.util.ZipUtil;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.DocInfo;
import com.welmerex.xpush.valueobj.PushProgressInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocShow {

	/**
	 * Loop flag for openGaeaFormDoc; set true before the first pass and cleared when the stop
	 * condition is met.
	 */
	private boolean isbusy=false; 
	public DocShow() {
	}
	
	/**
	 * The doc argument does not select what is opened; openGaeaFormDoc processes the whole pending
	 * list.
	 */
	public DocShow(DocInfo doc, Context context) {
		openGaeaFormDoc(doc,context);
	}

	// 文本类型消息打开处理
	public void openTextDoc(DocInfo doc) {
		// Extracts into the shared temp folder and hands off index.txt only if the archive
		// contained it.
		String tmpPath = extractDocToTemp(doc);
		if (tmpPath != null) {
			File f = new File(tmpPath + "/index.txt");
			if (f.exists() == true) {
				openAttachment("text/plain", f.getAbsolutePath());
			}
		}
	}

	// 工作邮类型消息打开处理(目前不支持)
	public void openMailFormDoc(DocInfo doc) {
	}

	// 直接 显示 formapp信息 （主应用）
	public synchronized void openGaeaFormDoc(DocInfo docinfo,Context context) {
		// A null or empty list returns at once, before the loop flag is set.
		List<DocInfo> list = Services.docMng.getDocInfoList(" ", -1);

		if (list == null || list.size() <= 0) {
			return;
		}
		
		// The loop ends when a fresh query finds no documents or a pass handles none. Documents
		// handled below are deleted, so they drop out of that query.
		isbusy = true;
		while (isbusy) {
			boolean handled = false;
			for (DocInfo doc : list) {
				// Marked read before the checks below, so documents skipped for missing storage or
				// metainfo are still marked read.
				Services.docMng.setReaded(doc.docId, true);
				// For docId 42 this is the root path followed by "newpushfile/42/metainfo.xml".
				String dstPath = Global.getGlobal().getFileRootPath()
						+ "newpushfile/" + doc.docId + "/metainfo.xml";
				// 判断是否有sdcard
				if (!Services.envMng.isSdcardAvaible()) {
					// Skipped documents are not deleted, so they reappear in the next query; a
					// pass in which every document is skipped ends the loop.
					continue;
				}
				File f_servicexml = new File(dstPath);
				if (!f_servicexml.exists() || f_servicexml.length() <= 0) {
					continue;
				}
								
				XmlNode docxml = new XmlNode();
				try {
					docxml.loadXml(DomParser.getFileInputString(dstPath).getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.e("ChannelMng",
							"Parse xml fail:"+ DomParser.getFileInputString(dstPath));
		
					// After an encoding failure, an "osboot" action with the relesseWakeLock extra
					// is sent to BackgroundService, and processing of this document then
					// continues.
					Intent i = new Intent("android.intent.action.RUN");
					i.putExtra("relesseWakeLock", true);
					i.setClass(context, BackgroundService.class);
					i.setAction("osboot");
					context.startService(i);
				}
				Element root = docxml.root_;
				// 取doc 类型
				NodeList typeNode = root.getElementsByTagName("doc");
				// The type comes from the "type" attribute of the first <doc> element.
				String type = typeNode.item(0).getAttributes().getNamedItem("type").getNodeValue();
				// True for every type except "html", form_gaea included.
				if ("form_gaea".equals(type) || !"html".equals(type)) {
					NodeList urlNode = root.getElementsByTagName("url");
					NodeList cookiesnode = root.getElementsByTagName("cookies");
					NodeList appidnode = root.getElementsByTagName("appid");
					NodeList methodnode = root.getElementsByTagName("method");
					NodeList charsetnode = root.getElementsByTagName("charset");
					NodeList paramnode = root.getElementsByTagName("param");
		
					// 节点URL
					String url = "";
					// The URL is built by joining the values of all child nodes of the first <url>
					// element.
					for (int i = 0; urlNode.getLength() > 0
							&& i < urlNode.item(0).getChildNodes().getLength(); i++) {
						url += urlNode.item(0).getChildNodes().item(i).getNodeValue();
					}
		               String setmethod = "";
					String cookies = "";
					String appid = "";
					String enctype = "";
					// method节点
					if (methodnode.getLength() > 0
							&& methodnode.item(0).getFirstChild() != null) {
						setmethod = methodnode.item(0).getFirstChild().getNodeValue();
					}
					// cookies节点
					if (cookiesnode.getLength() > 0
							&& cookiesnode.item(0).getFirstChild() != null) {
						cookies = cookiesnode.item(0).getFirstChild().getNodeValue();
						if (cookies.trim().length() != 0) {
							// A non-blank cookie gets a root path appended, so "sid=1" becomes
							// "sid=1; path=/".
							cookies += "; path=/";
						}
					}
					// appid节点
					if (appidnode.getLength() > 0
							&& appidnode.item(0).getFirstChild() != null) {
						appid = appidnode.item(0).getFirstChild().getNodeValue();
					}
					// charset节点
					if (charsetnode.getLength() > 0
							&& charsetnode.item(0).getFirstChild() != null) {
						enctype = charsetnode.item(0).getFirstChild().getNodeValue();
					}
		
					final SubmitFormEvent event = new SubmitFormEvent();
					event.url_ = url;
					// Because enctype_ is set to this fixed non-empty, non-multipart string, the
					// branch below always adds enctype "1".
					event.enctype_ = "application/x-www-form-urlencode";
					event.charset_ = enctype;
					event.method_ = setmethod;
					event.appId_ = appid.toLowerCase();
					event.pushidentifier_ = Utils.getPushidentifier();
					event.target_ = 1;
		
					// An empty appid returns from the whole method, so documents later in this
					// pass are left for a later call.
					if (event.appId_.length() <= 0) {
						return;
					}
					if (event.url_.length() > 0) {
						event.formData_.add("url", event.url_);
					}
					if (event.charset_.trim().length() > 0) {
						event.formData_.add("charset", event.charset_);
					}
					if (event.enctype_.length() <= 0) {
						event.formData_.add("enctype", "1");
					} else {
						if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
							event.formData_.add("enctype", "2");
						} else {
							event.formData_.add("enctype", "1");
						}
					}
					// A method of "post" in any case maps to "2"; anything else, including empty,
					// maps to "1".
					if (event.method_.length() <= 0) {
						event.formData_.add("method", "1");
					} else {
						if (event.method_.equalsIgnoreCase("post")) {
							event.formData_.add("method", "2");
						} else {
							event.formData_.add("method", "1");
						}
					}
		
					event.formData_.add("#c_Set-Cookie", cookies);
					int i = 0;
					// 参数节点
					for (i = 0; i < paramnode.getLength(); i++) {
						if (paramnode.item(i).getAttributes() != null
								&& paramnode.item(i).getFirstChild() != null) {
							event.formData_.add(
									"#"
											+ paramnode.item(i).getAttributes()
													.item(0).getNodeValue(),
									paramnode.item(i).getFirstChild()
											.getNodeValue());
						}
					}
		
					event.isPushOpen = true;
					// appId_ is replaced after the emptiness check, so the appid from metainfo
					// only decides whether the document is sent.
					event.appId_ = EventObj.HOMEAPPID;
					final SubmitFormEvent gaeaEvent = event;
		
					int tmpposition = 0;
					// Every progress entry whose id equals the docId as a decimal string gets the
					// current time and progressclass 4.
					while (true) {
						if (Services.progressinfolist == null
								|| tmpposition >= Services.progressinfolist.size()) {
							break;
						}
						PushProgressInfo pushinfo = Services.progressinfolist.get(tmpposition);
						if (Long.toString(doc.docId).equals(pushinfo.id)) {
							Services.progressinfolist.get(tmpposition).starttime = System.currentTimeMillis();
							Services.progressinfolist.get(tmpposition).progressclass = 4;
						}
						tmpposition++;
					}
					new ExMobiMessageManager().
					handleHttpReqEvent(gaeaEvent,context,doc.title, null,doc.docType,doc.docId,doc.updated,doc.channelId);
					// Deleting after the hand-off keeps the document out of the next query, which
					// is what lets the outer loop finish.
					Services.docMng.deleteDoc(doc.docId);
					handled = true;
				}
			}
			// Re-queried after each pass; the loop ends when the list is empty or this pass
			// handled no document.
			List<DocInfo> listtmp = Services.docMng.getDocInfoList(" ", -1);
			if (listtmp == null || listtmp.size() <= 0 || !handled) {
				isbusy = false;
			}
			list = listtmp;
		}
	}

	// 解压文件
	private String extractDocToTemp(DocInfo docInfo) {
		// The zip is read from the root path plus "xpush/docs/<docId>.zip"; mkdir creates only the
		// last folder level, and any failure returns null.
		String zipFilePath = Global.getGlobal().getFileRootPath()
				+ "xpush/docs/" + docInfo.docId
				+ ".zip";
		String tmpPath = Global.getGlobal().getFileRootPath()
				+ "xpush/doctmp";
		File folder = new File(tmpPath);
		if (folder.exists() == false) {
			if (folder.mkdir() == false) {
				return null;
			}
		} else {
			if (IOUtil.cleanFolder(folder) == false) {
				return null;
			}
		}

		try {
			ZipUtil.unZipFile(new File(zipFilePath), tmpPath);
		} catch (Exception e) {
			// A failed unzip returns null, so callers skip opening.
			tmpPath = null;
		}

		return tmpPath;
	}

	// 构造查看附件的Intent（不启动）
	private boolean openAttachment(String mimeType, String filepath) {
		File file = new File(filepath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		return true;
	}

	/**
	 * Returns true on a case-insensitive id match with an installed app; for any other non-blank
	 * id it calls aotoUnSubscribes on the top activity before returning false.
	 */
	boolean isHasApp(String appid) {
		ArrayList<WidgetItem> installedAppList = new ArrayList<WidgetItem>();
		installedAppList = SrvManager.pushgetLocalServiceList();

		if (appid == null || appid.trim().length() == 0) {
			return false;
		}
		for (int i = 0; i < installedAppList.size(); i++) {
			if (appid.equalsIgnoreCase(installedAppList.get(i).id)) {
				return true;
			}
		}
		WizardSubscribePage page = new WizardSubscribePage(AppActivityManager.getTopActivity());
		page.aotoUnSubscribes(AppActivityManager.getTopActivity(), appid);

		return false;
	}

	/**
	 * Marks the document read, then checks its metainfo.xml under xpush/docs/<docId>/ only when
	 * external storage is available.
	 */
	public synchronized void openHtmlDoc(DocInfo docInfo,Context applicationContext) {
		Services.docMng.setReaded(docInfo.docId, true);
		String zipFilePath = Global.getGlobal().getFileRootPath()
				+ "xpush/docs/" + docInfo.docId
				+ "/metainfo.xml";

		// 判断是否有sdcard
		if (Services.envMng.isSdcardAvaible()) {
			File f_servicexml = new File(zipFilePath);
			if (f_servicexml.exists() && f_servicexml.length() <= 0) {
				return;
			}
		}
	}
}
