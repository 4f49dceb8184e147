/*
 * Carries one loaded picture's file path and target view from a load task's worker thread to its
 * UI-thread update.
 */
package com.welmerex.gaea.client.os.image;

import com.welmerex.gaea.client.html.view.View;

/**
 * 与图片加载任务相关的资料类
 *
 */
public class LoadedImage {
	public String imagePath;
	public boolean isWhich;
	public View imageView;
	public int index;
	
	/**
	 * Used for views that are not AlbumView; index stays 0 and isWhich stays false.
	 */
	LoadedImage(String imagePath, View imageView){
		this.imagePath = imagePath;
		this.imageView = imageView;		
	}
	
	LoadedImage(String imagePath, int index,boolean isWhich, View imageView){
		this.imagePath = imagePath;
		this.imageView = imageView;	
		this.isWhich = isWhich;
		this.index = index;
	}
}
