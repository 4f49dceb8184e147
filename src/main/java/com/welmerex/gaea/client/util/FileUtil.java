/*
 * Static file helpers for an Android client: resolving relative paths against the app's file root,
 * reading and writing files, loading images as Bitmaps or Drawables with window- and page-scoped
 * caches, gzip and zip handling, and media-library registration. Relative paths are resolved in
 * getFileInputStream and getFilePath; getFileInputStream tries the file system first and, for
 * paths containing "sys", "preload" or "wrapper", the APK assets, and most readers, image loaders
 * and the unzip methods go through it. Image loaders first look for a drawable resource named
 * after the file's base name and only then decode the stream. Writers go through createFile, which
 * empties or creates the target and its parent directories. Failures are mostly swallowed and
 * reported as null, false, -1 or "".
 */
package com.welmerex.gaea.client.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.cache.Cache;
import com.welmerex.gaea.client.base.engine.cache.PageBasedCache;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;

/**
 * Holds no fields; the shared state it depends on is Global's root paths and the caches of the
 * active window.
 */
public class FileUtil {

	/** True if this stream is local file, false if the stream is remote, ex http */
	public static boolean isLocal(String uri) {
		return (null != uri && !uri.startsWith("http://"));
	}

	/** Get file extension for uri. Uris without extension will return "" */
	public static String getExtension(String uri) {
		if (uri == null)
			return null;
		// Uses the last dot anywhere in the string, e.g. "a.tar.gz" gives "gz" and a string with
		// no dot gives "".
		int dot = uri.lastIndexOf(".");
		return (dot >= 0) ? uri.substring(dot + 1) : "";
	}
	
