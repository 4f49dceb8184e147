/*
 * Keeps channel and subscription data in the local tables t_channel, t_subscription,
 * t_apptochannel and t_syspara, and parses channel lists received as XML. Channel rows store their
 * parameters as an XML string: updateChannelInfo writes it with getXmlOfChannelParams, and
 * getChannels and getChannelInfoByChannelId read it back through parseChannelParams.
 * getSubscribedChannels joins each subscription row to the channel list in memory and parses the
 * row's own parameter XML; when nothing matches, it resets t_syspara.maxdocid to 0, and
 * unsubscribe does the same. Each method opens its own Database helper, so the class keeps no
 * state between calls.
 */
package com.welmerex.xpush.manager;

import android.util.Log;

import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.framework.util.XmlUtil;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChannelMng {
	ChannelMng() {
	}

	/**
	 * Columns are read by position in SELECT order (id, name, logo file, params XML); a null
	 * result from querys gives an empty list, and bad parameter XML gives an empty params list
	 * rather than an exception.
	 */
	public List<ChannelInfo> getChannels() {
		Database dbHelper = new Database();
		String sql = "SELECT channelid, name, logofile, params FROM t_channel;";
		List<String[]> result = dbHelper.querys(sql, null);
		List<ChannelInfo> channelinfos = new ArrayList<ChannelInfo>();
		for (int i = 0; result != null && i < result.size(); i++) {
			String[] temp = result.get(i);
			ChannelInfo info = new ChannelInfo();
			info.id = temp[0];
			info.name = temp[1];
			info.logofile = temp[2];
			String xml = temp[3];
			info.params = parseChannelParams(xml);
			channelinfos.add(info);
		}
		return channelinfos;
	}

	/**
	 * Returns null when no row has this channel id; otherwise the single row is mapped the same
	 * way as in getChannels.
	 */
	public ChannelInfo getChannelInfoByChannelId(String channelid) {
		ChannelInfo info = null;
		Database dbHelper = new Database();
		String sql = "SELECT channelid, name, logofile, params FROM t_channel WHERE channelid=?;";
		String[] temp = dbHelper.query(sql, new String[] { channelid });
		if (temp != null) {
			info = new ChannelInfo();
			info.id = temp[0];
			info.name = temp[1];
			info.logofile = temp[2];
			String xml = temp[3];
			info.params = parseChannelParams(xml);
		}
		return info;
	}

	/**
	 * Every <param> element below the root becomes a map holding key, name and type in that order;
	 * DOM returns "" for a missing attribute, so all three keys are present. For example,
	 * <channel><param key="a" name="A" type="text"/></channel> yields [{key=a, name=A,
	 * type=text}].
	 */
	private List<LinkedHashMap<String, String>> parseChannelParams(String xml) {
		List<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
		Element root = null;
		try {
			// The stored fragment has no declaration, so one is prepended and the text is encoded
			// as UTF-8 to match it; a null column becomes the text "null", which fails to parse
			// and returns the empty list.
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
			InputStream inputstream = new ByteArrayInputStream(
					xml.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		} catch (Exception ex) {
			Log.e("ChannelMng", "Parse xml fail:" +xml);
			
			return params;
		}
		
		NodeList nodes = root.getElementsByTagName("param");

		for (int i = 0; i < nodes.getLength(); i++) {
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();

			Element ele = (Element) nodes.item(i);
			String key = ele.getAttribute("key");
			String name = ele.getAttribute("name");
			String type = ele.getAttribute("type");
			
		
			if (key != null) param.put("key", key);
			if (name != null) param.put("name", name);
			if (type != null) param.put("type", type);

			params.add(param);
		}

		return params;
	}

	/**
	 * Each map entry becomes its own <param> element, with the entry key as the key attribute and
	 * the entry value, escaped by XmlUtil.appendXmlText, as name; keys are not escaped. For
	 * example, [{key=a}] produces <channel><param key="key"  name="a" /></channel>, and an empty
	 * list produces <channel></channel>. params must not be null, because unlike getXmlOfSubParams
	 * the loop has no null check.
	 */
	private static String getXmlOfChannelParams(
			List<LinkedHashMap<String, String>> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<channel>");
		for (int i = 0; i < params.size(); i++) {
			Set<Entry<String, String>> entrySet = params.get(i).entrySet();
			for (Iterator<Entry<String, String>> iter = entrySet.iterator(); iter
					.hasNext();) {
				Entry<String, String> entry = iter.next();
				sb.append("<param key=").append("\"").append(entry.getKey())
						.append("\" ");
				sb.append(" name=");
				sb.append("\"");
				XmlUtil.appendXmlText(sb, entry.getValue());
				sb.append("\"");
				sb.append(" />");
			}
		}
		sb.append("</channel>");
		return sb.toString();
	}

	/**
	 * Replaces the whole table: all rows are deleted first, so a null or empty list leaves
	 * t_channel empty; each channel's params list must be non-null.
	 */
	public void updateChannelInfo(List<ChannelInfo> channels) {
		Database dbHelper = new Database();

		String sql = "DELETE FROM t_channel";
		dbHelper.update(sql, null);

		for (int i = 0; channels != null && i < channels.size(); i++) {
			ChannelInfo info = channels.get(i);
			String paramXml = getXmlOfChannelParams(info.params);
			sql = "INSERT INTO t_channel(channelid, name, logofile, params) VALUES(?, ?, ?, ?);";
			dbHelper.update(sql, new Object[] { info.id, info.name,
					info.logofile, paramXml });
		}
	}

	/**
	 * Linear scan that returns the first channel with an equal id, or null when there is none,
	 * including when channelid is null.
	 */
	private static ChannelInfo findChannelInfo(List<ChannelInfo> channels,
			String channelid) {
		ChannelInfo result = null;
		for (int i = 0; channels != null && i < channels.size(); i++) {
			ChannelInfo temp = channels.get(i);
			if (temp != null && temp.id != null && temp.id.equals(channelid)) {
				result = temp;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same parsing as parseChannelParams, applied to the sub_params column of t_subscription: bad
	 * XML is logged and gives an empty list.
	 */
	private static List<LinkedHashMap<String, String>> parseSubParams(String xml) {
		List<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
		Element root = null;
		try {
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
			InputStream inputstream = new ByteArrayInputStream(
					xml.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		} catch (Exception ex) {
			Log.e("ChannelMng", "Parse xml fail:"+xml);
			return params;
		}
		
		
		NodeList nodes = root.getElementsByTagName("param");

		for (int i = 0; i < nodes.getLength(); i++) {
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			Element ele = (Element) nodes.item(i);
			String key = ele.getAttribute("key");
			String name = ele.getAttribute("name");
			String type = ele.getAttribute("type");

			if (key != null) param.put("key", key);
			if (name != null) param.put("name", name);
			if (type != null) param.put("type", type);

			params.add(param);
		}

		return params;
	}

	/**
	 * Loads every channel once, then looks up each subscription row in memory; subscription rows
	 * whose channel is no longer in t_channel are left out of the result.
	 */
	public List<SubscribeInfo> getSubscribedChannels() {
		
		List<ChannelInfo> channels = getChannels();
		Database dbHelper = new Database();
		String sql = "SELECT channelid, sub_params FROM t_subscription;";
		List<String[]> result = dbHelper.querys(sql, null);
		List<SubscribeInfo> subinfos = new ArrayList<SubscribeInfo>();
		if (result != null) {
			for (Iterator<String[]> iter = result.iterator(); iter.hasNext();) {
				String[] temp = iter.next();
				String channelId = temp[0];
				String params = temp[1];
				ChannelInfo info = findChannelInfo(channels, channelId);
				SubscribeInfo sub = new SubscribeInfo();
				if (info != null) {
					if(info.id != null) sub.channelId = info.id;
					if(info.name != null) sub.name = info.name;
					if(info.logofile != null) sub.logofile = info.logofile;
					if(info.params != null) sub.channelParams = info.params;
					sub.subParams = parseSubParams(params);
					subinfos.add(sub);
				}
			}
		}
		
		// subinfos is never null here, so the reset of maxdocid depends only on the size check.
		if(subinfos == null || subinfos.size() <= 0)
			dbHelper.update("UPDATE t_syspara SET maxdocid=?;", new Object[] { 0 });
		
		return subinfos;
	}

	/**
	 * A null params list is allowed and yields <params></params>; entries are written in the same
	 * one-element-per-entry form as the channel XML.
	 */
	private static String getXmlOfSubParams(
			List<LinkedHashMap<String, String>> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<params>");
		for (int i = 0; params != null && i < params.size(); i++) {
			Set<Entry<String, String>> entrySet = params.get(i).entrySet();
			for (Iterator<Entry<String, String>> iter = entrySet.iterator(); iter
					.hasNext();) {
				Entry<String, String> entry = iter.next();
				sb.append("<param key=").append("\"").append(entry.getKey())
						.append("\" ");
				sb.append(" name=");
				sb.append("\"");
				XmlUtil.appendXmlText(sb, entry.getValue());
				sb.append("\"");
				sb.append(" />");
			}
		}
		sb.append("</params>");
		return sb.toString();
	}

	public boolean isSubscribed(String channelid) {
		Database dbHelper = new Database();
		String sql =  "SELECT channelid FROM t_subscription WHERE channelid=?;";
		String[] result = dbHelper.query(sql, new String[] { channelid });
		// True when at least one subscription row has this channel id.
		return result != null;
	}

	/**
	 * Delete-then-insert keeps a single row per channel id, replacing any earlier parameters; it
	 * always returns 0.
	 */
	public int setSubscribed(String channelid,
			List<LinkedHashMap<String, String>> params) {
		String xml = getXmlOfSubParams(params);
		Database dbHelper = new Database();
		dbHelper.update( "DELETE FROM t_subscription WHERE channelid=?;",
				new Object[] { channelid });

		dbHelper.update( "INSERT INTO  t_subscription(channelid, sub_params) VALUES(?, ?);",
				new Object[] { channelid, xml });

		return 0;
	}
	
	public List<String []> isAppToChannel(String appid) {
		Database dbHelper = new Database();
		String sql =  "SELECT channelid FROM t_apptochannel WHERE appid=? ;";
		// Returns the query result unchanged: one single-column row per channel mapped to the app.
		List<String[]> result = dbHelper.querys(sql, new String[] { appid });
		return result ;
	}
	
	public void addAppToChannel(String appid,String channelid) {
		Database dbHelper = new Database();
		 // Inserts without checking whether the app-channel pair is already stored.
		 dbHelper.update( "INSERT INTO  t_apptochannel(appid, channelid) VALUES(?, ?);",
				new Object[] { appid, channelid });
	}
	
	public void deleteAppToChannel(String channelid) {
		Database dbHelper = new Database();
		 // Removes every app mapping for the channel, whatever the app id.
		 dbHelper.update( "DELETE FROM t_apptochannel WHERE channelid=?;",
				new Object[] {channelid });
	}

	/**
	 * Returns how many subscriptions still match a stored channel; when none do, it clears
	 * Services.needConneted and resets maxdocid to 0.
	 */
	public int unsubscribe(String channelid) {
		Database dbHelper = new Database();
		dbHelper.update( "DELETE FROM t_subscription WHERE channelid=?;",
				new Object[] { channelid });
		
		int hassub = 0;
		List<SubscribeInfo> hassubList = getSubscribedChannels();
		if(hassubList!=null && hassubList.size()>0) {
			hassub = hassubList.size();
		}else {
			Services.needConneted = false;
		}
		if(hassub <= 0)
			dbHelper.update("UPDATE t_syspara SET maxdocid=?;", new Object[] { 0 });
		
		return hassub;
	}

	/**
	 * Deletes every subscription but leaves maxdocid and Services.needConneted unchanged; it
	 * always returns 0.
	 */
	public int unsubscribeAll() {
		Database dbHelper = new Database();
		dbHelper.update( "DELETE FROM t_subscription;", new Object[] {});

		return 0;
	}
	
	

	/**
	 * Unlike the parsers for stored parameters, a parse failure is logged and rethrown to the
	 * caller; entity references are not expanded.
	 */
	public static List<ChannelInfo> parseChannelInfos(byte[] bs)
			throws Exception {
		Element root = null;
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>(); 
		try {
			InputStream inputstream = new ByteArrayInputStream(bs);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		} catch (Exception e) {
			LogPush.debugMessagePush("xpush----parseChannelInfos Parse xml fail:"+bs);
			throw e;
		}

		NodeList nodes = root.getElementsByTagName("channel");

		for (int i = 0; i < nodes.getLength(); i++) {
			Element ele = (Element) nodes.item(i);
			ChannelInfo channel = new ChannelInfo();
			channel.id = ele.getAttribute("id");
			// When the id attribute is empty or blank, the text of the element's first child is
			// used instead, so <channel>42</channel> gives the id "42".
			if (channel.id == null || channel.id.trim().length() < 1) {
				channel.id = ele.getFirstChild().getNodeValue();
			}
			channel.name = ele.getAttribute("name");
			channel.logofile = ele.getAttribute("logo");
			channel.subscribe = ele.getAttribute("subscribe");
			if (channel.subscribe == null) channel.subscribe = "false";
			channel.params = new ArrayList<LinkedHashMap<String, String>>();
			NodeList paramnodes = root.getElementsByTagName("param");
			for (int k = 0; k < paramnodes.getLength(); k++) {
				Element ele1 = (Element) paramnodes.item(k);
				LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
				String key = ele1.getAttribute("key");
				String name = ele1.getAttribute("name");
				String type = ele1.getAttribute("type");
				if (key != null) param.put("key", key);
				if (name != null) param.put("name", name);
				if (type != null) param.put("type", type);
				channel.params.add(param);
				// For a parameter of type "select", each <option value="v">Text</option> is stored
				// in paramsForSelect as v mapped to Text.
				if(type!=null && type.equals("select")) {
					NodeList selectes = ele1.getElementsByTagName("option");
					for(int n=0;n<selectes.getLength();n++) {
						Element select = (Element) selectes.item(n);
						String option = select.getAttribute("value");
						String value = select.getFirstChild().getNodeValue();
						channel.paramsForSelect.put(option, value);
					}
				}
			}
			channels.add(channel); 
		}
		return channels;
	}
	
	/**
	 * Reads id, name, description and the subscription flags, but neither the logo nor any
	 * parameters; parse errors are logged and rethrown.
	 */
	public static List<ChannelInfo> parseBCSChannelInfos(byte[] bs)
	throws Exception {
		Element root = null;
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>(); 
		try {
			InputStream inputstream = new ByteArrayInputStream(bs);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		} catch (Exception e) {
			Log.e("xpush", "parseBCSChannelInfos Parse xml fail:"+bs);
			throw e;
		}

		NodeList nodes = root.getElementsByTagName("channel");

		for (int i = 0; i < nodes.getLength(); i++) {
			Element ele = (Element) nodes.item(i);
			ChannelInfo channel = new ChannelInfo();
			channel.id = ele.getAttribute("id");
			if (channel.id == null || channel.id.trim().length() < 1) {
				channel.id = ele.getFirstChild().getNodeValue();
			}
			channel.name = ele.getAttribute("name");
			channel.description = ele.getAttribute("description");
			channel.subscribe = ele.getAttribute("subscribed");
			channel.isSubscribed = "true".equals(ele.getAttribute("selected"));
			if (channel.subscribe == null) channel.subscribe = "false";
			// Fixed unless the subscribed attribute is exactly "false": subscribed="false" gives
			// isFixed false, while a missing attribute ("" from DOM) gives isFixed true.
			// isSubscribed is true only when selected="true".
			channel.isFixed = !"false".equals(channel.subscribe);
			channels.add(channel); 
		}
		return channels;
	}
}
