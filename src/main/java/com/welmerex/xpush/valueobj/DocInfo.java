package com.welmerex.xpush.valueobj;

/**
 * A push message or document kept in t_messageinfo.
 */
public class DocInfo {
	/** server id of the document; its files are under newpushfile/&lt;docId&gt;/ */
	public long docId = -1;
	public String rid;
	public String title;
	/** the page to open (push:..., or a token) */
	public String url;
	public String pushid;
	public String appid;
	public String channelId;
	/** "true" when the message has an attachment */
	public String docType;
	public String updated;
	public String cookie;
	public boolean readed = false;
}