	/** Check uri is media uri */
	public static boolean isMediaUri(String uri) {
		// Plain string-prefix match against the internal and external audio and video content
		// URIs; image content URIs do not match.
		return uri.startsWith(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())
				|| uri.startsWith(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
				|| uri.startsWith(android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString())
				|| uri.startsWith(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
	}

	/** Convert File to a url i.e. "file://...". Good for debugging and converting file to Uri */
	public static Uri getUri(File file) {
		return Uri.parse("file://" + file.getAbsolutePath());		
	}

	/** Convert Uri to File */
	public static File getFile(Uri uri) {
		if (uri != null) {
			String filepath = uri.toString();
			if (filepath.startsWith("file://")) {
				filepath = filepath.substring(7);
			}
			return new File(filepath);
		}
		return null;
	}
	
	public static File getPathWithoutFilename(File file) {
		if (file != null) {
			// isDirectory checks the disk, so a path that does not exist is treated as a file and
			// loses its last component.
			if (file.isDirectory()) {
				// no file to be split off. Return everything
				return file;
			} else {
				String filename = file.getName();
				String filepath = file.getAbsolutePath();

				// Construct path without file name.
				String pathwithoutname = filepath.substring(0,
						filepath.length() - filename.length());
				if (pathwithoutname.endsWith("/")) {
					pathwithoutname = pathwithoutname.substring(0, pathwithoutname.length() - 1);
				}
				return new File(pathwithoutname);
			}
		}
		return null;
	}

	/** Constructs a file from a path and file name. */
	public static File getFile(String curdir, String file) {
		// Adds "/" only when curdir lacks one, so ("/a", "b") and ("/a/", "b") both give "/a/b".
		String separator = "/";
		if (curdir.endsWith("/")) {
			separator = "";
		}
		File clickedFile = new File(curdir + separator + file);

		return clickedFile;
	}

	public static File getFile(File curdir, String file) {
		return getFile(curdir.getAbsolutePath(), file);
	}
	
	/**
	 * write string to file
	 * 
	 * @param file
	 * @param msg	
	 */
	public static boolean writeFile(String file, String msg) {	
		// Encodes with the platform default charset.
		return writeFile(file, msg.getBytes());	
	}

	public static boolean writeFile(String file, byte[] msg) {
		boolean result = false;

		// A null or empty path returns false without touching the disk.
		if (file == null || file.length() <= 0) {
			return result;
		}

		FileOutputStream stream = null;
		try {
			// createFile resolves relative paths against the file root and deletes any existing
			// file, so the write starts from an empty file.
			File tfile = FileUtil.createFile(file);
			stream = new FileOutputStream(tfile);
			stream.write(msg);
			stream.flush();
			stream.close();
			result =true;
		} catch (Exception e) {
			// On any failure the stream is closed and false returned; whatever was already written
			// stays on disk.
			closeQuietly(stream);

		}
		return result;
	}
	
	/** write text to a file */
	public static boolean writeTxtFile(String path, String xml){
	
		return writeFile(path, xml);
	}

	/**
	 * create a file
	 * 
	 * @param path
	 *            if path starts with '/',it is the absolute path otherwise
	 *            it is a relative path
	 * @return
	 */
	public static File createFile(String path) {
		// "./x" loses its "./", "/x" is taken as absolute, and anything else is appended to the
		// root with no separator, so the root path is expected to end in "/"; e.g. "./tmp/a.png"
		// becomes root + "tmp/a.png".
		String rootPath = Global.getGlobal().getFileRootPath();
		File file = null;
		if (path.startsWith("./")) {
			path = path.substring(2);
		}
		if (path.startsWith("/")) {
			file = new File(path);
		} else {
			file = new File(rootPath + path);
		}

		// Removing an existing file first means the caller always gets a fresh empty file.
		if (file.exists()) {
			file.delete();
		}
		try {
			// createNewFile throws when the parent directory is missing; the catch then creates
			// the parents and retries once.
			file.createNewFile();
		} catch (Exception e) {
			try {
				String parent = file.getParent() + "/";
				File pfile = new File(parent);
				pfile.mkdirs();
				file.createNewFile();
			} catch (Exception e1) {
				// On a second failure an empty-path File is returned instead of null; opening an
				// output stream on it then fails inside the callers' own error handling.
				file = new File("");
			}
		}
		return file;
	}
	
	/**
	 * read file
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static String readFile(String path, Context context) {
		String rs = null;
		// Null when no stream could be opened; bytes are decoded with the platform default
		// charset.
		byte[] databytes = readFileBytes(path, context);
		if (databytes != null) {
			rs = new String(databytes);
		}
		return rs;
	}
	
	/**
	 * read file
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static byte[] readFileBytes(String path, Context context) {

		byte[] rs = null;
		// Path resolution and the asset fallback come from getFileInputStream.
		InputStream is = FileUtil.getFileInputStream(path, context);
		if (is != null) {
			byte[] data = new byte[1024];
			int len = 0;
			int receivedlength = 0;
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			try {
				// Reads 1 KB chunks into a growable buffer until end of stream.
				while ((len = is.read(data)) != -1) {
					buf.append(data, 0, len);
					receivedlength += len;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(is);
			}
			// After an I/O error mid-read the bytes read so far are still returned; null is
			// returned only when no stream was opened.
			rs = buf.toByteArray();
		}

		return rs;
	}
	
	/**
	 * read a file from the application's private files
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	public static String readFile(Context context, String file) {

		// Reads from the app's private storage via openFileInput, so file is a bare name, not a
		// path under the file root.
		String content = "";

		if (file == null || file.length() <= 0) {
			return content;
		}

		FileInputStream stream = null;
		try {
			stream = context.openFileInput(file);
			StringBuffer sb = new StringBuffer();
			int c;
			// Each byte is widened to one char, so a multi-byte character comes out as several
			// chars.
			while ((c = stream.read()) != -1) {
				sb.append((char) c);
			}
			stream.close();
			return sb.toString();
		} catch (Exception e) {
			closeQuietly(stream);
			return content;
		}
	}
	
	/**
	 * Read a text file, and replace ${var} var 's value
	 * @param path, like xml/html/css/vs/xml
	 * @param vars, HashMap<String, String>, will replace the ${key} with value
	 * @param context
	 * @return
	 */
	public static String readTxtFile(String path, HashMap<String,String> vars,Context context){
		// Finds the first "${", then the first "}" after it, and replaces every occurrence of that
		// placeholder with its value or "" when the key is unknown. E.g. "a ${x} b ${x}" with x=1
		// becomes "a 1 b 1" in one pass. The loop runs until no "${...}" remains, and inserted
		// values are rescanned, so placeholders inside a value are expanded too.
		String content = getFileInputString(path, context);
		if (content != null) {
			while (true) {
				int start = content.indexOf("${");
				int end = content.indexOf("}", start);
				// With no "${" left, start is -1 and indexOf searches from 0, so the start >= 0
				// test is what ends the loop.
				if (start >= 0 && end >= 0 && end > start) {
					String key = content.substring(start + 2, end);
					String value = vars.get(key);
					value = value == null ? "" : value;
					if (value != null) {
						key = "${" + key + "}";
						content = content.replace(key, value);
					}
				} else {
					break;
				}
			}
		}
		return content;
		
	}
	
	public static InputSource getFileInputSource(String filename,Context context) {

		InputSource source = null;
		// Null when neither a file nor an asset matches; the caller owns the stream wrapped by the
		// returned source.
		InputStream inputstream = getFileInputStream(filename, context);
		if (inputstream != null) {
			// the stream stays open so the source can still be parsed
			source = new InputSource(inputstream);
		}
		return source;
		
	}
	
	/**
	 * 
	 * @param filename
	 * @return
	 */
	public static InputStream getFileInputStream(String filename, Context context) {

		InputStream inputstream = null;

		// Null or empty names return null.
		if (filename == null || filename.length() == 0) {
			return inputstream;
		}

		try {
			
			String filepath=filename;
			// Backslashes are normalized so Windows-style paths resolve.
			filepath = filepath.replace('\\', '/');
			
			// Paths already under "/data/data/", the file root or the SD card path are kept; any
			// other path is taken as relative to the file root after dropping a leading "./" or
			// "/", e.g. "/image/a.png" becomes root + "image/a.png".
			if(!filepath.startsWith("/data/data/")&&!filepath.startsWith(Global.getGlobal().getFileRootPath())&&
					!filepath.startsWith(Global.getGlobal().getSDcardPath())){
				if (filepath.startsWith("./")) {
					filepath = filepath.substring(2);
				} else if (filepath.startsWith("/")) {
					filepath = filepath.substring(1);
				}
				filepath = Global.getGlobal().getFileRootPath()+filepath;
					
			}
			// Removes doubled slashes left by the joining; replace is non-overlapping, so "///"
			// becomes "//".
			filepath=filepath.replace("//", "/");
			
			try{
				File pfile = new File(filepath);
				// A real file takes precedence over assets, and directories are skipped.
				if (pfile.exists() && !pfile.isDirectory()) {
					inputstream = new FileInputStream(pfile);
					return inputstream;
				}
			}catch (Exception e) {
				
			}
			
			//try to get from assets
			if(Global.getGlobal().getFileRootPath()!=null&&
				(filepath.contains("sys")
						||filepath.contains("preload") ||filepath.contains("wrapper"))){
				
				// The asset name is the path after the root, which holds for the relative-path
				// branch above; a leading "data/sys" loses its "data/", so root + "data/sys/a.xml"
				// opens asset "sys/a.xml".
				String file=filepath.substring(Global.getGlobal().getFileRootPath().length());
				
				if(file.startsWith("data/sys")){
					file = file.substring(5);
				}
				
				if(file!=null){
					inputstream = context.getAssets().open(file);
				}
			
			}
			
	
		} catch (IOException e) {
			// A missing asset makes open throw IOException, which is turned into null.
			inputstream = null;
		}

		return inputstream;
	}

	public static String  getFileInputString(String filename, Context context) {

		String content = null;
		InputStream inputStream = null;
		
		try {
	              
	            inputStream = getFileInputStream(filename, context);  
	            if (inputStream == null) {
					return content;
				}
	          
	            // Sizes the buffer from available() and fills it with one read call, so the string
	            // holds what that single read delivered.
	            int size = inputStream.available();  

	              
	            byte[] buffer = new byte[size];  

	              
	            inputStream.read(buffer);  

	              
	            inputStream.close();  

	              
	            // Decoded with the platform default charset.
	            content = new String(buffer);  

	        } catch (Exception e) {  

	            // Errors and a missing file both give null.
	            e.printStackTrace();  
	            closeQuietly(inputStream);

	            return null;

	        }  
			
        return content;  
	}
	
	/**
	 * get image bitmap without cache
	 * 
	 * @param imagePath
	 * @param context
	 * @return
	 */
	public static Bitmap getNoCacheBitmap(String imagePath, Context context) {
		try {

			// sysimage starts true and becomes false only for an existing file under the SD card
			// path, so every other path first tries the drawable-resource lookup below.
			boolean sysimage = true;

			if (imagePath.startsWith(Global.getGlobal().getSDcardPath())) {
				File f = new File(imagePath);
				if (f != null && f.exists()) {
					sysimage = false;
				} else {
					sysimage = true;
				}
			}

			if (imagePath.startsWith("./image/") || sysimage
					|| imagePath.startsWith("/image/")
					|| imagePath.startsWith("./img/")
					|| imagePath.startsWith("/img/")) {

				// The resource name is the text between the last "/" and the last ".", e.g.
				// "./image/btn_ok.png" gives "btn_ok". A name with no dot after the last slash
				// makes substring throw; the catch swallows it and the stream decode below runs.
				String path = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("."));
				Resources res = context.getResources();
				int resId = res.getIdentifier(path, "drawable", AppConstant.packageName);
				// getIdentifier returns 0 when no such drawable exists, which falls through to the
				// file or asset stream.
				if (resId > 0) {
					return BitmapFactory.decodeResource(res, resId);
				}
			}
		} catch (Exception e1) {

		}

		InputStream is = FileUtil.getFileInputStream(imagePath, context);
		if (is == null)
			return null;

		Bitmap bitmap = null;
		try {
			bitmap = Utils.decodeStream(is);
		} catch (Exception e) {
			// A decode exception requests a garbage collection and returns null.
			System.gc();
			bitmap = null;
		}
		try {
			is.close();
		} catch (IOException e) {
			// do nothing
		}
		return bitmap;
	}
	
	/**
	 * Check bitmap for cache
	 * 
	 * @param imagePath
	 * @param context
	 * @return
	 */
	public static boolean isCachedBitmap(String imagePath, Context context) {

		// Requires the window-manager module and an active window to exist; false comes only from
		// a missing cache or a cache miss.
		WinManagerModule winMod = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window current = winMod.getActiveWindow();

		Cache cache = current.getCache();

		if (cache != null) {
			return cache.inCache(imagePath);
		}
		return false;

	}

	/**
	 * get bitmap for the specified imagePath
	 * 
	 * @param imagePath
	 * @param context
	 * @return the bitmap, null for not found
	 */
	public static Bitmap getBitmap(String imagePath, Context context) {

		Bitmap bitmap = null;

		// check image cache
		WinManagerModule winMod = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window current = winMod.getActiveWindow();
		HtmlPageViewAdapter viewAdapter = EngineUtils
				.getPageAdapter(context);

		// The active window's page-based cache; paths starting with "apps" are never read from or
		// stored in it.
		PageBasedCache cache = current.getCache();
		if (context != null && cache != null && !imagePath.startsWith("apps")
				&& cache.inCache(imagePath)) {

			// record the image usage for the cache
			if (viewAdapter != null && viewAdapter.getPage() != null) {
				// On a hit, this links the image to the current page's uniqueIdentifier_ before
				// returning the cached bitmap.
				cache.put(imagePath, viewAdapter.getPage().uniqueIdentifier_);
			}
			bitmap = (Bitmap) cache.get(imagePath);
		} else {
			// not in image cache,decode it and put in Cache
			boolean sysimage = true;
			try {
				if (imagePath.startsWith(Global.getGlobal().getSDcardPath())) {
					File f = new File(imagePath);
					if (f != null && f.exists()) {
						sysimage = false;
					} else {
						sysimage = true;
					}
				}

				// On a miss, the same resource-first rule as getNoCacheBitmap applies; resource
				// bitmaps are returned directly and never cached.
				if (imagePath.startsWith("./image/")
						|| sysimage
						|| imagePath.startsWith("/image/")
						|| imagePath.startsWith("./img/")
						|| imagePath.startsWith("/img/")) {

					String path = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("."));
					Resources res = context.getResources();
					int resId = res.getIdentifier(path, "drawable", AppConstant.packageName);
					if (resId > 0) {
						return BitmapFactory.decodeResource(res, resId, null);
					}
				}

			} catch (Exception e1) {

			}

			InputStream is = null;
			is = FileUtil.getFileInputStream(imagePath, context);

			if (is == null) {
				return null;
			}

			bitmap = null;
			try {
				// Both exceptions and OutOfMemoryError yield null here.
				bitmap = Utils.decodeStream(is);
			} catch (Exception e) {
				System.gc();
				bitmap = null;
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}

			try {
				is.close();
			} catch (IOException e) {
				// do nothing
			}

			// put image id to the pageid for image array
			if (cache != null && bitmap != null
					&& !imagePath.startsWith("apps")) {
				if (viewAdapter != null && viewAdapter.getPage() != null) {
					cache.put(imagePath, bitmap,
							viewAdapter.getPage().uniqueIdentifier_);
				}
			}

		}

		return bitmap;
	}

