/*
 * Shows a background image loaded by setBackgroundPath inside a control area set by setCtrlSize.
 * Call setCtrlSize first, because loading shrinks the image against those sizes. oriwidth1 and
 * oriheight1 keep the size as loaded. oriwidth and oriheight are the base that zoom steps multiply
 * by allScale. width and height are the size currently shown. The zoom methods rebuild mBitmap
 * from oriBitmap, and onDraw centres a smaller image and draws mPath on top.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

/**
 * 图像批注控件
 */
public class ImageCommentView extends View {

	public Bitmap mBitmap;
	private Path mPath;
	private Paint mPaint, mBitmapPaint;// mPaint画笔参数，mBitmapPaint画布参数
	private Bitmap oriBitmap;// 原始图像
	private int width, height;// 设置批准输入区域宽、高
	private int oriwidth, oriheight;// 设置原始图像尺寸
	private int oriwidth1, oriheight1;// 设置原始图像尺寸
	private double scale = 0.1;
	private String background;
	private double ctrlwidth, ctrlheight;// 控件宽高
	public double allScale = 1.0;
	private boolean ZoomFit = true;

	public ImageCommentView(Context context) {
		super(context);
	}

	public ImageCommentView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public ImageCommentView(Context context, int width, int height, int pensize) {
		super(context);
	}

	public void init() {
		allScale = 1.0;
		ZoomFit = true;
	}

	public int getImageWidth() {
		// Never reports less than the control width, even when the image is narrower.
		return width < ctrlwidth ? (int) ctrlwidth : width;
	}

	public int getImageHeight() {
		return height < ctrlheight ? (int) ctrlheight : height;
	}

	public void scaleZoomOut() {
		try {
			if (oriBitmap == null) {
				return;
			}
			// Steps of 0.1 from 1.0 stop once the scale passes 1.5.
			if (allScale > 1.5) {
				return;
			}
			allScale += scale;
			mBitmap = null;
			System.gc();

			width = (int) (this.oriwidth * allScale);
			height = (int) (this.oriheight * allScale);
			try {
				mBitmap = Bitmap.createScaledBitmap(oriBitmap, width, height,
						false);
			} catch (OutOfMemoryError e) {
				System.gc();
				mBitmap = oriBitmap;
			} catch (Exception e) {
				Log.e("ImageCommentView.scaleZoomOut " + e.getMessage());
			}
		} finally {

		}
	}

	public void scaleZoomIn() {
		try {
			if (oriBitmap == null) {
				return;
			}
			// The lower bound for zooming in is a scale of 0.5, checked before each 0.1 step down.
			if (allScale < 0.5) {
				return;
			}
			allScale -= scale;
			mBitmap = null;
			System.gc();

			width = (int) (this.oriwidth * allScale);
			height = (int) (this.oriheight * allScale);
			try {
				mBitmap = Bitmap.createScaledBitmap(oriBitmap, width, height,
						false);
			} catch (OutOfMemoryError e) {
				System.gc();
				mBitmap = oriBitmap;
			} catch (Exception e) {
				Log.e("ImageCommentView.scaleZoomOut " + e.getMessage());
			}
		} finally {

		}
	}

	public void scaleZoomOld() {
		try {
			if (oriBitmap == null) {
				return;
			}
			// Does nothing when already at scale 1.0 with no fit applied. Otherwise it restores
			// the loaded size and shows oriBitmap directly.
			if (allScale == 1.0 && ZoomFit) {
				ZoomFit = true;
			} else {
				allScale = 1.0;
				width = oriwidth1;
				height = oriheight1;
				oriwidth = oriwidth1;
				oriheight = oriheight1;
				mBitmap = null;
				mBitmap = oriBitmap;
			}
		} finally {

		}
	}

