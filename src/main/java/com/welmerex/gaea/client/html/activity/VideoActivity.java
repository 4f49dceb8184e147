package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Records a video into the folder given in the "path" extra, with sound when the "mode" extra is
 * 2 (1 is picture only). Record starts, stop ends the recording, preview plays it back, and return
 * hands the file's path back in "value" with RESULT_OK (RESULT_CANCELED when nothing was
 * recorded). The time shows how long the recording runs.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback, OnClickListener {

	private SurfaceHolder holder_;
	private Camera camera_;
	private MediaRecorder recorder_;
	private MediaPlayer player_;
	private Button buttonPreview_;
	private Button buttonRecord_;
	private Button buttonStop_;
	private TextView textMinute_;
	private TextView textSecond_;
	private TextView textTime_;
	private String dir_;
	private int mode_;
	private String file_ = null;
	private boolean recording_ = false;
	private long startTime_ = 0;
	private final Handler handler_ = new Handler();

	private final Runnable timer_ = new Runnable() {
		public void run() {
			if (recording_) {
				long sec = (System.currentTimeMillis() - startTime_) / 1000;
				showTime(sec);
				handler_.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video);

		Bundle b = getIntent().getExtras();
		dir_ = b.getString("path");
		mode_ = b.getInt("mode");
		if (dir_ == null) {
			dir_ = "";
		}
		if (!dir_.endsWith("/")) {
			dir_ = dir_ + "/";
		}

		SurfaceView surface = (SurfaceView) findViewById(R.id.SurfaceView);
		holder_ = surface.getHolder();
		holder_.addCallback(this);
		holder_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		buttonPreview_ = (Button) findViewById(R.id.Buttonpreview);
		buttonRecord_ = (Button) findViewById(R.id.Buttonrecord);
		buttonStop_ = (Button) findViewById(R.id.Buttonstop);
		Button buttonReturn = (Button) findViewById(R.id.Buttonreturn);
		textMinute_ = (TextView) findViewById(R.id.TextViewminute);
		textSecond_ = (TextView) findViewById(R.id.TextViewsecond);
		textTime_ = (TextView) findViewById(R.id.TextViewtime);
		buttonPreview_.setOnClickListener(this);
		buttonRecord_.setOnClickListener(this);
		buttonStop_.setOnClickListener(this);
		buttonReturn.setOnClickListener(this);
		buttonPreview_.setEnabled(false);
		buttonStop_.setEnabled(false);
		showTime(0);
	}

	private void showTime(long sec) {
		textMinute_.setText(String.format("%02d", sec / 60));
		textSecond_.setText(String.format("%02d", sec % 60));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Buttonrecord) {
			startRecord();
		} else if (id == R.id.Buttonstop) {
			stopRecord();
		} else if (id == R.id.Buttonpreview) {
			playBack();
		} else if (id == R.id.Buttonreturn) {
			finishWithResult();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		stopRecord();
		if (file_ != null && new File(file_).exists()) {
			getIntent().putExtra("value", file_);
			setResult(RESULT_OK, getIntent());
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void openCamera() {
		if (camera_ != null) {
			return;
		}
		try {
			camera_ = Camera.open();
			camera_.setPreviewDisplay(holder_);
			camera_.startPreview();
		} catch (Exception e) {
			Log.e("video openCamera exception =" + e.getMessage());
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (camera_ != null) {
			try {
				camera_.stopPreview();
				camera_.release();
			} catch (Exception e) {
			}
			camera_ = null;
		}
	}

	private void startRecord() {
		if (recording_) {
			return;
		}
		stopPlayer();
		openCamera();
		new File(dir_).mkdirs();
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
		String file = dir_ + name + ".mp4";
		recorder_ = new MediaRecorder();
		try {
			if (camera_ != null) {
				camera_.unlock();
				recorder_.setCamera(camera_);
			}
			if (mode_ == 2) {
				recorder_.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			recorder_.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder_.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder_.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (mode_ == 2) {
				recorder_.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			recorder_.setOutputFile(file);
			recorder_.setPreviewDisplay(holder_.getSurface());
			recorder_.prepare();
			recorder_.start();
		} catch (Exception e) {
			Log.e("video record exception =" + e.getMessage());
			releaseRecorder();
			Toast.makeText(this, "系统不支持拍摄，请查看权限允许拍照后再试!", Toast.LENGTH_LONG).show();
			return;
		}
		file_ = file;
		recording_ = true;
		startTime_ = System.currentTimeMillis();
		textTime_.setText(getString(R.string.video_recording));
		buttonRecord_.setEnabled(false);
		buttonPreview_.setEnabled(false);
		buttonStop_.setEnabled(true);
		handler_.post(timer_);
	}

	private void stopRecord() {
		if (!recording_) {
			return;
		}
		recording_ = false;
		handler_.removeCallbacks(timer_);
		try {
			recorder_.stop();
		} catch (Exception e) {
			// Stopped too soon after the start: the file holds no video.
			new File(file_).delete();
			file_ = null;
		}
		releaseRecorder();
		textTime_.setText(getString(R.string.video_stop));
		buttonRecord_.setEnabled(true);
		buttonStop_.setEnabled(false);
		buttonPreview_.setEnabled(file_ != null);
	}

	private void releaseRecorder() {
		if (recorder_ != null) {
			recorder_.reset();
			recorder_.release();
			recorder_ = null;
		}
		if (camera_ != null) {
			try {
				camera_.lock();
			} catch (Exception e) {
			}
		}
	}

	private void playBack() {
		if (file_ == null || recording_) {
			return;
		}
		releaseCamera();
		stopPlayer();
		player_ = new MediaPlayer();
		try {
			player_.setDataSource(file_);
			player_.setDisplay(holder_);
			player_.prepare();
			player_.start();
			textTime_.setText(getString(R.string.video_priview));
		} catch (Exception e) {
			Log.e("video preview exception =" + e.getMessage());
			stopPlayer();
		}
	}

	private void stopPlayer() {
		if (player_ != null) {
			try {
				player_.stop();
			} catch (Exception e) {
			}
			player_.release();
			player_ = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRecord();
		stopPlayer();
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecord();
		stopPlayer();
		releaseCamera();
	}
}
