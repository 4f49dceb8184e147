package com.welmerex.gaea.client.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Photo helpers: sample sizes for decoding large images, and the device's photo album.
 */
public class PhotoUpUtils {

	/**
	 * The power-of-two sample size that keeps the decoded image within minSideLength on its
	 * shorter side and within maxNumOfPixels in all (-1 leaves a limit off). opts must hold the
	 * bounds from a decode with inJustDecodeBounds.
	 */
	public static int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(opts, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
		double w = opts.outWidth;
		double h = opts.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Decodes the image at path, scaled down to fit about width x height pixels.
	 */
	public static Bitmap getBitmapByPath(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int maxPixels = (width > 0 && height > 0) ? width * height : -1;
		opts.inSampleSize = computeSampleSize(opts, -1, maxPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The photos of the media store, newest first, each as a map with "image_id" and "path".
	 */
	public static ArrayList<HashMap<String, String>> getColumnData(Context context) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur == null) {
			return list;
		}
		try {
			while (cur.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("image_id", cur.getString(0));
				item.put("path", cur.getString(1));
				list.add(item);
			}
		} finally {
			cur.close();
		}
		return list;
	}

	/**
	 * The file path of the media store photo with this id, or null.
	 */
	public static String getPhotoPathById(Context context, String imageId) {
		Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?",
				new String[] { imageId }, null);
		if (cur == null) {
			return null;
		}
		try {
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			cur.close();
		}
	}
}