	public void scaleZoomFit() {
		try {
			if (oriBitmap == null) {
				return;
			}
			// Clearing ZoomFit lets scaleZoomOld undo the fit later.
			ZoomFit = false;
			allScale = 1.0;

			// 宽度
			double dx = oriwidth1 / this.ctrlwidth;
			// 高度
			double dy = oriheight1 / this.ctrlheight;

			double w = 0;
			double h = 0;
			// Example: a 1600x900 image in an 800x600 control is wider than tall, so dx is 2 and
			// the result is 800x450.
			if (oriwidth1 > oriheight1) {
				// 需符合宽度，高度相应缩进
				w = this.ctrlwidth;
				h = (int) ((double) oriheight1 / dx);
			} else {
				// 需符合高度，宽度相应缩进
				w = (int) ((double) oriwidth1 / dy);
				h = this.ctrlheight;
			}

			// The fitted size also becomes the zoom base, so later zoom steps scale from the
			// fitted image.
			if (w != width || h != height) {
				width = (int) w;
				height = (int) h;
				oriwidth = width;
				oriheight = height;
				mBitmap = null;
				try {
					mBitmap = Bitmap.createScaledBitmap(oriBitmap, width,
							height, false);
				} catch (OutOfMemoryError e) {
					System.gc();
					mBitmap = oriBitmap;
				} catch (Exception e) {
					Log.e("ImageCommentView.scaleZoomOut " + e.getMessage());
				}
			}
		} finally {

		}
	}

	public void setBackgroundPath(String backimage) {
		background = backimage;

		mPaint = new Paint();
		mBitmap = FileUtil.getBitmap(background, getContext());
		if (mBitmap != null) {
			width = mBitmap.getWidth();
			height = mBitmap.getHeight();
		}
		oriBitmap = mBitmap;

		boolean isError = false;
		// 如果背景图太大，则等比压缩到两倍控件宽高内
		double px = 2.0;
		// Example: with a 400x300 control and a 2000x900 image, resetWH gets dw 2.5 and dh 1.5,
		// divides by 2.5, and gives 800x360.
		if (width > this.ctrlwidth * px || height > this.ctrlheight * px) {
			// 重新设置图片尺寸带压缩
			resetWH(px);

			mBitmap = null;
			do {
				isError = false;
				try {
					mBitmap = Bitmap.createScaledBitmap(oriBitmap, width,
							height, false);
				} catch (OutOfMemoryError e) {
					// Each OutOfMemoryError halves the allowed multiple and shrinks the size
					// again, then the loop retries.
					isError = true;
					px = px * 0.5;
					resetWH(px);
				} catch (Exception e) {
					Log.e("Image____" + e.getMessage());
				}
			} while (isError == true);
			oriBitmap = null;
			oriBitmap = mBitmap;
		}

		// All base sizes start as the final loaded size, so zooming and scaleZoomOld measure from
		// it.
		oriwidth = width;
		oriheight = height;
		oriwidth1 = width;
		oriheight1 = height;
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

	}

	/**
	 * 根据允许倍数，重新设置图片尺寸
	 * 
	 * @param mu
	 *            ：倍数
	 */
	private void resetWH(double mu) {
		// 计算缩放比例
		double dw = width / (this.ctrlwidth * mu);
		double dh = height / (this.ctrlheight * mu);
		// Divides both sides by the larger ratio, which keeps the aspect ratio and fits both sides
		// within mu times the control.
		if (dw >= dh) {
			width = (int) ((double) width / dw);
			height = (int) ((double) height / dw);
		} else {
			width = (int) ((double) width / dh);
			height = (int) ((double) height / dh);
		}
	}

	public void setCtrlSize(int w, int h) {
		this.ctrlwidth = w - 2;
		this.ctrlheight = h;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null || mBitmap == null) {
			return;
		}
		int x = 0, y = 0;
		if (width < ctrlwidth) {
			// Centres the image horizontally and vertically when it is smaller than the control.
			// Larger images are drawn from the top-left corner.
			x = ((int) ctrlwidth - width) / 2;
		}
		if (height < ctrlheight) {
			y = ((int) ctrlheight - height) / 2;
		}
		canvas.drawBitmap(mBitmap, x, y, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * After this call mBitmap is null, so onDraw draws nothing until another image is loaded.
	 */
	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = null;
		if (oriBitmap != null) {
			oriBitmap.recycle();
		}
		oriBitmap = null;
		System.gc();
	}
}
