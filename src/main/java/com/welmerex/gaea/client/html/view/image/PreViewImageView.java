/*
 * Shows the bitmap at an ImgView's imgUrl in the ImageView with id imageView of the hosting
 * ImageViewActivity, or the error image when loading fails. The context passed to setContent must
 * be an ImageViewActivity, since findAllButtons casts it.
 */
package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.util.FileUtil;

public class PreViewImageView extends RelativeLayout {
	
	public ImageView webview = null;
	
	private String imagePath = "";
	private Bitmap mBitmap = null;
	private ImgView ctrlimage;
	
	public PreViewImageView(Context context) {
		super(context);
	}
		
	public void setContent(ImgView ctrl, Context context){
		ctrlimage = ctrl;
				
		imagePath = ctrl.imgUrl;	
		findAllButtons(context);
				
		// mBitmap stays null when the activity has no such view or the file did not load, and only
		// then is the error image used.
		if (mBitmap == null){
			Drawable errorDrawble = context.getResources().getDrawable(R.drawable.errorimage);
			if (errorDrawble != null){
				mBitmap = ((BitmapDrawable)errorDrawble).getBitmap();
				if(webview!=null)
				webview.setImageBitmap(mBitmap);
			}
		}
	}
		
	/**
	 * @param cxt activity
	 */
	private void findAllButtons(Context cxt){	
		webview = (ImageView) ((ImageViewActivity) cxt).findViewById(R.id.imageView);
		if(webview!=null)
		{
			mBitmap=FileUtil.getBitmap(imagePath, cxt);	
			if(mBitmap!=null)
			{
				webview.setImageBitmap(mBitmap);
			}
		}	
	}
	
	
}
