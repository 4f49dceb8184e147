/*
 * Loads a list of picture requests on an AsyncTask worker thread and hands each image found to its
 * view on the UI thread. For each URL it looks up the MD5-keyed ImgCacheManager entry, and if that
 * file exists it publishes it and skips the network. Otherwise it asks PictureHttpManager for a
 * file, trying twice. Results go as LoadedImage values through publishProgress to onProgressUpdate
 * and ImageLoaded. A request whose two attempts both return null publishes nothing, so its view is
 * left as it was.
 */
package com.welmerex.gaea.client.os.image;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.conn.PictureHttpManager;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 核心中加载网络图片时调用的任务类
 *
 */
public class ImageInnerLoadTask extends android.os.AsyncTask<ArrayList<HttpReqInfo>, LoadedImage, Void> {
	/**
	 * Guards mReqs, which doInBackground sets on the worker thread and getQuery reads from other
	 * threads.
	 */
	private final Object mLock = new Object();
	private ArrayList<HttpReqInfo> mReqs;
	
	@Override
	public void onPreExecute() {
		
	}

	ArrayList<HttpReqInfo> getQuery() {
		synchronized (mLock) {
			return mReqs;
		}
	}
	
	@Override
	public void onCancelled() {
		
	}

	@Override
	public Void doInBackground(ArrayList<HttpReqInfo>... params) {	
		HttpReqInfo myhttpreqinfo;
		try{
			synchronized (mLock) {
				// Only the first list passed to execute is used, and this same list object is
				// emptied at the end of the loop.
				mReqs = params[0];
			}
			
			for(int i=0;i<mReqs.size();i++ ){		
				myhttpreqinfo = mReqs.get(i);
				//image 做缓存---先从缓存取图片，如果取不到，再去网上取
				if(myhttpreqinfo.picUrl!=null && myhttpreqinfo.picUrl.length()>0){
					Log.i(" try to get image from " + myhttpreqinfo.picUrl );
					String url = myhttpreqinfo.picUrl;
					
					// The cache is keyed by the MD5 of the URL, so repeated requests for one URL
					// look up one cache entry.
					String keyurl = Utils.md5(url);
					OpenFileDataInfo open = ImgCacheManager.getInstance().getCacheFilePath(keyurl);
					if(open!=null){
						String fullpath = open.path_;
						//判断本地图片文件存不存在
						File cachefile = new File(fullpath);
						if(cachefile.exists()){
							Log.i("get one cached network image with url=" + myhttpreqinfo.picUrl);
							// AlbumView targets also carry index and isWhich so ImageLoaded can
							// call the three-argument setImageBody.
							if(myhttpreqinfo.refreshImg instanceof AlbumView)
							{
								publishProgress(new LoadedImage(fullpath, myhttpreqinfo.index, myhttpreqinfo.isWhich, 
										myhttpreqinfo.refreshImg));
							}else{
								//缓存文件，解析过了，直接显示到界面上了。
								publishProgress(new LoadedImage(fullpath, myhttpreqinfo.refreshImg));
							}
							// An existing cached file ends this request, so no network request is
							// made for it.
							continue;
						}	
					}					
				}
				String file = PictureHttpManager.processHttpClientReq(myhttpreqinfo, 0);//连续请求两次,到了第三次不再请求
				if (file == null){
					// A null path counts as failure, and the same request is sent once more with
					// identical arguments.
					file = PictureHttpManager.processHttpClientReq(myhttpreqinfo, 0);
				}
				if (file != null) {
					Log.i( "get one image form network" );
					if(myhttpreqinfo.refreshImg instanceof AlbumView)
					{
						publishProgress(new LoadedImage(file,myhttpreqinfo.index, myhttpreqinfo.isWhich, 
								myhttpreqinfo.refreshImg));
					}else{
						publishProgress(new LoadedImage(file, myhttpreqinfo.refreshImg));
					}
				}		
			}
			mReqs.clear();	
		}
		catch (Exception e) {

		}
		return null;
	}
	@Override
	public void onProgressUpdate(LoadedImage... Value) {
		ImageLoaded(Value);
	}
	
	public void ImageLoaded(LoadedImage[] value) {
		// publishProgress is always called with a single LoadedImage, so the first element is the
		// whole update.
		LoadedImage limage = value[0];
		if(limage.imageView  instanceof AlbumView)
		{		
			limage.imageView.setImageBody(limage.imagePath, limage.index, limage.isWhich);
		}else{
			limage.imageView.setImageBody(limage.imagePath);
		}
	}	
}
