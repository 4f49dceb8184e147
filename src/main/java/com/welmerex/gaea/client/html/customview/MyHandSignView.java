/*
 * Provides a finger-drawn signature surface whose strokes are kept in an offscreen ARGB_4444
 * bitmap on top of a background image or color, and saved as a PNG whose absolute path is written
 * into the owning HandSignView's value attribute. The constructor sizes the bitmap from the
 * HandSignView or the screen, paints the background and any signature file already named in the
 * value attribute, then resolves the save path with getSignPath. Touches go through onTouchEvent
 * to touch_start, touch_move and touch_up; on lift the path is committed to mCanvas and saved
 * unless the gesture was a tap. While a finger is down, dispatchTouchEvent makes this view the
 * touch listener of the activity's scroll view, so onTouch can translate that view's events and
 * reroute them here. OnExit recycles both bitmaps and nulls the drawing fields.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;

public class MyHandSignView extends View implements View.OnTouchListener,
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * Minimum movement on either axis, in real pixels, before touch_move extends the curve;
	 * smaller moves are dropped so finger jitter adds no segments.
	 */
	private static final float TOUCH_TOLERANCE = Utils.getRealPixel(4);
	/**
	 * Identity matrix shared by every instance, used to draw the background image at the view's
	 * origin.
	 */
	public static final Matrix matrix = new Matrix();

	private float mX, mY;
	private Path mPath;
	public Paint mPaint;

	/**
	 * Position of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a stroke; -1
	 * means no down is recorded.
	 */
	private float oldx = -1;
	private float oldy = -1;

	/**
	 * Labels of the menu built in onCreateDialog; entry 1 switches between its two texts to track
	 * whether erase mode is on.
	 */
	private String[] operations = { "选择颜色", "擦除", "全部擦除" };

	private int width;
	private int height;

	private Bitmap mBitmap;
	public Bitmap bgImg_ = null;
	public Canvas mCanvas;
	private Paint mBitmapPaint;

	/**
	 * Set once touch_move accepts a movement, cleared by clear() and by the erase-all menu entry,
	 * and reported by isHandSign.
	 */
	public boolean handSign = false;

	public String hsPath_; // 签名文件路径
	public int bgColor_; // 背景颜色

	private boolean isDisabled_;
	private boolean isReadonly_;

	private HandSignView hansSView;

	public MyHandSignView(Context c, boolean isEdit, HandSignView hsView) {
		super(c);
		isDisabled_ = hsView.isDisabled_;
		isReadonly_ = hsView.isReadOnly_;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(hsView.penColor_);
		hsPath_ = hsView.fileName_;

		this.hansSView = hsView;

		// A non-positive size falls back to one pixel less than the screen width, and to a height
		// from Utils.getScreenHeightNum(200).
		if (hsView.size.width_ <= 0)
			width = Global.screenWidth_ - 1;
		else
			width = hsView.size.width_;

		if (hsView.size.height_ <= 0)
			height = Utils.getScreenHeightNum(200);
		else
			height = hsView.size.height_;

		String tdBackgrountImage = hsView.cssTable_.getBackgroundImage();
		Drawable d = null;
		if (null != tdBackgrountImage && tdBackgrountImage.length() > 0) {
			String urlPath;
			// Image names starting with "sys" (after trimming, in any case) are resolved by
			// Utils.getUrlImgPath; other names are resolved against the page by getUrlPath.
			if (tdBackgrountImage.trim().toLowerCase().startsWith("sys")) {
				urlPath = Utils.getUrlImgPath(tdBackgrountImage);
			} else {
				urlPath = hsView.getUrlPath(tdBackgrountImage);
			}
			d = FileUtil.getDrawable(urlPath, hsView.getPage().context);
		}

		if (d != null)
			bgImg_ = DrawableUtil.drawabletoBitmap(d, width, height);
		else {
			// -2 is passed as the default so that a missing CSS background color can be detected
			// and replaced by the fixed fallback color.
			bgColor_ = hsView.cssTable_.getBackgroundColor(-2);

			if (bgColor_ == -2)
				bgColor_ = 0xffeaeaea;
		}

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		// 处理已经存在签名文件的情况
		hansSView.value_ = hansSView.getAttributes().getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			if (mBitmap != null) {
				mCanvas = new Canvas(mBitmap);
				// The background is drawn into the bitmap as well as in onDraw, so the saved PNG
				// contains the background under the strokes.
				if (bgImg_ != null)
					mCanvas.drawBitmap(bgImg_, matrix, mPaint);
				else
					mCanvas.drawColor(bgColor_);
			}
		}

		// An existing signature file named by the value attribute is drawn at the origin over the
		// background, so editing continues from it.
		if (null != hansSView.value_ && hansSView.value_.length() > 0) {
			Bitmap bp = FileUtil.getNoCacheBitmap(hansSView.value_, c);
			if (null != bp) {
				mCanvas.drawBitmap(bp, 0, 0, mPaint);
			}
		}

		mPaint.setStrokeWidth(hsView.m_iPenWidth);

		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		// getSignPath reads hsPath_, which was set from fileName_ above, and its full temp path
		// replaces it, so this call must stay after that assignment.
		hsPath_ = getSignPath();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are drawn in this order: background, committed strokes, then the stroke in
		// progress, so a line shows while drawing, before touch_up commits it.
		if (bgImg_ != null)
			canvas.drawBitmap(bgImg_, matrix, mPaint);
		else
			canvas.drawColor(bgColor_);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * Starts a new path at the touch point; does nothing when the view is disabled or read-only.
	 */
	private void touch_start(float x, float y) {
		if (isDisabled_ == false && isReadonly_ == false) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
	}

	/**
	 * Each accepted move adds a quadratic curve with the last point as its control point and the
	 * midpoint as its end. With a tolerance of 4 px, going from (10,10) to (20,10) gives dx=10, so
	 * the curve ends at (15,10) and (20,10) becomes the last point.
	 */
	private void touch_move(float x, float y) {
		if (isDisabled_ == false && isReadonly_ == false) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
				handSign = true;
			}
		}
	}

	/**
	 * Has no disabled or read-only check of its own; onTouchEvent calls it only when both flags
	 * are false.
	 */
	private void touch_up() {
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
		// kill this so we don't double draw
		mPath.reset();
	}

	/**
	 * Compresses the bitmap as PNG (a lossless format, so the quality of 75 is ignored) and
	 * records the file's absolute path in the value attribute. Any exception is only logged, and
	 * the attribute is then left unchanged.
	 */
	public void saveToFile(String fn) {
		try {
			File f = FileUtil.createFile(fn);
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 75, fOut);
			fOut.flush();
			fOut.close();

			String path = f.getAbsolutePath();
			if (null != hansSView) {
				hansSView.getAttributes().setAttribute(
						HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), path);
			}

		} catch (Exception e) {
			Log.i("save hand sign to file failed" + e.toString());
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Events are skipped when either flag is set; touch_start and touch_move also check each
		// flag themselves.
		if (!(isDisabled_ == true || isReadonly_ == true)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				// record old x and old y
				oldx = x;
				oldy = y;
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
			// The stroke is committed to the bitmap before the tap check. A down at (100,50) and
			// an up at (101,52) stay within 2 px on both axes, so the event counts as a tap: it
			// returns false without saving and without invalidating.
			case MotionEvent.ACTION_UP:
				touch_up();
				// a short move on both axes is treated like a click

				float dx = Math.abs(x - oldx);
				float dy = Math.abs(y - oldy);
				if (dx <= 2 && dy <= 2) {
					oldx = -1;
					oldy = -1;
					return false;
				}

				// 保存手写效果
				saveToFile(hsPath_);
				break;
			}
		}
		// Every other event, including events while disabled or read-only, is consumed and
		// triggers a redraw.
		invalidate();
		return true;
	}

	/**
	 * Builds the PNG path under EventObj.SYSTEM_DIRECTORY_DATA_TMP. The name "sign" gives
	 * <dir>/sign.png; an empty name gives <dir>/tmp followed by a formatted timestamp and ".png".
	 * Backslashes become slashes and doubled slashes are collapsed.
	 */
	public String getSignPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(EventObj.SYSTEM_DIRECTORY_DATA_TMP);
		if (hsPath_.length() > 0) {
			sb.append("/");
			sb.append(hsPath_);
			if (!hsPath_.endsWith(".png"))
				sb.append(".png");
		} else {
			String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d%02d");
			sb.append("/tmp").append(datename).append(".png");
		}
		return sb.toString().replace('\\', '/').replace("//", "/");
	}

	/**
	 * Runs as the scroll view's touch listener during a stroke. It shifts event coordinates into
	 * this view's space by subtracting its window position and adding the task and title height,
	 * and also adds the scroll offset for a HorizontalScrollView. Views of other types get true,
	 * which consumes their events.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int[] location = new int[2];
		getLocationInWindow(location);
		Context con = this.getContext();
		HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(con);

		int taskAndTitleHeight = manager.getTaskAndTitleHeight();
		MotionEvent forwarded;
		if (v instanceof ScrollView) {
			forwarded = MotionEvent.obtain(
					event.getDownTime(), event.getEventTime(),
					event.getAction(), event.getX() - location[0],
					event.getY() + taskAndTitleHeight - location[1],
					event.getMetaState());
		} else if (v instanceof HorizontalScrollView) {
			forwarded = MotionEvent.obtain(
					event.getDownTime(), event.getEventTime(),
					event.getAction(), event.getX() + v.getScrollX()
							- location[0], event.getY() + taskAndTitleHeight
							- location[1], event.getMetaState());
		} else {
			return true;
		}
		boolean handled = this.dispatchTouchEvent(forwarded);
		// The copy made by obtain is recycled once dispatch returns.
		forwarded.recycle();
		return handled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener is installed on ACTION_DOWN and removed on ACTION_UP. ACTION_CANCEL returns
		// true without reaching super, so a cancel sent by the parent does not end the stroke.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ScrollView sv = (ScrollView) ((Activity) this.getContext())
					.findViewById(R.id.scrollView);
			if (null != sv) {
				sv.setOnTouchListener(this);
			}
			break;
		case MotionEvent.ACTION_UP:
			ScrollView sv1 = (ScrollView) ((Activity) this.getContext())
					.findViewById(R.id.scrollView);
			if (null != sv1) {
				sv1.setOnTouchListener(null);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Every menu choice first resets the xfermode, so choosing entry 0 or 2 also ends erase mode.
	 * Entry 1 switches to the CLEAR mode, which erases under the finger.
	 */
	protected Dialog onCreateDialog(Context context) {

		return new AlertDialog.Builder(context)
				.setIcon(R.drawable.empty)
				.setTitle("请选择操作")
				.setItems(operations, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mPaint.setXfermode(null);
						switch (whichButton) {
						case 0:
							operations[1] = "擦除";
							new ColorPickerDialog(MyHandSignView.this
									.getContext(), MyHandSignView.this, mPaint
									.getColor()).show();
							break;
						case 1:
							if (operations[1].equals("擦除")) {
								operations[1] = "取消擦除";
								// 擦除效果
								mPaint.setXfermode(new PorterDuffXfermode(
										PorterDuff.Mode.CLEAR));
							} else {
								operations[1] = "擦除";
								mPaint.setXfermode(null);
							}
							break;
						case 2:
							// 擦除效果
							mPaint.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.CLEAR));
							// Clears the bitmap to transparent without redrawing the background
							// into it, unlike clear(); onDraw still paints the background
							// underneath.
							Rect r = new Rect(0, 0, width, height);
							mPaint.setStyle(Paint.Style.FILL);
							mCanvas.drawRect(r, mPaint);
							mPaint.setStyle(Paint.Style.STROKE);
							mPaint.setXfermode(null);
							invalidate();
							handSign = false;
							break;
						}
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Clears the bitmap to transparent, then repaints the background into it, so a later save
	 * matches a fresh view.
	 */
	public void clear() {
		// 擦除效果
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		Rect r = new Rect(0, 0, width, height);
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(r, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setXfermode(null);
		if (bgImg_ != null)
			mCanvas.drawBitmap(bgImg_, matrix, mPaint);
		else
			mCanvas.drawColor(bgColor_);
		invalidate();
		handSign = false;
	}

	public void setPenSize(int penSize) {
		mPaint.setStrokeWidth(penSize);
	}

	public void setPenColor(int penColor) {
		mPaint.setColor(penColor);
	}

	public void setDisabled(boolean disabled) {
		isDisabled_ = disabled;
	}

	public void setReadOnly(boolean readOnly) {
		isReadonly_ = readOnly;
	}

	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	public boolean isHandSign() {
		return handSign;
	}

	// 添加退出方法
	public void OnExit() {
		if (null != mPath) {
			mPath = null;
		}
		if (null != mBitmapPaint) {
			mBitmapPaint = null;
		}
		if (null != mPaint) {
			mPaint = null;
		}
		if (null != mCanvas) {
			mCanvas = null;
		}
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (null != bgImg_) {
			bgImg_.recycle();
			bgImg_ = null;
		}
	}

}
