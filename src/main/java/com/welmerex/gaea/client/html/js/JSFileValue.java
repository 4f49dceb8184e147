/*
 * Implements the script type File, which wraps a java.io.File. The constructor resolves a script
 * path against the current page's app and location and records the parent directory. The functions
 * query, create, delete, rename and copy that file or directory. The list functions return
 * JavaScript arrays built through the shared JScript context. Most failures are reported as false,
 * and the stack trace is printed; no exception is passed to the script.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSFileValue extends ScriptableObject {

	private static final long serialVersionUID = 11231231231L;

	private File file_;
	private String parentPath = "";

	public JSFileValue() {

	}

	/**
	 * Paths are resolved relative to the page from Utils.getPageButAlertPage. For example, if the
	 * resolved path is /sd/app/docs and isFolder is true, tempPath becomes /sd/app/docs/, tempdir
	 * becomes /sd/app/docs, and parentPath becomes /sd/app/.
	 */
	public JSFileValue(String path, boolean isFolder) {
		HtmlPage htmlPage;
		htmlPage = Utils.getPageButAlertPage();
		String tempPath = Utils.getFileFullPath(htmlPage.appid_, path, htmlPage.pageLocation_, htmlPage.pushidentifier_);
		// Collapses doubled slashes and converts backslashes, so later lastIndexOf('/') checks see
		// a single separator style. The doubled slashes are replaced first, so a doubled backslash
		// turns into two slashes.
		tempPath = tempPath.replace("//", "/").replace("\\", "/");
		if (isFolder && !tempPath.endsWith("/")) {
			tempPath += "/";
		}
		
		String tempdir = tempPath;
		// The trailing slash is dropped only for the parent computation, so a folder's parent is
		// the directory above it and not the folder itself.
		if (tempdir.endsWith("/")) {
			tempdir = tempdir.substring(0, tempdir.length() - 1);
		}
		
		// A path with no slash gets an empty parentPath, and createFile then skips creating parent
		// directories.
		if (tempdir.lastIndexOf('/') >= 0) {
			parentPath = tempdir.substring(0, tempdir.lastIndexOf('/') + 1);
		} else {
			parentPath = "";
		}
		
		file_ = new File(tempPath);
	}

	/**
	 * @jsMethod--isFolder
	 */
	public boolean jsFunction_isFolder() {
		return file_.isDirectory();
	}

	/**
	 * @jsMethod--getParent
	 */
	public String jsFunction_getParent() {
		return parentPath;
	}

	/**
	 * @jsMethod--IsExsit
	 */
	public boolean jsFunction_exists() {
		return file_.exists();
	}

	/**
	 * @jsMethod--GetSize 如果是文件则为当前文件的大小,否则为0
	 */
	public Object jsFunction_length() {

		// Directories and missing paths report 0, because only a regular file has its length read.
		// The result is boxed as a Long for Rhino.
		long len = 0;
		if (file_.isFile())
			len = file_.length();

		return new Long(len);
	}

	/**
	 * @jsMethod--deleteFile 删除文件或文件夹
	 */
	public boolean jsFunction_deleteFile() {

		boolean bRt = true;

		try {
			// A missing path returns false without trying to delete. Deleting a directory succeeds
			// only when File.delete accepts it.
			if (!file_.exists()) {
				bRt = false;
			} else {
				bRt = file_.delete();
			}
		} catch (Exception ex) {
			bRt = false;
			ex.printStackTrace();
		}

		return bRt;
	}

	/**
	 * @jsMethod--mkDir 创建目录
	 */
	public boolean jsFunction_mkdir() {
		boolean bRt = true;
		try {
			bRt = file_.mkdir();
		} catch (Exception ex) {
			bRt = false;
			ex.printStackTrace();
		}
		return bRt;
	}

	/**
	 * @jsMethod--mkdirs 创建目录
	 */
	public boolean jsFunction_mkdirs() {
		boolean bRt = true;
		try {
			bRt = file_.mkdirs();
		} catch (Exception ex) {
			bRt = false;
			ex.printStackTrace();
		}
		return bRt;
	}

	/**
	 * @jsMethod--CreateFile
	 */
	public boolean jsFunction_createFile() {
		boolean bRt = true;
		try {
			// Creates any missing parent directories first, and returns false if mkdirs cannot
			// create them.
			if(!"".equals(parentPath)){
				File file1 = new File(parentPath);
				if(!file1.exists()){
					if (!file1.mkdirs()) {
						return false;
					}
				}
			}
			// A file that already exists still leads to true, because only an IOException sets bRt
			// to false.
			file_.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			bRt = false;
		}
		return bRt;
	}

	/**
	 * @jsMethod--renameTo
	 */
	public boolean jsFunction_renameTo(String destPath) {
		// The destination is resolved against the page of the top activity's adapter, not the page
		// the constructor used. Exceptions from renameTo are ignored and give false.
		Activity activity = AppActivityManager.getTopActivity();
		HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(activity);
		HtmlPage htmlPage = adapter.getPage();
		String tempPath = Utils.getFileFullPath(htmlPage.appid_, destPath, htmlPage.pageLocation_,htmlPage.pushidentifier_);
		tempPath = tempPath.replace("//", "/").replace("\\", "/");		 
		File file_2 = new File(tempPath);
		boolean bRt = false;
		try {
			bRt =file_.renameTo(file_2);
		} catch (Exception e) {
		}
		return bRt ;
	}

	/**
	 * @jsMethod--copyTo
	 */
	public boolean jsFunction_copyTo(String destPath) {


		boolean bRt = true;
		HtmlPage htmlPage = EngineUtils.getActivePage();

		// A directory copy always returns true. It creates the destination tree and leaves the
		// recursive copy to FileUtil.copyAllDirectory.
		if (file_.isDirectory()) // 文件夹复制
		{
			String tempPath = Utils.getFileFullPath(htmlPage.appid_, destPath,htmlPage.pageLocation_, htmlPage.pushidentifier_);
			// The slash is added before normalizing, so a destination that already ends in /
			// collapses back to a single slash.
			tempPath +="/";
			tempPath = tempPath.replace("//", "/").replace("\\", "/");
			File file_2 = new File(tempPath);
			file_2.mkdirs();
			String filepath = file_.getPath();
			String newpath = file_2.getPath();
			FileUtil.copyAllDirectory(filepath, newpath,null);
		} else {
			if (!file_.exists()) {
				return false;
			}

			String tempPath = Utils.getFileFullPath(htmlPage.appid_, destPath,htmlPage.pageLocation_, htmlPage.pushidentifier_);
			tempPath = tempPath.replace("//", "/").replace("\\", "/");
			File file_2 = new File(tempPath);
			// Copies in 1024-byte chunks and writes only len bytes from each read, so the last,
			// partial chunk is not padded.
			byte[] buff = new byte[1024];
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				try {
					if (!file_2.exists())
						file_2.createNewFile();
					inStream = new FileInputStream(file_);
					outStream = new FileOutputStream(file_2);

					int len;
					while ((len = inStream.read(buff)) != -1) {
						outStream.write(buff, 0, len);
					}
				} catch (Exception ex) {
					bRt = false;
					ex.printStackTrace();
				}
			} finally {
				// Both streams are closed in one try block. If inStream was never opened, the
				// NullPointerException is caught and printed, and outStream is not closed.
				try {
					inStream.close();
					outStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return bRt;
	}

	public Object jsFunction_list(final String filter) {
		File[] filelist = null;
		// Rhino converts an undefined argument to the string "undefined", so a missing filter
		// lists every entry, the same as an empty filter.
		if (filter.equals("undefined") || filter.trim().length() == 0)
			filelist = file_.listFiles();
		else

			filelist = file_.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					String path ;
					// The regex must match the whole absolute path, for example .*\.txt, and not
					// only the file name.
					if (dir.getAbsolutePath().endsWith("/")) 
						path = dir.getAbsolutePath() + filename;
					else 
						path = dir.getAbsolutePath() + "/" + filename;
					return path.matches(filter);
				}
			});

		int filecount = 0;
		Scriptable array = null;
		ArrayList<String> fList;
		// listFiles returns null when the path is not a readable directory. This builds an empty
		// array in that case.
		if (filelist == null) {
			fList = new ArrayList<String>(filecount);
		}

		else {
			filecount = filelist.length;
			fList = new ArrayList<String>(filecount);

			for (File f : filelist) {
				fList.add(f.getAbsolutePath());
			}
		}
		array = JScript.js_context_.newArray(JScript.js_global,
				fList.toArray());
		return array;
	}

	public Object jsFunction_listFiles(final String filter) {

		File[] filelist = null;
		if (filter.equals("undefined") || filter.trim().length() == 0)
			filelist = file_.listFiles();
		else

			filelist = file_.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Unlike list, this filter matches the regex against the bare file name only.
					return filename.matches(filter);
				}
			});

		int filecount = 0;
		Scriptable array = null;
		JSFileValue jsValue;
		ArrayList<JSFileValue> fList;
		if (filelist == null) {
			fList = new ArrayList<JSFileValue>(filecount);
		}

		else {
			filecount = filelist.length;
			fList = new ArrayList<JSFileValue>(filecount);

			for (File f : filelist) {
				// Each entry becomes a new File script object, built from its absolute path and
				// directory flag through the constructor above.
				jsValue = (JSFileValue) JScript.js_context_.newObject(
						JScript.js_global, "File",
						new Object[] { f.getAbsolutePath(),f.isDirectory() });
				fList.add(jsValue);
			}
		}
		array = JScript.js_context_.newArray(JScript.js_global,
				fList.toArray());
		return array;
	}

	public String jsFunction_getFilePath() {
		return file_.getAbsolutePath();
	}

	public String jsFunction_getFileName() {
		return file_.getName();
	}

	public String getClassName() {
		return "File";
	}

	public String jsGet_objName() {
		return "file";
	}

	public String toString() {
		return "Object";
	}
}
