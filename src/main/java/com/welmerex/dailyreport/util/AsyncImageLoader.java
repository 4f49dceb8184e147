/*
 * Loads images on background threads, caching them as soft references in memory and as files named
 * by the MD5 of the URL. loadDrawable returns a cached drawable at once, or else null. The result
 * is delivered later through a Handler to the caller's callback and to any callbacks queued for
 * the same URL while that load ran. requestList marks URLs in flight so that one download per URL
 * starts, and imageCallBackMap holds the extra waiters.
 */
package com.welmerex.dailyreport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.http.DailyReportHttpManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class AsyncImageLoader {

	/**
	 * Keys are held weakly, so a waiter entry can vanish once nothing else references that URL
	 * string.
	 */
	private WeakHashMap<String, HashSet<ImageCallback>> imageCallBackMap = null;
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private Map<String, String> requestList = Collections.synchronizedMap(new HashMap<String, String>());
	
	private Context mContext;
	
	public AsyncImageLoader(Context context) {
		imageCallBackMap = new WeakHashMap<String, HashSet<ImageCallback>>();
		this.mContext = context;
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		return loadDrawable(imageUrl, imageCallback, false);
	}
	
	public void clearImageCache(){
		imageCache.clear();
		requestList.clear();
	}
	
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback, boolean isreload) {
		
		Drawable drawable = null;
		// A reload skips both the memory hit and the in-flight check, so it starts a new thread
		// even while a download of that URL runs.
		if(isreload){
			imageCache.remove(imageUrl);
		}else{
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}else{
				// The bitmap was reclaimed; the stale entry is dropped and a fresh load starts
				// below without being recorded in requestList.
				imageCache.remove(imageUrl);
			}
		}else{		
			// A later request for a URL in flight only queues its callback, which the first
			// request's handler then calls.
			if(requestList.containsKey(imageUrl)){
				putImageCallBack(imageUrl, imageCallback);	
				return null;
			}else{
				requestList.put(imageUrl, imageUrl);
			}
		}
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must run
		// on a thread with a Looper, and callbacks run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The requesting callback runs first, then each queued one, and the queue is then
				// cleared so each fires once.
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);					
				if(hasImageCallBack(imageUrl))
				{
					Iterator<ImageCallback> it = getImageCallBack(imageUrl).iterator();  
					while (it.hasNext())  
					{  
					    ImageCallback imgCallBack = it.next();  
					    imgCallBack.imageLoaded((Drawable) message.obj, imageUrl);  
					} 
					
					clearImageCallBack(imageUrl);
				}
			}
		};

		
		new Thread() {
			@Override
			public void run() {
				// A failed download gives the resource drawable, which stays cached until a
				// reload; a decode failure gives null, which the next lookup treats as a miss.
				Drawable drawable = loadImageFromUrl(imageUrl, isreload);
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				// The cache is filled before the URL leaves requestList, so a concurrent request
				// either queues behind this load or finds the cached result.
				requestList.remove(imageUrl);
				
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		return null;
	}

	public Drawable loadImageFromUrl(String value, boolean isreload) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		String path = EventObj.IMG_CACHEDIR;
		String keyurl = Utils.md5(value);
		path = path + keyurl;
		File dstFile = new File(path);
		
		if(isreload){
			if(dstFile.exists()){
				dstFile.delete();
			}
		}
		
		if (!dstFile.exists()) {
			boolean issuccess = DailyReportHttpManager.getImageFromUrl(value,
					keyurl, path);
			if (!issuccess) {
					return mContext.getResources().getDrawable(R.drawable.daily_nopicture);
			}
		}
		try {
			// A bounds-only decode fills opts with the image size, from which computeSampleSize
			// picks inSampleSize for the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1,
					10000);
			opts.inJustDecodeBounds = false;
			Bitmap originalBitmap = null;
			FileInputStream is = new FileInputStream(dstFile);
			try {
				originalBitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null,
						opts);
			} finally {
				is.close();
			}
			Drawable draw = new BitmapDrawable(originalBitmap);
			return draw;
		} catch (OutOfMemoryError ex) {
			// 内存不足时加大采样率重试一次
			try {
				opts.inSampleSize = opts.inSampleSize+2;
				Bitmap originalBitmap = null;
				FileInputStream is = new FileInputStream(dstFile);
				try {
					originalBitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null,
							opts);
				} finally {
					is.close();
				}
				Drawable draw = new BitmapDrawable(originalBitmap);
				return draw;
			}catch(OutOfMemoryError ex2){
			}catch(Exception ex2){
				Log.e("listview loadImageFromUrl failue ="
						+ ex.getMessage());
			}
		} catch (Exception ex) {
			Log.e("listview loadImageFromUrl failue ="
					+ ex.getMessage());
			return null;
		}
		return null;
	}


	/**
	 * 添加回调函数
	 * @param key
	 * @param imageCallBack
	 */
	public void putImageCallBack(String key, ImageCallback imageCallBack) {  
	    getImageCallBack(key).add(imageCallBack);  
	}  

	/**
	 * 根据key返回obsMap中监听
	 * @param key
	 * @return
	 */
	public HashSet<ImageCallback> getImageCallBack(String key) {  
	    // Creating an empty set here also makes hasImageCallBack true for that key afterwards.
	    if (imageCallBackMap.get(key) == null)  
	        imageCallBackMap.put(key, new HashSet<ImageCallback>());  
	    return imageCallBackMap.get(key);  
	}  

	/**
	 * 判断该key是否存在监听 
	 * @param key
	 * @return
	 */
	public boolean hasImageCallBack(String key) {  
	    if (imageCallBackMap.get(key) == null)  
	        return false;  
	    return true;  
	} 
	
	/**
	 * 回调执行完后，清理监听信息
	 * @param key
	 */
	public void clearImageCallBack(String key){
		// Stores null rather than removing; hasImageCallBack reads null as no callbacks.
		imageCallBackMap.put(key, null);  
	}
	
}