	/**
	 * get drawable without cache
	 * 
	 * @param imagePath
	 * @param context
	 * @return
	 */
	public static Drawable getNoCacheDrawable(String imagePath, Context context) {

		// Same resource-first lookup as getNoCacheBitmap, returning the resource as a Drawable.
		try {
			boolean sysimage = true;

			if (imagePath.startsWith(Global.getGlobal().getSDcardPath())) {
				File f = new File(imagePath);
				if (f != null && f.exists()) {
					sysimage = false;
				} else {
					sysimage = true;
				}
			}

			if (imagePath.startsWith("./image/") || sysimage
					|| imagePath.startsWith("/image/")
					|| imagePath.startsWith("./img/")
					|| imagePath.startsWith("/img/")) {

				String path = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("."));
				Resources res = context.getResources();
				int resId = res.getIdentifier(path, "drawable",AppConstant.packageName);
				if (resId > 0) {
					return res.getDrawable(resId);
				}
			}

		} catch (Exception e1) {

		}

		Drawable drawable = null;
		try {
			InputStream is = FileUtil.getFileInputStream(imagePath, context);

			if (is == null) {
				return null;
			}

			// imagePath is passed as the drawable's source name.
			drawable = Drawable.createFromStream(is, imagePath);

			is.close();
		} catch (Exception e) {
			drawable = null;
		} catch (OutOfMemoryError e) {
			System.gc();
			drawable = null;
		}

