/*
 * Bitmap and drawable helpers: an in-memory drawable cache keyed by URL, conversions between
 * drawables, bytes and bitmaps, rounded-corner and badge drawing, and scale-then-save routines
 * that write JPEG or PNG files. The scale-and-save variants funnel through
 * scaleAndSaveBitmap(Bitmap, ...), which in turn calls saveBitmap, and saveBitmap picks the
 * encoder from the destination suffix through getFormat. The two width-based routines stand alone:
 * they read image bounds first, decode with a sample factor, fall back to larger factors on
 * failure, and then scale with a Matrix. Only the cache map is shared state, and nothing ever
 * removes its entries.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class DrawableUtil {
	/**
	 * Lives for the whole process. An entry is only added or replaced when a key is stored again;
	 * no call here removes or evicts one.
	 */
	private static HashMap<String, Drawable> hashMapAlbumDrawables = new HashMap<String, Drawable>();

	public static void setCashDrawable(String url, Drawable value) {
		hashMapAlbumDrawables.put(url, value);
	}

	public static Drawable getCashDrawable(String url) {
		// Gives null both for a missing key and for a key stored with a null value.
		if (hashMapAlbumDrawables.containsKey(url))
			return hashMapAlbumDrawables.get(url);
		else
			return null;
	}

	public static Bitmap drawabletoBitmap(Drawable drawable, int width,
			int height) {
		// Opaque drawables get RGB_565, which has no alpha channel and uses half the memory;
		// anything translucent or unknown keeps ARGB_8888. Non-positive sizes make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// This resets the caller's drawable bounds as a side effect.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap drawabletoBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1, which makes the bitmap creation in the
		// other overload fail.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		return drawabletoBitmap(drawable, width, height);
	}

	/**
	 * byte convert drawable
	 * 
	 * @param data
	 *            byte[] data
	 * @return Drawable drawable
	 */
	public static Drawable byteToDrawable(byte data[]) {
		// A null array throws here. Undecodable bytes yield a null bitmap, so the returned
		// drawable wraps null.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
				data.length);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * rounded the bitmap
	 * 
	 * @param bitmap
	 *            the converted bitmap
	 * @param roundPX
	 *            the corner radius
	 * @return bitmap
	 */
	public static Bitmap getRCB(Bitmap bitmap, float roundPX) {
		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the output to fully transparent, so the corners left outside the rounded
		// rectangle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// The colour matters only through its alpha, because SRC_IN keeps source pixels solely
		// where this shape was drawn.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		// SRC_IN keeps each source pixel only where the rounded rectangle already covers the
		// destination, which clips the image to rounded corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return dstbmp;
	}
	
	
    public static Bitmap.CompressFormat getFormat(String dstPath) {
        String lowerPath = dstPath.toLowerCase();
        // ".jpg" needs the dot, but any name ending in "jpeg" matches. Other suffixes such as
        // ".webp" fall through to null.
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (lowerPath.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        }
        return null;
    }
    
    
    public static Bitmap getContactCountIcon(Bitmap mask) {
		// Only the mask width is read, so a non-square mask is stretched into a wh by wh square.
		int wh = mask.getWidth();
		Bitmap cwbm = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cwbm);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
		Rect dst = new Rect(0, 0, wh, wh);
		canvas.drawBitmap(mask, src, dst, paint);
		int cnt = 11;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		p.setColor(Color.RED);
		p.setTextSize(20);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		// Draws the fixed text "11" with its baseline at y=25, starting 18 px left of the right
		// edge; on a 48 px mask the text starts at x=30.
		canvas.drawText(String.valueOf(cnt), wh - 18, 25, p);
		return cwbm;
	}
    
    
    
    
    public static boolean saveBitmap(Bitmap bm, int quality, String path) {
        if (bm == null)
            return false;
        
        // FileUtil.createFile decides whether the target can be made; a null result ends the call
        // with false before any stream is opened.
        File file = FileUtil.createFile(path);
        if (file == null)
            return false;
        
        boolean res = false;
        if (bm != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);

                // The encoder comes from the path suffix. With quality 80 a ".png" path still
                // writes PNG, because the quality value only affects lossy formats.
                res = bm.compress(getFormat(path), quality, out);
                out.flush();
            } catch (IOException e) {
                res = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // A failing close overrides an otherwise successful compress, since the
                        // file may be incomplete.
                        res = false;
                    }
                }
            }
        }
        return res;
    }

	    
    public static Bitmap scaleBitmap(Bitmap bmp, int w, int h)
    {
    	int w0 = bmp.getWidth();
        int h0 = bmp.getHeight();

    	// Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100
    	// gives 0.5 and 1.0.
    	float scale_w = ((float)w)/w0;
    	float scale_h = ((float)h)/h0;

        // matrix scale
        Matrix m = new Matrix();
        m.postScale(scale_w, scale_h);
        
        // resize bitmap
        Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, w0, h0, m, true);
        
        return dstbmp;
    }    
    
	    
	    public static boolean scaleAndSaveBitmap(Bitmap bp, String saveTo, int width, int height, int quality) {
	        boolean res = false;

	        if (bp != null) {
	            int bpWidth = bp.getWidth();
	            int bpHeight = bp.getHeight();
	            
	            // Both sizes non-positive means keep the original size and just re-encode.
	            if (width <= 0 && height <= 0) {
	                res = saveBitmap(bp, quality, saveTo);
	            } else {
	                if (width <= 0) {
	                    // The missing side is derived from the aspect ratio in integer math:
	                    // 400x300 with height 150 gives width 400*150/300 = 200.
	                    width = bpWidth * height / bpHeight;
	                } else if (height <= 0) {
	                    height = bpHeight * width / bpWidth;
	                }
	                Bitmap rbp = null;
	                try {
	                    // Unfiltered scaling favours speed over smoothness.
	                    rbp = Bitmap.createScaledBitmap(bp, width, height, false);
	                } catch (java.lang.OutOfMemoryError e) {
	                    res = false;
	                    // Out of memory is reported as false after hinting a collection rather
	                    // than propagating the error.
	                    System.gc();
	                    return res;
	                } catch (Exception e) {
	                    return res;
	                }
	                
	                res = saveBitmap(rbp, quality, saveTo);

	                if (rbp != null) {
	                    // Recycles only the scaled copy; the caller's bitmap is left alone.
	                    rbp.recycle();
	                }
	            }
	        }
	        return res;
	    }

	    public static boolean scaleAndSaveBitmap(String sName, String saveTo, int width, int height, int quality) {
	        boolean res = false;

	        try {
	            File sFile = new File(sName);
	            if (sFile.exists()) {
	                // A file that does not decode yields null. The inner call then returns false,
	                // the recycle throws, and the empty catch keeps res false.
	                Bitmap sBitmap = BitmapFactory.decodeFile(sName);
	                res = scaleAndSaveBitmap(sBitmap, saveTo, width, height, quality);
	                // The decoded source is owned by this method and is released once the scaled
	                // copy has been written.
	                sBitmap.recycle();
	                sBitmap = null;
	            }
	        } catch (Exception e) {
	        }
	        return res;
	    }

	    public static boolean scaleAndSaveBitmap(String sName, String saveTo, int width, int height) {
	        // Defaults the quality to 80.
	        return scaleAndSaveBitmap(sName, saveTo, width, height, 80);
	    }

	    public static boolean scaleAndSaveBitmap(String sName, int width, int height) {
	        // Overwrites the source file in place with quality 80.
	        return scaleAndSaveBitmap(sName, sName, width, height, 80);
	    }


	
    
    public static boolean scaleAndSaveBitmapByRate(String sName, String saveTo, float rate, int quality) {
        boolean res = false;
        // Non-positive rates are rejected up front, because zero sizes would mean keep the
        // original size downstream.
        if (rate <= 0) {
            return res;
        }

        try {
            File sFile = new File(sName);
            if (sFile.exists()) {
                Bitmap sBitmap = BitmapFactory.decodeFile(sName);
                int width = 0, height = 0;

                // Rounding can still reach zero for tiny rates: 0.001 on a 400x300 image gives
                // 0x0, which then saves the image unscaled.
                width = Math.round(sBitmap.getWidth() * rate);
                height = Math.round(sBitmap.getHeight() * rate);

                res = scaleAndSaveBitmap(sBitmap, saveTo, width, height, quality);
                
                sBitmap.recycle();
                sBitmap = null;
            }
        } catch (Exception e) {
        }
        return res;
    }
    
    public static boolean scaleAndSaveBitmapByRate(String sName, float rate, int quality) {
        return scaleAndSaveBitmapByRate(sName, sName, rate, quality);
    }
    
    public static boolean scaleAndSaveBitmapBySize(String sName, String saveTo, int size) {
        boolean res = false;
        try {
            // Source and target must have the same encoder. A null format from either suffix
            // throws here, and the catch turns that into false.
            if (!getFormat(sName).toString().equals(getFormat(saveTo).toString())) {
                return res;
            }

            File sFile = new File(sName);
            if (sFile != null && sFile.isFile() && sFile.canRead()) {
                // Area grows with the square of the linear scale, hence the square root. A 100 KB
                // target from a 409600-byte file gives sqrt(102400/409600) = 0.5, halving both
                // sides; files already under the target get 1.0.
                float scaleRate = Math.min(1.0f, (float) Math.sqrt((float) (size * 1024) / sFile.length()));
                // The same rate also sets the quality, e.g. 0.5 gives 50 and 1.0 gives 100.
                int quality = (int) (100.f * scaleRate);
                res = scaleAndSaveBitmapByRate(sName, saveTo, scaleRate, quality);
            }
        } catch (Exception e) {
        }
        return res;
    }
    
    
    
    public static boolean scaleAndSaveBitmapBySize(String sName, int size) {
        // Rewrites the file in place.
        return scaleAndSaveBitmapBySize(sName, sName, size);
    }
    
    
    
    
    public static boolean scaleAndSaveBitmapByWidth(String path, int width, final String dpath, boolean isSaveSource) {
        boolean res = true;
        InputStream stream = null;

        try {
	        File file = new File(path);
			if (!file.exists()) {
				Log.e("the file is not existed");
				return false;
			}			
			stream = new FileInputStream(file);

		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inPurgeable = true;
		    try {
		    	// Sets a public Options field by name only if this platform has it; any reflection
		    	// failure is printed and decoding goes on without it.
		    	Field nAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
		        nAlloc.setBoolean(opts, true);  
		    } catch (IllegalArgumentException e) {
		    	e.printStackTrace();
		    } catch (SecurityException e) {
		    	e.printStackTrace();
		    } catch (IllegalAccessException e) {
		    	e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		    	e.printStackTrace();
		    }
		    // The first pass only fills in the out fields, without allocating pixels, so the real
		    // width is known before memory is committed.
		    opts.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(stream, null, opts);
		    final int mWidth = opts.outWidth;
		      
		    // A width of 0 means the original width, which always takes the copy-or-move branch
		    // below.
		    if (width == 0) {
		    	width = mWidth;
		    }
		    // No shrinking is needed, so the file is moved or copied as is and true is returned
		    // without checking the copy.
		    if (mWidth <= width) {
				try {
				    stream.close();
				} catch (Exception e) {
				}
				
	    	    File dest = new File(dpath);
				if (isSaveSource) {
					FileUtil.copyFile(path, dpath);
				} else {
					// Rename is tried first when the source may go; if it fails, the file is
					// copied and then the original is deleted.
					boolean issuc = file.renameTo(dest);
					if (!issuc) {
						FileUtil.copyFile(path, dpath);
				    	FileUtil.DeleteFile(path);		    		
					}
				}
				return true;
		    }
		    try {
		        stream.close();
		    } catch (Exception e) {
		    }
		      
		    int scaleFactor = 1;
		    // Finds the smallest integer factor at which the sampled width fits: 1000 px to 300 px
		    // tries 1000, 500 and 333, then stops at 4 (250).
		    while((mWidth / scaleFactor) > width) {
		    	scaleFactor++;
		    }

		    opts = new BitmapFactory.Options();
		    opts.inPurgeable = true;
		    try {
		    	Field nAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
		        nAlloc.setBoolean(opts, true);  
		    } catch (IllegalArgumentException e) {
		    	e.printStackTrace();
		    } catch (SecurityException e) {
		    	e.printStackTrace();
		    } catch (IllegalAccessException e) {
		    	e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		    	e.printStackTrace();
		    }
		    opts.inSampleSize = scaleFactor;
		    
		    // The bounds pass consumed the first stream, so a fresh one is opened for the real
		    // decode.
		    stream = new FileInputStream(file);	    
		    Bitmap bitmap = null;
		    try {
		    	bitmap = BitmapFactory.decodeStream(stream, null, opts);
		    } catch (Exception e) {
		    	try {
			        Log.e("create bitmap failed with stream and try it again with path");
			        // A failed stream decode is retried from the path with a coarser sample: +2
			        // after an exception, +4 after running out of memory.
			        opts.inSampleSize += 2;
			        bitmap = BitmapFactory.decodeFile(path, opts);
		    	} catch (Exception e1) {
			        Log.e("the bitmap is not created because:" + e1.getMessage());
			        return false;
				} catch (OutOfMemoryError e1) {
			        Log.e("the bitmap is not created because outofmemoryerror");
			        return false;
				}
		    } catch (OutOfMemoryError e) {
		    	try {
			        Log.e("create bitmap failed with stream because of outofmemoryerror and try it again with path");
			        opts.inSampleSize += 4;
			        bitmap = BitmapFactory.decodeFile(path, opts);			        
		    	} catch (Exception e1) {
			        Log.e("the bitmap is not created because:" + e1.getMessage());
			        return false;
				} catch (OutOfMemoryError e1) {
			        Log.e("the bitmap is not created because outofmemoryerror");
			        return false;				
				}
		    }
		    
		    try {
			    if (bitmap != null) {
		            int bmpWidth = bitmap.getWidth();
		            int bmpHeight = bitmap.getHeight();
		            // Sampling can leave the bitmap wider than requested, so an exact
		            // width-proportional Matrix scale finishes the job. Narrower results are saved
		            // as they are.
		            if (bmpWidth > width) {
		                float scaleW = ((float) width) / bmpWidth;// 宽缩放比率
		                float scaleH = scaleW;// 长缩放比率
		            	// matrix scale
		                Matrix matrix = new Matrix();
		                matrix.postScale(scaleW, scaleH);
		                Bitmap resizeBitmap = null;
				    	try {
				    		// If this allocation runs out of memory, resizeBitmap stays null and
				    		// saveBitmap returns false.
				    		resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
				    	} catch (OutOfMemoryError e) {
				    	}
		                // The output is always re-encoded at quality 85, with the format taken
		                // from dpath's suffix.
		                res = saveBitmap(resizeBitmap, 85, dpath);
					    if (resizeBitmap != null) {
					        resizeBitmap.recycle();
					    }
		            } else {
		            	res = saveBitmap(bitmap, 85, dpath);
		            }			
				    if (bitmap != null) {
				        bitmap.recycle();
				    }
			    } else {
			        Log.e("the bitmap is not created because bitmap is null");
			    	return false;
			    }
			    Log.e("the res of the resizeBitmap is " + res);
		    } catch (Exception e) {
		        Log.e("the bitmap is not created because:" + e.getMessage());
		        res = false;
		    } catch (OutOfMemoryError e) {
		        Log.e("the bitmap is not created because outofmemoryerror");
		        res = false;
		    }
			
		    // The source is removed only after a successful save when it is not to be kept.
		    if (res && !isSaveSource) {
		    	try {
			        stream.close();
			        // Comparing absolute paths stops the delete from removing the freshly written
			        // output when dpath names the source itself.
			        if (!file.getAbsoluteFile().equals(new File(dpath).getAbsoluteFile())) {
			            file.delete();
			        }
		    	} catch (Exception e) {
				}
		    }
        } catch (Exception e) {
            Log.e("the bitmap is not created because:" + e.getMessage());
            res = false;
        } catch (OutOfMemoryError e) {
            Log.e("the bitmap is not created because outofmemoryerror");
            res = false;
        } finally {
            // Also closes the second stream on every exit path; a second close of an
            // already-closed stream is harmless here.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }    
    
    /**
     * 
     * 方法说明 根据path图片路径 压缩为长度为width的图片，保存在dpath位置并返回dpath,若压缩失败则返回原本的path路径
     *
     * @param path 待压缩图片路径
     * @param width 压缩宽度
     * @param dpath 压缩图在目标路径
     * @return dpath, path, or an empty string if the file is missing or cannot be decoded
     */
    public static String saveBitmapByWidth(String path, int width, final String dpath) {
        boolean res = true;
        InputStream stream = null;
        try {
	        File file = new File(path);
			if (!file.exists()) {
				Log.e("the file is not existed");
				return "";
			}			
			stream = new FileInputStream(file);

		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inPurgeable = true;
		    try {
		    	Field nAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
		        nAlloc.setBoolean(opts, true);  
		    } catch (IllegalArgumentException e) {
		    	e.printStackTrace();
		    } catch (SecurityException e) {
		    	e.printStackTrace();
		    } catch (IllegalAccessException e) {
		    	e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		    	e.printStackTrace();
		    }
		    opts.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(stream, null, opts);
		    final int mWidth = opts.outWidth;
		    
            // Logs the original and requested widths.
            Log.d("原图片宽度/压缩图片宽度：" + mWidth + " / " + width);

		    if (width == 0) {
		    	width = mWidth;	    	    
		    }
		    // Nothing to shrink, so the original path is returned and dpath is left unwritten.
		    if (mWidth <= width) {
				try {
				    stream.close();
				} catch (Exception e) {
				}
	    	    
	    	    // Callers can tell this case by the return being path rather than dpath.
	    	    return path;
		    }
		    try {
		        stream.close();
		    } catch (Exception e) {
		    }
		      
		    int scaleFactor = 1;
		    // Same sample search as in scaleAndSaveBitmapByWidth; e.g. 900 px to 300 px stops at
		    // 3.
		    while((mWidth / scaleFactor) > width) {
		    	scaleFactor++;
		    }

		    opts = new BitmapFactory.Options();
		    opts.inPurgeable = true;
		    try {
		    	Field nAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
		        nAlloc.setBoolean(opts, true);  
		    } catch (IllegalArgumentException e) {
		    	e.printStackTrace();
		    } catch (SecurityException e) {
		    	e.printStackTrace();
		    } catch (IllegalAccessException e) {
		    	e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		    	e.printStackTrace();
		    }
		    // Only the sample factor differs from default options; inJustDecodeBounds is false
		    // again because the options object is fresh.
		    opts.inSampleSize = scaleFactor;
		    
		    
		    stream = new FileInputStream(file);	    
		    Bitmap bitmap = null;
		    try {
		    	bitmap = BitmapFactory.decodeStream(stream, null, opts);
		    } catch (Exception e) {
		    	try {
			        Log.e("create bitmap failed with stream and try it again with path:" + e.getMessage());
			        // Unlike the boolean variant, both failure kinds step the sample factor by 4
			        // before retrying from the path.
			        opts.inSampleSize += 4;
			        bitmap = BitmapFactory.decodeFile(path, opts);			        
		    	} catch (Exception e1) {
			        Log.e("the bitmap is not created because:" + e1.getMessage());
			        return path;
				} catch (OutOfMemoryError e1) {
			        Log.e("the bitmap is not created because outofmemoryerror");
			        return path;
				}
		    } catch (OutOfMemoryError e) {
		    	try {
			        Log.e("create bitmap failed with stream because of outofmemoryerror and try it again with path");
			        opts.inSampleSize += 4;
			        bitmap = BitmapFactory.decodeFile(path, opts);			        
		    	} catch (Exception e1) {
			        Log.e("the bitmap is not created because:" + e1.getMessage());
			        return path;
				} catch (OutOfMemoryError e1) {
			        Log.e("the bitmap is not created because outofmemoryerror");
			        return path;				
				}
		    }
		    
		    try {
		    	//创建bitmap失败，则通过path去尝试再次创建bitmap
		    	if (bitmap == null) {
			        Log.e("create bitmap failed with path again and try it again with path");
			        opts.inSampleSize += 4;
			        bitmap = BitmapFactory.decodeFile(path, opts);			        
		    	}
		    	
			    if (bitmap != null) {
		            int bmpWidth = bitmap.getWidth();
		            int bmpHeight = bitmap.getHeight();

	                // Unlike the boolean variant, this always scales to exactly width. If sampling
	                // left the bitmap narrower, it is enlarged: 1000 px with factor 4 gives 250,
	                // then ×1.2 gives 300.
	                float scaleW = ((float) width) / bmpWidth;// 宽缩放比率
	                float scaleH = scaleW;// 长缩放比率
	            	// matrix scale
	                Matrix matrix = new Matrix();
	                matrix.postScale(scaleW, scaleH);


	                Bitmap resizeBitmap = null;
	                try {
	                	resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);	        
					} catch (OutOfMemoryError e) {
				        Log.e("create resizeBitmap failed because of outofmemoryerror and try it again");
				        // On out of memory the image is decoded again more coarsely, and the scale
				        // is recomputed from the new size.
				        opts.inSampleSize += 4;
				        bitmap = BitmapFactory.decodeFile(path, opts);
				        bmpWidth = bitmap.getWidth();
			            bmpHeight = bitmap.getHeight();
			            
			            scaleW = ((float) width) / bmpWidth;// 宽缩放比率
		                scaleH = scaleW;// 长缩放比率
		            	// matrix scale
		                matrix.reset();
		                matrix.postScale(scaleW, scaleH);			        
	                	resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
					}

	                // Encoded at quality 85, with the format taken from dpath.
	                res = saveBitmap(resizeBitmap, 85, dpath);
				    if (bitmap != null) {
				        bitmap.recycle();
				    }
				    if (resizeBitmap != null) {
				        resizeBitmap.recycle();
				    }
			    } else {
			        Log.e("the bitmap is not created because bitmap is null");
			        res = false;
			        // An image that still cannot be decoded after the retries gives the empty
			        // string, as for a missing file.
			        return "";
			    }
			    Log.e("the res of the resizeBitmap is " + res);
		    } catch (Exception e) {
		        Log.e("the bitmap is not created because:" + e.getMessage());
		        return path;
		    } catch (OutOfMemoryError e) {
		        Log.e("the bitmap is not created because outofmemoryerror");
		        return path;
		    }			
        } catch (Exception e) {
            Log.e("the bitmap is not created because:" + e.getMessage());
            return path;
        } catch (OutOfMemoryError e) {
            Log.e("the bitmap is not created because outofmemoryerror");
            return path;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // res is only logged, so reaching here returns dpath whatever saveBitmap reported.
        return dpath;
    }    
}
