/*
 * Downloads files over HTTP on background threads and keeps a resumable cache of partial
 * attachment downloads. Each partial download is recorded as a row of the DownloadCaches table in
 * the system database. handleHttpReqEvent copies the request and starts a thread running
 * processHttpClientReq, which posts to the server URL through the shared singleton. Small text or
 * binary bodies are buffered and dispatched; attachment bodies are streamed to a cache file and
 * then moved into the download directory. Cache rows are read by getAllCacheDatas and
 * getCacheFile, written by insertDataBase and upDateDataBase, and pruned by age, count, path or
 * URL. The singleton, sysDb_ and requestinfo_ are shared by all threads, and handleInterruptEvent
 * uses requestinfo_ to save progress when a download is cancelled.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 用来下载文件
 */
public class DownLoadConnectManager extends ConnectManager {

	/**
	 * Values stored in the downloadtype column; the resume logic in processHttpClientReq and
	 * handleInterruptEvent looks rows up with the normal type.
	 */
	public static final String DOWNLOADCACHETYPE_NORMAL = "0";
	public static final String DOWNLOADCACHETYPE_CLIENT = "1";
	public static final String DOWNLOADCACHETYPE_APP = "2";

	// 下载文件的数据库参数index
	private static final int DOWNLOADURL = 1;
	/**
	 * Positions within a String[] row returned by sysDb_.executeQuery for "select *"; they must
	 * match the column order that createdownloadtable.sql creates, since getValueByIndex reads
	 * list[index] directly.
	 */
	private static final int DOWNLOADTYPE = 2;
	private static final int DOWNLOADFILENAME = 3;
	private static final int DOWNLOADEDFILESIZE = 4;
	private static final int DOWNLOADTOTALFILESIZE = 5;
	private static final int DOWNLOADEDFILEPATH = 6;
	private static final int DOWNLOADUPDATETIME = 7;
	/**
	 * Written into the filename column of every inserted row, whatever the real download name is.
	 */
	private static final String DOWNLOADAPPFILENAME = "appinfo.dat";

	/**
	 * 获取实例
	 */
	private static DownLoadConnectManager dlInstance_ = null;

	/**
	 * Set per request in processHttpClientReq; because it is an instance field, every download
	 * thread of the singleton writes to the same one.
	 */
	private FileEntity httpbody;
	/**
	 * Request of the latest attachment download to reach the streaming stage; handleInterruptEvent
	 * compares its transId with the cancelled transaction.
	 */
	private HttpReqInfo requestinfo_;

	/**
	 * 数据库对象
	 */
	private BasicDataBase sysDb_;

	/**
	 * 构造func
	 */
	public DownLoadConnectManager(BasicDataBase sysDb) {
		super(1);
		// With a null argument sysDb_ stays null, and every method that touches the database would
		// then throw NullPointerException.
		if (sysDb != null)
			sysDb_ = sysDb;
	}

	/**
	 * 获取实例，创建此实例
	 */
	public static DownLoadConnectManager getInstance() {
		// Created on first call; later calls return the same object until handleExitAppEvent
		// clears dlInstance_.
		if (dlInstance_ == null) {
			dlInstance_ = new DownLoadConnectManager(DataBaseManager
					.getInstance().getSysDb());
		}
		return dlInstance_;
	}

	/**
	 * 获取实例，不存在时用给定的数据库创建此实例
	 * 
	 * @param sysDb
	 *            一个数据库实例
	 * 
	 */
	public static DownLoadConnectManager getInstance(BasicDataBase sysDb) {
		// The given database is used only when no instance exists yet; otherwise the existing
		// instance is returned and sysDb is ignored.
		if (dlInstance_ == null) {
			dlInstance_ = new DownLoadConnectManager(sysDb);
		}
		return dlInstance_;
	}

	/** 创建下载数据表 **/
	public void createTable() {
		Context context = ExmobiApp.getInstance().getApplicationContext();
		// The whole script text is passed to a single executeUpdate call.
		String sql = FileUtil.getFileInputString(
				"/sys/createdownloadtable.sql", context);
		sysDb_.executeUpdate(sql);
	}

