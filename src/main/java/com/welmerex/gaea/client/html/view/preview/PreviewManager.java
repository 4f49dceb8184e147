/*
 * Keeps a local cache of server-made file previews (text, image, zip listing, excel) as files
 * under EventObj.PREVIEW_CACHEDIR, with one PreviewCaches row per cached page in the system
 * database. A response is recorded in three steps: processPreviewFileRsp or insertDataBase works
 * out the cache file path and name, the caller writes the file, and insertDataBase2 adds the row.
 * A later request for the same md5, page, type and path is served by processPreviewFileEvent,
 * which finds the row and checks that the file exists. updateWindow then wraps the cached file in
 * generated XHTML and posts an OpenPageEvent to the window manager. checkFiles, deleteDataByTime
 * and deleteDataByCount expire old rows and files and remove files that have no row.
 */
package com.welmerex.gaea.client.html.view.preview;

import android.content.Context;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.OpenFileView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 处理本地预览功能
 */
public class PreviewManager {
	/**
	 * Lazily created single instance; whichever getInstance overload runs first decides which
	 * database it holds.
	 */
	static private PreviewManager gInstance_ = null;
	/**
	 * Table access for every query, insert and delete; it stays null if the constructor got null,
	 * and most methods then fail on their first database call.
	 */
	public BasicDataBase sysDb_ = null;
	public static final String PAGEBARID = "pagebarpreview";

	/**
	 * Codes stored in the previewtype column and in the parsed "type=" header value; each is
	 * compared case-insensitively against these.
	 */
	public static final String PREVIEWTYPE_TEXT = "0";
	public static final String PREVIEWTYPE_IMAGE = "1";
	public static final String PREVIEWTYPE_ZIP = "2";
	public static final String PREVIEWTYPE_EXCEL = "3";

	/**
	 * Subdirectory names appended straight after PREVIEW_CACHEDIR; the same words followed by "/"
	 * or "\" are searched for in processPreviewFileEvent to cut out a file name.
	 */
	public static final String PREVIEWCACHEDIR_IMG = "img";
	public static final String PREVIEWCACHEDIR_TEXT = "text";
	public static final String PREVIEWCACHEDIR_ZIP = "zip";
	public static final String PREVIEWCACHEDIR_EXCEL = "excel";

	/**
	 * Excel datatype values: "1" means the cached file is an HTML page, and anything else means
	 * structured XML that parseExcelData reads.
	 */
	public static final String PREVIEW_NEW_DATATYPE = "1";
	public static final String PREVIEW_OLD_DATATYPE = "0";

	/**
	 * A null argument leaves sysDb_ null rather than replacing it.
	 */
	private PreviewManager(BasicDataBase sysDb) {
		if (sysDb != null) {
			sysDb_ = sysDb;
		}
	}

	/**
	 * Uses the system database from DataBaseManager on the first call; later calls return the same
	 * object.
	 */
	public static PreviewManager getInstance() {
		if (gInstance_ == null) {
			gInstance_ = new PreviewManager(DataBaseManager.getInstance()
					.getSysDb());
		}
		return gInstance_;
	}

	/**
	 * The argument is used only if no instance exists yet; after that it is ignored.
	 */
	public static PreviewManager getInstance(BasicDataBase sysDb) {
		if (gInstance_ == null) {
			gInstance_ = new PreviewManager(sysDb);
		}
		return gInstance_;
	}

	/**
	 * Reads the table-creation SQL from the app file "/sys/createpreviewtable.sql" and runs it as
	 * one update.
	 */
	public void createTable() {
		Context context = ExmobiApp.getInstance()
				.getApplicationContext();
		String sql = FileUtil
				.getFileInputString("/sys/createpreviewtable.sql", context);
		sysDb_.executeUpdate(sql);
	}

	/**
	 * 文本数据本地缓存的基础目录
	 */
	public String getTextCacheDirPath() {
		// No separator is inserted, so the result lies inside the cache root only if
		// PREVIEW_CACHEDIR ends with one; the same holds for the other three cache directory
		// getters.
		StringBuffer s = new StringBuffer();
		s.append(EventObj.PREVIEW_CACHEDIR);
		s.append(PREVIEWCACHEDIR_TEXT);
		return s.toString();
	}

	/**
	 * 图片数据本地缓存的基础目录
	 */
	public String getImgCacheDirPath() {
		StringBuffer s = new StringBuffer();
		s.append(EventObj.PREVIEW_CACHEDIR);
		s.append(PREVIEWCACHEDIR_IMG);
		return s.toString();
	}

	/**
	 * 压缩包数据本地缓存的基础目录
	 */
	public String getZipCacheDirPath() {
		 StringBuffer s = new StringBuffer();
		 s.append(EventObj.PREVIEW_CACHEDIR);
		 s.append(PREVIEWCACHEDIR_ZIP);
		return s.toString();
	}

	/**
	 * excel数据本地缓存的基础目录
	 */
	public String getExcelCacheDirPath() {
		StringBuffer s = new StringBuffer();
		s.append(EventObj.PREVIEW_CACHEDIR);
		s.append(PREVIEWCACHEDIR_EXCEL);
		return s.toString();
	}

	/**
	 * 是否存在临时文件目录,没有则创建这个目录
	 * 
	 */
	public boolean checkCacheDirectory() {

		// The non-short-circuit &= lets every mkdirs run even after one fails; the result is false
		// if any directory that was missing could not be made, and directories that already exist
		// count as success.
		String path = EventObj.PREVIEW_CACHEDIR;
		File cacheDir = new File(path);
		boolean isMakeDirOK = true;

		if (!cacheDir.exists()) {
			isMakeDirOK &= cacheDir.mkdirs();
		}

		path = getImgCacheDirPath();
		File imgDir = new File(path);
		if (!imgDir.exists()) {
			isMakeDirOK &= imgDir.mkdirs();
		}
		path = getTextCacheDirPath();
		File TextDir = new File(path);
		if (!TextDir.exists()) {
			isMakeDirOK &= TextDir.mkdirs();
		}
		path = getZipCacheDirPath();
		File ZipDir = new File(path);
		if (!ZipDir.exists()) {
			isMakeDirOK &= ZipDir.mkdirs();
		}

		path = getExcelCacheDirPath();
		File ExcelDir = new File(path);
		if (!ExcelDir.exists()) {
			isMakeDirOK &= ExcelDir.mkdirs();
		}
		return isMakeDirOK;
	}

