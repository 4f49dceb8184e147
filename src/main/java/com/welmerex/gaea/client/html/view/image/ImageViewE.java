/*
 * Picks and shows one still bitmap for an image element, given an ImgView or a GifImgView through
 * setImgView. When that fails it falls back to a default source, an error image or a waiting
 * placeholder. The bitmap it shows is kept in bp. For a non-GIF it also copies the source path,
 * default flag, default source and focus drawable into public fields.
 */
package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;

public class ImageViewE extends ImageView {

	/* ImgView/GifView  */
	public ImgView imageView;
	public GifImgView gifView;

	public Bitmap bp;
	
	public boolean setdefalutsrc=false;
	public String imageSrc;	
	public Drawable clickdrawable;
	public String defsrc;
	public boolean imageError;

	public ImageViewE(Context context) {
		super(context);			
	}

	public void setImgView(ImgView iview,GifImgView gView,boolean isGif) {
		// For a GIF only a still frame is shown here: the GIF's default source, or the file named
		// by imageSrc when the GIF is flagged as failed.
		if(isGif){
			gifView = gView;

			if(gifView.isLocalFile()){

				bp=FileUtil.getBitmap(gifView.defaultsrc, getContext());

				if(bp!=null){
					setImageBitmap(bp);					
				}else{			
					// A local GIF whose default cannot be loaded shows the error image, while the
					// other GIF paths show the waiting placeholder instead.
					bp = BitmapFactory.decodeResource(getContext().getResources(), 
							R.drawable.errorimage);	
					setImageBitmap(bp);

				}
			}else if(gifView.isGifError&&gifView.imageSrc!=null){
				File file = new File(gifView.imageSrc);
				if(file.exists())
				{
					bp=BitmapFactory.decodeFile(gifView.imageSrc);
					setImageBitmap(bp);
				}else{
					bp=FileUtil.getBitmap(gifView.defaultsrc, getContext());
					if(bp!=null){
						setImageBitmap(bp);	
					}else{
						setImageResource(R.drawable.waiting);
					}	
				}

			}else{

				bp=FileUtil.getBitmap(gifView.defaultsrc, getContext());

				if(bp!=null){
					setImageBitmap(bp);					
				}else{
					setImageResource(R.drawable.waiting);	
				}
			}
			
		}else{
			imageView = iview;

			String clicksrc = imageView.focussrc;
			// The focus drawable is loaded only when both a focus source and a link are non-empty;
			// otherwise clickdrawable keeps its previous value.
			if(clicksrc != null && clicksrc.length() >0 && imageView.getHref().length()>0){
				clickdrawable = FileUtil.getDrawable(clicksrc, getContext());
			}

			imageSrc = imageView.imgUrl;
			setdefalutsrc=imageView.setdefalutsrc;
			defsrc = imageView.defaultsrc;

			if( imageView.isLocalFile()){
				File fi = new File(imageSrc);        			 
				// A missing local file gets the default or error image, unless isSysImg is set, in
				// which case it is still handed to FileUtil.getBitmap below.
				if(!fi.exists()&&!imageView.isSysImg){
					if(setdefalutsrc==true)
					{
						bp=FileUtil.getBitmap(defsrc, getContext());
						if(bp!=null){
							setImageBitmap(bp);
						}else{
							bp = BitmapFactory.decodeResource(getContext().getResources(), 
									R.drawable.errorimage);
							setImageBitmap(bp);
						}
					}else{						
						bp = BitmapFactory.decodeResource(getContext().getResources(), 
								R.drawable.errorimage);
						setImageBitmap(bp);					
					}
				} else {	
					bp=FileUtil.getBitmap(imageSrc, getContext());
					if(bp!=null){
						setImageBitmap(bp);
					}else{
						bp = BitmapFactory.decodeResource(getContext().getResources(), 
								R.drawable.errorimage);
						setImageBitmap(bp);
					}
				}						
			}else if(setdefalutsrc==true)
			{
				// The field bp is updated only when the default loads. If the default
				// cannot be loaded, whatever image was already set stays.
				Bitmap defbp=FileUtil.getBitmap(defsrc, getContext());
				if(defbp!=null){
					bp=defbp;
					setImageBitmap(bp);
				}
			}else{				
				// With no local file and no default, bp is cleared so it does not keep a bitmap
				// from an earlier call.
				bp=null;
				setImageResource(R.drawable.waiting);
			}
		}
	}
	
}
