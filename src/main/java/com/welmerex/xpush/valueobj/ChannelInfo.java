package com.welmerex.xpush.valueobj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A push channel as listed by the server (list.xml) and kept in t_channel.
 */
public class ChannelInfo {
	public String id;
	public String name;
	public String logofile;
	/** "true" when the server marks the channel as subscribed */
	public String subscribe;
	public String description;
	public boolean isSubscribed = false;
	public boolean isFixed = false;
	/** channel parameters, each a map of key/name/type */
	public List<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
	/** options of the "select" parameters: option value to its text */
	public HashMap<String, String> paramsForSelect = new HashMap<String, String>();
}
