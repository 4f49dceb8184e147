/*
 * Fetches a list of picture requests on an AsyncTask worker thread and passes each result to its
 * view on the UI thread through publishProgress, onProgressUpdate and ImageLoaded. For each
 * request it checks the MD5-keyed ImgCacheManager entry and publishes an existing cached file. It
 * then requests the picture from PictureHttpManager up to two times. Each request that reaches the
 * network step publishes one update, with a null path when both attempts fail.
 */
package com.welmerex.gaea.client.os.image;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.conn.PictureHttpManager;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 *加载网络图片时调用的任务类
 */
public class ImageLoadTask extends android.os.AsyncTask<ArrayList<HttpReqInfo>, LoadedImage, Void> {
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
		try{
			synchronized (mLock) {
				// Only the first list argument is read, and it is cleared after the loop, so the
				// caller's list is empty once every request has been handled.
				mReqs = params[0];
			}
			HttpReqInfo reqinfo;
			for(int i=0;i<mReqs.size();i++ ){	
				reqinfo = mReqs.get(i);
				//image 做缓存---先从缓存取图片，再去网上取
				if(reqinfo.picUrl!=null && reqinfo.picUrl.length()>0){
					String url = reqinfo.picUrl;
					
					String keyurl = Utils.md5(url);
					OpenFileDataInfo open = ImgCacheManager.getInstance().getCacheFilePath(keyurl);
					if(open!=null){
						String fullpath = open.path_;
						//判断本地图片文件存不存在
						File cachefile = new File(fullpath);
						if(cachefile.exists()){
							//缓存文件，解析过了，直接显示到界面上了。
							publishProgress(new LoadedImage(fullpath, reqinfo.index, reqinfo.isWhich, 
									reqinfo.refreshImg));
						}				
					}					
				}
				String file = PictureHttpManager.processHttpClientReq(reqinfo, 0);//连续请求两次,到了第三次不再请求
				if (file == null){
					// A null path counts as failure, and the identical request is sent exactly
					// once more.
					file = PictureHttpManager.processHttpClientReq(reqinfo, 0);
				}
				if(reqinfo.refreshImg  instanceof AlbumView)
				{
					if(file!=null){
						publishProgress(new LoadedImage(file,reqinfo.index, reqinfo.isWhich, 
								reqinfo.refreshImg));
					}else{
						// A null path is still published, so setImageBody is called on the view
						// even when both attempts fail.
						publishProgress(new LoadedImage(null, reqinfo.index, reqinfo.isWhich, 
								reqinfo.refreshImg));	
					}		
				}else{
					if(file!=null){
						publishProgress(new LoadedImage(file, reqinfo.refreshImg));
					}else{
						publishProgress(new LoadedImage(null, reqinfo.refreshImg));	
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
		LoadedImage limage = value[0];
		if(limage.imageView  instanceof AlbumView)
		{		
			limage.imageView.setImageBody(limage.imagePath, limage.index, limage.isWhich);
		}else{
			limage.imageView.setImageBody(limage.imagePath);
		}
	}	
}
