/*
 * Loads small versions of images on a background thread and hands them to a callback, keeping a
 * soft-referenced in-memory cache per loader instance keyed by URL. loadDrawable returns a cached
 * drawable at once, or returns null and starts a thread. That thread runs loadImageFromUrl and
 * posts the result to a Handler, which stores it in the cache and calls the callback. For web
 * URLs, loadImageFromUrl downloads a "_small" variant into a temp file named by the MD5 of its
 * URL, reusing the file if it exists, and then decodes it downsampled.
 */
package com.wellavan.lightapp.kehu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.custom.login.http.CustomLoginHttpManager;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/** 异步加载类 */
public class CMAsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private Context mContext;

	public CMAsyncImageLoader(Context context) {
		mContext = context;
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存过就会从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// A Handler built without a Looper binds to the calling thread's looper. So loadDrawable
		// must be called from a looper thread, and the cache update and callback run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// A null result is cached too; its reference yields null, so the next call loads
				// again.
				imageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) message.obj));
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		
		// 声明线程
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		// Null tells the caller the image will arrive through the callback.
		return null;
	}

	/** 从网络或本地路径加载图片 */
	public Drawable loadImageFromUrl(String path) {
		String desPath ;
		
		if (path.startsWith("http://") || path.startsWith("https://")) {
			int pos = path.lastIndexOf('.');
			if (pos < path.lastIndexOf('/')) {
				pos = path.length();
			}
			StringBuffer sb = new StringBuffer(path);
			sb.insert(pos, "_small");
			String url = sb.toString();
			desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/" + Utils.md5(url);
			
			File dstFile = new File(desPath);
			if (!dstFile.exists()) {
				boolean issuccess = CustomLoginHttpManager.getImageFromUrl(url, desPath);
				if (!issuccess) {
					// A failed download returns null and writes no cached file.
					return null;
				}
			}
		} else {
			desPath = path;
		}
		
		// 解析取回来的图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image size, which the sample-size calculation needs.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(desPath, opts);
		// The target is about 50 by 50 scaled pixels, which keeps the decoded bitmap small.
		opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1,Utils.getRealPixel(50) * Utils.getRealPixel(50));
		opts.inJustDecodeBounds = false;
		
		Bitmap bitmap1 = null;
		try {
			bitmap1 = BitmapFactory.decodeFile(desPath, opts);
		} catch (OutOfMemoryError e) {
			try {
				// Retries once with a coarser sample. If that also runs out of memory, bitmap1
				// stays null.
				opts.inSampleSize += 2;
				bitmap1 = BitmapFactory.decodeFile(desPath, opts);
			} catch (OutOfMemoryError e1) {
				Log.e("内存溢出!");
			}
		}
		// A drawable is returned even when decoding gave no bitmap, so callers only see null after
		// a failed download.
		return new BitmapDrawable(bitmap1);
	}
}
