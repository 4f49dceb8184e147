/*
 * Builds a zoomable preview of a Preview control's image. setContent inflates the image preview
 * layout, points its ImageCommentView at the control's imgUrl_, sizes it and adds it to this
 * layout. Four buttons in that layout then rescale it. Each zoom step asks the ImageCommentView to
 * rescale, resizes it to the image size it reports and redraws it. An optional GeneralImageView
 * set through setPView is resized alongside during setup and on zoomOut.
 */
package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.view.Preview;
import com.welmerex.gaea.client.view.ImageCommentView;

public class PreViewImage extends RelativeLayout {
	
	private final int WC = LayoutParams.WRAP_CONTENT;
	private final int FP = LayoutParams.FILL_PARENT;
	
	private View browseview = null;
	private LayoutInflater mInflater = null;
	private ImageCommentView webview = null;
	private String imagePath = "";
	private Bitmap mBitmap = null;
	private Preview ctrlimage;
	private Preview.GeneralImageView pview;
	
	public PreViewImage(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Must be called before setContent for findAllButtons to resize the outer view during setup.
	 */
	public void setPView(Preview.GeneralImageView ppview)
	{
		pview = ppview;
	}
	
	public void setContent(Preview ctrl, Context context){
		
		// ctrlimage is stored before findAllButtons runs, because that method reads its size.
		ctrlimage = ctrl;
		
		setLayoutParams(new RelativeLayout.LayoutParams(WC,WC));
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(WC,WC);
			
		imagePath = ctrl.imgUrl_;
		
		findAllButtons();
		
		if (webview != null){
			mBitmap = webview.mBitmap;
		}	
		// Falls back to the error image when the preview view is missing or has no bitmap; the
		// cast requires that resource to be a BitmapDrawable.
		if (mBitmap == null){
			Drawable errorDrawble = context.getResources().getDrawable(R.drawable.errorimage);
			if (errorDrawble != null)
				mBitmap = ((BitmapDrawable)errorDrawble).getBitmap();
		}
		
		// When a bitmap is available the layout is added at the control's width and height,
		// otherwise at wrap-content size.
		if (mBitmap != null){
			param1 = new RelativeLayout.LayoutParams(ctrlimage.size.width_, ctrlimage.size.height_);
		}
		
		if (browseview != null) {			
			
			addView(browseview, param1);
			// Starts each preview in fit mode.
			zoomFit();
		}
	
	}
		
	private void findAllButtons(){
		browseview = mInflater.inflate(R.layout.imagepreviewlayout, null);
		if (browseview != null) {
			webview = (ImageCommentView) browseview.findViewById(R.id.imagewebview);
			if (webview != null) {
				
				webview.setCtrlSize(ctrlimage.size.width_, ctrlimage.size.height_);
				webview.setBackgroundPath(imagePath);
				webview.setLayoutParams(new RelativeLayout.LayoutParams(ctrlimage.size.width_,ctrlimage.size.height_));
				
				// This replaces the control-sized params set just above; the image size is read
				// only after the control size and background path have been given to the view.
				webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(),webview.getImageHeight()));
				if (pview != null)
				{
					pview.setLayoutParams(new LinearLayout.LayoutParams(webview.getImageWidth(),webview.getImageHeight()));
				}
				webview.invalidate();
				if (pview != null)
				{
					pview.invalidate();
				}
				
				// Click wiring by id: preview_large zooms out, preview_small zooms in, the view
				// with id preview_fullscreen runs zoomOld and the view with id preview_original
				// runs zoomFit.
				ImageView preview_large = (ImageView) browseview.findViewById(R.id.preview_large);
				ImageView preview_small = (ImageView) browseview.findViewById(R.id.preview_small);
				ImageView preview_original = (ImageView) browseview.findViewById(R.id.preview_fullscreen);
				ImageView preview_fullscreen  = (ImageView) browseview.findViewById(R.id.preview_original);	
				preview_large.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						zoomOut();
					}

				});
				preview_small.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						zoomIn();
					}

				});
				preview_original.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						zoomOld();
					}
				});
				preview_fullscreen.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						zoomFit();
					}
				});				
			}
		}		
	}
	
	private void zoomOut(){
		// Any exception from rescaling or resizing is caught and logged, so a button click never
		// throws; the same holds for the other zoom methods below.
		try {
			webview.scaleZoomOut();
			webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
			pview.setLayoutParams(new LinearLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
			webview.invalidate();
			pview.invalidate();
		} catch (Exception e) {
			com.welmerex.gaea.client.util.Log.e("preview_large = " + e.getMessage());
		}
	}
	
	private void zoomIn(){
		try {
			webview.scaleZoomIn();
			webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
			webview.invalidate();
		} catch (Exception e) {
			com.welmerex.gaea.client.util.Log.e("preview_small = " + e.getMessage());
		}
	}
	
	private void zoomOld(){
		try {
			webview.scaleZoomOld();
			webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
			webview.invalidate();
		} catch (Exception e) {
			com.welmerex.gaea.client.util.Log.e("preview_fullscreen = " + e.getMessage());
		}
	}
	
	private void zoomFit(){
		try {
			webview.scaleZoomFit();
			webview.setLayoutParams(new RelativeLayout.LayoutParams(webview.getImageWidth(), webview.getImageHeight()));
			webview.invalidate();
		} catch (Exception e) {
			com.welmerex.gaea.client.util.Log.e("preview_original = " + e.getMessage());
		}
	}
	
}
