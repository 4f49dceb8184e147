/*
 * Receives AsyncImageLoader's result, possibly null, with its URL.
 */
package com.welmerex.dailyreport.util;

import android.graphics.drawable.Drawable;

/**
 * 加载组件完成后对view进行重设的回调函数
 *
 */
public interface ImageCallback {  
    public void imageLoaded(Drawable imageDrawable, String imageUrl);  
}
