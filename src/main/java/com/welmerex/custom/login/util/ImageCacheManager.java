/*
 * Caches bitmaps decoded from file paths, keyed by path. Soft references let the garbage collector
 * reclaim a cached bitmap under memory pressure. Callers use the shared instance from getInstance
 * and ask loadDrawable for a bitmap. It returns a live cached entry or decodes the file again
 * through loadImageFromPath. If decoding runs out of memory, loadImageFromPath retries once at
 * reduced resolution.
 */
package com.welmerex.custom.login.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCacheManager {

    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private HashMap<String, String> requestList;
    private static ImageCacheManager gInstance_;

    public ImageCacheManager() {
        imageCache  = new HashMap<String, SoftReference<Bitmap>>();
        requestList = new HashMap<String, String>();
    }

    public static ImageCacheManager getInstance() {
        // The shared instance is created lazily on the first call.
        if(gInstance_ == null) {
            gInstance_ = new ImageCacheManager();
        }

        return gInstance_;
    }

    public void clearCacheBitmap() {
        imageCache.clear();
        requestList.clear();
    }

    public Bitmap loadDrawable(String imagepath) {
        if (imagepath == null) {
            return null;
        }

        if (imageCache.containsKey(imagepath)) {
            SoftReference<Bitmap> softReference = imageCache.get(imagepath);
            Bitmap bitmap = softReference.get();
            // A cached reference can point to null once its bitmap has been collected; that case
            // falls through and the file is decoded again.
            if (bitmap != null)
                return bitmap;
        }

        Bitmap bitmap;

        bitmap = loadImageFromPath(imagepath);

        // A failed decode is stored as a reference to null, so the next call for that path tries
        // decoding again.
        imageCache.put(imagepath, new SoftReference<Bitmap>(bitmap));

        return bitmap;
    }

    public Bitmap loadImageFromPath(String imagepath) {
        Bitmap bitmap = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bitmap = BitmapFactory.decodeFile(imagepath, opt);
        } catch (OutOfMemoryError e) {
            System.gc();

            // retry with a smaller sample size
            FileInputStream is = null;
            try {
                // inSampleSize starts at 0 here, so the retry uses 2. That halves each dimension
                // and gives a quarter of the pixels.
                opt.inSampleSize += 2;

                File dstFile = new File(imagepath);
                is = new FileInputStream(dstFile);
                bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opt);

            } catch (OutOfMemoryError e2) {
                bitmap = null;
                System.gc();
            } catch (Exception e2) {
                bitmap = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e3) {
                        // ignore
                    }
                }
            }

        } catch (Exception e) {
            // Any other failure during the first decode yields null.
            bitmap = null;
        }

        return bitmap;
    }
}
