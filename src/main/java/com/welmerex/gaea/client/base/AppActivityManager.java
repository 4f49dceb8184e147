/*
 * Keeps process-wide client state in static fields: the event manager, the global info, and two
 * activity lists. The main list treats its first entry as home, and the second list is finished as
 * a whole by goHome and removeAllSwActivity. initAppData(Context, int) must run first, because it
 * rebuilds the event manager and global data and replaces the second list on every call.
 * installPreload syncs each bundle under the assets "preload" folder into the internal file root
 * by comparing config.xml versions, after copyInstalledApps has pulled newer copies from external
 * storage. exitExMobi tears down push, APN, database, event and activity state before killing the
 * process.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppActivityManager {
	private static EventManager eventManager_ = null;
	private static Global globalInfo_ = null;

	private static ArrayList<Activity> actiList_ = null;
	private static ArrayList<Activity> swActiList_ = null;

	public static final int WELCOMESTART = 1;
	public static final int DESKTOPSTART = 2;
	public static final int BASESTART = 3;
	public static final int USERDESKTOPSTART = 4;

	/**
	 * Nulling eManagerInstance makes getInstance build a fresh EventManager. Global files are
	 * checked before init or reLoad so both can rely on them. reLoad is chosen when
	 * Global.isInited is already true; otherwise a full init runs with the screen height.
	 */
	public static void initAppData(Context context, int ScreenH) {
		EventManager.eManagerInstance = null;
		eventManager_ = EventManager.getInstance();

		globalInfo_ = Global.getGlobal();

		// check app files lived
		globalInfo_.checkAndCreateFiles();

		if (Global.isInited) {
			globalInfo_.reLoad(context);
		} else {
			globalInfo_.init(context, ScreenH, false);
		}
		// init eventMng
		eventManager_.init(context);

		// init activity list
		if (actiList_ == null) {
			// actiList_ survives a re-init, so activities already registered stay tracked.
			// swActiList_ is always replaced, which drops its old entries without finishing them.
			actiList_ = new ArrayList<Activity>(0);
		}

		swActiList_ = new ArrayList<Activity>(0);

		// init measure
		ViewMeasure.init(context);
	}

	/**
	 * Only syncs the preload bundles. It returns false when the asset listing or any bundle copy
	 * fails.
	 */
	public static boolean initAppData(Context context) {
		return installPreload(context);
	}

	public static EventManager getEventManager() {
		return eventManager_;
	}

	public static Global getGlobalInfo() {
		return globalInfo_;
	}

	public static void addActivity(Activity activity) {
		if (activity != null) {
			if (actiList_ == null) {
				actiList_ = new ArrayList<Activity>(0);
			}

			actiList_.add(activity);
		}
	}

	/**
	 * Indices at or above the size are ignored. The activity at the index is only unlisted, not
	 * finished.
	 */
	public static void removeActivity(int actId) {
		if (actiList_ == null || actiList_.size() == 0 || actId >= actiList_.size()) {
			return;
		}

		actiList_.remove(actId);
	}

	/**
	 * Unlists the activity and finishes it unless it is already finishing. When the list is empty,
	 * nothing is finished.
	 */
	public static void removeActivity(Activity activity) {
		if (actiList_ == null || actiList_.size() == 0) {
			return;
		}

		actiList_.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public static void removeAllActivity() {
		if (actiList_ == null || actiList_.size() == 0) {
			return;
		}

		// Walks from the top down, so each removal leaves the indices still to be visited
		// unchanged. Every listed activity is finished, top first.
		for (int i = actiList_.size() - 1; i >= 0; i--) {
			removeActivity(actiList_.get(i));
		}
	}

	public static Activity getHomeActivity() {
		return actiList_ == null || actiList_.size() == 0 ? null : actiList_.get(0);
	}

	public static void goHome() {
		// finish everything above the home activity
		if (actiList_ != null && actiList_.size() > 0) {
			// Stopping at i > 0 spares index 0, the home activity. Unlike removeAllActivity,
			// finished entries stay in the list.
			for (int i = actiList_.size() - 1; i > 0; i--) {
				actiList_.get(i).finish();
			}
		}

		if (swActiList_ != null && swActiList_.size() > 0) {
			for (int i = swActiList_.size() - 1; i >= 0; i--) {
				swActiList_.get(i).finish();
			}
		}
	}

	/**
	 * Finishes every activity, home included, but leaves them all listed until clearActivity or
	 * removal.
	 */
	public static void doExit() {
		if (actiList_ == null || actiList_.size() <= 0) {
			return;
		}

		for (int i = actiList_.size() - 1; i >= 0; i--) {
			actiList_.get(i).finish();
		}
	}

	/**
	 * Drops the references without finishing any activity.
	 */
	public static void clearActivity() {
		if (actiList_ == null || actiList_.size() == 0) {
			return;
		}

		actiList_.clear();
	}

	public static Activity getTopActivity() {
		return actiList_ == null || actiList_.size() == 0 ? null : actiList_.get(actiList_.size() - 1);
	}

	public static Activity getLastActivity() {
		// Returns the entry just below the top, or null when fewer than two are listed.
		return actiList_ == null || actiList_.size() <= 1 ? null : actiList_.get(actiList_.size() - 2);
	}

	/**
	 * Returns the live list, so a caller's changes alter what this class tracks.
	 */
	public static ArrayList<Activity> getActivitys() {
		return actiList_;
	}

	public static void addSwActivity(Activity activity) {
		if (activity != null) {
			if (swActiList_ == null) {
				swActiList_ = new ArrayList<Activity>(0);
			}

			swActiList_.add(activity);
		}
	}

	public static void removeAllSwActivity() {
		if (swActiList_ == null || swActiList_.size() == 0) {
			return;
		}

		Activity act;
		// Removing by object while walking down from the end keeps the lower indices valid.
		for (int i = swActiList_.size() - 1; i >= 0; i--) {
			act = swActiList_.get(i);
			swActiList_.remove(act);
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * For each preload bundle name that also exists under the external project folder's apps
	 * directory, compares the external and internal config.xml versions. When the internal config
	 * or its version is missing, or the comparison is positive, the whole external project folder
	 * (sdpath) is copied into the internal root. Every compared bundle whose external config has a
	 * version gets that config.xml deleted, so later runs skip it.
	 */
	public static void copyInstalledApps(Context context) {
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + System.getProperty("file.separator") + AppConstant.projectName + "/";
		String[] files;
		try {
			files = context.getAssets().list("preload");
		} catch (IOException e) {
			Log.e("AppActivityManager installPreload 1:" + e.getMessage());
			return;
		}
		int sz = files.length;
		for (int i = 0; i < sz; i++) {
			String dir = files[i];
			if (dir.length() == 0) {
				continue;
			}
			String rootPath = sdpath + "apps/" + dir;
			File file = new File(rootPath);
			if (file.exists()) { // if the file exist, compare the version
				WidgetItem iInfo = getServiceInfo(rootPath + "/config.xml", context);
				WidgetItem pInfo = getServiceInfo(Global.getGlobal().getFileRootPath() + "apps/" + dir + "/config.xml", context);

				if (iInfo == null || iInfo.srvVersion == null) {
					continue;
				}

				if (pInfo == null || pInfo.srvVersion == null) {
					String oldroot = sdpath;
					String newroot = Global.getGlobal().getFileRootPath();
					FileUtil.copyAllDirectory(oldroot, newroot, context);
					String cp = rootPath + "/config.xml";
					FileUtil.DeleteFile(cp);
					continue;
				}
				String inversion = iInfo.srvVersion;
				String ininernal = pInfo.srvVersion;
				int curmp = Utils.compareVersion(inversion, ininernal);

				if (curmp > 0) {
					String oldroot = sdpath;
					String newroot = Global.getGlobal().getFileRootPath();
					FileUtil.copyAllDirectory(oldroot, newroot, context);
					String cp = rootPath + "/config.xml";
					FileUtil.DeleteFile(cp);
				} else {
					String cp = rootPath + "/config.xml";
					FileUtil.DeleteFile(cp);

				}
			}
		}
	}

	/**
	 * For each preload bundle: a bundle not installed yet is copied in full, and an installed one
	 * is recopied only when its version is older or its config is unreadable. The first failed
	 * copy ends the run with false.
	 */
	public static boolean installPreload(Context context) {

		copyInstalledApps(context);
		String path;
		String rootPath;
		String[] files;
		boolean res = true;
		try {
			files = context.getAssets().list("preload");
		} catch (IOException e) {
			Log.e("AppActivityManager installPreload 1:" + e.getMessage());
			return false;
		}
		int sz = files.length;
		for (int i = 0; i < sz; i++) {
			String dir = files[i];
			if (dir.length() == 0) {
				continue;
			}
			rootPath = Global.getGlobal().getFileRootPath() + "apps/" + dir;
			File file = new File(rootPath);
			if (file.exists()) { // if the file exist, compare the version
				WidgetItem iInfo = getServiceInfo(rootPath + "/config.xml", context);
				// get new version
				WidgetItem pInfo = getServiceInfo("preload/" + dir + "/config.xml", context);

				// If the installed config can't be read but the packaged one can, the bundle is
				// recopied. Any other missing info, such as no packaged config or no installed
				// version, leaves the installed bundle untouched.
				if (iInfo == null || pInfo == null || iInfo.srvVersion == null) {
					if (iInfo == null && pInfo != null) {
						path = "preload/" + dir;
						res = copyAllDirectory(context, path, rootPath);
						if (res == false) {
							String cp = rootPath + "/config.xml";
							FileUtil.DeleteFile(cp);
							Log.i("error when copying files");
							return res;
						}
					}
					continue;
				}
				String inversion = iInfo.srvVersion;
				String ininernal = pInfo.srvVersion;
				int curmp = Utils.compareVersion(inversion, ininernal);

				// Only a negative comparison of the installed version against the packaged one
				// triggers a recopy; an equal or positive result keeps the installed bundle.
				if (curmp < 0) {
					path = "preload/" + dir;
					res = copyAllDirectory(context, path, rootPath);
					if (res == false) {
						// Deleting the installed config.xml after a failed copy means the next run
						// can't read it and takes the recopy path.
						String cp = rootPath + "/config.xml";
						FileUtil.DeleteFile(cp);
						Log.i("error when copying files");
						return res;
					}
				}
			} else { // copy all files
				path = "preload/" + dir;
				res = copyAllDirectory(context, path, rootPath);
				if (res == false) {
					String cp = rootPath + "/config.xml";
					FileUtil.DeleteFile(cp);
					Log.i("error when copying files");
					return res;
				}
			}
		}
		return res;
	}

	/**
	 * Copies the bundled capture APK to the wrapper folder under the file root once. An existing
	 * file is kept, and a missing asset returns silently. After a copy exception the partial file
	 * is deleted, so a later call retries.
	 */
	public static void initWrapper(Context context) {
		String inWrapperPath = "wrapper/CaptureActivity.apk";
		String outWrapperPath = Global.getGlobal().getFileRootPath() + "wrapper/CaptureActivity.apk";
		InputStream in;
		try {
			in = context.getAssets().open(inWrapperPath);
		} catch (Exception e) {
			return;
		}
		int len = 0;
		OutputStream out = null;
		try {
			File outFile = new File(outWrapperPath);
			// This early return still runs the finally block, which closes the input stream.
			if (outFile.exists())//if the file is exist,we don't need to create the file
				return;
			outFile = FileUtil.createFile(outWrapperPath);
			out = new FileOutputStream(outFile);
			byte[] buf = new byte[4096];
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		} catch (Exception e) {
			Log.e("init wrapper error because copy error");
			FileUtil.DeleteFile(outWrapperPath);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Recurses over the asset tree: a path whose listing is empty or failed is treated as a file
	 * and streamed into rootPath. Otherwise the directory is made and each child is copied,
	 * stopping at the first false. For example, "preload/demo" holding config.xml and img/a.png
	 * creates apps/demo, copies config.xml, creates apps/demo/img, then copies a.png.
	 */
	public static boolean copyAllDirectory(Context context, String path, String rootPath) {
		boolean res = false;
		String[] appfiles = null;
		try {
			appfiles = context.getAssets().list(path);
		} catch (IOException e) {
			Log.e(" error when get file list:" + e.getMessage());
		}
		if (appfiles == null || appfiles.length == 0) {
			try {

				File outFile = new File(rootPath);
				if (!outFile.exists()) {
					outFile = FileUtil.createFile(rootPath);
				}
				// An existing directory at the target counts as done and copies no bytes.
				if (outFile.isDirectory()) {
					return true;
				}
				InputStream in;
				try {
					in = context.getAssets().open(path);
				} catch (Exception e) {
					// A path that can't be opened as an asset returns false, since res is still
					// false here.
					return res;
				}
				int len = 0;
				OutputStream out = null;
				try {
					out = new FileOutputStream(outFile);
					byte[] buf = new byte[4096];
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}

					in.close();
					out.close();
				} finally {
					closeQuietly(in);
					closeQuietly(out);
				}
				return true;
			} catch (Exception e) {
				Log.e("error when copying files:" + path + "  " + e.getMessage());
				return false;
			}
		} else {
			File fi = new File(rootPath + "/");
			if (!fi.exists()) {
				fi.mkdirs();
			}
		}
		String subdir;
		String subPath;
		String subRootPath;
		int sz = appfiles.length;
		for (int i = 0; i < sz; i++) {
			subdir = appfiles[i];
			subPath = path + "/" + subdir;
			subRootPath = rootPath + "/" + subdir;
			res = copyAllDirectory(context, subPath, subRootPath);
			if (res == false)
				return false;
		}
		return res;
	}

	/**
	 * Shutdown order: push cookie, APN proxies, database, event manager, then both activity lists.
	 * If no push channels are subscribed, Utils.IsPushServerStartting is called with true before
	 * the process is killed.
	 */
	public static void exitExMobi(Context context) {

		// 注销推送的设备信息
		Services.docMng.deletePushCookie();
		
		// 恢复apn代理
		ApnAdapter.restoreAllApn(context);

		// 关闭数据库
		DataBaseManager.getInstance().closeDb();

		EventManager eventManager = EventManager.getInstance();
		eventManager.exit(context);

		AppActivityManager.removeAllActivity();
		AppActivityManager.removeAllSwActivity();

		try {
			// Any exception from exiting the Rhino context is ignored so the shutdown continues.
			org.mozilla.javascript.Context.exit();
		} catch (Exception e) {
		}

		// 并判断是否启动推送
		List<SubscribeInfo> hassub = Services.channelMng.getSubscribedChannels();
		if (hassub == null || hassub.size() <= 0)
			Utils.IsPushServerStartting(context, true);

		android.os.Process.killProcess(android.os.Process.myPid());

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName());
		System.exit(0);
	}

	/**
	 * Reads the config text, parses it, and builds the item from the DOM, then releases the DOM.
	 * Empty text or a failed parse yields null, which the callers treat as "no config".
	 */
	private static WidgetItem getServiceInfo(String path, Context context) {
		String serviceXml;
		WidgetItem item = null;

		serviceXml = FileUtil.getFileInputString(path, context);
		if (serviceXml != null && serviceXml.length() > 0) {
			DomElement root = DomParser.parseXmlText(serviceXml);
			if (root != null) {
				item = SrvManager.getServiceInfoFromXml(root, false);
				root.release();
			}
		}

		return item;
	}

	/**
	 * Ignores null and swallows IOException, so finally blocks can close streams that were never
	 * opened or were already closed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

}
