package com.welmerex.xpush.valueobj;

/**
 * One message of a poll or pushlist reply.
 */
public class PnsMessageinfo {
	public String msgid;
	public String title;
	public String appid;
	public String pageUrl;
	/** "true" or "false" */
	public String hasattach;
}
