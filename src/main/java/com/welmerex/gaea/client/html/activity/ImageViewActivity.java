/*
 * Shows one image full screen with matrix-based zoom and drag, and pages between images with
 * horizontal flings. onCreate fits the image to the screen and records that fit scale in
 * scale_per. The four top buttons, pinch gestures and rotation all rewrite the same matrix and the
 * flags isLarge and isSleek. onTouch passes every event to a GestureDetector, whose onFling pages
 * through pageBarView, and then handles drag or pinch itself. The back key closes the page through
 * a script link, and onDestroy cleans the adapter before dropping the view state.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.engine.view.ImageViewAdapter;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.PageBarpreview;
import com.welmerex.gaea.client.os.Global;

/**
 * 图片查看器
 */
public class ImageViewActivity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * Of this activity's listener callbacks, only onFling acts; the rest do nothing.
	 */
	private GestureDetector mDetecotor;
	private ImageViewAdapter pageAdapter;
	private PageBarpreview pageBarView;

	public ImageViewAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(ImageViewAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}

	public PageBarpreview getPageBarView() {
		return pageBarView;
	}

	public void setPageBarView(PageBarpreview pageBarView) {
		this.pageBarView = pageBarView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		pageAdapter = new ImageViewAdapter(this);
		pageAdapter.initView();
		mDetecotor = new GestureDetector(this);
		setUpTopButton();

		view = (ImageView) this.findViewById(R.id.imageView);
		if (view != null) {

			view.setOnTouchListener(this);
			Drawable db = view.getDrawable(); // 默认显示的图片
			if (db != null) { // 获取图片的宽高
				bmpWidth = db.getIntrinsicWidth();
				bmpHeight = db.getIntrinsicHeight();
			}

			// Fit scale: the smaller ratio keeps the whole image visible. With a 720x1280 screen
			// and a 1440x960 image, wMultiple is 0.5 and hMultiple about 1.33, so the else branch
			// scales by 0.5 and shifts the image down (1280 - 480) / 2 = 400 to centre it
			// vertically.
			float wMultiple = (screenW / (float) bmpWidth); // 获取宽高的压缩或者放大比率
			float hMultiple = (screenH / (float) bmpHeight);

			if (wMultiple >= hMultiple) {
				matrix.postScale(hMultiple, hMultiple);
				matrix.postTranslate((screenW - bmpWidth * hMultiple) / 2, 0);
				scale_per = hMultiple;

			} else {
				matrix.postScale(wMultiple, wMultiple);
				matrix.postTranslate(
						0,
						(screenH - bmpHeight
								* wMultiple)
								/ 2);
				scale_per = wMultiple;

			}

			view.setScaleType(ImageView.ScaleType.MATRIX); // 原来box图片是fitcenter按比例居中显示的
			view.setImageMatrix(matrix);
			// isLarge selects the ratio-based step in ZoomLarge and ZoomSmall, and isSleek allows
			// fling paging.
			isLarge = true;
			isSleek = true;
		}

	}

	// 默认是竖屏的，横屏的时候得重新获取屏幕的宽高
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		pageAdapter.onConfigurationChanged(newConfig);

		// Re-reads the screen size and rebuilds the fit-to-screen matrix from scratch with the
		// same calculation as onCreate, so any zoom or drag is discarded.
		screenW = Global.screenWidth_;
		screenH = Global.screenHeight_;

		scale_per = 0;
		isSleek = true;
		matrix.reset();

		float wMultiple = (screenW / (float) bmpWidth);
		float hMultiple = (screenH / (float) bmpHeight);
		if (wMultiple >= hMultiple) {
			matrix.postScale(hMultiple, hMultiple);
			matrix.postTranslate((screenW - bmpWidth * hMultiple) / 2, 0);
			scale_per = hMultiple;
			isLarge = true;
		} else {
			matrix.postScale(wMultiple, wMultiple);
			matrix.postTranslate(0, (screenH - bmpHeight * wMultiple) / 2);
			scale_per = wMultiple;
			isLarge = true;
		}
		view.setScaleType(ImageView.ScaleType.MATRIX); // 原来box图片是fitcenter按比例居中显示的
		view.setImageMatrix(matrix);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back becomes a script:close link handled by the page, and the event is reported as
			// handled.
			AttributeLink attributeLink = new AttributeLink(
					"script:close", (short) 1);
			pageAdapter.getPage().handleLinkOpen(attributeLink, null, false,
					this);

			break;

		case KeyEvent.KEYCODE_MENU:

			// Menu is consumed with no action; every other key returns false.
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageAdapter.clean();
		release();
	}

	/**
	 * 释放对象
	 */
	private void release() {
		// Drops the matrices, points, views and detector so the activity holds no references after
		// destruction.
		matrix = null;
		savedMatrix = null;
		start = null;
		mid = null;
		view = null;
		pageBarView = null;
		mDetecotor = null;
	}

	private ImageView view = null;// 显示图片的控件

	// 不同状态的表示：
	private static final int NONE = 0;// 初始状态
	private static final int DRAG = 1;// 拖动
	private static final int ZOOM = 2;// 缩放
	/**
	 * DRAG is set on the first touch, ZOOM when a second finger lands more than 10 px away, and
	 * NONE when any finger lifts.
	 */
	private int mode = NONE;

	private Matrix matrix = new Matrix();
	/**
	 * Matrix at the start of the current gesture; each move rebuilds from it, so offsets and
	 * scales are not compounded.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	/**
	 * Pivot for pinch zoom and also for the zoom buttons, so the buttons scale around the last
	 * pinch midpoint, or around the origin before any pinch.
	 */
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private int screenW = Global.screenWidth_; // 屏幕的宽度
	private int screenH = Global.screenHeight_; // 屏幕的高度
	private int bmpWidth; // 图片的宽
	private int bmpHeight;// 图片的高
	/**
	 * Scale reference for the zoom buttons: it is set to the fit scale, the last pinch ratio or a
	 * button step, and to 0 by full screen and rotation.
	 */
	private float scale_per = 0;// 初始化屏幕时候图片的缩放比例
	/**
	 * Full screen sets this false, which makes the buttons work from the matrix's own scale
	 * instead of from scale_per.
	 */
	private boolean isLarge = true;
	/**
	 * Fling paging works only while this is true; the zoom-in button and pinching clear it, while
	 * full screen, original and rotation set it again.
	 */
	private boolean isSleek = true;

	/** 设置顶部放大、缩小、全屏和原始按钮 */
	private void setUpTopButton() {
		ImageView preview_large = (ImageView) findViewById(R.id.preview_large);
		ImageView preview_small = (ImageView) findViewById(R.id.preview_small);
		ImageView preview_fullscreen = (ImageView) findViewById(R.id.preview_fullscreen);
		ImageView preview_original = (ImageView) findViewById(R.id.preview_original);

		// 放大
		if (preview_large != null) {
			preview_large.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					isSleek = false;
					view.setScaleType(ImageView.ScaleType.MATRIX);
					ZoomLarge();
				}

			});
		}

		// 缩小
		if (preview_small != null) {
			preview_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setScaleType(ImageView.ScaleType.MATRIX);
					ZoomSmall();
				}
			});
		}

		// 全屏
		if (preview_fullscreen != null) {
			preview_fullscreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					scale_per = 0;
					isLarge = false;
					isSleek = true;

					// Full screen shows the image at native size with no scaling, centred on each
					// axis where it fits. A 400x300 image on a 720x1280 screen is shifted by (160,
					// 490); integer division drops odd half pixels.
					if (bmpWidth <= screenW && bmpHeight <= screenH) {
						matrix.reset();
						matrix.postTranslate((screenW - bmpWidth) / 2,
								(screenH - bmpHeight) / 2);
						view.setImageMatrix(matrix);
					} else if (bmpWidth < screenW && bmpHeight > screenH) {
						matrix.reset();
						matrix.postTranslate((screenW - bmpWidth) / 2, 0);
						view.setImageMatrix(matrix);

					} else if (bmpWidth > screenW && bmpHeight < screenH) {
						matrix.reset();
						matrix.postTranslate(0, (screenH - bmpHeight) / 2);
						view.setImageMatrix(matrix);
					} else {
						view.setScaleType(ImageView.ScaleType.MATRIX); // 原来box图片是fitcenter按比例居中显示的
						matrix.reset();
						view.setImageMatrix(matrix);
					}

				}
			});
		}

		// 原始
		if (preview_original != null) {
			preview_original.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Restores the same fit-to-screen matrix that onCreate builds.
					scale_per = 0;
					isSleek = true;
					matrix.reset();

					float wMultiple = (screenW / (float) bmpWidth);
					float hMultiple = (screenH / (float) bmpHeight);
					if (wMultiple >= hMultiple) {
						matrix.postScale(hMultiple, hMultiple);
						matrix.postTranslate((screenW - bmpWidth * hMultiple)
								/ 2, 0);
						scale_per = hMultiple;
						isLarge = true;

					} else {
						matrix.postScale(wMultiple, wMultiple);
						matrix.postTranslate(
								0,
								(screenH - bmpHeight
										* wMultiple)
										/ 2);
						scale_per = wMultiple;
						isLarge = true;

					}
					view.setScaleType(ImageView.ScaleType.MATRIX); // 原来box图片是fitcenter按比例居中显示的
					view.setImageMatrix(matrix);
				}
			});
		}
	}

	// 点1。点2之间的距离
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so the result only has meaning while two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 中间点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);

	}

	// 点击缩小按钮
	private void ZoomSmall() {

		// Steps scale_per down by 0.1 and turns that into a relative factor. From scale_per 0.5
		// the factor is 0.4 / 0.5 = 0.8. From 0.1 the factor is 0, which falls below 0.5, so the
		// step is ignored.
		float temp = scale_per;
		temp = (float) (temp - 0.1);

		float[] f = new float[9];
		matrix.getValues(f); // 获取缩放水平方向缩放比例
		float mscale_x = f[Matrix.MSCALE_X];

		if (isLarge) { // 从大图到缩小
			mscale_x = temp / scale_per;
		} else {
			// Outside isLarge the matrix is brought to an absolute scale of 1 + temp. After full
			// screen, scale_per 0 and a matrix scale of 1 give a factor of 0.9.
			mscale_x = (1 + temp) / mscale_x;
		}

		if (mscale_x < 0.5) {

		} else {

			scale_per = temp;
			matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
			view.setImageMatrix(matrix);
		}

	}

	// 点击放大按钮
	private void ZoomLarge() {

		// Mirrors ZoomSmall without a lower bound: scale_per 0.5 becomes 0.6, and the matrix is
		// scaled by 0.6 / 0.5 = 1.2 around mid.
		float temp = scale_per;

		temp = (float) (temp + 0.1);

		float[] f = new float[9];
		matrix.getValues(f); // 获取缩放水平方向缩放比例

		float mscale_x = f[Matrix.MSCALE_X];

		if (isLarge) { // 大图再放大
			mscale_x = temp / scale_per;
		} else {
			// The target absolute scale is 1 + temp, so the first step after full screen reaches
			// 1.1.
			mscale_x = (temp + 1) / mscale_x;
		}

		scale_per = temp;

		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		view.setImageMatrix(matrix);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The detector sees every event first so that flings can page. Its callbacks return false,
		// so the drag and pinch code below normally runs as well.
		if (mDetecotor != null && mDetecotor.onTouchEvent(event)) {// 滑动

		} else {
			ImageView view = (ImageView) v;
			view.setScaleType(ImageView.ScaleType.MATRIX); // 原来box图片是fitcenter按比例居中显示的

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// Saves the matrix and the touch point so that ACTION_MOVE can rebuild the drag
				// from where the gesture started.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mode = NONE;

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);

				// Fingers closer than 10 px are ignored, which keeps a near-zero starting distance
				// out of the pinch ratio.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);

					mode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					float x = event.getX() - start.x;
					float y = event.getY() - start.y;
					matrix.postTranslate(x, y);

				} else if (mode == ZOOM) {
					float newDist = spacing(event);

					if (newDist > 10f) {
						matrix.set(savedMatrix);

						// The ratio is relative to the pinch start. Fingers moving from 200 px to
						// 300 px apart scale savedMatrix by 1.5, and scale_per becomes 1.5.
						float scale = (newDist / oldDist);

						matrix.postScale(scale, scale, mid.x, mid.y);
						scale_per = scale;
						isLarge = true;
						isSleek = false;
					}
				}
				break;

			}
			view.setImageMatrix(matrix);
		}

		// Always consuming the event keeps the gesture's later move and up events coming to this
		// listener.
		return true;

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Paging needs isSleek and a mostly horizontal fling. On a 1280 px tall screen the
		// vertical travel must stay within 320 px and the horizontal travel must exceed 426 px;
		// both limits come from the screen height.
		if (isSleek) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			float y1 = e1.getY();
			float y2 = e2.getY();
			// 滑动的距离小于屏幕高度的1/4时视为左右滑动
			if (!(Math.abs(y2 - y1) > Global.screenHeight_ / 4)) {
				if (x2 - x1 > Global.screenHeight_ / 3) { // 右划
					// Calls doOpenWindow(1) for a rightward fling on any page after the first, and
					// doOpenWindow(2) for a leftward fling before the last. pageBarView must have
					// been set through setPageBarView.
					if (pageBarView.m_iCurPage > 1) {
						pageBarView.doOpenWindow(1);
					}
				} else if (x1 - x2 > Global.screenHeight_ / 3) {// 左划
					if (pageBarView.m_iCurPage < pageBarView.m_iTotalPage) {
						pageBarView.doOpenWindow(2);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
