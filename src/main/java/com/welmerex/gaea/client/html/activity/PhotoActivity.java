/*
 * Full-screen photo viewer that opens on a photo list and a start index passed in the intent
 * bundle, builds one ImageView per photo and shows them in a gallery with a page counter, caption
 * and top and bottom bars. Touch events drive dragging and pinch zoom through a shared Matrix
 * applied to the current ImageView, and top buttons zoom in steps, fit the screen or show the
 * original size. A background thread counts seconds while the bars are shown and posts to a
 * Handler that hides them. Network photos with no cached file are requested through ImageLoadTask,
 * and a broadcast carrying a new list rebuilds every view.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.common.ImageAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.image.ImageLoadTask;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends Activity implements OnTouchListener,
		OnItemSelectedListener, OnItemClickListener, OnClickListener {

	/**
	 * Action of the broadcast that carries an updated photo list; registered in onCreate and
	 * matched in photoReceiver.
	 */
	private final static String ACTION="com.welmerex.gaea.client.html.activity.PhotoActivity";

	/**
	 * Position of the photo on screen; every size, matrix and scale-type call goes to
	 * imageViews.get(index), so it must stay inside the list.
	 */
	private int index = 0;
	/**
	 * Flipped on each ACTION_DOWN; the timer thread counts only while it is true, and onItemClick
	 * shows or hides the bars from it.
	 */
	private boolean isShow = false;
	private Handler handler;
	private volatile Thread timerThread;
	/**
	 * Seconds counted by the timer thread; reset to 0 by each touch and by onItemClick.
	 */
	private int startTime = 0;
	/**
	 * Intrinsic size of the current drawable, refreshed by initDrawableSize; the old values stay
	 * when the drawable is null.
	 */
	private int bmpWidth;
	private int bmpHeight;
	/**
	 * Transform applied to the current ImageView; savedMatrix holds the snapshot taken when a
	 * gesture starts, so each move is applied to that snapshot instead of piling up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// photoArrayList 数据源
	private ArrayList<Photo> photoArrayList;
	/**
	 * Scratch reference reused by several methods: initAllAdapter leaves it on the last photo,
	 * getItemImage sets it to the selected one, and requestPhoto reads its source.
	 */
	private Photo photo;
	private AlbumView albumView;
	private ImageAdapter imageAdapter;
	private TextView bottomCaption;
	private TextView titleTextView;
	private ImageView backImageView;
	private ImageView gohomeImageView;
	private RelativeLayout photoTaskbar;
	private LinearLayout photoImagetopbar;
	// 初始模式
	private static final int NONE = 0;
	// 拉动
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;
	/**
	 * True once the matrix carries a scale whose factor is held in scalePer; the zoom buttons pick
	 * their step formula from it.
	 */
	private boolean isLarge;

	private CustomGallery imageGallery;
	private int screenW = Global.screenWidth_;
	private int screenH = Global.screenHeight_;
	private boolean ishideCaption;
	private String defaultIcon;
	/**
	 * Scale factor tracked next to matrix; 0 after previewOriginal, the fitted factor after
	 * previewFullScreen.
	 */
	private float scalePer = 0;
	// 起始/中间/距离点
	private PointF start = new PointF(), mid = new PointF();
	/**
	 * Distance between the two fingers when the second went down; a pinch scales by newDist /
	 * oldDist.
	 */
	private float oldDist = 1f;
	/**
	 * While true, one-finger moves do not pan the image; cleared by the zoom-in button or a pinch.
	 */
	private boolean isSleek;
	/**
	 * One ImageView per photo in list order, shared with ImageAdapter, so rebuilding it in place
	 * and notifying the adapter updates the gallery.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.prephoto);
		
		// The caller must push the album view onto ParamStack before starting this activity; when
		// it is null no cache lookup or network request is made.
		albumView = (AlbumView) ParamStack.popObj();
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		photoArrayList = bundle.getParcelableArrayList("photoList");
		index = bundle.getInt("index", 0);
		ishideCaption = bundle.getBoolean("ishideCaption", false);
		int preBgColor = bundle.getInt("preBgColor");
		int preFontColor = bundle.getInt("preFontColor");
		int preFontSize = bundle.getInt("preFontSize");
		defaultIcon = bundle.getString("defaultIcon");
		
		imageGallery = (CustomGallery) this
				.findViewById(R.id.imageGallerySwitcherView);
		// The views must exist before the adapter wraps the list and before initDrawableSize reads
		// imageViews.get(index).
		initAllAdapter(this,index);
		imageAdapter = new ImageAdapter(imageViews);
		imageGallery.setAdapter(imageAdapter);
		imageGallery.setBackgroundColor(preBgColor);
		imageGallery.setSelection(index);
		imageGallery.setSpacing(10);
		
		imageGallery.setFadingEdgeLength(0);
		imageGallery.setOnItemSelectedListener(this);
		imageGallery.setOnItemClickListener(this);
		imageGallery.setOnTouchListener(this);
		imageGallery.setGravity(Gravity.CENTER);

		photoImagetopbar = (LinearLayout) findViewById(R.id.photoImagetopbar);
		photoTaskbar = (RelativeLayout) findViewById(R.id.photo_taskbar);
		titleTextView = (TextView) findViewById(R.id.desktop_taskbar_text);
		// The counter is one-based: index 0 of 12 photos shows "1 / 12".
		titleTextView.setText((index+1) + " / " + photoArrayList.size());
		backImageView = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		backImageView.setOnClickListener(this);
		gohomeImageView = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
		gohomeImageView.setVisibility(View.INVISIBLE);
		bottomCaption = (TextView) findViewById(R.id.photoCaption);
		// Reassigned because initAllAdapter leaves photo on the last entry of the list.
		photo = photoArrayList.get(index);
		bottomCaption.setText(photo.photoCaption);
		bottomCaption.setTextColor(preFontColor);
		bottomCaption.setTextSize(preFontSize);

		setGone();
		initTopButton();
		isLarge = false;
		isSleek = true;
		initDrawableSize();
		// Every message hides the bars, whatever it holds; created here so it handles messages on
		// the thread that runs onCreate.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				isShow = false;
				setGone();
			}
		};

		// hides the bars after a few seconds without touches
		timerThread = new Thread() {
			@Override
			public void run() {
				// The loop ends once timerThread is set to anything else, which onDestroy and
				// release do by nulling it.
				while (timerThread == this) {
					if (isShow) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							Log.v("error-->"
									+ e.getMessage());
							e.printStackTrace();
						}
						startTime++;
						// Six one-second sleeps with no touch take startTime from 0 to 6, so the
						// bars hide about six seconds after the last touch.
						if (startTime > 5) {
							startTime = 0;
							if (handler != null) {
								handler.sendEmptyMessage(0);
							}
						}
					}
				}
			}

		};
		timerThread.start();

		IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION);
		// From Android 13 the flag is passed; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
		// from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(photoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(photoReceiver, filter);
		}
	}

	/**
	 * Null checks let this run after release has cleared the view fields.
	 */
	private void setGone() {
		if (photoTaskbar != null) {
			photoTaskbar.setVisibility(View.GONE);
		}
		if (photoImagetopbar != null) {
			photoImagetopbar.setVisibility(View.GONE);
		}
		if (bottomCaption != null) {
			bottomCaption.setVisibility(View.GONE);
		}
	}

	/**
	 * The taskbar stays hidden when ishideCaption is set, while the top bar and caption are still
	 * shown.
	 */
	private void setVisible() {
		if (photoTaskbar != null && !ishideCaption) {
			photoTaskbar.setVisibility(View.VISIBLE);
		}
		if (photoImagetopbar != null
				&& photoImagetopbar.getVisibility() != View.VISIBLE) {
			photoImagetopbar.setVisibility(View.VISIBLE);
		}
		if (bottomCaption != null
				&& bottomCaption.getVisibility() != View.VISIBLE) {
			bottomCaption.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds imageViews from photoArrayList. A network photo still pointing at an http or https
	 * URL is looked up in IMG_CACHEDIR under the MD5 of the album-checked original URL; if the
	 * file exists the source becomes that path, otherwise only the photo at position is requested,
	 * so -1 requests none. The drawable falls back from source to icon to defaultIcon, and an
	 * ImageView is added even when all three fail.
	 */
	private void initAllAdapter(Context context,int position) {
		imageViews.clear();
		int size = photoArrayList.size();
		for (int i = 0; i < size; i++) {
			Drawable itemDraw = null;
			photo = photoArrayList.get(i);
			if(albumView!=null){
				if(photo.isSrcNetImage&&(photo.photoSrc.startsWith("http://")||photo.photoSrc.startsWith("https://"))){
					String path = EventObj.IMG_CACHEDIR;
					String keyurl=Utils.md5(albumView.checkUrl(photo.photoSrcOriginal));
					path = path + keyurl;
			    	File file = new File(path);
		        	if(file.exists()){
		        		// Once the source is a local path, getItemImage no longer sees the URL
		        		// prefix and makes no further request.
		        		photo.photoSrc=path;
		        	}else if(position==i){
		        		requestPhoto();
		        	}
				}
			}
			// length() is called on photoSrc, photoIcon and defaultIcon, so all three must be
			// non-null; empty strings are skipped.
			if (photo.photoSrc.length() > 0) {
				itemDraw = FileUtil.getDrawable(photo.photoSrc,this);
			}
			if (itemDraw == null) {
				if (photo.photoIcon.length() > 0) {
					itemDraw = FileUtil.getDrawable(photo.photoIcon,this);
				}
				if (itemDraw == null && defaultIcon.length() > 0) {
					itemDraw = FileUtil.getDrawable(defaultIcon,this);
				}
			}
			ImageView tempImageView = new ImageView(context);
			tempImageView.setImageDrawable(itemDraw);
			imageViews.add(tempImageView);
		}
	}

	/**
	 * Requests only while the source is still a URL and reqSrcIndex is at most 3; since
	 * requestPhoto increments it, a photo starting from 0 is requested at most four times.
	 */
	private void getItemImage(int position) {
		photo = photoArrayList.get(position);
		if(photo.isSrcNetImage&&(photo.photoSrc.startsWith("http://")||photo.photoSrc.startsWith("https://"))&&photo.reqSrcIndex<=3){
			requestPhoto();
		}
	}
	/**
	 * Builds a single command-6 request that names the album view and the current index, bumps
	 * reqSrcIndex, and runs it on ImageLoadTask.
	 */
	private void requestPhoto(){
		if(albumView!=null){
			ArrayList<HttpReqInfo> requests = new ArrayList<HttpReqInfo>(0);
				HttpReqInfo httpReqInfo = new HttpReqInfo();
				httpReqInfo.refreshImg = albumView;
				httpReqInfo.index = index;
				httpReqInfo.isWhich = true;
				httpReqInfo.dlgid_=albumView.viewId;
				httpReqInfo.command_ = 6;
				httpReqInfo.appid_  = albumView.getPage().appid_;
				httpReqInfo.pushidentifier_ = albumView.getPage().pushidentifier_;
				httpReqInfo.picUrl=photo.photoSrc;
				photo.reqSrcIndex++;
				requests.add(httpReqInfo);	
			new ImageLoadTask().execute(new ArrayList[]{requests});
		}
	}
	@Override
	public void onClick(View v) {
		// References are cleared before finishing.
		if (v.getId() == R.id.desktop_taskbar_goback) {
			release();
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final DisplayMetrics displayMetric = this.getResources().getDisplayMetrics();
		Global.screenWidth_ = displayMetric.widthPixels;
		Global.screenHeight_ = displayMetric.heightPixels;
		screenW = Global.screenWidth_;
		screenH = Global.screenHeight_;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Global.getGlobal().isLandscape = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Global.getGlobal().isLandscape = true;
		}
		initDrawableSize();
	}

	/**
	 * Wires only the buttons present in the layout; both zoom buttons switch to MATRIX first
	 * because CENTER_INSIDE ignores the image matrix.
	 */
	private void initTopButton() {
		ImageView previewLarge = (ImageView) findViewById(R.id.preview_large);
		ImageView previewSmall = (ImageView) findViewById(R.id.preview_small);
		ImageView previewFullscreen = (ImageView) findViewById(R.id.preview_fullscreen);
		ImageView previewOriginal = (ImageView) findViewById(R.id.preview_original);

		if (previewLarge != null) {
			previewLarge.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing isSleek lets one-finger drags pan the enlarged image.
					isSleek = false;
					imageViews.get(index).setScaleType(ScaleType.MATRIX);
					zoomLarge();
				}
			});
		}

		if (previewSmall != null) {
			previewSmall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imageViews.get(index).setScaleType(ScaleType.MATRIX);
					zoomSmall();
				}
			});
		}

		if (previewFullscreen != null) {
			previewFullscreen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					previewFullScreen();
				}
			});
		}

		if (previewOriginal != null) {
			previewOriginal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					previewOriginal();
				}
			});
		}
	}

	/**
	 * Refits the current photo and resets the zoom pivot to the screen centre, raised by 50 scaled
	 * units when the caption bar can show; on a 1280-pixel-high screen h starts at 640.
	 */
	private void initDrawableSize() {
		Drawable tempD = imageViews.get(index).getDrawable();
		if (tempD != null) {
			bmpWidth = tempD.getIntrinsicWidth();
			bmpHeight = tempD.getIntrinsicHeight();
		}
		previewFullScreen();
		int h = screenH / 2;
		if (!ishideCaption) {
			h -= Utils.getScreenHeightNum(50);
		}
		mid.set(screenW / 2, h);
	}

	/**
	 * An image smaller than the screen in both sizes is drawn at 1:1 and centred by translation:
	 * 400×300 on 1080×1920 moves by (340, 810). Larger images fall back to CENTER_INSIDE with a
	 * reset matrix.
	 */
	private void previewOriginal() {
		scalePer = 0;
		isLarge = false;
		isSleek = true;
		if (bmpWidth < screenW && bmpHeight < screenH) {
			matrix.reset();
			matrix.postTranslate((screenW - bmpWidth) / 2,
					(screenH - bmpHeight) / 2);
			imageViews.get(index).setImageMatrix(matrix);
		} else {
			imageViews.get(index).setScaleType(ScaleType.CENTER_INSIDE);
			matrix.reset();
			imageViews.get(index).setImageMatrix(matrix);
		}
	}

	/**
	 * Scales to fit and centres along the other axis. A small 400×300 image on a 1080×1920
	 * portrait screen gets 1080/400 = 2.7, becomes 810 high and moves down (1920−810)/2 = 555. A
	 * large 2000×1000 image gets 0.54 and moves down 690; a 1000×3000 image gets 1920/3000 = 0.64
	 * and moves right 220. The factor is kept in scalePer.
	 */
	private void previewFullScreen() {
		scalePer = 0;
		isSleek = true;
		float multiple;
		matrix.reset();
		if (bmpWidth < screenW && bmpHeight < screenH) {
			if (bmpWidth >= bmpHeight) {
				if (screenW > screenH) {
					multiple = (float) screenH / bmpHeight;
					matrix.postScale(multiple, multiple);
					matrix.postTranslate(
							(screenW - bmpWidth * multiple) / 2, 0);
				} else {
					multiple = (float) screenW / bmpWidth;
					matrix.postScale(multiple, multiple);
					matrix.postTranslate(0, (screenH - bmpHeight * multiple)
							/ 2);
				}
				scalePer = multiple;
				isLarge = true;
			} else {
				multiple = (float) screenH / bmpHeight;

				matrix.postScale(multiple, multiple);
				matrix.postTranslate((screenW - bmpWidth * multiple) / 2, 0);

				scalePer = multiple;
				isLarge = true;
			}
			imageViews.get(index).setScaleType(ScaleType.MATRIX);
		} else if (bmpWidth < screenW && bmpHeight < screenH) {
			isLarge = false;
			imageViews.get(index).setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			if (bmpWidth >= bmpHeight) {
				multiple = (float) screenW / bmpWidth;
				matrix.postScale(multiple, multiple);
				matrix.postTranslate(0, (screenH - bmpHeight * multiple) / 2);
				scalePer = multiple;
				isLarge = true;
			} else {
				multiple = (float) screenH / bmpHeight;
				matrix.postScale(multiple, multiple);
				matrix.postTranslate((screenW - bmpWidth * multiple) / 2, 0);
				scalePer = multiple;
				isLarge = true;
			}
			imageViews.get(index).setScaleType(ScaleType.MATRIX);
		}
		imageViews.get(index).setImageMatrix(matrix);
	}

	/**
	 * Needs at least two pointers; only called from pointer-down and zoom moves.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Steps scalePer down by 0.1 and applies the change around mid. With isLarge the factor is new
	 * over old, so 2.7 to 2.6 scales by about 0.963; otherwise it is (temp + 1) over the matrix
	 * x-scale, so from the 1:1 original it is 0.9. Steps whose factor is under 0.5 are refused.
	 */
	private void zoomSmall() {

		float temp = scalePer;
		temp -= 0.1;
		float mscale_x;
		float[] f = new float[9];
		matrix.getValues(f);
		mscale_x = f[0];
		if (isLarge) {
			mscale_x = temp / scalePer;
		} else {
			mscale_x = (temp + 1) / mscale_x;
		}
		if (mscale_x < 0.5) {
			return;
		}
		scalePer = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		imageViews.get(index).setImageMatrix(matrix);

	}

	/**
	 * Mirror of zoomSmall without the lower limit. When isLarge is false the absolute scale tracks
	 * 1 + scalePer: from 1:1 the first step gives 1.1/1 and the next 1.2/1.1, ending at 1.2.
	 */
	private void zoomLarge() {

		float temp = scalePer;
		temp += 0.1;
		float mscale_x;
		float[] f = new float[9];
		matrix.getValues(f);
		mscale_x = f[0];
		if (isLarge) {
			mscale_x = temp / scalePer;
		} else {
			mscale_x = (temp + 1) / mscale_x;
		}
		scalePer = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		imageViews.get(index).setImageMatrix(matrix);
	}

	@Override
	protected void onDestroy() {
		timerThread = null;
		this.unregisterReceiver(photoReceiver);
		super.onDestroy();
	}

	/**
	 * Nulling timerThread stops the timer loop, and nulling handler makes it skip sending; the
	 * activity's views and data are dropped before finish.
	 */
	public void release() {
		if (timerThread != null) {
			timerThread = null;
		}
		if (handler != null) {
			handler = null;
		}
		imageGallery = null;
		photo = null;
		mid = null;
		start = null;
		matrix = null;
		albumView = null;
		imageAdapter = null;
		savedMatrix = null;
		photoArrayList = null;
		bottomCaption = null;
		titleTextView = null;
		backImageView = null;
		gohomeImageView = null;
		photoTaskbar = null;
		photoImagetopbar = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		index = position;
		initDrawableSize();
		getItemImage(index);
		titleTextView.setText((index+1) + " / " + photoArrayList.size());
		/* 更改底部Text */
		bottomCaption.setText(photo.photoCaption);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		startTime = 0;
		ImageView view = imageViews.get(index);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			isShow = isShow ? false : true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG && !isSleek) {
				matrix.set(savedMatrix);
				float xoffset = event.getX() - start.x;
				float yoffset = event.getY() - start.y;
				matrix.postTranslate(xoffset, yoffset);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
					scalePer = scale;
					isLarge = true;
					isSleek = false;
				}
			}
			break;
		default:
			break;
		}
		view.setImageMatrix(matrix);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; the event still goes to super afterwards.
		if (4 == keyCode) {
			release();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isShow was just flipped by the ACTION_DOWN of the same tap, so taps alternate between
		// showing and hiding the bars.
		if (isShow) {
			setVisible();
			startTime = 0;
		} else {
			setGone();
		}
	}

	/**
	 * Rejects a null list, a current index outside the new list, and any photo with a null source
	 * or icon, since initAllAdapter calls length() on both.
	 */
	private boolean isValidPhotoList(ArrayList<Photo> list) {
		if (list == null || index < 0 || index >= list.size()) {
			return false;
		}
		for (Photo p : list) {
			if (p == null || p.photoSrc == null || p.photoIcon == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the list, rebuilds the views with position -1 so no network request starts,
	 * notifies the adapter, reselects the current index and refits the photo.
	 */
	private final BroadcastReceiver photoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction()).equals(ACTION)) {
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle == null) {
					return;
				}
				ArrayList<Photo> list = bundle
						.getParcelableArrayList("photoList");
				if (!isValidPhotoList(list)) {
					return;
				}
				photoArrayList = list;
				initAllAdapter(context,-1);
				imageAdapter.notifyDataSetChanged();
				imageGallery.setSelection(index);
				
				initDrawableSize();
			}
		}
	};
}
