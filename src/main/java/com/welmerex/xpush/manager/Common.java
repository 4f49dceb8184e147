/*
 * Builds the common HTTP request headers from device identity and push configuration, and reads
 * result messages from XML replies. Both setCommonHeader overloads load the config first and
 * return without touching the map if that fails, then fill the same keys and copy the identifiers
 * into SystemProperty as a side effect. The XML helpers concatenate text-node content.
 * parseResultMsg parses with DOCTYPE declarations disallowed and turns any parse or field failure
 * into a null result.
 */
package com.welmerex.xpush.manager;

import android.app.Activity;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.ResultMsg;
import com.welmerex.xpush.valueobj.SystemProperty;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Common {
	/**
	 * Inserts imsi, esn, maxdocid, Content-Type, applicationid and ostype in that order, which the
	 * LinkedHashMap keeps; the activity argument is not read.
	 */
	public static void setCommonHeader(LinkedHashMap<String, String> headers, Activity activity) {
		ConfigInfo config;
		try {
			config = Services.configMng.getConfig();
		} catch (Exception e) {
			// A config failure returns before any header is written, so the caller's map is left
			// exactly as passed in.
			return;
		}
		
		SystemProperty.imsi = Global.getGlobal().getIMSI();
		headers.put("imsi", SystemProperty.imsi);
		SystemProperty.esn = Global.getGlobal().getIMEI();
		// A null or empty IMEI falls back to the esn stored in the config object.
		if (SystemProperty.esn != null && SystemProperty.esn.length() > 0) {
			headers.put("esn", SystemProperty.esn);
		} else {
			headers.put("esn", config.esn);
		}
		// Concatenating with "" turns the numeric max doc id into its decimal string form.
		headers.put("maxdocid", "" + Services.docMng.getMaxDocId());
		if (Services.pushServerVersion != null && 
				Services.pushServerVersion.length() > 0 && 
				Integer.parseInt(Services.pushServerVersion.substring(0, 1)) > 3) {

		}
		headers.put("Content-Type", "text/xml;charset=UTF-8");
		//获取版本号
		String versionName = Global.getGlobal().getSeriesNum();
		// The series number is appended as-is, so a series of "5.2" gives
		// "gaeaclient-android-5.2".
		headers.put("applicationid", "gaeaclient-android-"+versionName);
		headers.put("ostype", "android");
		
	}
	
	/**
	 * Produces the same keys as the Activity overload; the phone-number and model test below reads
	 * the IMSI from Global in both branches.
	 */
	public static void setCommonHeader(LinkedHashMap<String, String> headers) {
		ConfigInfo config;
		try {
			config = Services.configMng.getConfig();
		} catch (Exception e) {
			return;
		}
		String onumber= Global.getOaSetInfo().userPhoneNum_; //手机号
		if(onumber!=null&&onumber.length()!=0||Global.getGlobal().getPhoneModel().toLowerCase().contains("sdk") == true) {
			//oa有手机号，或者机型中有sdk
			SystemProperty.imsi = Global.getGlobal().getIMSI();
		}else{
			SystemProperty.imsi = Global.getGlobal().getIMSI();
		}
		headers.put("imsi", SystemProperty.imsi);
		SystemProperty.esn = Global.getGlobal().getIMEI();
		if (SystemProperty.esn != null && SystemProperty.esn.length() > 0) {
			headers.put("esn", SystemProperty.esn);
		} else {
			headers.put("esn", config.esn);
		}
		headers.put("maxdocid", "" + Services.docMng.getMaxDocId());
		if (Services.pushServerVersion != null && 
				Services.pushServerVersion.length() > 0 && 
				Integer.parseInt(Services.pushServerVersion.substring(0, 1)) > 3) {

		}
		headers.put("Content-Type", "text/xml;charset=UTF-8");
		//获取版本号
		String versionName = Global.getGlobal().getSeriesNum();
		headers.put("applicationid", "gaeaclient-android-"+versionName);
		headers.put("ostype", "android");
	}
	
	/**
	 * Only direct TEXT_NODE children are joined, so CDATA sections and text inside nested elements
	 * are left out; for <a>x<b>y</b>z</a> the result is "xz".
	 */
	public static String getXmlNodeText(Element node) {
		NodeList nodeList = node.getChildNodes();
		int nodeListLength = nodeList.getLength();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodeListLength; i++) {
			if (nodeList.item(i).getNodeType() == Node.TEXT_NODE) {
				sb.append(nodeList.item(i).getNodeValue());
			}
		}
		return sb.toString();
	}
	
	/**
	 * getElementsByTagName matches descendants at any depth, not only direct children, and the
	 * texts of all matches are concatenated; two <name> elements holding "a" and "b" give "ab".
	 * defaultVal is returned when nothing matches.
	 */
	public static String getChildElementText(Element parent, String eleName, String defaultVal) {
		NodeList ele = parent.getElementsByTagName(eleName);;
		if (ele == null || ele.getLength() == 0) {
			return defaultVal;
		}
		int nodeListLength = ele.getLength();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodeListLength; i++) {
			if (ele.item(i).getNodeType() == Node.ELEMENT_NODE) {
				sb.append(getXmlNodeText((Element) ele.item(i)));
			} else {
				sb.append(defaultVal);
			}
		}
		return sb.toString();		
	}

	/**
	 * Returns null if the XML does not parse, or if the first resultcode or msg element is
	 * missing, has no child, or the code is not an integer.
	 */
	public static ResultMsg parseResultMsg(String xml) {
		Document document = null;
		Element root;
		String resultCode="1";
		ResultMsg result = new ResultMsg();
		try {
			// Trimming is required because an XML declaration preceded by whitespace is a parse
			// error.
			xml=xml.trim();
			
			InputStream inputstream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			// 禁止DOCTYPE，防止外部实体注入
			try {
				// This feature rejects any DOCTYPE outright; if the parser does not support it,
				// entity references are left unexpanded instead.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		} catch (Exception e) {
			Log.e("xml", "Parse xml fail:" + xml);
			return null;
		}
		try {
			// Only the first resultcode element in document order is used, and its first child
			// must hold an integer such as "0".
			resultCode = root.getElementsByTagName("resultcode").item(0).getFirstChild()
					.getNodeValue();
			result.msg = root.getElementsByTagName("msg").item(0).getFirstChild().getNodeValue();
			result.resultCode = Integer.parseInt(resultCode);
		} catch (Exception e) {
			// The logged value is the raw text that was read, or the initial "1" if the lookup
			// itself threw.
			Log.e("xml", "Parse resultcode fail:" + resultCode);
			result = null;
		}
		return result;
	}
}
