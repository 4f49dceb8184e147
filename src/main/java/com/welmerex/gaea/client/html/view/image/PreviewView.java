/*
 * Builds a zoomable preview of an ImgView's image. setContent inflates the image preview layout,
 * points its ImageCommentView at imgUrl, and adds the layout sized to the preview's bitmap. Four
 * buttons in the layout rescale the ImageCommentView and resize it to the image size it then
 * reports. Unlike PreViewImage, it has no control size, no outer view to resize and no initial fit
 * step.
 */
package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.view.ImageCommentView;

public class PreviewView extends RelativeLayout {
	
	private View browseview = null;
	private LayoutInflater mInflater = null;
	private ImageCommentView webview = null;
	private String imagePath = "";
	private Bitmap mBitmap = null;

	
	
	public PreviewView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}
	
	public void setContent(ImgView ctrl, Context context){
		imagePath = ctrl.imgUrl;
		// findAllButtons needs imagePath set first, since it passes it to the preview view.
		findAllButtons();
		if (webview != null)
			mBitmap = webview.mBitmap;
		
		// Same fallback as in PreViewImage: the error image, cast as a BitmapDrawable, when the
		// view is missing or has no bitmap.
		if (mBitmap == null){
			Drawable errorDrawble = context.getResources().getDrawable(R.drawable.errorimage);
			if (errorDrawble != null)
				mBitmap = ((BitmapDrawable)errorDrawble).getBitmap();
		}
		// The layout is sized to the bitmap in pixels, so a 320x240 bitmap gives 320x240 params.
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(mBitmap.getWidth(),
            mBitmap.getHeight());
		if (browseview != null)
			addView(browseview, param1);
	}
		
	private void findAllButtons(){
		browseview = mInflater.inflate(R.layout.imagepreviewlayout, null);
		if (browseview != null) {
			webview = (ImageCommentView) browseview.findViewById(R.id.imagewebview);
			if (webview != null) {
				webview.setBackgroundPath(imagePath);
				webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(),webview.getImageHeight()));
				webview.invalidate();
				
				ImageView preview_large = (ImageView) browseview.findViewById(R.id.preview_large);

				ImageView preview_small = (ImageView) browseview.findViewById(R.id.preview_small);
				
				ImageView preview_fullscreen = (ImageView) browseview.findViewById(R.id.preview_fullscreen);
				
				ImageView preview_original = (ImageView) browseview.findViewById(R.id.preview_original);	
				// Each handler catches and logs any exception, so a failed rescale or resize is
				// only logged and does not escape the click.
				preview_large.setOnClickListener(new OnClickListener() {
					public void onClick(android.view.View v) {
						try {
							webview.scaleZoomOut();
							webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
							webview.invalidate();
						} catch (Exception e) {
							com.welmerex.gaea.client.util.Log.e("preview_large = " + e.getMessage());
						}
					}

				});
				preview_small.setOnClickListener(new OnClickListener() {
					public void onClick(android.view.View v) {
						try {
							webview.scaleZoomIn();
							webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
							webview.invalidate();
						} catch (Exception e) {
							com.welmerex.gaea.client.util.Log.e("preview_small = " + e.getMessage());
						}
					}

				});
				// preview_fullscreen runs scaleZoomFit, while preview_original below runs
				// scaleZoomOld; both then resize the view to the reported image size.
				preview_fullscreen.setOnClickListener(new OnClickListener() {
					public void onClick(android.view.View v) {
						try {
							webview.scaleZoomFit();	
							webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
							webview.invalidate();
						} catch (Exception e) {
							com.welmerex.gaea.client.util.Log.e("preview_fullscreen = " + e.getMessage());
						}
					}
				});		
				
				preview_original.setOnClickListener(new OnClickListener() {
					public void onClick(android.view.View v) {
						try {
							webview.scaleZoomOld();
							webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
							webview.invalidate();
						} catch (Exception e) {
							com.welmerex.gaea.client.util.Log.e("preview_original = " + e.getMessage());
						}
					}
				});		

				
				
			}
		}
		
	}
	
	
}
