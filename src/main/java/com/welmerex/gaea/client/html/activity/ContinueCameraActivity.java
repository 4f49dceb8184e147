package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Camera that takes one photo after another. Each shot is saved at once, as
 * "yyyyMMddHHmmssSSS_<last 8 of IMEI>_CAMERA.jpg" (scaled to the "pwidth" extra when that is
 * nonzero), in the page's and view's ("viewId" extra) camera folder, the one CameraAlbumActivity
 * fills. Confirm, back or close returns RESULT_OK with that folder in "dir" when it holds photos,
 * else RESULT_CANCELED.
 */
public class ContinueCameraActivity extends Activity implements SurfaceHolder.Callback, OnClickListener {

	private Camera camera;
	private SurfaceHolder surfaceHolder_;
	private ImageView takePhoto;
	private ImageView currentPicture;
	private TextView galleryTotal;
	private int pwidth;
	private int viewId;
	private String rootPath;
	private int count = 0;
	private boolean capturing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.camera_continue);

		Bundle b = getIntent().getExtras();
		pwidth = b.getInt("pwidth");
		viewId = b.getInt("viewId");

		// The same folder scheme as CameraAlbumActivity: camera/<page id><view id>/files/,
		// recorded in camera/usepath.
		rootPath = EventObj.SYSTEM_DIRECTORY_DATA_CAMERA + "/";
		String usepath = rootPath + "usepath";
		File f = new File(usepath);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HtmlPage page = Utils.getPageButAlertPage();
		FileUtil.writeFile(usepath, page.uniqueIdentifier_ + viewId);
		rootPath = rootPath + page.uniqueIdentifier_ + viewId + "/files/";
		File rootF = new File(rootPath);
		if (!rootF.exists()) {
			rootF.mkdirs();
		}

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);
		surfaceHolder_ = surfaceView.getHolder();
		surfaceHolder_.addCallback(this);
		surfaceHolder_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		takePhoto = (ImageView) findViewById(R.id.takePhoto);
		takePhoto.setOnClickListener(this);
		findViewById(R.id.closePhoto).setOnClickListener(this);
		findViewById(R.id.camera_back).setOnClickListener(this);
		findViewById(R.id.camera_confirm).setOnClickListener(this);
		currentPicture = (ImageView) findViewById(R.id.current_picture);
		galleryTotal = (TextView) findViewById(R.id.gallery_total);
		showCount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.takePhoto) {
			if (camera != null && !capturing) {
				capturing = true;
				try {
					camera.takePicture(null, null, jpegCallback);
				} catch (Exception e) {
					capturing = false;
					Log.e("takePicture exception =" + e.getMessage());
				}
			}
		} else if (id == R.id.camera_confirm || id == R.id.camera_back || id == R.id.closePhoto) {
			finishWithResult();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		String[] names = new File(rootPath).list();
		if (count > 0 || (names != null && names.length > 0)) {
			getIntent().putExtra("dir", rootPath);
			setResult(RESULT_OK, getIntent());
		} else {
			setResult(RESULT_CANCELED);
		}
		release();
		finish();
	}

	private void showCount() {
		if (galleryTotal != null) {
			galleryTotal.setText(String.valueOf(count));
		}
	}

	private final PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera cam) {
			String path = savePhoto(data);
			capturing = false;
			if (path != null) {
				count++;
				showCount();
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inSampleSize = 8;
				Bitmap thumb = BitmapFactory.decodeFile(path, op);
				if (thumb != null && currentPicture != null) {
					currentPicture.setImageBitmap(thumb);
					currentPicture.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(ContinueCameraActivity.this, "数据保存失败，请原谅", Toast.LENGTH_LONG).show();
			}
			try {
				cam.startPreview();
			} catch (Exception e) {
				Log.e("startPreview exception =" + e.getMessage());
			}
		}
	};

	private String savePhoto(byte[] data) {
		if (data == null) {
			return null;
		}
		String tempDate = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime());
		String imei = Global.getGlobal().getIMEI();
		String path = rootPath + tempDate + "_" + imei.substring(imei.length() - 8) + "_CAMERA.jpg";
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			boolean ret;
			if (pwidth != 0 && pwidth < bitmap.getWidth()) {
				ret = DrawableUtil.scaleAndSaveBitmap(bitmap, path, pwidth, 0, 85);
			} else {
				ret = DrawableUtil.saveBitmap(bitmap, 85, path);
			}
			return ret ? path : null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera == null) {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e("openCamera exception =" + e.getMessage());
			release();
			Toast.makeText(this, "系统不支持拍摄，请查看权限允许拍照后再试!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			try {
				camera.startPreview();
			} catch (Exception e) {
				Log.e("surfaceChanged exception =" + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void release() {
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
			}
		}
		camera = null;
		capturing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}
}
