/*
 * Keeps one shared registry of in-progress and finished downloads, and tells weakly held observers
 * on the download screen when either list changes. Progress reports are posted to a handler. There
 * they update an in-progress entry, move it to the finished list once its byte count reaches the
 * total, or create a new entry. Finished entries are also rebuilt from the download directory when
 * the instance is built. A context must be set through setContext before files can be opened or
 * transfers cancelled, and when that context is the download activity it is told to show finished
 * items.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownLoadInfoManager {

	/**
	 * Built eagerly when the class loads, so the constructor's directory scan runs once at that
	 * time.
	 */
	private static DownLoadInfoManager downloadManager = new DownLoadInfoManager();
	private Context context_;
	/**
	 * Observers are held weakly so a closed screen can be collected; dead references are dropped
	 * while notifying.
	 */
	private ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> mObservers = new ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>>();
	final static public int DOWN_LOADING = 0;
	final static public int DOWN_LOADED = 1;
	public static final String filePath = EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD
			+ "/";
	/**
	 * Shared counter behind getId; it starts at zero and wraps back to zero after 30000.
	 */
	static private int id_;// 下载传输号
	/**
	 * Set when processRemovefileAndTask finds a running transfer. While it is true, progress
	 * reports no longer create new entries and the finished list is not searched for removal.
	 */
	public boolean deleteflag = false;
	public ArrayList<DownLoadInfo> downLoading = new ArrayList<DownLoadInfo>(0);
	/**
	 * Newest finished entries are kept at index 0.
	 */
	private ArrayList<DownLoadInfo> downLoaded = new ArrayList<DownLoadInfo>(0);

	private DownLoadInfoManager() {
		loadData();
	}

	public static final DownLoadInfoManager getInstance() {
		return downloadManager;
	}

	/**
	 * Any type other than DOWN_LOADING selects the finished list; the same rule holds in getItem,
	 * the status methods, getDownLoadInfos, add and remove.
	 */
	public int getCount(int type) {
		int size = 0;
		if (type == DOWN_LOADING) {
			size = downLoading.size();
		} else {
			size = downLoaded.size();
		}
		return size;
	}

	/**
	 * An index outside the chosen list throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public DownLoadInfo getItem(int type, int location) {
		DownLoadInfo downloadInfo = null;
		if (type == DOWN_LOADING) {
			downloadInfo = downLoading.get(location);
		} else {
			downloadInfo = downLoaded.get(location);
		}
		return downloadInfo;
	}
	public int getItemStatus(int type, int location) {
		int status= 0;
		if (type == DOWN_LOADING) {
			status = downLoading.get(location).infoStatePad;
		} else {
			status = downLoaded.get(location).infoStatePad;
		}
		return status;
	}
	public void setItemStatus(int type, int location,int status){
		if (type == DOWN_LOADING) {
			downLoading.get(location).infoStatePad = status;
		} else {
			downLoaded.get(location).infoStatePad = status;
		}
	}

	/**
	 * Returns the live list, so changes made by callers act on this manager directly.
	 */
	public ArrayList<DownLoadInfo> getDownLoadInfos(int type) {
		if (type == DOWN_LOADING) {
			return downLoading;
		} else {
			return downLoaded;
		}
	}

	public void add(int type, DownLoadInfo downloadInfo) {
		downloadInfo.type = type;
		if (type == DOWN_LOADING) {
			int len = downLoading.size();
			for (int i = 0; i < len; i++) {
				DownLoadInfo di = downLoading.get(i);
				// Only the first entry with the same file name is replaced, so a restarted file
				// keeps a single row; the new entry is then appended at the end.
				if (di.fileName.equals(downloadInfo.fileName)) {
					downLoading.remove(i);
					break;
				}
			}
			downLoading.add(downloadInfo);
		} else {
			// Finished entries get a fresh timestamp and a path in the download directory, and go
			// to the front so the newest comes first.
			downloadInfo.updateTime = Utils
					.getFmtDateTime("%d-%02d-%02d %02d:%02d:%02d");
			downloadInfo.path = EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/"
					+ downloadInfo.fileName;
			downLoaded.add(0, downloadInfo);
		}
		// Observers hear about every add, including the second half of a move between lists.
		notifyObservers();
	}

	public void remove(int type, DownLoadInfo downloadInfo) {
		if (type == DOWN_LOADING) {
			downLoading.remove(downloadInfo);
		} else {
			downLoaded.remove(downloadInfo);
		}
		notifyObservers();
	}

	public void addObserver(DownLoadManagerActivity.TaskObserver obs) {
		WeakReference<DownLoadManagerActivity.TaskObserver> w = new WeakReference<DownLoadManagerActivity.TaskObserver>(obs);
		mObservers.add(w);
	}

	/**
	 * 删除所有的观察者
	 */
	public void removeAllObserver() {
		if (mObservers != null) {
			mObservers.clear();
		}
	}

	/**
	 * Clears only the in-progress list and does not notify observers.
	 */
	public void removeAllDownLoading() {
		if (downLoading != null) {
			downLoading.clear();
		}
	}

	public void notifyObservers() {
		ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> obervers = mObservers;
		int len = obervers.size();
		// Walks backwards so that removing a collected reference does not shift entries still to
		// be visited.
		for (int i = len - 1; i >= 0; i--) {
			WeakReference<DownLoadManagerActivity.TaskObserver> weak = obervers.get(i);
			DownLoadManagerActivity.TaskObserver obs = weak.get();
			if (obs != null) {
				obs.onNewTask();
			} else {
				obervers.remove(i);
			}
		}
	}

	/**
	 * Same sweep as notifyObservers, but it passes the changed entry so a screen can redraw just
	 * its progress.
	 */
	public void fireUpdateEvent(DownLoadInfo task) {
		ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> obervers = mObservers;
		int len = obervers.size();
		for (int i = len - 1; i >= 0; i--) {
			WeakReference<DownLoadManagerActivity.TaskObserver> weak = obervers.get(i);
			DownLoadManagerActivity.TaskObserver obs = weak.get();
			if (obs != null) {
				obs.onUpdateProgress(task);
			} else {
				obervers.remove(i);
			}
		}
	}

	/**
	 * Handles one progress report for transfer TransId. The work is posted to
	 * Utils.openPageHander, so list changes and observer calls happen on that handler's thread.
	 */
	public void processTransactionInfoEvent(final int TransId,
			final String filename, final long currentBytes_,
			final long totalBytes_, final String fileUrl) {
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				// 1 means no existing entry took the report, 0 means an entry was updated, and 2
				// means an entry finished and moved lists.
				int flag = 1;
				DownLoadInfo downloadInfo = null;
				int len = downloadManager.getCount(DownLoadInfoManager.DOWN_LOADING);
				for (int i = len - 1; i >= 0; i--) {
					downloadInfo = downloadManager.getItem(DOWN_LOADING, i);
					if (downloadInfo.transId_ == TransId) {
						// The first report that carries a total only fills in totalSize; the byte
						// count comes from a later report.
						if (downloadInfo.totalSize == 0) {
							if (totalBytes_ > 0) {
								downloadInfo.totalSize = totalBytes_;
								flag = 0;
								break;
							}
						}
						if (downloadInfo.currentSize < downloadInfo.totalSize) {
							flag = 0;
							downloadInfo.currentSize = currentBytes_;
							// Example: with totalSize 4000, a report of 4000 bytes moves the entry
							// to the finished list, which also stamps its time and path; a report
							// of 2500 only fires a progress update.
							if (downloadInfo.currentSize == downloadInfo.totalSize) {
								flag = 2;
								DownLoadInfoManager.getInstance().remove(DownLoadInfoManager.DOWN_LOADING,
										downloadInfo);
								DownLoadInfoManager.getInstance().add(DownLoadInfoManager.DOWN_LOADED,
										downloadInfo);
								// If the stored context is the download screen, it switches to its
								// finished view.
								if (context_ instanceof DownLoadManagerActivity) {
									((DownLoadManagerActivity) context_)
											.downloadedClick();
								}
								break;
							} else {
								DownLoadInfoManager.getInstance().fireUpdateEvent(
										downloadInfo);// 更新下载条信息数据
							}
						}
					}
				}
				// A report that matched no in-progress entry creates one unless deleteflag is set.
				// If its current and total sizes are already equal, for example a small file done
				// in one report, it goes straight to the finished list.
				if (flag > 0 && !deleteflag) {
					// 未更新已有任务时，新建一条下载信息
					if (1 == flag) {
						downloadInfo = new DownLoadInfo();
						downloadInfo.transId_ = TransId;
						if (filename != null) {
							downloadInfo.fileName = filename;
						}
						downloadInfo.totalSize = totalBytes_;
						downloadInfo.currentSize = currentBytes_;
						downloadInfo.url = fileUrl;
						if (downloadInfo.totalSize == downloadInfo.currentSize) {
							DownLoadInfoManager.getInstance().add(DownLoadInfoManager.DOWN_LOADED,
									downloadInfo);
							if (context_ instanceof DownLoadManagerActivity) {
								((DownLoadManagerActivity) context_)
										.downloadedClick();
							}
						} else {
							DownLoadInfoManager.getInstance().add(DownLoadInfoManager.DOWN_LOADING,
									downloadInfo);
						}
					}
				}
			}
		});
	}

	// 打开已下载的文件
	public void menuOpenFile(int itemId) {
		// itemId is an index into the finished list.
		DownLoadInfo lastDownload = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADED,
				itemId);
		openFile(lastDownload.fileName);
	}

	// 删除下载任务
	public void menuDeleteTask(int type, int itemId) {
		DownLoadInfo lastDownload = null;
		// Type 1 equals DOWN_LOADED, and any other value removes from the in-progress list; only
		// the entry goes, and the file stays.
		if (1 == type) {
			lastDownload = downloadManager.getItem(DOWN_LOADED, itemId);
			downloadManager.remove(DOWN_LOADED, lastDownload);
		} else {
			lastDownload = downloadManager.getItem(DOWN_LOADING, itemId);
			downloadManager.remove(DOWN_LOADING, lastDownload);
		}
	}

	// 删除文件及下载任务
	public void menuDelTaskAndFile(int itemId) {
		DownLoadInfo lastDownload = downloadManager.getItem(DOWN_LOADED,
				itemId);
		// Built the same way as filePath plus the name, which matches the path add gives finished
		// entries.
		String path = EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/"
				+ lastDownload.fileName;
		File taskFile = new File(path);
		// The entry is removed whether or not the file was there.
		if (taskFile.exists()) {
			taskFile.delete();
		}
		downloadManager.remove(DOWN_LOADED, lastDownload);
	}

	public String getFilePath(int itemId) {
		DownLoadInfo lastDownload = downloadManager.getItem(DOWN_LOADED,
				itemId);
		String path = EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/"
				+ lastDownload.fileName;
		return path;
	}

	private void openFile(String fileName) {
		try {
			// Widens directory and file permissions so the viewer app started below can read the
			// file; a failure is printed and opening still goes ahead.
			Process process = Runtime.getRuntime().exec(
					new String[] { "chmod", "755", filePath });
			process.waitFor();

			Runtime.getRuntime().exec(
					new String[] { "chmod", "644", filePath + fileName })
					.waitFor();
		} catch (Exception e) {

			e.printStackTrace();
		}
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the view intent start from a context that need not be an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(filePath + fileName);
		// The MIME type lets the system pick a viewer that matches the file.
		String type = Utils.getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		if (file != null && file.exists()) {
			try {
				// If no installed app accepts the intent, startActivity throws and an alert naming
				// the file is shown instead.
				context_.startActivity(intent);
			} catch (Exception e) {
				try {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							"提示",
							fileName
									+ "您未安装QuickOffice等办公类软件,无法打此文件！",
							"", context_, null);
				} catch (Exception exp) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示",
						fileName
								+ "文件不存在，无法打开此文件！", "",
						context_, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For an in-progress match, posts an InterruptEvent marked to delete the transfer to the HTTP
	 * connection module; the entry leaves the list only when isCancel is true. The finished list
	 * is searched only while deleteflag is false, and a match there loses both its file and its
	 * entry.
	 */
	public void processRemovefileAndTask(int transId,boolean isCancel){
	
		//删除掉正在下载的任务
		int len = downloadManager.getCount(DOWN_LOADING);
		for (int i = 0; i < len; i++) {
			DownLoadInfo di = downloadManager.getItem(DOWN_LOADING, i);
			if (di.transId_ == transId) {
				deleteflag = true;
				if (isCancel) {
					downloadManager.remove(DOWN_LOADING, di);
				}
				InterruptEvent e = new InterruptEvent(di.transId_);
				e.isdeleteTransId_ = true;
				EventManager.getInstance().postEvent(Module.MODULE_HTTPCONNECT, e, context_);
				break;
			}
		}
		
		if (!deleteflag) {// 删除已下载完成的文件
			len = downloadManager.getCount(DOWN_LOADED);
			DownLoadInfo di;
			for (int i = 0; i < len; i++) {
				di = downloadManager.getItem(DOWN_LOADED, i);
				if (di.transId_ == transId) {
					StringBuffer f = new StringBuffer();
					f.append(filePath).append(
							di.fileName);
					File fi = new File(f.toString());
					if (fi.exists())
						fi.delete();

					downloadManager.remove(DOWN_LOADED, di);
					break;
				}
			}
		}
		
	}

	/**
	 * Used to start viewer activities, to show alerts, to post cancel events, and to refresh the
	 * download screen.
	 */
	public void setContext(Context c) {
		context_ = c;
	}

	/**
	 * 加载已下载文件列表
	 */
	public void loadData() {
		// Runs from the constructor; it creates the download directory if missing and then lists
		// it.
		File dataFolder = new File(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD);
		if (!dataFolder.exists()) {
			dataFolder.mkdirs();
		}
		File[] files = dataFolder.listFiles();
		DownLoadInfo data;
		// listFiles returns null when the folder cannot be read, and that case is treated as
		// empty.
		int len = files == null ? 0 : files.length;
		for (int i = 0; i < len; i++) {// 遍历file数组
			File file = files[i];
			if (!file.isDirectory()) {// 只处理文件
				// Each plain file becomes a finished entry with equal current and total sizes, a
				// new transfer number, its modification time and its absolute path; inserting at 0
				// reverses the listing order.
				data = new DownLoadInfo();
				data.fileName = FileUtil.getFileShortName(file.getName());
				data.totalSize = file.length();
				data.currentSize = data.totalSize;
				data.transId_ = getId();
				data.type = DOWN_LOADED;
				data.updateTime = Utils.getCurrentDateAndTime(file
						.lastModified());
				data.path = file.getAbsolutePath();
				this.downLoaded.add(0, data);
			}
		}

	}

	//　下载的传输号自增长
	public int getId() {
		// Returns the value before incrementing. The call that returns 30000 pushes the counter to
		// 30001, which resets it to 0, so ids run from 0 to 30000.
		int id = id_;
		id_++;
		if (id_ > 30000) {
			id_ = 0;
		}
		return id;
	}

	/**
	 * 判断文件是否已存在，若存在则命名为(i)filename的格式
	 */
	public static String getFileNameIfFileExist(String filename) {
		// If a.txt exists, tries (1)a.txt, then (2)a.txt, each time prefixing the original name,
		// until a name is free.
		StringBuffer filepath = new StringBuffer(60);
		filepath.append(filePath).append(filename);
		int i = 1;
		while (true) {
			File file = new File(filepath.toString());
			if (file.exists()) {
				filepath.setLength(0);
				filepath.append(filePath).append('(').append(i)
						.append(')').append(filename);
				i++;
			} else {
				break;
			}
		}
		// Returns only the part after the last slash; if no slash appears past the first
		// character, the given name comes back unchanged.
		int tempIndex = filepath.toString().lastIndexOf('/');
		return tempIndex > 0 ? filepath.toString().substring(tempIndex + 1)
				: filename;
	}
}
