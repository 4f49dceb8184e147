/*
 * A plain holder for one application's metadata and install state. setupStatus holds one of the
 * five status constants. getServiceInfo builds an item by reading apps/<appId>/config.xml under
 * the global file root and parsing it into a DOM. It passes the root element to
 * SrvManager.getServiceInfoFromXml and then releases the DOM. It returns null when the file text
 * is null or empty, or when parsing gives no root.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * 应用版本检测更新的应用类
 */
public class WidgetItem {
	
	/**
	 * 未安装
	 */
	public final static int NOT_SETUP = 0x01;
	/**
	 * 需版本更新
	 */
	public final static int NEED_UPDATE = 0x02;
	/**
	 * 已安装
	 */
	public final static int SETUPED = 0x03;
	/**
	 * 本地已安装
	 */
	public final static int LOCALSETUPED = 0x04;
	/**
	 * 需要同步
	 */
	public final static int NEED_SYNC = 0x05;
	
	
	/**
	 * 应用的ID
	 */
	public String id = "";
	/**
	 * 应用的名称
	 */
	public String name = "";
	// 此适配本应用版本
	public String srvVersion = "";
	// 请求服务器获得的应用版本
	public String serverVersion = "";
	/**
	 * 此应用的在服务器上的大小
	 */
	public String appSize = "";
	/**
	 * 应用的简介
	 */
	public String description = "";
	/**
	 * 应用的Web版链接
	 */
	public String homeUrl = "";
	/**
	 * 应用的主页地址
	 */
	public String defHomeUrl = "";
	/**
	 * 应用主界面图标
	 */
	 public String icon = "";
	/**
	 * 状态（1：未安装，2：需版本更新，3：已安装，4：本地已安装，5：需要同步）
	 */
	public int setupStatus = NOT_SETUP;
	/**
	 * Feature flags describing what the application uses. The constructor sets them all to false.
	 */
	public boolean isNetWork;
	public boolean isGPS;
	public boolean isCamera;
	public boolean isBarcode_;
	public boolean isQrcode_;
	public boolean isTape_;
	public boolean isMedia_;
	public boolean isAppEditPad;
	/**
	 * 版本检测才有的注册地址
	 */
	public String pushlistUrl;
	/**
	 * 开发者邮箱
	 */
	public String email = "";
	/**
	 * 链接地址
	 */
	public String href = "";
	/**
	 * 开发者名字
	 */
	public String authorText = "";
	/**
	 * 选择后的图标路径
	 */
	public String selecticon = "";
	/**
	 * 中心图标路径
	 */
	public String centerImg = "";
	/**
	 * 日期
	 */
	public String date = "";
	/**
	 * 应用类型
	 */
	public String type = "";
	
	/**
	 * 读取应用配置文件中的应用信息
	 * @param appId
	 * @return
	 */
	public static WidgetItem getServiceInfo(String appId, Context context) {
		WidgetItem serviceInfo = null;// 应用信息

		// Example: for appId "abc" the path is the file root followed by "apps/abc/config.xml".
		String configFile = Global.getGlobal().getFileRootPath() + "apps/"
				+ appId + "/config.xml";
		String xmlText = FileUtil.getFileInputString(configFile, context);
		if (xmlText != null && xmlText.length() > 0) {
			DomElement root = DomParser.parseXmlText(xmlText);
			if (root != null) {
				serviceInfo = SrvManager.getServiceInfoFromXml(root, false);
				// The DOM is released once the item is built, so the returned item must not depend
				// on the parsed tree.
				root.release();
			}
		}

		return serviceInfo;
	}

	/**
	 * Sets appSize and every feature flag to their empty or false values. The other fields keep
	 * their declared defaults.
	 */
	public WidgetItem() {
		appSize = "";
		isNetWork = false;
		isGPS = false;
		isCamera = false;
		isBarcode_ = false;
		isQrcode_ = false;
		isTape_ = false;
		isMedia_ = false;
		isAppEditPad = false;
	}
	
}
