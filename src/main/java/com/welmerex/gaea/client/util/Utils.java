package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.CloseAllApplicationEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSPushTypeInfoValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.ProgressBarManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 引擎的公共工具方法
 */
public class Utils {

	/** 页面打开用的主线程Handler，启动时由WelcomeActivity创建 */
	public static Handler openPageHander;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static int dlgId = 0;
	private static int viewId = 0x1000;
	private static long lastPushId = 0;

	private static final String[] SUPPORT_TYPES = { "bmp", "doc", "gif", "html", "jpg", "pdf", "png", "ppt",
			"rar", "tif", "txt", "xls", "xml" };

	// ---------------------------------------------------------------- 提示框

	public static void showAlert(UIbase.AlertType type, String title, String msg, String nextAction,
			Context context, JsCallBack callBack) {
		showAlert(type, title, msg, nextAction, context, callBack, "");
	}

	/**
	 * 在当前窗口上弹出提示页面；没有活动窗口时用系统对话框提示
	 */
	public static void showAlert(final UIbase.AlertType type, final String title, final String msg,
			final String nextAction, final Context context, final JsCallBack callBack,
			final String cancelNextAction) {
		runOnUi(new Runnable() {
			public void run() {
				WinManagerModule wm = getWinManager();
				int res = wm == null ? -1 : wm.showAlert(type, title, msg, nextAction, context, callBack,
						cancelNextAction);
				if (res != 0) {
					showNativeAlert(type, title, msg, nextAction, context, cancelNextAction);
				}
			}
		});
	}

	public static void showAskAlert(String title, String msg, String nextAction, Context context,
			JsCallBack callBack, String cancelNextAction) {
		showAlert(UIbase.AlertType.ALERT_ASK, title, msg, nextAction, context, callBack, cancelNextAction);
	}

	/**
	 * 标题和内容都是字符串资源的名称
	 */
	public static void showAlertNoCallBack(UIbase.AlertType type, String titleRes, String msgRes,
			String nextAction, Context context) {
		showAlert(type, StringUtil.getResourceString(titleRes, context),
				StringUtil.getResourceString(msgRes, context), nextAction, context, null);
	}

	public static void showHtmlFault(String msg, String code, Context context) {
		String title = StringUtil.getResourceString("res_msg_error", context);
		String text = msg;
		if (code != null && code.length() > 0 && !"-1".equals(code)) {
			text = msg + "(" + code + ")";
		}
		showAlert(UIbase.AlertType.ALERT_ERROR, title, text, "", context, null);
	}

