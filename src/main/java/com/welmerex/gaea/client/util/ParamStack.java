package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.LinkedList;

/**
 * 在启动新Activity时传递对象的栈：调用方压入，新Activity弹出
 */
public class ParamStack {
	private static final LinkedList<Activity> activitys = new LinkedList<Activity>();
	private static final LinkedList<Object> objs = new LinkedList<Object>();
	private static final LinkedList<HtmlPage> pages = new LinkedList<HtmlPage>();
	private static final LinkedList<AlertPage> alertPages = new LinkedList<AlertPage>();
	private static final LinkedList<PopupWindow> popupWindows = new LinkedList<PopupWindow>();
	private static final LinkedList<int[]> xys = new LinkedList<int[]>();

	public static synchronized void push(Activity activity) {
		activitys.addLast(activity);
	}

	public static synchronized Activity pop() {
		return activitys.isEmpty() ? null : activitys.removeLast();
	}

	public static synchronized void pushObj(Object obj) {
		objs.addLast(obj);
	}

	public static synchronized Object popObj() {
		return objs.isEmpty() ? null : objs.removeLast();
	}

	public static synchronized void pushPage(HtmlPage page) {
		pages.addLast(page);
	}

	public static synchronized HtmlPage popPage() {
		return pages.isEmpty() ? null : pages.removeLast();
	}

	public static synchronized void pushAlertPage(AlertPage page) {
		alertPages.addLast(page);
	}

	public static synchronized AlertPage popAlertPage() {
		return alertPages.isEmpty() ? null : alertPages.removeLast();
	}

	public static synchronized void pushPopUpWindow(PopupWindow pop) {
		popupWindows.addLast(pop);
	}

	public static synchronized PopupWindow popPopUpWindow() {
		return popupWindows.isEmpty() ? null : popupWindows.removeLast();
	}

	public static synchronized void pushXy(int x, int y) {
		xys.addLast(new int[] { x, y });
	}

	public static synchronized int[] popXy() {
		return xys.isEmpty() ? null : xys.removeLast();
	}
}