	/**
	 * Creates the cache root and its normal, app and client subdirectories when they are missing;
	 * the mkdirs results are not checked, so this returns true in all cases.
	 */
	boolean checkCacheDirectory() {
		File cacheDir = new File(EventObj.DOWNLOAD_CACHEDIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		File normalDir = new File(EventObj.DOWNLOAD_CACHE_NORMALDIR);
		if (!normalDir.exists()) {
			normalDir.mkdirs();
		}
		File appDir = new File(EventObj.DOWNLOAD_CACHE_APPDIR);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File clientDir = new File(EventObj.DOWNLOAD_CACHE_CLIENTDIR);
		if (!clientDir.exists()) {
			clientDir.mkdirs();
		}
		return true;
	}

	/** 检查下载文件夹中的文件和数据是否对应 **/
	public void checkFiles() {
		// Order matters: directories first, then age-based pruning (which removes both files and
		// rows), then the sweep below, which deletes any file left without a row.
		checkCacheDirectory();
		SettingInfo set = Global.getOaSetInfo();
		// 根据天数删除文件
		deleteDataByTime(set.saveCacheDays_);

		File fi = new File(EventObj.DOWNLOAD_CACHEDIR);
		if (fi.exists()) {
			// 检查文件是否都有对应的数据
			ArrayList<File> list = new ArrayList<File>();
			FileUtil.listFiles(EventObj.DOWNLOAD_CACHEDIR, list);
			ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
			for (int i = 0; i < list.size(); i++) {
				File f = list.get(i);
				if (!f.isDirectory()) {
					boolean isFind = false;
					for (int j = 0; j < cachelist.size(); j++) {
						DownLoadDataInfo info = cachelist.get(j);
						// Matching is an exact, case-sensitive string comparison, so a row path
						// must be in the same form File.getPath returns; otherwise its file is
						// deleted as an orphan.
						if (f.getPath().equals(info.fileCachePath_)) {
							isFind = true;
							break;
						}
					}
					if (!isFind) {
						if (f.exists())
							f.delete();
					}
				}
			}
		}
	}

	/**
	 * 根据时间删除缓存文件 and sqlinte 数据
	 */
	public void deleteDataByTime(String day) {
		// An unparsable or null setting leaves dayCount at 0, which clears the whole cache; a
		// negative value turns pruning off.
		int dayCount = 0;
		try {
			dayCount = Integer.parseInt(day);
		} catch (Exception e) {
		}
		if (dayCount < 0)
			return;
		if (dayCount == 0) {
			deleteDataByCount(0); // 删除全部
		} else {
			// For example, dayCount 3 moves the cutoff 259200000 ms before now.
			long systime = System.currentTimeMillis() - 86400000L * dayCount; // 天前
			// Same pattern that insertDataBase writes into updatetime, so string compareTo orders
			// the values chronologically.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = new Date(systime);
			String dateString = sdf.format(dt);

			// 删除文件
			ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
			// Each row's delete statement matches on url and type, so rows sharing both are
			// removed by the first such delete.
			for (int i = cachelist.size() - 1; i >= 0; i--) {
				DownLoadDataInfo data = cachelist.get(i);
				if (data.updatetime_.compareTo(dateString) < 0) {
					// 删除文件操作
					File fi = new File(data.fileCachePath_);
					if (fi.exists())
						fi.delete();
					// 删除数据库
					String sql = getSQLDeleteScript(data.url_,
							data.downloadtype_);
					sysDb_.executeUpdate(sql);
				}
			}
		}

	}

	/** 根据个数删除缓存文件 and sqlinte 数据 **/
	void deleteDataByCount(int count) {
		// Removes rows from the front of the query result until at most count remain; for example,
		// 23 rows with count 20 removes the first three, and count 0 removes them all.
		ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
		if (cachelist.size() > count) {
			while (cachelist.size() > count) {
				DownLoadDataInfo data = cachelist.get(0);
				File fi = new File(data.fileCachePath_);
				if (fi.exists())
					fi.delete();

				String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
				sysDb_.executeUpdate(sql);
				// Shrinks the local list so the loop ends; the SQL delete matches url and type, so
				// it can remove more database rows than this one entry.
				cachelist.remove(0);
			}
		}
	}

	/**
	 * Builds one DownLoadDataInfo per row; the first element of the query result is not treated as
	 * data, so a result of size 1 or less yields an empty list.
	 */
	ArrayList<DownLoadDataInfo> getAllCacheDatas() {
		ArrayList<DownLoadDataInfo> caches = new ArrayList<DownLoadDataInfo>();

		String sql = "select * from DownloadCaches;";
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);

				String path = getValueByIndex(item, DOWNLOADEDFILEPATH);
				// Rows with a null file path are skipped, so callers can rely on fileCachePath_
				// being non-null.
				if (path != null) {
					DownLoadDataInfo data = new DownLoadDataInfo();
					data.fileCachePath_ = path; // 文件路径

					data.downloadtype_ = getValueByIndex(item, DOWNLOADTYPE);
					data.url_ = getValueByIndex(item, DOWNLOADURL);

					data.fileName_ = getValueByIndex(item, DOWNLOADFILENAME);
					try {
						// Missing or non-numeric sizes become 0 rather than failing the whole
						// read.
						data.totalSize_ = Integer.parseInt(getValueByIndex(
								item, DOWNLOADTOTALFILESIZE)); // 文件大小
					} catch (Exception e) {
						data.totalSize_ = 0;
					}

					try {
						data.downloadedSize_ = Integer
								.parseInt(getValueByIndex(item,
										DOWNLOADEDFILESIZE)); // 已经下载文件大小
					} catch (Exception e) {
						data.downloadedSize_ = 0;
					}

					data.updatetime_ = getValueByIndex(item, DOWNLOADUPDATETIME);
					caches.add(data);
				}
			}
		}
		return caches;
	}

	// 判断文件路径是否位于指定目录之下
	private static boolean isInDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// Doubles each single quote so the value stays inside a single-quoted SQL literal, e.g.
		// it's becomes it''s.
		return value.replace("'", "''");
	}

	// 根据url获取数据库脚本
	String getSQLQueryScript(String url, String type) {
		StringBuffer s = new StringBuffer();

		s.append("select * from ");
		s.append("DownloadCaches").append(" where ");

		s.append("url = '").append(escapeSql(url)).append("' ");
		// With a null or empty type the query matches the url under any type.
		if (type != null && type.length() > 0) {
			s.append(" and downloadtype = ").append("'").append(escapeSql(type)).append("'");
		}
		s.append(';');

		return s.toString();
	}

	// 根据url删除数据库脚本
	String getSQLDeleteScript(String url, String type) {
		StringBuffer s = new StringBuffer();

		s.append("delete from ").append("DownloadCaches")
				.append(" where ");

		s.append("url=").append("'").append(escapeSql(url)).append("'");
		if (type != null && type.length() > 0) {
			s.append(" and downloadtype=").append("'").append(escapeSql(type)).append("'");
		}

		s.append(';');

		return s.toString();
	}

	/**
	 * A null row gives null; an index beyond the row length throws ArrayIndexOutOfBoundsException.
	 */
	String getValueByIndex(String[] list, int index) {
		String s = null;
		if (list == null)
			return null;
		else {
			String value = list[index];
			if (value != null) {
				s = value.toString();
			}
		}
		return s;
	}

	/** 根据路径删除指定数据和文件 **/
	public void deleteDataByPath(String path) {
		ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
		for (int i = cachelist.size() - 1; i >= 0; i--) {
			DownLoadDataInfo data = cachelist.get(i);
			// Compares case-insensitively and stops after the first match found scanning from the
			// end, deleting that file and the rows sharing its url and type.
			if (data.fileCachePath_.equalsIgnoreCase(path)) {
				File fi = new File(data.fileCachePath_);
				if (fi.exists())
					fi.delete();

				String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
				sysDb_.executeUpdate(sql);
				return;
			}
		}
	}

	/** 删除指定数据和文件 **/
	void deleteData(String url) {
		ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
		for (int i = cachelist.size() - 1; i >= 0; i--) {
			DownLoadDataInfo data = cachelist.get(i);
			// The url match ignores case, but the delete statement uses the row's own url text and
			// type exactly.
			if (data.url_.equalsIgnoreCase(url)) {
				File fi = new File(data.fileCachePath_);
				if (fi.exists())
					fi.delete();
				String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
				sysDb_.executeUpdate(sql);
				return;
			}
		}
	}

	/**
	 * 插入数据 cacheFile缓存文件的绝对地址
	 **/
	void insertDataBase(int transId, String url, String type, String cacheFile,
			int totalBtyes) {
		// The table is trimmed to 20 rows before inserting, so it can hold 21 rows right after an
		// insert.
		deleteDataByCount(20); // 最多缓存20条，先删除数据再插入

		long systime = System.currentTimeMillis(); // 当前时间毫秒数
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(systime);
		String date = sdf.format(dt);

		int filelenth = 0;
		File fi = new File(cacheFile);
		if (fi.exists()) {
			filelenth = (int) fi.length();
		}

		// Only incomplete files are recorded. For example, totalBtyes 0 means any file length is
		// at least the total, so nothing is stored.
		if (filelenth >= totalBtyes) {
			Log.e("文件长度大于获取的文件长度    filelength=" + filelenth + "  totalBtyes="
					+ totalBtyes);
		} else {
			Log.i("插入下载数据库的文件长度    filelength=" + filelenth + "  totalBtyes="
					+ totalBtyes);
			// If a row exists and its file is present, only the sizes are updated; otherwise a new
			// row is inserted.
			DownLoadDataInfo data = getCacheFile(url.toString(),
					type.toString());
			if (data != null) {
				upDateDataBase(url, filelenth, totalBtyes);
			} else {
				StringBuffer tmpSql = new StringBuffer(100);
				tmpSql.append("insert into ");

				tmpSql.append("DownloadCaches").append(
						"(url,downloadtype,filename,downloadedfilesize,totalfilesize,"
								+ "downloadedfilename,updatetime) values(");

				tmpSql.append('\'').append(escapeSql(url)).append('\'');
				tmpSql.append(",").append('\'').append(escapeSql(type)).append('\'');
				tmpSql.append(",").append('\'').append(DOWNLOADAPPFILENAME)
						.append('\'');
				// Sizes are written as quoted text and read back with Integer.parseInt.
				tmpSql.append(",").append('\'').append(filelenth).append('\'');
				tmpSql.append(",").append('\'').append(totalBtyes).append('\'');
				tmpSql.append(",").append('\'').append(escapeSql(cacheFile)).append('\'');
				tmpSql.append(",").append('\'').append(date).append('\'');
				tmpSql.append(");");
				String sql = tmpSql.toString();
				sysDb_.executeUpdate(sql);
			}
		}
	}

	/**
	 * Reads only the first matching row. If its file is gone, the row is deleted and null is
	 * returned.
	 */
	public DownLoadDataInfo getCacheFile(String url, String type) {
		DownLoadDataInfo data = null;
		String sql = getSQLQueryScript(url, type);
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			String[] item = list.get(1);
			String path = getValueByIndex(item, DOWNLOADEDFILEPATH);
			if (path != null) {
				File fi = new File(path);
				if (fi.exists()) {
					data = new DownLoadDataInfo();
					data.fileCachePath_ = path;

					data.downloadtype_ = getValueByIndex(item, DOWNLOADTYPE);
					data.url_ = getValueByIndex(item, DOWNLOADURL);

					try {
						data.totalSize_ = Integer.parseInt(getValueByIndex(
								item, DOWNLOADTOTALFILESIZE));
					} catch (Exception e) {
						data.totalSize_ = 0;
					}
					try {
						data.downloadedSize_ = Integer
								.parseInt(getValueByIndex(item,
										DOWNLOADEDFILESIZE));
					} catch (Exception e) {
						data.downloadedSize_ = 0;
					}

					data.updatetime_ = getValueByIndex(item, DOWNLOADUPDATETIME);
					data.fileName_ = getValueByIndex(item, DOWNLOADFILENAME);
					// Resyncs the stored size with the real file length. For example, a row saying
					// 1000 with a 1500-byte file is updated to 1500 in both the row and the
					// returned object.
					int len = (int) fi.length();
					if (len != data.downloadedSize_) { // 数据不相等，文件已经被修改
						upDateDataBase(data.url_, len, data.totalSize_);
						data.downloadedSize_ = len;
					}
				} else {
					// 删除此行记录
					sql = getSQLDeleteScript(url, type);
					sysDb_.executeUpdate(sql);
				}
			}
		}
		return data;
	}

	/** 更新数据 **/
	public void upDateDataBase(String url, int len, int totallen) {
		// Updates the sizes of every row with this url, whatever its type; updatetime is left
		// unchanged, so age pruning still uses the insert time.
		StringBuffer s = new StringBuffer();
		s.append("UPDATE ").append("DownloadCaches")
				.append(" SET ");
		s.append("downloadedfilesize = ").append("'").append(len).append("'");
		s.append(',').append("totalfilesize = ").append("'").append(totallen)
				.append("'");
		s.append("WHERE url = ").append('\'').append(escapeSql(url)).append('\'')
				.append(';');
		String sql = s.toString();
		sysDb_.executeUpdate(sql);
	}

	/**
	 * 重写handleHttpReqEvent
	 * 
	 * @param msg
	 *            msg是一条消息
	 * @param context
	 */
	@Override
	public boolean handleHttpReqEvent(EventObj msg, final Context context) {
		final GaeaReqEvent httpRequest = (GaeaReqEvent) msg;
		// Fields are copied into a new HttpReqInfo with a fresh transaction id before the thread
		// starts, so the worker does not depend on the event object.
		final HttpReqInfo reqInfo = new HttpReqInfo();

		reqInfo.transId = getTransactionId();
		reqInfo.command_ = httpRequest.command_;
		reqInfo.dlgid_ = httpRequest.dlgid_;
		reqInfo.appid_ = httpRequest.appId_;
		reqInfo.hashMap_ = httpRequest.hashMap_;
		reqInfo.formData_ = httpRequest.formData_;
		reqInfo.downloadFilename_ = httpRequest.downloadFilename_;
		reqInfo.pushidentifier_ = httpRequest.pushidentifier_;

		Thread run = new Thread() {
			public void run() {
				Utils.updatedProgressBar(16, 0, 0,
						context, reqInfo.transId.shortValue());
				processHttpClientReq(reqInfo, context);
			}

		};
		run.start();

		// Returns right after starting the thread; the outcome reaches the rest of the app through
		// dispatchHttpRespEvent and progress updates, not through this value.
		return false;
	}

	/**
	 * 重载父类方法
	 * 
	 * @param httpReqInfo
	 *            请求信息
	 * @param context
	 */
	@Override
	public void processHttpClientReq(HttpReqInfo httpReqInfo, Context context) {

		// Each download runs on its own thread, so its response and counts are its own.
		HttpResponse response_ = null;
		HttpEntity httpEntry_ = null;
		int length = 0;
		int receivedlength = 0;
		ByteArrayEntity httpentity;
		// Every request is posted to this one server URL; what to fetch travels in the request
		// body.
		String url = Global.getServerUrl(null);

		// If handleExitAppEvent has cleared the singleton, nothing is sent and no progress update
		// is made.
		if (dlInstance_ != null) {

			dlInstance_.addHttpHeader(httpReqInfo);
			// 添加消息全文至http body中
			httpbody = null;
			httpentity = null;

			// A non-empty specialFormData_ selects a file body; otherwise a byte-array body is
			// built.
			int size = httpReqInfo.specialFormData_.size();
			if (size > 0) {
				httpbody = ConnectManager.addFileHttpBody(httpReqInfo, context);
			} else {
				httpentity = ConnectManager.addNormalHttpBody(httpReqInfo,
						context);
			}

			// At most three requests are made. The first passes true; a second with false follows
			// any non-zero result; a third is made only if the second returned 232.
			try {
				int res;
				// 调用基类http连接的方法使用默认的url和管道
				if (size > 0) {
					res = requestURL("post", url,
							null, httpbody, true);
				} else {
					res = requestURL("post", url,
							null, httpentity, true);
				}
				if (res != 0) {
					// 只在第一次的时候标记http请求方式，如果失败使用重连逻辑
					if (size > 0) {
						res = requestURL("post",
								url, null, httpbody, false);
					} else {
						res = requestURL("post",
								url, null, httpentity, false);
					}
				}
				// 如果管道被重置，则需重新连接
				if (res == 232) {
					// 如果重连失败再取一个管道进行重连
					if (size > 0) {
						res = requestURL("post",
								url, null, httpbody, false);
					} else {
						res = requestURL("post",
								url, null, httpentity, false);
					}
				}

				// The response is taken from the singleton, not from res, and is processed only
				// when res is 0.
				response_ = dlInstance_.getResponse();
				if (res == 0 && response_ != null) {
					Utils.updatedProgressBar(5,
							0, 0, context);
					// 开启下载进度条界面
					Intent i = new Intent(context, DownLoadManagerActivity.class);
					i.putExtra("showdowning", "downing");
					context.startActivity(i);
					try {
						Thread.sleep(500); // 休眠0.5秒
					} catch (InterruptedException ex) {
						Log.e("DownLoadConnectManager.processHttpClientReq 1: TaskThread sleep exception "
								+ ex.getMessage());
					}
					httpEntry_ = response_.getEntity();

					// 此处获取http头中content_type及其它信息
					HashMap<String, String> rspHeaders = Utils
							.getHttpReponseHead(response_);

					InputStream is = httpEntry_.getContent();
					// getContentLength returns -1 when the length is unknown, and the check below
					// then always passes.
					length = (int) httpEntry_.getContentLength();
					String titletip = StringUtil.getResourceString(
							"res_msg_tip", context);
					String downloadfail = StringUtil.getResourceString(
							"res_http_uploadspacefail", context);
					// 留下1M的内存
					long internalSize = Utils.getInternalAvailableSize()
							- 1024 * 1024;
					if (internalSize < length) {
						Utils.showAlert(
								UIbase.AlertType.ALERT_ALARM,
								titletip,
								downloadfail,
								"",
								context,
								null);
						return;
					}

					GaeaRspEvent httpRsp = new GaeaRspEvent();
					// Values -1, 1 and 6 are buffered whole in memory and dispatched, and 5 is
					// saved to a file; any other value leaves the response unprocessed.
					httpRsp.ct_ = Utils.getContentType(rspHeaders
							.get("Content-Type"));
					httpRsp.command_ = httpReqInfo.command_;

					// 如果为文本类型，二进制类型，单条消息，则内容在httpbody中
					if (httpRsp.ct_ == -1) {
						// Reads the whole body in 1 KB chunks into a growable buffer before
						// dispatching.
						byte[] data = new byte[1024];
						ByteArrayBuffer buf = new ByteArrayBuffer(1024);
						receivedlength = 0;
						while (true) {
							int n = is.read(data);
							if (n == -1)
								break;
							buf.append(data, 0, n);
							receivedlength += n;

						}
						is.close();

						byte[] strByte = buf.toByteArray();
						if (strByte != null) {
							httpRsp.httpBody = strByte;
						}
						// Hands the buffered response to the module held by the base class.
						this.pHttpConnectModule_
								.dispatchHttpRespEvent(httpRsp, context);
					} else if (httpRsp.ct_ == 6
							|| httpRsp.ct_ == 1) {
						byte[] data = new byte[1024];
						ByteArrayBuffer buf = new ByteArrayBuffer(1024);
						receivedlength = 0;
						while (true) {
							int n = is.read(data);
							if (n == -1)
								break;
							buf.append(data, 0, n);
							receivedlength += n;

						}
						is.close();

						byte[] strByte = buf.toByteArray();
						if (strByte != null) {
							httpRsp.httpBody = strByte;
						}
						this.pHttpConnectModule_
								.dispatchHttpRespEvent(httpRsp, context);
					}
					// 如果是附件类型，则内容以文件形成保存在手机中,把本地文件名设置在httpbody中
					else if (httpRsp.ct_ == 5) {
						String encodeType = rspHeaders
								.get("Content-Encoding");
						String tempfile;
						// 如果文件写为以gzip方式编码的，需要对该文件进行解码
						if (encodeType != null && 0 < encodeType.length()) {

							// 解码时判断解码后文件的大小是否超过手机内存大小
							String originSize = rspHeaders.get("orglen");
							// Stays -1 when orglen is missing or unparsable, and is passed to
							// gzipDecode in that form.
							long gzipSize = -1;
							if (originSize != null) {
								try {
									gzipSize = Long.parseLong(originSize);
									if (internalSize < gzipSize) {
										Utils.showAlert(
												UIbase.AlertType.ALERT_ALARM,
												titletip, downloadfail, "",
												context,
												null);
										return;
									}
								} catch (Exception e) {
									gzipSize = -1;
									Log.e("DownLoadConnectManager.processHttpClientReq 2: "
											+ e.getMessage());
								}
							}
							
							// The name comes from the headers, request and command, is made unique
							// by DownLoadInfoManager, and must stay inside the download directory
							// before any byte is written.
							String fileName = DownLoadInfoManager.getFileNameIfFileExist(getFileName(rspHeaders,
									httpReqInfo.downloadFilename_,
									httpReqInfo.command_));
							if (!isInDirectory(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD,
									EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/" + fileName)) {
								Log.e("DownLoadConnectManager invalid download file name: " + fileName);
								return;
							}
							tempfile = FileUtil.gzipDecode(is,
									EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/" + fileName,
									httpReqInfo.command_, context,
									(int) gzipSize, length);
							// A failed decode is only logged; the response fields are still set
							// below, with a null tmpFilename_.
							if (null == tempfile) {
								Log.e("DownLoadConnectManager write content to file failed");
							}
						} else {
							// 判断此者是否有剩余文件
							String urlKey = httpReqInfo.formData_.getValueByKey("url");
							String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR
									+ Utils.md5(urlKey.toLowerCase()) + ".data";
							receivedlength = 0;
							File fi = new File(cachePath);
							// A new file starts from zero, with the total taken from
							// Content-Length.
							if (!fi.exists()) {
								if (!fi.createNewFile()) {
									// 创建文件失败
									return;
								}
							} else { // 存在，设定各参数
								// An existing file with a row resumes. For example, a stored total
								// of 10000 and a 4000-byte file make progress start at 4000 of
								// 10000.
								DownLoadDataInfo dataInfo = dlInstance_
										.getCacheFile(urlKey, DOWNLOADCACHETYPE_NORMAL);
								if (dataInfo != null) {
									length = dataInfo.totalSize_; // 此为文件的总大小，而非缓存数据大小
									receivedlength = (int) fi.length();// 已经存在的文件大小
								} else {
									// 删除此文件
									fi.delete();
									if (!fi.createNewFile()) {
										return;
									}
								}
							}

							// Kept so handleInterruptEvent can record the total when it saves a
							// partial download.
							httpReqInfo.fileTotalSize_ = length;
							
							// The placeholder name "TEMP.DATA" is replaced by a header-derived
							// name; either way the name is made unique.
							if(httpReqInfo.downloadFilename_.equals("TEMP.DATA")){
								httpReqInfo.downloadFilename_ = getFileName(rspHeaders, httpReqInfo.downloadFilename_,
										httpReqInfo.command_);
								httpReqInfo.downloadFilename_ = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
							}else{
								httpReqInfo.downloadFilename_ = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
							}
							if (!isInDirectory(EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD,
									EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD + "/"
											+ httpReqInfo.downloadFilename_)) {
								Log.e("DownLoadConnectManager invalid download file name: "
										+ httpReqInfo.downloadFilename_);
								return;
							}
							

							// Published before streaming so a cancel can find this transaction;
							// only the latest request is kept.
							requestinfo_ = httpReqInfo;
							FileOutputStream os = null;
							try {
								// Append mode puts the new bytes after any resumed content.
								os = new FileOutputStream(fi, true);
								byte[] data = new byte[4096];

								while (true) {
									int n = is.read(data);
									if (n == -1)
										break;

									os.write(data, 0, n);
									receivedlength += n;
									// 界面刷新进度条
									DownLoadInfoManager.getInstance()
											.processTransactionInfoEvent(
													httpReqInfo.transId.shortValue(),
													httpReqInfo.downloadFilename_,
													receivedlength,
													length, 
													urlKey
													);
								}
								if (os != null) {
									os.close();
								}
								String filePath = EventObj.SYSTEM_DIRECTORY_DATA_DOWNLOAD
										+ "/" + httpReqInfo.downloadFilename_;
								File destDir = new File(filePath);
								// If an existing file at the destination cannot be deleted, the
								// method returns and the cache file and its row stay as they are.
								if (destDir.exists()) {
									if (!destDir.delete()) {
										// 未成功删除存在的文件，所以返回
										return;
									}
								}

								// Moves the finished cache file to its final name, then removes
								// the url's cache row through deleteData.
								fi.renameTo(destDir);
								dlInstance_.deleteData(urlKey);
								tempfile = filePath;

							} catch (Exception e) {
								// The partial cache file stays on disk; it is resumed later only
								// if a row exists for it, such as one written by
								// handleInterruptEvent.
								if (os != null) {
									os.close();
								}
								return;
							}

						}

						is.close();
						// 设置http参数
						httpRsp.dlgid_ = httpReqInfo.dlgid_;
						httpRsp.transId = httpReqInfo.transId;
						httpRsp.downloadFilename_ = httpReqInfo.downloadFilename_;
						httpRsp.resultcode_ = response_.getStatusLine()
								.getStatusCode();
						httpRsp.appId_ = httpReqInfo.appid_;
						httpRsp.tmpFilename_ = tempfile;

						String cookie = rspHeaders
								.get("Set-Cookie");
						// Merges Set-Cookie into the global cookie; a non-empty license header
						// replaces the global license.
						Global.getGlobal().setCookie_ = Utils
								.getMultCookie(
										Global.getGlobal().setCookie_,
										cookie);
						String license = rspHeaders
								.get("license");
						if (null != license && 0 < license.length())
							Global.getGlobal().license_ = license;
					}

				}

			} catch (ClientProtocolException e) {
				// Each failure reports progress state 6 and logs the error; the finally block then
				// still reports state 5.
				Utils.updatedProgressBar(6, 0, 0,
						context);
				Log.e("DownLoadConnectManager.processHttpClientReq 3: http connect Failed " + e.getMessage());
			} catch (SocketTimeoutException e) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
				Log.e("DownLoadConnectManager.processHttpClientReq 4: http connect Failed " + e.getMessage());
			} catch (IOException e) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
				Log.e("DownLoadConnectManager.processHttpClientReq 5:" + e.getMessage());
			} catch (Exception e) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
				Log.e("DownLoadConnectManager.processHttpClientReq 6:" + e.getMessage());
			} finally {
				// Runs on every path, including the early returns.
				Utils.updatedProgressBar(5,
						0, 0, context);
			}
		}
	}

	/**
	 * 重写handleExitAppEvent
	 */
	@Override
	public void handleExitAppEvent() {
		// The next getInstance call builds a fresh instance.
		dlInstance_ = null;
	}

	/**
	 * 中断一个线程的执行,即不接收Http取消事件
	 * 
	 * @param msg
	 *            http所取消传入的事件
	 * @return 处理是否成功
	 */
	@Override
	public boolean handleInterruptEvent(EventObj msg) {
		InterruptEvent interruptEvent = (InterruptEvent) msg;

		// Acts only when the cancelled transaction is the latest streaming one, and returns true
		// either way.
		if (requestinfo_ != null
				&& interruptEvent.transId_ == requestinfo_.transId.shortValue()) {
			// 关闭http连接
			cancelConnection();

			handleInterruptEvent(msg, requestinfo_);
		}
		return true;
	}

	private void handleInterruptEvent(EventObj msg, HttpReqInfo info) {
		// 处理取消事件,如果为附件传输，则将已经下载的数据保存起来
		switch (info.command_) {
		case 9:
			String urlKey = info.formData_.getValueByKey("url");
			DownLoadDataInfo data = dlInstance_.getCacheFile(urlKey,
						DOWNLOADCACHETYPE_NORMAL);
			String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase())
					+ ".data";
			// A known row gets its downloaded size set from the file; a row without its file is
			// removed.
			if (data != null) {
				File fi = new File(cachePath);
				if (fi.exists()) {
					int len = (int)fi.length();
					dlInstance_.upDateDataBase(urlKey, len, data.totalSize_);
				}else{
					// 数据存在，而文件不存在，删除数据
					dlInstance_.deleteData(urlKey);
				}
			} else {
				File fi = new File(cachePath);
				// With no row, one is inserted for a non-empty partial file, using the total saved
				// in fileTotalSize_; insertDataBase skips it if the file already reaches that
				// total.
				if(fi.exists() && fi.length() > 0){
					dlInstance_.insertDataBase(info.transId.shortValue(), urlKey,
							DOWNLOADCACHETYPE_NORMAL, cachePath,
							info.fileTotalSize_);
				}
				
			}
			break;
		default:
			break;
		}

	}
}