	/**
	 * 
	 * 1. 根据缓存天数删除过期的缓存文件 2. 检查缓存文件夹中的文件，不在数据库中的，则从文件夹中删除
	 */
	public void checkFiles() {

		// The directories are made first so that the listing below has a root; the day limit comes
		// from the settings, or is "3" when no settings object exists.
		checkCacheDirectory();
		SettingInfo set = Global.getOaSetInfo();
		if (set != null) {
			deleteDataByTime(set.saveCacheDays_);
		} else {
			deleteDataByTime("3");
		}
		File fi = new File(EventObj.PREVIEW_CACHEDIR);
		if (fi != null && fi.exists()) {
			ArrayList<File> list = new ArrayList<File>();
			FileUtil.listFiles(EventObj.PREVIEW_CACHEDIR, list);

			// Each file is compared against the path_ of every row, so the cost is files times
			// rows.
			ArrayList<PreviewDataInfo> cachelist = getAllCacheDatas(null);
			for (int i = 0; i < list.size(); i++) {
				File f = list.get(i);
				if (f != null && !f.isDirectory()) {

					boolean isFind = false;
					for (int j = 0; j < cachelist.size(); j++) {
						PreviewDataInfo info = cachelist.get(j);
						// Exact string match of File.getPath() against the stored path, so a file
						// is kept only if its row holds the path in the same form; a file with no
						// matching row is deleted.
						if (f.getPath().equals(info.path_)) {
							isFind = true;
							break;
						}
					}
					if (!isFind && f.exists()) {
						f.delete();
					}
				}
			}

		}

	}

	/**
	 * 查从PREVIEWCACHES表里面获取要查询的数据
	 * 
	 * @param key
	 * @return 数据
	 */
	public String getPreviewData(String key) {

		ArrayList<String> list = getPreviewDatas(key);
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else
			return null;

	}

	/**
	 * 查从PREVIEWCACHES表里面获取要查询的数据
	 * 
	 * @param key
	 * @return 数据
	 */
	public ArrayList<String> getPreviewDatas(String key) {

		ArrayList<String> lists = null;

		return lists;
	}

	/**
	 * 获得List index位置的value
	 * 
	 * @param list
	 * @param index
	 */
	public String getValueByIndex(String[] list, int index) {
		String value = null;
		// Returns null for a null array or for an index outside 0..length-1 instead of throwing,
		// so short result rows are read safely.
		if (list != null && index >= 0 && index < list.length) {
			value = list[index];
			if (value == null)
				value = null;
		}
		return value;

	}

	/**
	 * Returns the text after the last key1 (the forward-slash form), falling back to the last key2
	 * (the backslash form), else "". For example, ".../img/ab_2_.jpg" with key1 "img/" gives
	 * "ab_2_.jpg"; with empty keys lastIndexOf("") returns the path length and the name is "".
	 */
	private String getNameFromPath(String path, String key1, String key2) {
		String name = "";
		int count1 = 0;
		int count2 = 0;

		if (key1 != null) {
			count1 = key1.length();
		}
		if (key2 != null) {
			count2 = key2.length();
		}

		if (path != null) {
			int index = path.lastIndexOf(key1);
			if (index != -1) {
				name = path.substring(index + count1);
			} else {
				int index1 = path.lastIndexOf(key2);
				if (index1 != -1) {
					name = path.substring(index1 + count2);
				}
			}
		}
		return name;
	}

	/**
	 * 处理本地预览事件： 1.查询缓存的记录，存在则返回true，否则返回false。 2.主线程调用更新窗口的方法
	 * 
	 * @param event
	 *            本地预览的事件
	 * @return true 本地缓存已存在, false 本地缓存不存在
	 */
	public boolean processPreviewFileEvent(PreviewFileEvent event, String md5,
			Context context) {

		// A path of "12" is treated as "" both here and in the delete below, which matches how
		// insertDataBase stores it.
		PreviewDataInfo DataInfo = getCacheFilePath(md5, event.pageNum_,
				event.type_, event.path_);

		boolean flag = false;
		String key1 = "";
		String key2 = "";
		// The key pair matches the subdirectory for the row's type; for an unknown type both keys
		// stay "", so the extracted name is "".
		if (DataInfo != null) {
			if (DataInfo.previewtype_ != null
					&& DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
				key1 = "img/";
				key2 = "img\\";
			} else if (DataInfo.previewtype_ != null
					&& DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
				key1 = "text/";
				key2 = "text\\";
			} else if (DataInfo.previewtype_ != null
					&& DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
				key1 = "zip/";
				key2 = "zip\\";
			} else if (DataInfo.previewtype_ != null
					&& DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
				key1 = "excel/";
				key2 = "excel\\";
			}

			String cacheFilePath = DataInfo.path_;
			if (cacheFilePath != null) {
				File file = new File(cacheFilePath);
				if (file != null && file.exists()) {

					// updateWindow needs only the bare file name, because getHtmlPageXhtml joins
					// it back onto the type's cache directory.
					String filename = getNameFromPath(cacheFilePath, key1, key2);
					Log.i("filename_____" + filename);

					// A background preview only checks the cache; true is still returned so the
					// caller knows no download is needed.
					if (!event.isBackGroundPreview_) {
						updateWindow(filename, DataInfo.url_,
								event.appid_, event.htmlPageUniqueIdentifier_,
								DataInfo.pagenum_, DataInfo.totalPage_,
								DataInfo.previewtype_, DataInfo.switchtype_,
								event.path_, DataInfo.md5_,context,String.valueOf(event.target_),
								event.pushidentifier_, DataInfo.datatype,event.charset_);
					}
					return true;
				} else {
					// The row points to a file that is gone, so the row is removed and false is
					// returned, which lets the caller fetch the page again.
					String sql = getSQLDeleteScript(md5, event.pageNum_,
							event.type_, String.valueOf(12).equalsIgnoreCase(event.path_) ? "" : event.path_);
					if (sysDb_ != null)
						sysDb_.executeUpdate(sql);
				}
			}
		}
		return flag;

	}