		return drawable;
	}
	
	/**
	 * get drawable for the specified imagePath
	 * 
	 * @param imagePath
	 * @param context
	 * @return the drawable
	 */
	public static Drawable getDrawable(String imagePath,Context context) {

		// Each non-alert page with a context triggers the same lookup, since the lookup does not
		// use the page; the cache is consulted only when at least one such page exists.
		if (context != null) {
			WinManagerModule winMod = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
			// With no window manager the method returns null before touching any file.
			if (winMod == null) {
				return null;
			}
			Window current = winMod.getActiveWindow();
			for (HtmlPage page:current.htmlPages_) {
				if (!(page instanceof AlertPage) && page.context != null) {
					Drawable bitmap = (Drawable)EngineUtils.getCacheValue(context,"drawableCache", imagePath);
					if (bitmap != null) {
                        return bitmap;
                        }
                }
			}
		}

        try {
			boolean sysimage = true;

			// Compact form of the sysimage rule: only an existing file under the SD card path
			// skips the resource lookup.
			if (imagePath.startsWith(Global.getGlobal().getSDcardPath())
					&& new File(imagePath).exists()) {
				sysimage = false;
			}

			if (imagePath.startsWith("./image/") || sysimage
					|| imagePath.startsWith("/image/")
					|| imagePath.startsWith("./img/")
					|| imagePath.startsWith("/img/")) {

				String path = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("."));
				Resources res = context.getResources();
				int resId = res.getIdentifier(path, "drawable",AppConstant.packageName);
				// Resource drawables are returned without being cached.
				if (resId > 0) {
					return res.getDrawable(resId);
				}
			}

		} catch (Exception e1) {

		}
		Drawable drawable = null;
		try {
			InputStream is = FileUtil.getFileInputStream(imagePath, context);

			if (is == null) {
				return null;
			}

			drawable = Drawable.createFromStream(is, imagePath);
			is.close();
			// Stores the stream-decoded result in "drawableCache" under the raw imagePath.
			EngineUtils.putCacheValue(context,"drawableCache", imagePath, drawable);
		} catch (Exception e) {
			drawable = null;
		} catch (OutOfMemoryError e) {
			System.gc();
			drawable = null;
		}

		return drawable;
	}

	public static Drawable getBgDrawable(String imagePath, int width, int height,
			Context context) {
		// Path and size are joined without separators, e.g. ("bg.png", 10, 20) gives "bg.png1020";
		// width and height only shape this key, as the image is not scaled here.
		String key = imagePath + width + height;
		if (context != null) {
			WinManagerModule winMod = (WinManagerModule) EventManager.getInstance()
					.getModule(Module.MODULE_WINMANAGER);
			Window current = winMod.getActiveWindow();
			for (HtmlPage page:current.htmlPages_) {
				if (!(page instanceof AlertPage) && page.context != null) {
					Drawable drawable = (Drawable)EngineUtils.getCacheValue(context,
							"drawableCache", key);
					if (drawable != null) {
                        return drawable;
                        }
                }
			}
		}

        try {
			boolean sysimage = true;

			if (imagePath.startsWith(Global.getGlobal().getSDcardPath())
					&& new File(imagePath).exists()) {
				sysimage = false;
			}

			if (imagePath.startsWith("./image/") || sysimage
					|| imagePath.startsWith("/image/")
					|| imagePath.startsWith("./img/")
					|| imagePath.startsWith("/img/")) {

				String path = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("."));
				Resources res = context.getResources();
				int resId = res.getIdentifier(path, "drawable",AppConstant.packageName);
				if (resId > 0) {
					// Resource drawables are returned without being cached under the key.
					return res.getDrawable(resId);
				}
			}

		} catch (Exception e1) {

		}
		Drawable drawable = null;
		try {
			InputStream is = FileUtil.getFileInputStream(imagePath, context);

			if (is == null) {
				return null;
			}

			drawable = Drawable.createFromStream(is, imagePath);
			is.close();
			
			// Only non-null drawables are cached.
			if (drawable != null) {
				EngineUtils.putCacheValue(context, "drawableCache", key, drawable);
			}
		} catch (Exception e) {
			drawable = null;
		} catch (OutOfMemoryError e) {
			System.gc();
			drawable = null;
		}

		return drawable;
	}

	public static String readTxtFile(String filename, Context context) {
		return getFileInputString(filename, context);
	}
	
	public static boolean writeFileInputStream(InputStream is,String path) {
		boolean ret = false;
		// The path is used as given: no root resolution and no parent creation, unlike writeFile.
		File file = new File(path); 

		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			
			byte[] data = new byte[4096];
			int num = 0;

			// Copies in 4 KB chunks; the input stream is left open for the caller to close.
			while ((num = is.read(data, 0, data.length)) != -1) {
				out.write(data, 0, num);
			}

			out.close();
			return true;
		} catch (Exception e) {
			// Failure returns false and leaves any partial file in place.
			closeQuietly(out);
			
		}
		return ret;
	}
	
	public static void copyFile(String oriPath, String destPath) {

		  FileInputStream ins = null;
		  FileOutputStream out = null;
		  try {
		   // Raw paths with no root resolution; errors are only printed, and the method returns
		   // normally either way.
		   ins = new FileInputStream(oriPath);
		   out = new FileOutputStream(destPath);
		   byte[] data = new byte[4096];
		   int num = 0;

		   while ((num = ins.read(data, 0, data.length)) != -1) {
		    out.write(data, 0, num);
		   }
		  } catch (Exception e) {
		   e.printStackTrace();
		  } finally {

		   // Each stream is closed in its own try so a failed close on one still closes the other.
		   if (ins != null) {
		    try {
		     ins.close();
		    } catch (IOException e) {
		    }
		   }

		   if (out != null) {
		    try {
		     out.close();
		    } catch (IOException e) {
		    }
		   }
		  }
		 }
	
	/**
	 * Read a text file, and replace ${var} var 's value
	 * @param path, like xml/html/css/vs/xml
	 * @param vars, Hashtable<String, String>, will replace the ${key} with value
	 * @param context
	 * @return the string of the file
	 */
	public static String readTxtFile(String path, Hashtable<String,String> vars,Context context){
		// Same placeholder expansion as the HashMap version; e.g. "${a}-${b}" with only a=1 gives
		// "1-".
		String content = getFileInputString(path, context);
		if (content != null) {
			while (true) {
				int start = content.indexOf("${");
				int end = content.indexOf("}", start);
				if (start >= 0 && end >= 0 && end > start) {
					String key = content.substring(start + 2, end);
					String value = vars.get(key);
					value = value == null ? "" : value;
					if (value != null) {
						key = "${" + key + "}";
						content = content.replace(key, value);
					}
				} else {
					break;
				}
			}
		}
		return content;
		
	}
	
	/**
	 * check that the file name contains none of \ / : * ? " < > |
	 * 
	 * @param filename
	 */
	public static boolean isLegalFileName(String filename) {
		boolean ret = false;
		
		// Null or empty names are rejected.
		if (filename == null || filename.length() <= 0) {
			return ret;
		}

		// Alternatives are backslash, slash, colon, asterisk, question mark, double quote, angle
		// brackets and pipe; e.g. "a:b" is rejected and "report.txt" accepted.
		Pattern p = Pattern.compile("\\\\|/|:|\\*|\\?|\"|<|>|\\|");
		Matcher matcher = p.matcher(filename);
		if (!matcher.find()) {
			ret =true;
		}
		return ret;
	}
	
	public static void saveVideoToMediaLibrary(Context context,String title,String fileName,String path, long dateTaken) {
		// Save the name and description of the video in a ContentValues map.
		ContentValues cv = new ContentValues(7);
		cv.put(MediaStore.Video.Media.TITLE, title);
		cv.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
		cv.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		cv.put(MediaStore.MediaColumns.DATA, path);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		resolver.insert(uri, cv);
	}

	public static void saveCameraImageToMediaLibrary(Context context,String title,String fileName,String path,long dateTaken) {
		// Save the name and description of the image in a ContentValues map.
		ContentValues cv = new ContentValues(7);
		cv.put(MediaStore.Images.Media.TITLE, title);
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.MediaColumns.DATA, path);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Updates rather than inserts: rows in the external image table whose DATE_TAKEN equals
		// dateTaken get their title, name, MIME type and path overwritten, and no match changes
		// nothing.
		resolver.update(uri, cv,MediaStore.Images.Media.DATE_TAKEN +" = "+ dateTaken, null);
	
	}
	
	public static long getPhoneRuntime() {
		long runtime = -1;
		
		// The first field of /proc/uptime is seconds since boot with a fraction; the cast
		// truncates, e.g. "12345.67 54321.00" gives 12345. An unreadable file leaves -1.
		String file_path = "/proc/uptime";
		try {
			FileReader fr = new FileReader(file_path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8 * 1024);
			runtime = (long) Double.valueOf(
					localBufferedReader.readLine().split("\\s+")[0]).doubleValue();
			localBufferedReader.close();
		} catch (IOException e) {
		}

		return runtime;
	}
	
	/**
	 * gzip encode
	 * 
	 * @param debytes
	 * @return
	 */
	public static byte[] gzipEncode(byte[] debytes) {
		byte[] dedbytes = null;

	
		ByteArrayInputStream bais = new ByteArrayInputStream(debytes);
		BufferedInputStream bis = new BufferedInputStream(bais);

	
				
				
		try {
			
			// Input length is used only as the initial capacity of the output buffer.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(bis.available());
			
			try {
				GZIPOutputStream gops=new GZIPOutputStream(baos);
				
				int c = 0;
				// Copies byte by byte through the buffered stream into the compressor.
				while ((c = bis.read()) != -1) {
					gops.write(c);
				}	
					  
				// finish writes the remaining compressed data and the gzip trailer, so it must run
				// before toByteArray or the output is incomplete.
				gops.finish();		
				
				dedbytes = baos.toByteArray();
				
				gops.close();
				baos.close();			
			} catch (IOException e) {
							// Any compression failure leaves the result null.
							Log.e("Utils: GZIP encode exception");
			}						
			
			
					
		} catch (IOException e) {
				Log.e("Utils: GZIP encode exception");
		}
	
		try {
			bis.close();
			bais.close();
		} catch (IOException e) {
			e.printStackTrace();			
		}
		return dedbytes;
	}

	public static byte[] gzipDecode(byte[] bytes) {
		byte[] decodeBytes = null;
		
		GZIPInputStream gzis=null;   
		ByteArrayInputStream bis=null;
		ByteArrayOutputStream baos=null ;		
		
		try
		{
			bis = new ByteArrayInputStream(bytes); 
			// The constructor reads the gzip header, so non-gzip input throws here and the method
			// returns null.
			gzis = new GZIPInputStream(bis);  
			baos = new ByteArrayOutputStream();  
			byte[] buf = new byte[1024];  
			int num = -1;  
			
			// Inflates in 1 KB chunks until end of the compressed data.
			while ((num = gzis.read(buf, 0, buf.length)) != -1) 
			{  
				baos.write(buf, 0, num);  
			}  
			decodeBytes = baos.toByteArray();

		}
		catch(IOException e)
		{
			Log.e("Utils: GZIP decode exception");
		}

		
		try {
			bis.close();
			if (gzis != null) {
				gzis.close();  
			}
			if (baos != null) {
				baos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();			
		}  	
		
		return decodeBytes;
	}
	
	/**
	 * gzip decode and write to file
	 * 
	 * @param is
	 * @param filename
	 * @param cmd
	 * @param context 
	 * @return
	 */
	
	public static String gzipDecode(InputStream is, String filename, int cmd, Context context, int len, int length) {
		GZIPInputStream gzis=null;
		FileOutputStream fileout=null;
	
		try {  
			
			gzis = new GZIPInputStream(is);  	        
			// createFile resolves filename against the root and empties or creates it, with parent
			// directories.
			File file = FileUtil.createFile(filename);  
			
			if (file == null) {
				return "";
			}	        
	        	     	 
	        fileout = new FileOutputStream(file);  	        
			byte[] buf = new byte[1024];  
			int num = -1;  
			
			int pos=0;
			while ((num = gzis.read(buf, 0, buf.length)) != -1) 
			{  
				// pos counts decompressed bytes written so far.
				pos=pos+num;
				fileout.write(buf, 0, num);  	
				// notice progress bar	    
				if(cmd != 9) {   
					// len is the expected total and length the bar's maximum; computed in double
					// so length * pos cannot overflow int, e.g. len 2048, length 100, pos 1024
					// gives 50.
					Utils.updatedProgressBar(7,
							(int) ((double) length * pos / len), length, context);
				}
			}			
			fileout.close();
			
		} catch (Exception e) {  
			 // On error both streams are closed and null returned; the partial file stays on disk.
			 Log.e("Utils: GZIP decode exception");
			closeQuietly(fileout);
			closeQuietly(gzis);
			return null;
		}  
	          
        try {  
            
        	// Closing the GZIPInputStream also closes the caller's stream.
        	gzis.close();  
        } catch (IOException e) {
        	return null;	        
        }  
		// Returns the filename argument as given, not the resolved path.
		return filename;
	}
	
	/**
	 * unzip a zip file into zipDir, or next to the zip file when zipDir is empty
	 * 
	 * @param zipFilePath
	 * @param zipDir
	 * @return 0 on success, -1 on failure
	 */
	public static int unZipFileCT(String zipFilePath,String zipDir) {

		String currentDir;
		// Without zipDir the target is the zip's own directory with its trailing slash, e.g.
		// "/x/y/a.zip" gives "/x/y/".
		if (zipDir == null || zipDir.length() == 0) {
			currentDir = zipFilePath.substring(0, zipFilePath.lastIndexOf('/') + 1);
		}else {
			currentDir = zipDir;
		}
		// Entries must stay under baseDir, the part of currentDir up to its last "/": "/x/y/"
		// stays "/x/y/", while zipDir "/x/out" gives "/x/".
		String baseDir = currentDir.substring(0, currentDir.lastIndexOf('/') + 1);
		InputStream fis = null;
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			
			// No Context is passed; getFileInputStream needs one only for the asset fallback.
			fis = getFileInputStream(zipFilePath,null);
			if (fis == null) {
				return -1;
			}
			zis = new ZipInputStream(fis);	
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String resPath = entry.getName(); 
				
				// config.xml is extracted as config.xml_back
				if (resPath.equalsIgnoreCase("config.xml")) {
					resPath += "_back";
				}
				
				// isInsideDir canonicalizes both paths, so an entry such as "../../etc/x" that
				// resolves outside baseDir aborts with -1; entries already extracted stay on disk.
				if (!isInsideDir(baseDir, currentDir + resPath)) {
					return -1;
				}
				
				File pFolder;
				if (!entry.isDirectory()) {
					
					resPath = currentDir + resPath;
					File file = new File(resPath);
					// Existing files are replaced; if one cannot be deleted the whole extraction
					// stops with -1.
					if (file.exists()) {
						if (!file.delete()) {							
							return -1;
						}
					}
					
					pFolder = new File(resPath.substring(0, resPath.lastIndexOf('/')));
					if (!pFolder.exists()) {
						pFolder.mkdirs();
					}
					
					if (!file.createNewFile()) {						
						return -1;
					}
					
					byte[] data = new byte[1024];	
					// Append mode on a file just created empty behaves like a fresh write.
					fos = new FileOutputStream(resPath, true);
					int count = 0;
					// zis.read returns -1 at the end of the current entry, so this copies exactly
					// one entry.
					while ((count = zis.read(data, 0, data.length)) != -1) {
						fos.write(data, 0, count);
					}
					fos.flush();
					// Each entry's stream is closed here; the finally block closes the last one
					// again, which has no further effect.
					fos.close();
				
				} else {
					resPath = currentDir + resPath;
					File dir = new File(resPath);	
					if (!dir.exists()) {
						if (!dir.mkdirs()) {							
							return -1;
						}
					}
				}
			}
			zis.close();
			fis.close();	
		} catch (FileNotFoundException e) {			
			// Missing files and I/O errors both give -1.
			return -1;
		} catch (IOException e) {			
			return -1;
		} finally {
			closeQuietly(fos);
			closeQuietly(zis);
			closeQuietly(fis);
		}
		
		return 0;
	}
	/**
	 * unzip a zip file into zipDir, or next to the zip file when zipDir is empty
	 * 
	 * @param zipFilePath
	 * @param zipDir
	 * @return 0 on success, -1 on failure
	 */
	public static int unZipFile(String zipFilePath,String zipDir) {
		InputStream fis = null;
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {

			String currentDir;
			if (zipDir == null || zipDir.length() == 0) {
				currentDir = zipFilePath.substring(0, zipFilePath.lastIndexOf('/') + 1);
			}else {
				currentDir = zipDir;
			}
			String baseDir = currentDir.substring(0, currentDir.lastIndexOf('/') + 1);

			// A missing zip leaves fis null and the ZipInputStream constructor then throws, which
			// the catch-all turns into -1.
			fis = getFileInputStream(zipFilePath,null);
			zis = new ZipInputStream(fis);	
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String resPath = entry.getName(); 			
				
				File pFolder;
				if (!entry.isDirectory()) {					
					// Unlike unZipFileCT, there is no config.xml renaming, and containment is
					// checked on the joined path.
					resPath = currentDir + resPath;
					if (!isInsideDir(baseDir, resPath)) {
						Log.debugMessage("unZipFile fail:entry outside target resPath" +resPath);
						return -1;
					}
					File file = new File(resPath);
					if (file.exists()) {
						if (!file.delete()) {
							Log.debugMessage("unZipFile fail:delete resPath" +resPath);
							return -1;
						}
					}
					
					pFolder = new File(resPath.substring(0, resPath.lastIndexOf('/')));
					if (!pFolder.exists()) {
						pFolder.mkdirs();
					}
					
					if (!file.createNewFile()) {
						Log.debugMessage("unZipFile fail:createNewFile resPath" +resPath);
						return -1;
					}
					byte[] data = new byte[1024];	
					fos = new FileOutputStream(resPath, true);
					int count = 0;
					while ((count = zis.read(data, 0, data.length)) != -1) {
						fos.write(data, 0, count);
					}
					fos.flush();
					fos.close();
				
				} else {
					resPath = currentDir + resPath;
					File dir = new File(resPath);	
					if (!dir.exists()) {
						// Existing directories skip the containment check; otherwise the check
						// runs before mkdirs because of short-circuit evaluation.
						if (!isInsideDir(baseDir, resPath) || !dir.mkdirs()) {
							Log.debugMessage("unZipFile fail:mkdirs resPath" +resPath);
							return -1;
						}
					}
				}
			}
			zis.close();
			fis.close();	
		} catch (Exception e) {	
			// The stack trace is captured as text so it can go into the debug log.
			StringWriter sw = new StringWriter();
			PrintWriter pw=new PrintWriter(sw);
			e.printStackTrace(pw); 
			Log.debugMessage("unZipFile error:"+sw.toString());  
			return -1;
		} finally {
			closeQuietly(fos);
			closeQuietly(zis);
			closeQuietly(fis);
		}
		return 0;
	}
	
	private static boolean isInsideDir(String dir, String path) throws IOException {
		// An empty dir means the working directory. Canonical paths resolve ".." and symbolic
		// links, e.g. base "/x/" becomes "/x" and "/x/../y/a" becomes "/y/a", which is rejected.
		String base = new File(dir.length() == 0 ? "." : dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator keeps "/x2/a" from passing as inside "/x"; equality admits the
		// base itself.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Null-safe and swallows close errors so cleanup in error paths does not replace the original
	 * outcome.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}
	
	public static void saveSwitchAppImage(Bitmap mBitmap,String swId){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, bos);
		byte[] bitmapdata = bos.toByteArray();
		// Nothing is written when compression produced no bytes.
		if(bitmapdata.length > 0){
			// The name is swId plus ".png" in the temp data directory; deletSwichAppData removes
			// the same name using the window's appId_.
			File file = FileUtil.createFile(EventObj.SYSTEM_DIRECTORY_DATA_TMP+"/"+swId+".png");
		    if(file!=null){
				FileOutputStream stream = null;
				try{
					stream = new FileOutputStream(file);
					// Writes the compressed bytes straight from bos; bitmapdata serves only the
					// length check.
					bos.writeTo(stream);
					stream.flush();
					stream.close();
				}catch(Exception e){
					closeQuietly(stream);
				}
			}
		}	
	}
	
	/**
	 * delete file or folder
	 * 
	 * @param path
	 * @return
	 */
	public static boolean DeleteFile(String path) {
		File f = new File(path);
		boolean ret = true;

		// A missing path returns false.
		if (!f.exists()) {
			ret = false;
		}

		if (f.exists()) {
			// For a directory only its contents are deleted recursively and the directory itself
			// remains; ret turns false if any child fails.
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (!DeleteFile(files[i].getPath())) {
						ret = false;
					}
				}
			} else {
				if (!f.delete()) {
					ret = false;
				}
			}
		}
		return ret;
	}
	

	/**
	 * recursively query and collect files in a directory
	 * 
	 * @param path directory
	 * @param filelist list that receives the files
	 */
	public static void listFiles(String path, ArrayList<File> filelist) {

		File dir = new File(path);
		// listFiles returns null for a non-directory or unreadable path, which adds nothing.
		File files[] = dir.listFiles();

		if (files == null) {

			return;
		} else {
			for (int i = 0; i < files.length; i++) {
				// Depth-first: subdirectories are walked and only plain files are appended; the
				// list is never cleared.
				if (files[i].isDirectory()) {
					listFiles(files[i].getAbsolutePath(),filelist);
				} else {
					filelist.add(files[i]);
				}
			}
		}
	}

	
	/**
	 * get file path from the relative path
	 */
	public static String getFilePath(String path) {

		String relatePath = path;
		
		relatePath = relatePath.replace('\\','/');
		
		// Paths already under the SD file root, the file root or the SD card are returned with
		// only backslashes normalized.
		if (!relatePath.startsWith(Global.getGlobal().getSdFileRootPath())
				&& !relatePath.startsWith(Global.getGlobal().getFileRootPath())
				&& !relatePath.startsWith(Global.getGlobal().getSDcardPath())) {
			// Drops one leading "." then one leading "/", so "./a" and "/a" both become "a".
			if (relatePath.startsWith(".")) {
				relatePath = relatePath.substring(1);
			}
			if (relatePath.startsWith("/")) {
				relatePath = relatePath.substring(1);
			}

			// "res:" maps into the current app's folder, using AppDesktop.appid when set and
			// Global's specifiedAppid_ otherwise, e.g. "res:img/a.png" with app id "demo" becomes
			// root + "apps/demo/img/a.png". "sys:" is just dropped, giving a root-relative path.
			if (relatePath.startsWith("res:")) {
				relatePath = relatePath.substring(4);
				String tempAppID = Global.getGlobal().specifiedAppid_;
				if (AppDesktop.appid != null) {
					tempAppID = AppDesktop.appid;
				}
				relatePath = "apps/" + tempAppID
						+ "/" + relatePath;
			} else if (relatePath.startsWith("sys:")) {
				relatePath = relatePath.substring(4);
			}

			// relate path to absolute path
			relatePath = Global.getGlobal().getFileRootPath()
					+ relatePath;
		}

		return relatePath;
	}

	/**
	 * 
	 * get file path by the default root path and the url
	 * 
	 * @param relatePath
	 * @param filename
	 * @return
	 */
	public static String getFilePath(String relatePath, String filename) {
		String s = relatePath;
		String fullpath = s.replace('\\', '/');
		// Joins with exactly one "/"; backslashes in the joined path are normalized by the
		// one-argument getFilePath it calls.
		if (s.endsWith("/")) {
			fullpath = s + filename;
		} else {
			fullpath = s + "/" + filename;
		}

		return getFilePath(fullpath);
	}
	
	/**
	 * get file short name from the full path
	 * 
	 * @param filepath
	 * @return
	 */
	public static String getFileShortName(String filepath) {
		// e.g. "C:\a\b.txt" gives "b.txt"; a path with no separator is returned whole.
		String strTemp = filepath.replace('\\', '/');		
		int n = strTemp.lastIndexOf("/");
		if (n >= 0)
			strTemp = strTemp.substring(n + 1);
		return strTemp;
	}
	
	/**
	 * delete the folder and files in the folder
	 * 
	 * @param path
	 */
	public static void deleteFolder(File path){
	
		// Children are deleted before the folder itself, since a directory must be empty to be
		// deleted; results are ignored, and a missing path does nothing.
		if (path.isFile()) {
			path.delete();
		} else {
			File[] files = path.listFiles();
			if (null != files) {
				int listlen = files.length;
				for (int i = 0; i < listlen; i++) {
					if (files[i].isDirectory()) {
						deleteFolder(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
			path.delete();
		}
	}

	public static void deletSwichAppData(Window win){
			// Mirrors the name saveSwitchAppImage writes, keyed by the window's appId_.
			String path = FileUtil.getFilePath(EventObj.SYSTEM_DIRECTORY_DATA_TMP+"/")
			+ win.appId_+".png";
			boolean isdel = FileUtil.DeleteFile(path);
			// The widget item is moved only when the image was actually deleted: removed from list
			// 2 and added to list 1 of SwitchAppManager.
			if(isdel){				
				// Pops the pending item from ParamStack, consuming it, and falls back to
				// AppDesktop.currentWidgetItem when nothing is there.
				WidgetItem cur = (WidgetItem)ParamStack.popObj();
				if (cur == null) {
					cur = AppDesktop.currentWidgetItem ;
				}
				SwitchAppManager switchAppManager = SwitchAppManager.getInstance();			
				switchAppManager.remove(2, cur);
				switchAppManager.add(1, cur);
			}
	}
	
	/**
	 * open file by absolute path
	 * 
	 * @param context
	 * @param path
	 */
	public static void openFileByPath(Context context, String path) {
		String tpath=path;
		// Resolves the path with Utils.getFileFullPath before checking that it exists.
		tpath=Utils.getFileFullPath("", tpath, "", null);
		File file = new File(tpath); 
		// A missing file shows an info alert and returns without starting any activity.
		if (file == null || !file.exists()) { 
			try {
				Utils.showAlert(
						UIbase.AlertType.ALERT_INFO, 
						(context.getString(R.string.tips)),
						context.getString(R.string.res_mm_filenotexist),
						"", context, null);
			} catch (Exception e0) { 
				Log.i("can not open file" + e0.toString());
			}
			return;
		}

		Intent intent = new Intent();
	    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    //设置intent的Action属性  
	    intent.setAction(Intent.ACTION_VIEW);  
	           
	    
		// The MIME type lets the system pick a matching viewer app for the file Uri.
		String type = Utils.getMIMEType(file);  
		
        //设置intent的data和Type属性。  
        intent.setDataAndType(Uri.fromFile(file),type);  
        //跳转  
        context.startActivity(intent);  
	}
	
	/**
	 * copy a file, or a directory recursively, from oldpath to newpath
	 * 
	 * @param oldpath
	 *            source path
	 * @param newpath
	 *            destination path
	 */
	public static void copyAllDirectory(String oldpath, String newpath,Context context) {
		String[] appfiles;
		File oldFile = new File(oldpath);
		try {
			// list returns null for a plain file or a missing path; the catch also maps errors to
			// null.
			appfiles = oldFile.list();
		} catch (Exception e) {
			appfiles = null;
			Log.e(" error when get file list:" + e.getMessage());
		}
		if (oldFile.isFile()) {
			InputStream in = null;
			OutputStream out = null;
			try {

				File outFile = new File(newpath);
				if (!outFile.exists()) {
					// For a missing destination, createFile creates it together with its parent
					// directories.
					createFile(newpath);
				}
				in = new FileInputStream(oldFile);
				out = new FileOutputStream(outFile);
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns no more data.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

			} catch (Exception e) {
				Log.e("error when copying files:" + oldpath + "  "
						+ e.getMessage());
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		} else {
			// A source that does not exist also takes this branch: the destination directory is
			// created and nothing is copied.
			File fi = new File(newpath + "/");
			if (!fi.exists()) {
				fi.mkdirs();
			}
			for (int i = 0; appfiles != null && i < appfiles.length; i++) {
				String subdir = appfiles[i];
				String subPath = oldpath + "/" + subdir;
				String subRootPath = newpath + "/" + subdir;
				// Recurses per child name, so files and subdirectories are copied depth-first into
				// matching destination paths.
				copyAllDirectory(subPath, subRootPath,context);
			}
		}
	}
}
