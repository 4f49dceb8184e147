/*
 * Parses a push-list XML reply into a list of PnsMessageinfo, along with its result code, message,
 * hasmore attribute and the largest push id. Entries are read only when resultcode is blank. Each
 * push element's msgcontent CDATA is itself loaded as XML to get title, appid and page. Any
 * exception marks the result invalid and returns false; entries already added stay in infoList.
 */
package com.welmerex.xpush.manager;

import com.welmerex.gaea.client.util.xml.XmlNode;
import com.welmerex.gaea.client.util.xml.XmlNodeList;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.valueobj.PnsMessageinfo;

import java.util.ArrayList;

public class PnsPushlistMng {

	public String resultcode = "";
	
	public String msg = "";
	
	protected boolean isValid = true;

	/**
	 * Stays "false" unless a pushlist element supplies a hasmore attribute.
	 */
	public String hasmore = "false";

	/**
	 * Largest numeric pushid seen; it stays 0 when no push has an id.
	 */
	public long maxid = 0;

	public ArrayList<PnsMessageinfo> infoList = new ArrayList<PnsMessageinfo>(0);
	
	public boolean parserResponse(String xml) {
		PnsMessageinfo message = null;
		
		XmlNode xmlnode = new XmlNode();  
		if(!xmlnode.loadXml(xml)){
			isValid = false;
			return isValid;
		}else{
			try{	
				resultcode = xmlnode.selectSingleNodeText("resultcode");
				msg = xmlnode.selectSingleNodeText("msg");
				
				// A non-blank result code means an error reply, and the list is left empty.
				if (resultcode.trim().length() <= 0) {

					XmlNode maillists = xmlnode.selectSingleNode("pushlist");
					if (maillists!=null) {
						hasmore = maillists.getAttribute("hasmore");
					}

					if(xmlnode != null){
						XmlNodeList nodeList = xmlnode.selectChildNodes("push");
						int nodeLength = 0;
						if (nodeList != null) {
							nodeLength = nodeList.count();
						}
						for (int i = 0; i < nodeLength; i++) {
							XmlNode nodeItem = nodeList.get(i);
							// An entry is added even when its node is null, as an empty
							// PnsMessageinfo.
							message = new PnsMessageinfo();
							if(nodeItem != null){
								
								XmlNode pushid = nodeItem.selectSingleNode("pushid");
								if (pushid!=null) {
									message.msgid = pushid.getText();			//不解析cdata，写死是文本
									// A pushid that is not numeric throws NumberFormatException,
									// which ends parsing as invalid. For example, ids 12, 40 and 7
									// leave maxid at 40.
									if (maxid < Long.parseLong(message.msgid)) maxid = Long.parseLong(message.msgid);
								}
								XmlNode hasattach = nodeItem.selectSingleNode("hasattach");
								if (hasattach!=null) {
									message.hasattach = hasattach.getText();			//不解析cdata，写死是文本
								}
								
								XmlNode msgcontent = nodeItem.selectSingleNode("msgcontent");
								if(msgcontent.getChildNodeList().getLength()>0){
									LogPush.i("msgcontent.getCDATA()=="+msgcontent.getCDATA());
									XmlNode pushmess = new XmlNode();
									// The CDATA of msgcontent is parsed as a separate nested
									// document.
									if(pushmess.loadXml(msgcontent.getCDATA())){
										XmlNode pagetitle = pushmess.selectSingleNode("title");
										if (pagetitle!=null) {
											message.title = pagetitle.getText();
											// When the element has no text, the CDATA section is
											// used instead.
											if (message.title==null || message.title.trim().length()==0) {
												message.title =	pagetitle.getCDATA();
												LogPush.i("title=getCDATA==="+message.title);
											}
											LogPush.i("title===="+message.title);
										}
										XmlNode pageappid = pushmess.selectSingleNode("appid");
										if (pageappid!=null) {
											message.appid = pageappid.getText();
											LogPush.i("appid===="+message.appid);
										}

										XmlNode pagenode = pushmess.selectSingleNode("page");
										if (pagenode!=null) {
											message.pageUrl = pagenode.getText();
											if (message.pageUrl==null || message.pageUrl.trim().length()==0) {
												message.pageUrl =	pagenode.getCDATA();
												LogPush.i("pageUrl=getCDATA==="+message.pageUrl);
											}
											LogPush.i("page===="+message.pageUrl);
										}
										// For a message with no attachment and no page, the title
										// becomes the page URL.
										if (message.hasattach!=null && "false".equals(message.hasattach) && (message.pageUrl==null || message.pageUrl.trim().length()==0)) {
											message.pageUrl = message.title;
										}
									}
								}
							}
							infoList.add(message);
						}
					}
				}
				
				isValid = true;
				return isValid;
			}catch(Exception e){
				isValid = false;
				return isValid;
			}
		}
	}

	
}
