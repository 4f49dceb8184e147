/*
 * Parses one poll reply from the push server, as used by EventMng.processPollRsp. It reads
 * resultcode and msg first. When the code is "0" or the reply came over UDP, it also pulls out
 * msgcontent, the id, the attachment flag, and a PnsMessageinfo with title, appid and a rewritten
 * page path. A failed load or any exception sets isValid to false and returns it.
 */
package com.welmerex.xpush.manager;

import com.welmerex.gaea.client.util.xml.XmlNode;
import com.welmerex.gaea.client.util.xml.XmlNodeList;
import com.welmerex.xpush.valueobj.PnsMessageinfo;

public class PollMessageMng {

	public int statuscode;
    
    public String detail;
    
    public int result=-1;
    
    public PnsMessageinfo message;
    
    public boolean hasattach = false;
    
    protected int cmdType;
    
    protected boolean isValid = true;
	
	public String resultcode = "";
	
	public String msg = "";
	
	public String msgcontent = "";
	
	public String msgid = "";

	public boolean parserResponse(String xml, boolean isUdp) {
		XmlNode xmlnode = new XmlNode();  
		if(!xmlnode.loadXml(xml)){
			isValid = false;
			return isValid;
		}else{
			try{	
				resultcode = xmlnode.selectSingleNodeText("resultcode");
				msg = xmlnode.selectSingleNodeText("msg");
				
				if ("0".equals(resultcode) || isUdp) {
					msgcontent = xmlnode.selectSingleNodeText("msgcontent");
					
					XmlNodeList ndList = xmlnode.selectChildNodes("msgcontent");
					// When the text is empty, the CDATA of the first msgcontent element is used.
					if ((msgcontent==null || msgcontent.trim().length()<=0) && ndList.count()>0) {
						msgcontent = ndList.get(0).getCDATA();
					}
					
					msgid = xmlnode.selectSingleNodeText("id");

					// strip the surrounding $...$ from the content
					if (msgcontent!=null && msgcontent.indexOf("$")>1 && msgcontent.endsWith("$")
							&& msgcontent.indexOf("$")<msgcontent.lastIndexOf("$")) {
						// For example, "ab$hello$" has its first $ at index 2 and its last at 8,
						// which gives "hello". Content whose first $ is at index 0 or 1 is left
						// unchanged.
						msgcontent = msgcontent.substring(msgcontent.indexOf("$")+1, msgcontent.lastIndexOf("$"));
					}

					//处理是否存在附件
					String attach = xmlnode.selectSingleNodeText("hasattach");
					if (msgid!=null) {
						message = new PnsMessageinfo();
						message.title = xmlnode.selectSingleNodeText("title");
						message.appid = xmlnode.selectSingleNodeText("appid");
						message.pageUrl = xmlnode.selectSingleNodeText("page");
						message.msgid = msgid;
						message.hasattach = attach;
						if (message.pageUrl!=null && message.pageUrl.length()>0) {
							int pos = message.pageUrl.indexOf(":")+1;
							// Everything up to the first colon is replaced with "/id/". With id
							// 42, "res:index.html" becomes "/42/index.html"; a page with no colon
							// gives indexOf -1 + 1 = 0 and keeps the whole string, so "index.html"
							// also becomes "/42/index.html".
							message.pageUrl = "/"+msgid+"/" + message.pageUrl.substring(pos);
						}
						msgid = "";//用message附带msgid
					}

					// Only the exact text "true" sets the flag.
					hasattach = (attach!=null && "true".equals(attach)) ? true:false;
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