	/**
	 * Builds the XHTML page for one cached preview page; data is the cache file name inside the
	 * type's subdirectory. previewtype and totalPage must be non-null, and for a type code outside
	 * 0–3 an empty string is returned. Where a page bar appears, its baseurl attribute carries the
	 * preview type and hrefnext carries the switch type, not URLs.
	 */
	public String getHtmlPageXhtml(String url, String swichtype,
			String previewtype, String pagemum, String totalPage, String data,
			String path, String md5, HashMap pageParameters, Context context,
			String datatype,String charset) {
		String RES_MSG_PRIVIEW = "预览";
		StringBuffer sb = new StringBuffer();

		// Image pages reference the cached file through an img tag instead of reading it, and
		// always get a page bar.
		if (previewtype.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
			StringBuffer imgpath = new StringBuffer();
			imgpath.append(EventObj.PREVIEW_CACHEDIR)
					.append(PREVIEWCACHEDIR_IMG).append("/").append(data);
			Log.e("imgpath=" + path);
			String meta = getMetaInfo(charset);
			
			sb.append("<html>\r\n");
			String s = RES_MSG_PRIVIEW;
			sb.append("<head>\r\n");
			sb.append(meta);
			sb.append("<title>").append(s).append("</title>");
			sb.append("</head>\r\n");
			sb.append("<body>\r\n");
			sb.append("<img src=\"").append(imgpath.toString()).append("\" ");
			sb.append(" url=\"preview\"");
			sb.append(" />\r\n");

			
			// The pagebarpreview element gets the first-page URL XML-escaped, while the other
			// attribute values are inserted as they are.
			sb.append("<").append(PAGEBARID).append(" ");
			sb.append("hreffirst=\"").append(Utils.escapexml(url))
					.append("\" ");
			sb.append("curpage=\"").append(pagemum).append("\" ");
			sb.append("totalpage=\"").append(totalPage).append("\" ");
			sb.append("baseurl=\"").append(previewtype).append("\" ");
			sb.append("hrefnext=\"").append(swichtype).append("\" ");
			sb.append("/>");

			sb.append("</body>");

			sb.append("<menubar show=\"false\" >");
			sb.append("</menubar>");

			sb.append("</html>");
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
			StringBuffer imgpath = new StringBuffer();
			imgpath.append(EventObj.PREVIEW_CACHEDIR)
					.append(PREVIEWCACHEDIR_TEXT).append("/").append(data);

			// Text is XML-escaped before it is embedded, so markup characters in the file show as
			// text; an empty or unreadable file is replaced by the fixed notice below.
			String txtData = FileUtil.readTxtFile(imgpath.toString(), context);
			if (txtData != null && txtData.length() > 0) {
				txtData = Utils.escapexml(txtData);
			}
			Log.e("txtData=" + txtData);
			 
			//添加编码规则

			String meta = getMetaInfo(charset);
			sb.append("<html>\r\n");
			sb.append("<head>\r\n");
			sb.append(meta);
			sb.append("<title show=\"false\">").append("</title>");
			sb.append("</head>\r\n");
			sb
					.append("<body style=\"margin:0;background-color:white;\">\r\n");
			sb.append("<font style=\"color:black\">"); 

			String font = txtData;
			if (font == null || font.length() <= 0) {
				font = "对不起,暂时无法预览!";
			}
			sb.append(font); 
			sb.append("</font>");
			sb.append("</body>\r\n");
			// The footer bar is shown when there is more than one page or the switch type is "1".
			// For example, totalPage "1" with switch "0" gives no footer.
			if (!totalPage.equalsIgnoreCase("1")
					|| swichtype.equalsIgnoreCase("1")) {
				sb.append("<footer>");
				sb.append("<").append(PAGEBARID).append(" ");
				sb.append("hreffirst=\"").append(Utils.escapexml(url))
						.append("\" ");
				sb.append("curpage=\"").append(pagemum).append("\" ");
				sb.append("totalpage=\"").append(totalPage).append("\" ");
				sb.append("baseurl=\"").append(previewtype).append("\" ");
				sb.append("hrefnext=\"").append(swichtype).append("\" ");
				sb.append("/>");

				sb.append("</footer>");
			}

			sb.append("<menubar show=\"false\" >");
			sb.append("</menubar>");

			sb.append("</html>"); 

		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {

			Log.e("path-----------------" + path);

			Log.e("data-----------------" + data);
			String filepath = data;
			if (data != null && data.length() > 0) {
				filepath = data;
			}
			StringBuffer imgpath = new StringBuffer();
			imgpath.append(EventObj.PREVIEW_CACHEDIR)
					.append(PREVIEWCACHEDIR_ZIP).append("/").append(filepath);
			String txtData = FileUtil.readTxtFile(imgpath.toString(), context);
			if (txtData == null) {
				txtData = "";
			}
			Log.e("zipData=" + txtData);

			sb.append("<html>\r\n");
			String s = RES_MSG_PRIVIEW;

			String meta = getMetaInfo(charset);
			sb.append("<head>\r\n");
			sb.append(meta);
			sb.append("<title>").append(s).append("</title>");
			sb.append("</head>\r\n");
			sb.append("<body style=\"margin:0;background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">\r\n");

			// The cached zip listing is turned into XHTML by OpenFileView with the zip path and
			// URL; if that throws, the raw file text is inserted instead.
			String xml = txtData;
			try {
				xml = OpenFileView.getPreviewZipFileXhtml(xml, path, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb.append(xml);

			sb.append("</body>\r\n");

			sb.append("<menubar show=\"false\" />\r\n");

			sb.append("</html>");
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
			sb.append("<html>\r\n");

			String meta = getMetaInfo(charset);
			sb.append("<head>\r\n");
			sb.append(meta);
			sb.append("<title show=\"false\">").append("</title>");
			sb.append("</head>\r\n");
			sb
					.append("<body style=\"margin:0;background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">\r\n");

			// For HTML-type excel data, the cached file is rewritten with a base tag so relative
			// links resolve against the server, then shown in a browser element; without the base
			// tag, images in the page would not load from the server.
			if (datatype != null && datatype.equals(PREVIEW_NEW_DATATYPE)) {

				StringBuffer imgpath = new StringBuffer();
				imgpath.append(EventObj.PREVIEW_CACHEDIR)
						.append(PREVIEWCACHEDIR_EXCEL).append("/").append(data);

				try {
					StringBuffer sbHTML = new StringBuffer();

					// Needs an active page, because its app id, location and push identifier
					// resolve the cache path to a full file path; any exception here is printed
					// and the browser element is still emitted.
					HtmlPage page = EngineUtils.getActivePage();
					String filePath = Utils.getFileFullPath(page.appid_, imgpath
							.toString(), page.pageLocation_,
							page.pushidentifier_);
					Utils.readTxtFile(filePath, sbHTML);
					String result = insertBaseURL(sbHTML.toString(), md5);

					File tmp = new File(filePath);
					if (tmp.exists()) {
						tmp.delete();
					}
					FileUtil.writeFile(filePath, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A single-page sheet gets a plain browser element, while a multi-page one also
				// gets show="true".
				if (totalPage.equalsIgnoreCase("1")) {
					sb.append("<browser url=\"" + imgpath.toString()
							+ "\"></browser >");
				} else {
					sb.append("<browser url=\"" + imgpath.toString()
							+ "\" show=\"true\"></browser >");
				}
			} else {

				StringBuffer imgpath = new StringBuffer();
				imgpath.append(EventObj.PREVIEW_CACHEDIR)
						.append(PREVIEWCACHEDIR_EXCEL).append("/").append(data);
				String txtData = FileUtil.readTxtFile(imgpath.toString(),
						context);
				Log.e("excelData=" + txtData);

				// Structured excel XML gives only its first table block; when none is found, an
				// empty table marked ispreview is inserted so the body is never bare.
				String xml = txtData;
				StringBuffer excelData = new StringBuffer();
				StringBuffer titlesb = new StringBuffer();
				parseExcelData(xml, pagemum, excelData, titlesb, pageParameters);
				if (titlesb != null && titlesb.length() > 0) {
					titlesb.toString();
				}
				if (excelData.length() > 0) {
					sb.append(excelData);
				} else {
					sb.append("<table ispreview=\"true\"> </table>");
				}
			}
			sb.append("</body>\r\n");

			// Unlike text pages, excel pages show the footer bar only when totalPage is not "1".
			if (!totalPage.equalsIgnoreCase("1")) {
				sb.append("<footer>\r\n");
				sb.append("<").append(PAGEBARID).append(" ");
				sb.append("hreffirst=\"").append(Utils.escapexml(url))
						.append("\" ");
				sb.append("curpage=\"").append(pagemum).append("\" ");
				sb.append("totalpage=\"").append(totalPage).append("\" ");
				sb.append("baseurl=\"").append(previewtype).append("\" ");
				sb.append("hrefnext=\"").append(swichtype).append("\" ");
				sb.append("/>");

				sb.append("</footer>");
			}

			sb.append("<menubar show=\"false\" />\r\n");

			sb.append("</html>");
		}
		return sb.toString();
	}

	/**
	 * 插入base目录
	 * 
	 * @param data
	 * @param md5
	 */
	String insertBaseURL(String data, String md5) {
		String result = data;
		int pos = data.indexOf("<head>");
		if (pos < 0) {
			pos = data.indexOf("<HEAD>");
		}
		if (pos >= 0) {
			StringBuffer sb = new StringBuffer();
			// Both tag spellings are six characters long, so this length fits either match.
			pos += "<head>".length();
			String start = data.substring(0, pos);
			String end = data.substring(pos);
			SettingInfo oa = Global.getOaSetInfo();
			sb.append(start);
			sb.append("\r\n<base href=\"").append("http://").append(oa.ip_)
					.append(":").append(oa.port_);
			sb.append("/process/pageimage/").append(md5).append("/\" />\r\n");
			sb.append(end);
			result = sb.toString();
		}

		return result;
	}

	/**
	 * 主线程调用更新窗口的方法
	 * 
	 * @param data
	 *            缓存文件名
	 */
	public void updateWindow(String data, String url, String appid,
			String htmlPageUniqueIdentifier, String currentPage,
			String totalPage, String previewtype, String switchtype,
			String path, String md5, Context context, String target, String pushidentifier,
			String datatype,String charset) {

		// 发送打开页面事件
		HashMap pageParameters = new HashMap();
		// The XHTML is built before the event is set up, and the map handed in gets filled only by
		// parseExcelData for structured excel data.
		String xhtml = getHtmlPageXhtml(url, switchtype, previewtype,
				currentPage, totalPage, data, path, md5, pageParameters,context, datatype,charset);

		OpenPageEvent event = new OpenPageEvent();
		event.appId = appid;
		event.isNewWindow_ = false;// 默认不开新页面
		event.xhtml_ = xhtml;
		event.pushidentifier_ = pushidentifier;

		// Target choice: for image, text and excel, a non-empty path gives 1, otherwise target "1"
		// gives 1 and anything else 0. For zip, a non-empty path gives 0, otherwise target "0"
		// gives 0 and anything else 1. target must be non-null when path is empty; for an unknown
		// type target_ keeps its default.
		if (previewtype.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
			// 邮件图片和文件图片需要预览时，path为11
			if (path != null && path.length() > 0) {
				if (String.valueOf(11)
						.equalsIgnoreCase(path)) {
					event.target_ = 1;
				} else {
					event.target_ = 1;
				}
			} else {
				if (target.equals("1")) {
					event.target_ = 1;
				} else {
					event.target_ = 0;
				}
			}
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
			// 邮件和文件需要预览时，path为11
			if (path != null && path.length() > 0) {
				if (String.valueOf(11).equalsIgnoreCase(path)) {
					event.target_ = 1;
				} else {
					event.target_ = 1;
				}
			} else {
				if (target.equals("1")) {
					event.target_ = 1;
				} else {
					event.target_ = 0;
				}
			}
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
			// 邮件文件需要预览时，path为12
			if (path != null && path.length() > 0) {
				if (String.valueOf(12).equalsIgnoreCase(path)) {
					event.target_ = 0;
				} else {
					event.target_ = 0;
				}
			} else {
				if (target.equals("0")) {
					event.target_ = 0;
				} else {
					event.target_ = 1;
				}
			}
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
			// 邮件和文件需要预览时，path为11
			if (path != null && path.length() > 0) {
				if (String.valueOf(11).equalsIgnoreCase(path)) {
					event.target_ = 1;
				} else {
					event.target_ = 1;
				}
			} else {
				if (target.equals("1")) {
					event.target_ = 1;
				} else {
					event.target_ = 0;
				}
			}
		}
		// 在新窗口中打开的覆盖原来的
		if (String.valueOf(10).equalsIgnoreCase(target)) {
			// Target "10" forces 1 after all the type rules, whatever they chose.
			event.target_ = 1;
		}
		Log.e("previewtype=" + previewtype + "______path=" + path);
		EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER,
				event, context);
	}

	/**
	 * Splits a "key=value;" header string into four slots: [0] totalpage, [1] switch, [2] type,
	 * [3] datatype. Each value runs to the next ';' or to the end and is trimmed. For example,
	 * "totalpage=5; type=3; switch=1; datatype=1" gives {"5","1","3","1"}.
	 */
	public String[] parseDataInfo(String info) {

		String infoValue[] = new String[4];

		// A null or empty string returns an array of four nulls; otherwise a missing key yields
		// "".
		if (info != null && info.length() > 0) {
			int pos = info.indexOf("totalpage=");
			int pos2 = 0;
			String temp = null;
			if (pos >= 0) {
				pos += "totalpage=".length();
				pos2 = info.indexOf(';', pos);
				if (pos2 < 0) {
					pos2 = info.length();
				}
				temp = info.substring(pos, pos2);
				temp = temp.trim();

				infoValue[0] = temp;
			} else {
				infoValue[0] = "";
			}

			// type
			pos = info.indexOf("type=");
			if (pos >= 0) {
				pos += "type=".length();
				pos2 = info.indexOf(';', pos);
				if (pos2 < 0) {
					pos2 = info.length();
				}
				temp = info.substring(pos, pos2);
				temp = temp.trim();
				infoValue[2] = temp;
			} else {
				infoValue[2] = "";
			}

			// switch
			pos = info.indexOf("switch=");
			if (pos >= 0) {
				pos += "switch=".length();
				pos2 = info.indexOf(';', pos);
				if (pos2 < 0) {
					pos2 = info.length();
				}
				temp = info.substring(pos, pos2);
				temp = temp.trim();
				infoValue[1] = temp;
			} else {
				infoValue[1] = "";
			}
			
			// 处理excel数据类型，包括结构化数据和HTML数据
			if (infoValue[2].equals(PREVIEWTYPE_EXCEL)) {
				// datatype
				pos = info.indexOf("datatype=");
				// Only excel previews read datatype; every other type gets PREVIEW_OLD_DATATYPE,
				// so [3] is never null once parsing ran.
				if (pos >= 0) {
					pos += "datatype=".length();
					pos2 = info.indexOf(';', pos);
					if (pos2 < 0) {
						pos2 = info.length();
					}
					temp = info.substring(pos, pos2);
					temp = temp.trim();
					infoValue[3] = temp;
				} else {
					infoValue[3] = "";
				}
			} else {
				infoValue[3] = PREVIEW_OLD_DATATYPE;
			}
		} 
		return infoValue;

	}

	/**
	 * httpHeadInfo must follow the parseDataInfo layout. It returns the cache file path from
	 * insertDataBase, which is "" when the page is already cached or the type is unknown, and it
	 * also appends the bare file name to data.
	 */
	public String processPreviewFileRsp(String appid,
			String htmlPageUniqueIdentifier, StringBuffer data,
			String[] httpHeadInfo, String url, String md5, String pagemum,
			String path) {

		// 根据响应头信息生成本地缓存文件路径

		String totalPage = httpHeadInfo[0];
		String switchinfo = httpHeadInfo[1];
		String previewtype = httpHeadInfo[2];

		String filename = insertDataBase(data, url, pagemum, totalPage,
				previewtype, switchinfo, path, md5);
		return filename;
	}

	public View filePreviewCtrl(String appid,
			String htmlPageUniqueIdentifier) {

		return null;
	}

	/**
	 * 查找记录，有则返回PreviewDataInfo 否则返回null
	 */
	public PreviewDataInfo getCacheFilePath(String md5, String pagemum,
			String previewtype, String zippath) {
		PreviewDataInfo data = null;
		String sql = getSQLQueryScript(md5, pagemum, previewtype,
				String.valueOf(12).equalsIgnoreCase(zippath) ? "" : zippath);
		// Records start at result index 1 and only the first record is used. Column 7 is the cache
		// file path and column 6 the stored zip path; a record with a null column 7 counts as not
		// found.
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			String[] item = list.get(1);
			String path = getValueByIndex(item, 7);
			if (path != null) {
				data = new PreviewDataInfo();
				data.path_ = path;
				data.url_ = getValueByIndex(item, 1);
				data.pagenum_ = getValueByIndex(item, 2);
				data.totalPage_ = getValueByIndex(item, 3);
				data.previewtype_ = getValueByIndex(item, 4);
				data.switchtype_ = getValueByIndex(item, 5);
				data.updatetime_ = getValueByIndex(item, 8);
				data.md5_ = getValueByIndex(item, 9);
				data.zipPath_ = getValueByIndex(item, 6);
				data.datatype = getValueByIndex(item, 10);

			}
		}
		return data;
	}

	/**
	 * md5 is always filtered on, and page number, path and type are added only when non-empty.
	 * Each value has its quotes doubled by escapeSql, so md5 "a'b" with page "2" gives "select *
	 * from PreviewCaches where md5 = 'a''b' and pagenum = '2';".
	 */
	public String getSQLQueryScript(String md5, String pagemum,
			String previewtype, String path) {

		StringBuffer s = new StringBuffer();
		s.append("select * from PreviewCaches where ");

		s.append("md5 = '").append(escapeSql(md5)).append("' ");

		if (pagemum != null && pagemum.length() > 0) {
			s.append("and pagenum = ").append("'").append(escapeSql(pagemum)).append("'");
		}
		if (path != null && path.length() > 0) {
			s.append(" and path = ").append("'").append(escapeSql(path)).append("'");
		}
		if (previewtype != null && previewtype.length() > 0) {
			s.append(" and previewtype = ").append("'").append(escapeSql(previewtype)).append("'");
		}

		s.append(';');
		return s.toString();
	}

	/**
	 * Uses the same filters as getSQLQueryScript, so a delete with the same arguments removes
	 * exactly the rows that the query would return.
	 */
	public String getSQLDeleteScript(String md5, String pagemum,
			String previewtype, String path) {
		StringBuffer s = new StringBuffer();
		s.append("delete from PreviewCaches where ");

		s.append("md5 = '").append(escapeSql(md5)).append("' ");

		if (pagemum != null && pagemum.length() > 0) {
			s.append("and pagenum = ").append("'").append(escapeSql(pagemum)).append("'");
		}

		if (path != null && path.length() > 0) {
			s.append(" and path = ").append("'").append(escapeSql(path)).append("'");
		}
		if (previewtype != null && previewtype.length() > 0) {
			s.append(" and previewtype = ").append("'").append(escapeSql(previewtype)).append("'");
		}

		s.append(';');

		return s.toString();

	}

	/**
	 * 转义SQL字符串值中的单引号
	 */
	private String escapeSql(String value) {
		// Doubles each single quote, so a value cannot end its SQL string literal early; null
		// stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 测试数据库相关方法
	 */
	public void insertTest() {
		// Inserts one fixed row into five of the table's columns; it uses only constants.
		StringBuffer tmpSql = new StringBuffer();
		tmpSql
				.append("insert into PreviewCaches(url,pagenum,previewtype,previewfilename,updatetime) values(");
		tmpSql.append('\'').append("http://www.baidu.com/1.jpg").append('\'');
		tmpSql.append(",").append('\'').append("3").append('\'');
		tmpSql.append(",").append('\'').append("0").append('\'');
		tmpSql.append(",").append('\'').append("e:\\1.txt").append('\'');
		tmpSql.append(",").append('\'').append("2011-08-9").append('\'');
		tmpSql.append(");");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);

	}

	/**
	 * Runs a fixed query and returns column 4 of result row 0; it throws if the query returns null
	 * or no rows.
	 */
	public String queryTest() {
		String url = new String("http://www.baidu.com/1.jpg");
		String pagenum = new String("3");
		String type = new String("0");
		String sql = getSQLQueryScript(url, pagenum, type, null);
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		String[] test = list.get(0);
		getValueByIndex(test, 0);
		getValueByIndex(test, 1);
		getValueByIndex(test, 7);
		getValueByIndex(test, 2);
		String result = getValueByIndex(test, 4);

		return result;
	}

	public String insertDataBase(StringBuffer data, String url, String pagemum,
			String totalPage, String previewtype, String switchtype,
			String zippath, String md5) {
		// 邮件文件需要预览时，zippath为12
		if (String.valueOf(12).equalsIgnoreCase(zippath)) {
			// Path "12" is stored as "", the same as in the other methods that take a path.
			zippath = "";
		}
		// 根据 previewtype pagemum md5 查找记录，有则返回PreviewDataInfo 否则返回null
		PreviewDataInfo dataInfo = getCacheFilePath(md5, pagemum, previewtype,
				zippath);
		// An existing row means the page is already cached, so "" is returned before any trimming.
		// Otherwise the type is first trimmed by deleteDataByCount(199, type), so that adding this
		// entry keeps it near the 200 limit.
		if (dataInfo != null) {
			return "";
		}
		// 是否超过最大个数,剩余 200-1
		deleteDataByCount(200 - 1, previewtype);
		StringBuffer filePath = new StringBuffer();
		if (previewtype.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
			String path = getTextCacheDirPath();
			filePath.append(path).append("/");
			StringBuffer s = new StringBuffer();
			s.append(md5).append(zippath);
			// The file name hashes md5 plus the zip path, so entries of one archive differ by
			// entry. For example, md5 "m", zippath "", page "2" and type "1" give img/H_2_.jpg,
			// where H is Utils.md5("m").
			String sMD5 = Utils.md5(s.toString());
			filePath.append(sMD5).append('_').append(pagemum).append('_');
			filePath.append(".txt");

			// The bare file name is appended to the caller's buffer so the caller also learns it;
			// nothing is written to the table here, since insertDataBase2 adds the row.
			if (data != null) {
				data.append(sMD5).append('_').append(pagemum).append('_');
				data.append(".txt");
			}
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
			String path = getImgCacheDirPath();
			filePath.append(path).append("/");
			StringBuffer s = new StringBuffer();
			s.append(md5).append(zippath);
			String sMD5 = Utils.md5(s.toString());
			filePath.append(sMD5).append('_').append(pagemum).append('_');
			filePath.append(".jpg");
			if (data != null) {
				data.append(sMD5).append('_').append(pagemum).append('_');
				data.append(".jpg");
			}
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
			String path = getZipCacheDirPath();
			filePath.append(path).append("/");
			StringBuffer s = new StringBuffer();
			s.append(md5).append(zippath);
			String sMD5 = Utils.md5(s.toString());
			filePath.append(sMD5).append('_').append(pagemum).append('_');
			filePath.append(".xml");
			if (data != null) {
				data.append(sMD5).append('_').append(pagemum).append('_');
				data.append(".xml");
			} 
		} else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
			// previewtype=3为结构化数据和html数据
			String path = getExcelCacheDirPath();
			filePath.append(path).append("/");
			StringBuffer s = new StringBuffer();
			s.append(md5).append(zippath);
			String sMD5 = Utils.md5(s.toString());
			filePath.append(sMD5).append('_').append(pagemum).append('_');
			filePath.append(".html");

			if (data != null) {
				data.append(sMD5).append('_').append(pagemum).append('_');
				data.append(".html");
			}
		} else {
			// An unknown type gets no path and no name appended.
			return "";
		}

		return filePath.toString();
	}

	/**
	 * 进一步保存数据
	 * 
	 * @param CachePath
	 * @param url
	 * @param pagemum
	 * @param totalPage
	 * @param previewtype
	 * @param switchtype
	 * @param zippath
	 * @param md5
	 * @param datatype
	 */
	public void insertDataBase2(String CachePath, String url, String pagemum,
			String totalPage, String previewtype, String switchtype,
			String zippath, String md5, String datatype) {

		// 邮件文件需要预览时，zippath为12
		if (String.valueOf(12).equalsIgnoreCase(zippath)) {
			zippath = "";
		}
		// The insert time in milliseconds becomes updatetime, which deleteDataByTime compares
		// against its cutoff and getAllCacheDatas orders by.
		DateTime time = new DateTime();
		long date = time.getMilliSeconds();
		StringBuffer tmpSql = new StringBuffer();
		tmpSql
				.append("insert into PreviewCaches(url,pagenum,pagetotalnum,previewtype,switchtype,path,previewfilename,updatetime,md5,datatype) values(");
		tmpSql.append('\'').append(escapeSql(url)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(pagemum)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(totalPage)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(previewtype)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(switchtype)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(zippath)).append('\''); 
		tmpSql.append(",").append('\'').append(escapeSql(CachePath)).append('\'');
		// The column order here gives the indexes read back in getCacheFilePath: url 1, pagenum 2,
		// pagetotalnum 3, previewtype 4, switchtype 5, path 6, previewfilename 7, updatetime 8,
		// md5 9, datatype 10.
		tmpSql.append(",").append('\'').append(date).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(md5)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(datatype)).append('\'');
		tmpSql.append(");");

		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
	}

	private int getCountByType(String type) {
		return 0;
	}

	/**
	 * 按照缓存数量来清除缓存
	 * 
	 * @param count
	 */
	public void deleteDataByCount(int count, String type) {
		// With a type, the method returns at once unless that type has more than count rows. In
		// that case count becomes 0, so every row getAllCacheDatas returns (at most the 10 oldest)
		// is removed. For example, 200 image rows against 199 leaves 190. With a null or empty
		// type, all rows are loaded and deleted from the front until count remain, and count 0
		// clears the table.
		String BY_TYPE = "SELECT previewfilename FROM PreviewCaches WHERE previewtype = '"
				+ escapeSql(type) + "'";
		if (type != null && type.length() > 0) {

			int CountByType = 0;
			if (sysDb_ != null) {
				CountByType = sysDb_.getQueryCount(BY_TYPE);
			}
			if (CountByType <= count) {
				return;
			}
			count = 0;
		}

		ArrayList<PreviewDataInfo> cachelist = getAllCacheDatas(type);

		// Deletes run in one transaction; a file that cannot be deleted is only logged and its row
		// is removed anyway.
		if (cachelist.size() > count) {

			if (sysDb_ != null) {
				sysDb_.beginTransaction();
			}
			while (cachelist.size() > count) {
				// Always takes index 0, so the oldest-first order from the typed query decides
				// which rows go first.
				PreviewDataInfo data = cachelist.get(0);

				File fi = new File(data.path_);
				if (fi != null && fi.exists()) {
					if (!fi.delete()) {
						Log.e("---- Delete cachelist file failed! ---- ");
					}
				}

				String sql = getSQLDeleteScript(data.md5_, data.pagenum_,
						data.previewtype_, data.zipPath_);

				sysDb_.executeUpdate(sql);
				cachelist.remove(0);
			}

			if (sysDb_ != null) {
				sysDb_.setTransactionSuccessful();
			}
			if (sysDb_ != null) {
				sysDb_.commitTransaction();
			}

		}

	}

	/**
	 * 通过天数删除缓存文件
	 * 
	 * @param day
	 */
	public void deleteDataByTime(String day) {
		DateTime date = new DateTime();

		// The day count may be fractional and falls back to 0 as passed here; a negative value
		// turns expiry off, and 0 clears the whole cache.
		float dayCount = Utils.parseToFloat(day, 0);
		if (dayCount < 0) {
			return;
		}
		if (dayCount == 0) {
			deleteDataByCount(0, null);
		} else {
			// 早于该时间的缓存视为过期
			long perMilliSeconds = date.getMilliSeconds()
					- (long) (dayCount * 24L * 60 * 60 * 1000);
			// The cutoff is now minus days in milliseconds; for "3" it is 3 × 86,400,000 =
			// 259,200,000 ms back.
			ArrayList<PreviewDataInfo> cachelist = getAllCacheDatas(null);

			if (sysDb_ != null) {
				sysDb_.beginTransaction();
			}

			// Walks backwards and only reads the list, so the order of the list does not matter;
			// every expired row is removed inside one transaction.
			for (int i = cachelist.size() - 1; i >= 0; i--) {
				PreviewDataInfo data = cachelist.get(i);
				// An updatetime that cannot be parsed becomes -1, which falls below any
				// non-negative cutoff, so that row expires.
				long updatetime = Utils.parseToLong(data.updatetime_, -1);
				if (updatetime < perMilliSeconds) {
					File fi = new File(data.path_);

					if (fi.exists()) {
						if (!fi.delete()) {
							Log.e("---- Delete cachelist file failed! ---- ");
						}
					}
					String sql = getSQLDeleteScript(data.md5_, data.pagenum_,
							data.previewtype_, data.zipPath_);

					sysDb_.executeUpdate(sql);
				}
			}

			if (sysDb_ != null) {
				sysDb_.setTransactionSuccessful();
			}
			if (sysDb_ != null) {
				sysDb_.commitTransaction();
			}

		}

	}

	/**
	 * 获取数据库中的缓存数据，指定类型时按更新时间取最早的10条
	 */
	public ArrayList<PreviewDataInfo> getAllCacheDatas(String type) {

		// With a type, only the 10 oldest rows by updatetime are read; with null or empty, every
		// row is read in the database's order.
		String TODELETE = "SELECT * FROM PreviewCaches WHERE previewtype = '"
				+ escapeSql(type) + "' ORDER BY updatetime LIMIT 10";

		ArrayList<PreviewDataInfo> TODELETES = new ArrayList<PreviewDataInfo>();

		String sql = new String("select * from PreviewCaches;");
		if (type != null && type.length() > 0) {
			sql = TODELETE;
		}

		ArrayList<String[]> list = sysDb_.executeQuery(sql);

		if (list != null && list.size() > 1) {
			// Records start at index 1 and rows with a null file path are skipped. zipPath_ is not
			// filled here, so deletes built from these objects do not filter on path.
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item, 7);
				if (path != null) {
					PreviewDataInfo data = new PreviewDataInfo();
					data.path_ = path;
					data.url_ = getValueByIndex(item, 1);
					data.pagenum_ = getValueByIndex(item, 2);
					data.totalPage_ = getValueByIndex(item, 3);
					data.previewtype_ = getValueByIndex(item, 4);
					data.switchtype_ = getValueByIndex(item, 5);
					data.updatetime_ = getValueByIndex(item, 8);
					data.md5_ = getValueByIndex(item, 9);
					data.datatype = getValueByIndex(item, 10);
					TODELETES.add(data);

				}

			}
		}

		return TODELETES;

	}

	/**
	 * 解析excel结构化数据，提取表格内容、当前页标题和各页名称
	 * 
	 * @param xml
	 * @param pageNum
	 * @param exceldata
	 * @param pageTitle
	 * @param pageParameters
	 */
	public void parseExcelData(String xml, String pageNum,
			StringBuffer exceldata, StringBuffer pageTitle,
			HashMap pageParameters) {

		// Sheet names come from the parsed DOM, while the table itself is cut out of the raw text
		// below.
		DomElement rootDom = DomParser.parseXmlText(xml);

		if (rootDom != null) {

			DomElement sheetsDom = rootDom.selectChildNode("sheets");
			if (sheetsDom != null) {
				ArrayList<DomElement> sheetDomlist = sheetsDom
						.selectChildNodes("sheet");
				// Each sheet needs name and pagenum children, and pageNum must be non-null. Every
				// sheet maps page number to name in pageParameters, and the sheet whose page
				// number matches (case-insensitive) also gives the title.
				for (int i = 0; i < sheetDomlist.size(); i++) {
					DomElement sheet = sheetDomlist.get(i);
					DomElement nameDom = sheet.selectChildNode("name");

					String name = nameDom.getText();

					DomElement pageNumDom = sheet.selectChildNode("pagenum");
					String pageNumText = pageNumDom.getText();

					if (pageNum.equalsIgnoreCase(pageNumText)) {
						pageTitle.append(name);
					}
					pageParameters.put(pageNumText, name);
				}
			}

			// Copies from the first "<table" up to and including the first "</table>"; if either
			// is missing, exceldata stays empty.
			int pos = xml.indexOf("<table");
			int pos2 = xml.indexOf("</table>");
			if (pos >= 0 && pos2 >= 0) {

				pos2 += "</table>".length();
				exceldata.append(xml.substring(pos, pos2));
			}

		}

	}

	public String getMd5(PreviewFileEvent event) {

		// The cache key is the MD5 of the URL followed by every form field whose key starts with
		// "#", written as key=value in field order. For example, URL "u" with fields "#a"="1" and
		// "b"="2" hashes "u#a=1".
		StringBuffer s = new StringBuffer();
		s.append(event.url_);
		if (event.subMitFormEvent_ != null) {
			SubmitFormEvent subMitEvent = event.subMitFormEvent_;
			if (subMitEvent.formData_ != null) {
				for (int i = 0; i < subMitEvent.formData_.size(); i++) {
					String key = subMitEvent.formData_.getKey(i);
					if (key != null) {
						if (key.startsWith("#")) {
							String value = subMitEvent.formData_.getValue(i);
							s.append(key).append('=').append(value);
						}
					}
				}
			}
		}
		String tmp = s.toString();
		return Utils.md5(tmp);
	}
	
	
	
	/**
	 * 拼装meta,处理字符编码
	 * @param charset
	 */
	private String getMetaInfo(String charset) {
		// A non-empty charset gives, for example, <meta content="charset=utf-8"/>; otherwise no
		// meta element is emitted.
		if(charset!=null && charset.length()>0){
			StringBuffer sb = new StringBuffer();
			sb.append("<meta content=\"charset=").append(charset).append("\"/>");
			return sb.toString();
		}else{
			return "";
		}
		
	}
	
	
}
