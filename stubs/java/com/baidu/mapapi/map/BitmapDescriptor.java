// Stand-in for the Baidu Map SDK (a renderer): an image shown on the map, held as a Bitmap or as
// a drawable resource id that is decoded when the map first draws it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.resId = 0;
	}

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The image; a resource image is decoded with the given context on first use. */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null && resId != 0 && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				Drawable d = context.getResources().getDrawable(resId, context.getTheme());
				int w = Math.max(1, d.getIntrinsicWidth());
				int h = Math.max(1, d.getIntrinsicHeight());
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, w, h);
				d.draw(new Canvas(bitmap));
			}
		}
		return bitmap;
	}
}