	private static void showNativeAlert(UIbase.AlertType type, String title, String msg, final String nextAction,
			Context context, final String cancelNextAction) {
		final Context ctx = context instanceof Activity && !((Activity) context).isFinishing() ? context
				: AppActivityManager.getTopActivity();
		if (ctx == null) {
			Log.e("Utils.showAlert: no activity for " + msg);
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(false);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				runScript(nextAction, ctx);
			}
		});
		if (type == UIbase.AlertType.ALERT_ASK) {
			b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					runScript(cancelNextAction, ctx);
				}
			});
		}
		b.show();
	}

	private static void runScript(String script, Context context) {
		if (script == null || script.length() == 0) {
			return;
		}
		ExecuteScriptEvent ev = new ExecuteScriptEvent();
		ev.script_ = script;
		EventManager.getInstance().postEvent(Module.MODULE_LOGICMANAGER, ev, context);
	}

	private static void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			(openPageHander != null ? openPageHander : mainHandler).post(r);
		}
	}

	private static WinManagerModule getWinManager() {
		return (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
	}

	// ---------------------------------------------------------------- 进度条

	public static void updatedProgressBar(int what, int arg1, int arg2, Context context) {
		sendProgress(what, arg1, arg2, context, null, false);
	}

	public static void updatedProgressBar(int what, int arg1, int arg2, Context context, short transId) {
		sendProgress(what, arg1, arg2, context, Short.valueOf(transId), false);
	}

	/**
	 * 直接http请求(SpecialHttpManager)的进度
	 */
	public static void updatedCTProgressBar(int what, int arg1, int arg2, Context context, short transId) {
		sendProgress(what, arg1, arg2, context, Short.valueOf(transId), true);
	}

	private static void sendProgress(int what, int arg1, int arg2, Context context, Object transId,
			boolean spHttpReq) {
		ProgressBarManager.getInstance(context);
		Message m = ProgressBarManager.myProgressBarUpdateHandler.obtainMessage(what, arg1, arg2, transId);
		Bundle data = new Bundle();
		data.putBoolean("spHttpReq", spHttpReq);
		m.setData(data);
		ProgressBarManager.myProgressBarUpdateHandler.sendMessage(m);
	}

	// ---------------------------------------------------------------- 页面与窗口

	/**
	 * 活动窗口中最上面的非提示页面
	 */
	public static HtmlPage getPageButAlertPage() {
		WinManagerModule wm = getWinManager();
		Window win = wm == null ? null : wm.getActiveWindow();
		if (win == null) {
			return null;
		}
		ArrayList<HtmlPage> pages = win.getHtmlPages();
		for (int i = Math.min(win.getActivePageIndex(), pages.size() - 1); i >= 0; i--) {
			if (!(pages.get(i) instanceof AlertPage)) {
				return pages.get(i);
			}
		}
		return null;
	}

	/**
	 * 关闭context所在的页面
	 */
	public static boolean closePage(Context context) {
		HtmlPageViewAdapter adapter = context == null ? null : EngineUtils.getPageAdapter(context);
		WinManagerModule wm = getWinManager();
		Window win = wm == null ? null : wm.getActiveWindow();
		if (adapter == null || win == null) {
			if (context instanceof Activity) {
				((Activity) context).finish();
				return true;
			}
			return false;
		}
		HtmlPage page = adapter.getPage();
		if (page != null && win.getHtmlPages().indexOf(page) >= 0) {
			wm.closeActiveWindowAndPage(win, page, context);
		}
		adapter.setState((short) 1);
		((Activity) context).finish();
		return true;
	}

	/**
	 * 以同一页面序号重建该页面的Activity
	 */
	public static void refreshActivity(Context context, int pageIndex) {
		WinManagerModule wm = getWinManager();
		Window win = wm == null ? null : wm.getActiveWindow();
		if (win == null || pageIndex < 0 || pageIndex >= win.getHtmlPages().size()) {
			return;
		}
		final Context pc = win.getHtmlPages().get(pageIndex).context;
		if (!(pc instanceof Activity)) {
			return;
		}
		runOnUi(new Runnable() {
			public void run() {
				Activity act = (Activity) pc;
				Intent it = new Intent(act.getIntent());
				it.putExtra("isfirstLoad", false);
				it.removeExtra("target");
				act.startActivity(it);
				act.finish();
				act.overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * 关闭所有弹出的下拉窗口
	 */
	public static void dismissPopupWindowS() {
		PopupWindow pop;
		while ((pop = ParamStack.popPopUpWindow()) != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}

	public static PopupWindow getPopupWindowBySeaization(View view, int width, int height) {
		PopupWindow pop = new PopupWindow(view, width, height, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		return pop;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSip() {
		Activity act = AppActivityManager.getTopActivity();
		if (act == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = act.getWindow().getDecorView();
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 询问是否退出程序
	 */
	public static void doExit(Context context) {
		showAlertNoCallBack(UIbase.AlertType.ALERT_ASK, "res_msg_tip", "exitSysTips", "script:forceexit", context);
	}

	public static void browser(String url) {
		String u = url == null ? "" : url.trim();
		if (u.indexOf("://") < 0) {
			u = "http://" + u;
		}
		startView(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
	}

	public static void tel(String phoneNumber) {
		Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.trim()));
		try {
			startView(it);
		} catch (SecurityException e) {
			startView(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim())));
		}
	}

	private static void startView(Intent it) {
		Context ctx = AppActivityManager.getTopActivity();
		if (ctx == null) {
			ctx = ExmobiApp.getInstance();
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(it);
	}

	// ---------------------------------------------------------------- 设置与推送

	/**
	 * 服务器或用户信息改变：关闭正在运行的应用，并向原服务器发退出通知
	 */
	public static void doSendChangeSingle(SettingInfo oaset, boolean isServerChange, Context context) {
		Log.i("setting changed, server:" + isServerChange + " " + oaset.ip_ + ":" + oaset.port_);
		CloseAllApplicationEvent event = new CloseAllApplicationEvent(true, true);
		EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER, event, context);
	}

	/**
	 * 保存脚本修改过的连接设置
	 */
	public static void changeSetting() {
		SettingInfo oaset = Global.getOaSetInfo();
		Global.updateSetInfo(oaset.ip_, oaset.port_, oaset.sslPort_, oaset.useHttps_);
		oaset.saveSetting();
	}

	/**
	 * 保存脚本修改过的注册信息；isChange为true时按用户变更处理
	 */
	public static void changeUserInfo(boolean isChange) {
		SettingInfo oaset = Global.getOaSetInfo();
		if (isChange) {
			Context ctx = AppActivityManager.getTopActivity();
			doSendChangeSingle(oaset, false, ctx != null ? ctx : ExmobiApp.getInstance());
		}
		oaset.saveSetting();
	}

	/**
	 * 本终端支持的推送类型：轮询(以终端号注册)和短信(以手机号注册)
	 */
	public static ArrayList<JSPushTypeInfoValue> getClientPushType() {
		ArrayList<JSPushTypeInfoValue> list = new ArrayList<JSPushTypeInfoValue>();
		JSPushTypeInfoValue poll = new JSPushTypeInfoValue();
		poll.type = "POLL";
		poll.parameter = Global.getGlobal().getIMEI();
		list.add(poll);
		JSPushTypeInfoValue sms = new JSPushTypeInfoValue();
		sms.type = "SMS";
		sms.parameter = Global.getGlobal().getPhoneNumber();
		list.add(sms);
		return list;
	}

	/**
	 * 推送后台服务是否在运行且尚未完成订阅；isStop为true时停止该服务
	 */
	public static boolean IsPushServerStartting(Context context, boolean isStop) {
		if (context == null) {
			return false;
		}
		String name = "com.welmerex.xpush.BackgroundService";
		boolean running = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (name.equals(info.service.getClassName())) {
					running = true;
				}
			}
		}
		if (isStop && running) {
			context.stopService(new Intent().setComponent(new ComponentName(context, name)));
		}
		return running && !com.welmerex.xpush.manager.Services.pushSubscribed;
	}

	// ---------------------------------------------------------------- HTTP

	/**
	 * Content-Type转换为类型码：uixml 1, png 2, jpeg 3, gif 4, octet-stream 5, text/xml 6, json 7, 其他 -1
	 */
	public static int getContentType(String contentType) {
		if (contentType == null) {
			return -1;
		}
		String ct = contentType.toLowerCase(Locale.US);
		if (ct.indexOf("uixml") >= 0) {
			return 1;
		} else if (ct.indexOf("image/png") >= 0) {
			return 2;
		} else if (ct.indexOf("image/jpeg") >= 0 || ct.indexOf("image/jpg") >= 0) {
			return 3;
		} else if (ct.indexOf("image/gif") >= 0) {
			return 4;
		} else if (ct.indexOf("octet-stream") >= 0) {
			return 5;
		} else if (ct.indexOf("text/xml") >= 0) {
			return 6;
		} else if (ct.indexOf("json") >= 0) {
			return 7;
		}
		return -1;
	}

	/**
	 * 响应头，名称不区分大小写；同名的头以";"连接
	 */
	public static HashMap<String, String> getHttpReponseHead(HttpResponse response) {
		HashMap<String, String> map = new HeaderMap();
		if (response == null) {
			return map;
		}
		for (Header h : response.getAllHeaders()) {
			String old = map.get(h.getName());
			map.put(h.getName(), old == null ? h.getValue() : old + ";" + h.getValue());
		}
		return map;
	}

	private static class HeaderMap extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		public String put(String key, String value) {
			return super.put(key == null ? null : key.toLowerCase(Locale.US), value);
		}

		public String get(Object key) {
			return super.get(key instanceof String ? ((String) key).toLowerCase(Locale.US) : key);
		}

		public boolean containsKey(Object key) {
			return super.containsKey(key instanceof String ? ((String) key).toLowerCase(Locale.US) : key);
		}
	}

	/**
	 * 把Set-Cookie的名值并入原cookie，同名的以新值为准
	 */
	public static String getMultCookie(String oldCookie, String newCookie) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		addCookies(map, oldCookie);
		addCookies(map, newCookie);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	private static void addCookies(Map<String, String> map, String cookie) {
		if (cookie == null) {
			return;
		}
		for (String part : cookie.split("[;,]")) {
			int eq = part.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = part.substring(0, eq).trim();
			String lower = name.toLowerCase(Locale.US);
			if (lower.equals("path") || lower.equals("domain") || lower.equals("expires") || lower.equals("max-age")
					|| lower.equals("version") || lower.equals("comment")) {
				continue;
			}
			map.put(name, part.substring(eq + 1).trim());
		}
	}

	/**
	 * 是否是服务端的错误文档 &lt;fault&gt;&lt;faultcode/&gt;&lt;faultstring/&gt;&lt;faultactor/&gt;&lt;detail/&gt;&lt;/fault&gt;
	 */
	public static boolean isHtmlFault(String xml, StringBuffer code, StringBuffer msg, StringBuffer faultactor,
			StringBuffer detail) {
		if (xml == null || xml.indexOf("fault") < 0) {
			return false;
		}
		DomElement root = DomParser.parseXmlText(xml.trim());
		if (root == null || root.getName() == null) {
			return false;
		}
		String name = root.getName();
		if (!name.equalsIgnoreCase("fault") && !name.toLowerCase(Locale.US).endsWith(":fault")) {
			return false;
		}
		setBuffer(code, root.selectChildNode("faultcode"));
		setBuffer(msg, root.selectChildNode("faultstring"));
		setBuffer(faultactor, root.selectChildNode("faultactor"));
		setBuffer(detail, root.selectChildNode("detail"));
		return true;
	}

	private static void setBuffer(StringBuffer sb, DomElement el) {
		if (sb != null && el != null && el.getText() != null) {
			sb.setLength(0);
			sb.append(el.getText().trim());
		}
	}

	/** 新的流程(对话)id */
	public static synchronized int getDlgId() {
		return ++dlgId;
	}

	/** 新的控件id */
	public static synchronized int getViewId() {
		return ++viewId;
	}

	public static String getMIMEType(File file) {
		String ext = getFileExt(file.getName());
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	// ---------------------------------------------------------------- 路径

	/**
	 * 页面中的链接转换为文件路径：res:应用目录，sys:系统目录，push:推送目录，绝对路径不变，
	 * 相对路径按页面所在目录(没有时按应用目录)解析
	 */
	public static String getFileFullPath(String appid, String href, String pageLocation, String pushId) {
		if (href == null) {
			return "";
		}
		String h = href.trim().replace('\\', '/');
		String root = Global.getGlobal().getFileRootPath();
		if (h.startsWith("file://")) {
			h = h.substring(7);
		}
		if (h.startsWith("http://") || h.startsWith("https://") || h.startsWith(root)
				|| h.startsWith(Global.getGlobal().getSDcardPath()) || h.startsWith("/data/")
				|| h.startsWith("/sdcard") || h.startsWith("/storage/")) {
			return h;
		}
		if (h.startsWith("apps/")) {
			// SrvManager gives an app's files as "apps/<id>/...", relative to the file root
			return normalizePath(root + h);
		}
		String appRoot = appid != null && appid.length() > 0 ? root + "apps/" + appid + "/" : root;
		if (h.startsWith("res:")) {
			return normalizePath(appRoot + stripLead(h.substring(4)));
		}
		if (h.startsWith("sys:")) {
			return normalizePath(root + "data/sys/" + stripLead(h.substring(4)));
		}
		if (h.startsWith("push:")) {
			return getPushFilePath(h, pushId);
		}
		if (h.startsWith("/")) {
			return normalizePath(appRoot + stripLead(h));
		}
		String base = appRoot;
		if (pageLocation != null && pageLocation.length() > 0) {
			base = pageLocation.replace('\\', '/');
			if (!base.endsWith("/")) {
				base += "/";
			}
		}
		return normalizePath(base + h);
	}

	private static String stripLead(String p) {
		String s = p;
		if (s.startsWith("./")) {
			s = s.substring(2);
		}
		while (s.startsWith("/")) {
			s = s.substring(1);
		}
		return s;
	}

	/** 去掉路径中的"./"与"../" */
	private static String normalizePath(String path) {
		int q = path.indexOf("://");
		String head = q > 0 ? path.substring(0, q + 3) : "";
		String body = q > 0 ? path.substring(q + 3) : path;
		ArrayList<String> parts = new ArrayList<String>();
		String[] segs = body.split("/", -1);
		for (int i = 0; i < segs.length; i++) {
			String s = segs[i];
			if (s.equals(".") || (s.length() == 0 && i > 0 && i < segs.length - 1)) {
				continue;
			}
			if (s.equals("..") && parts.size() > 1) {
				parts.remove(parts.size() - 1);
				continue;
			}
			parts.add(s);
		}
		StringBuilder sb = new StringBuilder(head);
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(parts.get(i));
		}
		return sb.toString();
	}

	/** 文件根目录下的路径 */
	public static String getSysFilePath(String path) {
		String root = Global.getGlobal().getFileRootPath();
		String p = path.replace('\\', '/');
		if (p.startsWith(root)) {
			return p;
		}
		return root + stripLead(p);
	}

	/** "sys:image/a.png" 之类的系统图片路径 */
	public static String getUrlImgPath(String url) {
		String u = url.trim();
		if (u.toLowerCase(Locale.US).startsWith("sys:")) {
			u = u.substring(4);
		} else if (u.toLowerCase(Locale.US).startsWith("sys")) {
			u = u.substring(3);
		}
		return getSysFilePath("data/sys/" + stripLead(u.replace('\\', '/')));
	}

	/** 应用目录下的相对路径 "/&lt;appid&gt;/&lt;path&gt;" */
	public static String getAppStoreFilePath(String appid, String path) {
		return "/" + appid + "/" + stripLead(path.replace('\\', '/'));
	}

	/** "push:x" 解析为推送目录 newpushfile/&lt;pushidentifier&gt;/x */
	public static String getPushFilePath(String url, String pushId) {
		String u = url.startsWith("push:") ? url.substring(5) : url;
		return Global.getGlobal().getFileRootPath() + "newpushfile/" + (pushId == null ? "" : pushId + "/")
				+ stripLead(u.replace('\\', '/'));
	}

	/** 新的推送标识 */
	public static synchronized String getPushidentifier() {
		long id = System.currentTimeMillis();
		if (id <= lastPushId) {
			id = lastPushId + 1;
		}
		lastPushId = id;
		return "push" + id;
	}

	/** url所在的目录(含末尾的"/") */
	public static String getpageLocation(String url) {
		if (url == null) {
			return "";
		}
		String u = url.replace('\\', '/');
		int q = u.indexOf('?');
		if (q >= 0) {
			u = u.substring(0, q);
		}
		int pos = u.lastIndexOf('/');
		return pos >= 0 ? u.substring(0, pos + 1) : "";
	}

	/**
	 * 把url中"?"后的参数(或整个"a=1&amp;b=2"串)放入map，返回去掉参数的url
	 */
	public static String getPageParameter(String url, HashMap<String, String> map) {
		if (url == null) {
			return null;
		}
		int q = url.indexOf('?');
		String params;
		String result;
		if (q >= 0) {
			result = url.substring(0, q);
			params = url.substring(q + 1);
		} else if (url.indexOf('=') > 0) {
			result = "";
			params = url;
		} else {
			return url;
		}
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (pair.length() > 0) {
				map.put(pair, "");
			}
		}
		return result;
	}

	public static AttributeLink linkHref(String target, String href) {
		if (href == null || href.length() == 0) {
			return null;
		}
		return new AttributeLink(href, linkTargetType(target));
	}

	/** _self 0, _blank 1, _parent 2, _top 3 */
	public static short linkTargetType(String target) {
		if (target == null) {
			return AttributeLink.TARGET_BLANK;
		}
		String t = target.trim();
		if (t.equalsIgnoreCase("_self")) {
			return AttributeLink.TARGET_SELF;
		} else if (t.equalsIgnoreCase("_parent")) {
			return AttributeLink.TARGET_PARENT;
		} else if (t.equalsIgnoreCase("_top")) {
			return AttributeLink.TARGET_TOP;
		}
		return AttributeLink.TARGET_BLANK;
	}

	/** 读取文本文件追加到sb */
	public static boolean readTxtFile(String path, StringBuffer sb) {
		String s = FileUtil.getFileInputString(path, ExmobiApp.getInstance());
		if (s == null) {
			return false;
		}
		sb.append(s);
		return true;
	}

	// ---------------------------------------------------------------- 屏幕比例

	public static int getScreenWidthNum(int x) {
		double n = Global.getGlobal().screenWidthNumber_;
		return n > 0 ? (int) (x * n) : x;
	}

	public static int getScreenHeightNum(int y) {
		double n = Global.getGlobal().screenHeightNumber_;
		return n > 0 ? (int) (y * n) : y;
	}

	public static int getAnScreenWidthNum(int x) {
		double n = Global.getGlobal().screenAnWidthNumber_;
		return n > 0 ? (int) (x * n) : x;
	}

	public static int getAnScreenHeightNum(int y) {
		double n = Global.getGlobal().screenAnHeightNumber_;
		return n > 0 ? (int) (y * n) : y;
	}

	/** dp转像素 */
	public static int getRealPixel(int dp) {
		float d = Global.getGlobal().screenDensity_;
		return d > 0 ? (int) (dp * d + 0.5f) : dp;
	}

	/** 按高度等比缩放后的宽度 */
	public static int getProportionalWidth(int width, int height, int newHeight) {
		return height <= 0 ? newHeight : width * newHeight / height;
	}

	/** 按宽度等比缩放后的高度 */
	public static int getProportionalHegiht(int width, int height, int newWidth) {
		return width <= 0 ? newWidth : height * newWidth / width;
	}

	/** 样式中的 width:/height:，百分比相对屏幕，数值按屏幕比例换算 */
	public static Size getWidthAndHeightByStyle(String style, int screenW, int screenH) {
		Size size = new Size(0, 0);
		if (style == null) {
			return size;
		}
		size.width_ = styleLength(style, "width", screenW, true);
		size.height_ = styleLength(style, "height", screenH, false);
		return size;
	}

	private static int styleLength(String style, String name, int full, boolean isWidth) {
		Matcher m = Pattern.compile("(^|[;\\s])" + name + "\\s*:\\s*([0-9.]+)\\s*(%|px)?").matcher(style.toLowerCase(Locale.US));
		if (!m.find()) {
			return 0;
		}
		float v = parseToFloat(m.group(2), 0);
		if ("%".equals(m.group(3))) {
			return (int) (full * v / 100);
		}
		return isWidth ? getScreenWidthNum((int) v) : getScreenHeightNum((int) v);
	}

	/**
	 * 位置样式 location:owndefine(x,y) 时把坐标填入point并返回false，其他返回true
	 */
	public static boolean getPopPageLocationStyle(String style, Point point) {
		if (style == null) {
			return true;
		}
		int index = style.indexOf("owndefine");
		if (index < 0) {
			return true;
		}
		String value = style.substring(index);
		int p1 = value.indexOf('(');
		int p2 = value.indexOf(')');
		int comma = value.indexOf(',');
		if (p1 < 0 || p2 < p1 || comma < p1 || comma > p2) {
			return true;
		}
		point.x_ = parseToInt(value.substring(p1 + 1, comma), 0);
		point.y_ = parseToInt(value.substring(comma + 1, p2), 0);
		return false;
	}

	// ---------------------------------------------------------------- 字符串与数字

	public static int parseToInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (Exception e1) {
				return def;
			}
		}
	}

	public static long parseToLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float parseToFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int parseObjToInt(Object obj, int def) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		return obj == null ? def : parseToInt(obj.toString(), def);
	}

	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("[0-9]+");
	}

	public static boolean ishexdigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** 依次取出字符串中的整数，最多n个 */
	public static Vector<Integer> numericalScanf(String s, int n) {
		Vector<Integer> v = new Vector<Integer>();
		if (s == null) {
			return v;
		}
		Matcher m = Pattern.compile("\\d+").matcher(s);
		while (v.size() < n && m.find()) {
			v.add(Integer.valueOf(parseToInt(m.group(), 0)));
		}
		return v;
	}

	public static ArrayList<String> splitStr(String s, char sep) {
		ArrayList<String> list = new ArrayList<String>();
		splitStr(s, sep, list);
		return list;
	}

	/** 按分隔符拆分(保留空段)放入list */
	public static void splitStr(String s, char sep, ArrayList<String> list) {
		if (s == null || s.length() == 0) {
			return;
		}
		int start = 0;
		int pos;
		while ((pos = s.indexOf(sep, start)) >= 0) {
			list.add(s.substring(start, pos));
			start = pos + 1;
		}
		list.add(s.substring(start));
	}

	public static ArrayList<String> splitString(String s, String sep) {
		ArrayList<String> list = new ArrayList<String>();
		if (s == null || s.length() == 0) {
			return list;
		}
		int start = 0;
		int pos;
		while ((pos = s.indexOf(sep, start)) >= 0) {
			list.add(s.substring(start, pos));
			start = pos + sep.length();
		}
		list.add(s.substring(start));
		return list;
	}

	/** 去掉begin与end之间(含)的内容，如注释 */
	public static String splitHtml(String s, String begin, String end) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int b;
		while ((b = s.indexOf(begin, start)) >= 0) {
			int e = s.indexOf(end, b + begin.length());
			sb.append(s, start, b);
			if (e < 0) {
				return sb.toString();
			}
			start = e + end.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/** 去掉首尾的空白(含全角空格) */
	public static String trim(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
	}

	public static String escapexml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public static String unescapeXml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	public static boolean patternFormat(String s, String regex) {
		return s != null && s.matches(regex);
	}

	public static boolean isChineseString(String s) {
		return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
	}

	public static boolean isContainSpecialCharacter(String s, String chars) {
		if (s == null || chars == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** 比较点分版本号：a&lt;b 返回负数，相等0，a&gt;b 正数 */
	public static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int va = i < pa.length ? parseToInt(pa[i], 0) : 0;
			int vb = i < pb.length ? parseToInt(pb[i], 0) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/** 把${name}替换为vars中的值，结果追加到out */
	public static void templateSpecializa(String src, HashMap<String, String> vars, StringBuffer out) {
		if (src == null) {
			return;
		}
		Matcher m = Pattern.compile("\\$\\{([^}]*)\\}").matcher(src);
		int start = 0;
		while (m.find()) {
			out.append(src, start, m.start());
			String v = vars == null ? null : vars.get(m.group(1));
			out.append(v != null ? v : m.group());
			start = m.end();
		}
		out.append(src.substring(start));
	}

	// ---------------------------------------------------------------- 编码

	/** 十六进制小写的MD5 */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("Utils.md5: " + e.getMessage());
			return "";
		}
	}

	public static String base64Encode(String s) {
		try {
			return base64Encode(s.getBytes("UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	public static String base64Encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static String base64Decode(String s) {
		try {
			return new String(base64DecodeBytes(s), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] base64DecodeBytes(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	// ---------------------------------------------------------------- 日期

	/** 文件大小的显示文字 */
	public static String FormatSize(long size) {
		if (size >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024f * 1024f));
		} else if (size >= 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024f);
		}
		return size + "B";
	}

	/** 用年、月、日、时、分、秒、毫秒依次填充格式串 */
	public static String getFmtDateTime(String fmt) {
		Calendar c = Calendar.getInstance();
		return String.format(Locale.US, fmt, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
	}

	/** yyyy-MM-dd HH:mm:ss，time为0时取当前时间 */
	public static String getCurrentDateAndTime(long time) {
		Calendar c = Calendar.getInstance();
		if (time != 0) {
			c.setTimeInMillis(time);
		}
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	/** yyyy-MM-dd */
	public static String getCurrentDate() {
		return getCurrentDateAndTime(0).substring(0, 10);
	}

	/** 两个时间(毫秒)相差是否在minutes分钟内 */
	public static boolean isInAreaTime(long time1, long time2, int minutes) {
		return Math.abs(time2 - time1) <= minutes * 60L * 1000L;
	}

	// ---------------------------------------------------------------- 文件与图片

	public static String getFileExt(String name) {
		if (name == null) {
			return "";
		}
		int pos = name.lastIndexOf('.');
		return pos >= 0 ? name.substring(pos + 1).toLowerCase(Locale.US) : "";
	}

	private static String mapType(String ext) {
		String e = ext == null ? "" : ext.trim().toLowerCase(Locale.US);
		if (e.startsWith(".")) {
			e = e.substring(1);
		}
		if (e.equals("docx") || e.equals("wps")) {
			return "doc";
		} else if (e.equals("xlsx")) {
			return "xls";
		} else if (e.equals("pptx")) {
			return "ppt";
		} else if (e.equals("jpeg")) {
			return "jpg";
		} else if (e.equals("htm") || e.equals("xhtml")) {
			return "html";
		} else if (e.equals("zip")) {
			return "rar";
		} else if (e.equals("tiff")) {
			return "tif";
		}
		return e;
	}

	public static boolean supportMimetype(String format) {
		String t = mapType(format);
		for (String s : SUPPORT_TYPES) {
			if (s.equals(t)) {
				return true;
			}
		}
		return false;
	}

	/** 文件类型对应的图标 */
	public static Drawable getDrawableByMimetype(Context context, String ext) {
		String t = supportMimetype(ext) ? mapType(ext) : "other";
		int id = StringUtil.getResourceDrawable(t, context);
		if (id == 0) {
			id = StringUtil.getResourceDrawable("other", context);
		}
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/** 文件列表中文件类型的图标路径 */
	public static String getIcoName(String ext) {
		return getSysIcoName(supportMimetype(ext) ? mapType(ext) : "other");
	}

	public static String getSysIcoName(String name) {
		return "\\img\\file_ico\\" + name + "_fileico.png";
	}

	public static Bitmap decodeStream(InputStream is) {
		try {
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			Log.e("Utils.decodeStream: out of memory");
			return null;
		}
	}

	/** 按文件头判断图片类型：gif/png/jpg/bmp，其他返回"" */
	public static String getTypeByStream(InputStream is) {
		byte[] b = new byte[4];
		try {
			int n = is.read(b);
			is.close();
			if (n < 2) {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
		if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "gif";
		} else if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N') {
			return "png";
		} else if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "jpg";
		} else if (b[0] == 'B' && b[1] == 'M') {
			return "bmp";
		}
		return "";
	}

	/** 内部存储可用字节数 */
	public static long getInternalAvailableSize() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return fs.getAvailableBytes();
	}
}
