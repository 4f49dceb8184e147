package com.welmerex.xpush.valueobj;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A subscribed channel (t_subscription) with the channel's parameters and the values subscribed
 * with.
 */
public class SubscribeInfo {
	public String channelId;
	public String name;
	public String logofile;
	public List<LinkedHashMap<String, String>> channelParams;
	public List<LinkedHashMap<String, String>> subParams;
}
