/*
 * Plays an animated GIF in an ImageView. The constructor builds a GifDecode for the path,
 * registers this view as its callback and calls startToDecoder. That method starts drawing at once
 * if the decoder reports it is already decoded, and otherwise passes it the file stream, after
 * which parseOk starts drawing. DrawThread pulls a frame every 200 ms and posts to redrawHandler,
 * which shows it.
 */
package com.welmerex.gaea.client.html.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用于显示GIF动画
 * 
 * 
 */
public class GifView extends ImageView implements GifAction {
	/** gif解码 **/
	private GifDecode gifDecoder;
	/** 当前要画的帧 **/
	private Bitmap currentImage;
	/** 重绘线程 **/
	private DrawThread drawThread = null;
	/** gif文件的路径 **/
	private String path = null;
	private InputStream is = null;

	/**
	 * Frames come from DrawThread but are set on the view here, on the looper thread that created
	 * the handler; exceptions are only logged.
	 */
	private final Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				drawImage();	
			}catch(Exception ex) {
				Log.e(ex.toString());
			}
		}
	};

	/**
	 * 
	 * @param context
	 * @param filepath
	 */
	public GifView(Context context, String filepath) {
		super(context);

		path = filepath;

		gifDecoder = new GifDecode(filepath);
		gifDecoder.setGifView(this);

			startToDecoder(); 
			
	}
	/**
	 * 开始gif解码
	 */
	public void startToDecoder(){
		
		is = FileUtil.getFileInputStream(path, this.getContext());
		if(is != null){
			if(gifDecoder.hasDecoded()){
			
				drawThread = new DrawThread();
				drawThread.start();
				
				try {
					is.close();
				} catch (IOException e) {

				}
			}else{
				gifDecoder.setInputStream(is);
				gifDecoder.start();
			}
		}
	}
	/**
	 * 重绘图像
	 */
	private void reDraw() {

		if (redrawHandler != null) {
			Message msg = redrawHandler.obtainMessage();
			redrawHandler.sendMessage(msg);
		}

	}
	/**
	 * 改变图像并重绘
	 */
	private void drawImage() {
		if (currentImage != null) {
			setImageBitmap(currentImage);
		}

	}

	/**
	 * 销毁资源,停止线程
	 */
	public void stopDrawThread() {
		if (drawThread != null) {
			drawThread.stopThread();
			drawThread.interrupt();
			drawThread = null;
			Log.i("stop draw thread");
		}
		
		if (gifDecoder != null) {
			gifDecoder.interrupt();
			gifDecoder.destroy();
			gifDecoder = null;
			Log.i("stop decoder thread");
		}
		if (currentImage != null && ! currentImage.isRecycled()) {
			currentImage = null;
		}
		
	}

	/**
	 * 绘制线程
	 * 
	 * 
	 */
	private class DrawThread extends Thread {

		private boolean isRun = true;

		public void stopThread() {
			isRun = false;
			interrupt();

		}

		
	
		@Override
		public void run() {
			while (isRun && gifDecoder != null) {
				// Reads the shared field once, since stopDrawThread can null gifDecoder between
				// the loop check and next().
				GifDecode decoder = gifDecoder;
				if (decoder == null) {
					break;
				}
				currentImage = decoder.next();
				// A null frame ends the loop after this pass; drawImage ignores null, so the last
				// frame stays shown.
				if(currentImage == null){
					isRun  = false;
				}

				reDraw();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

	}
	/**
	 * 重载解码结束后的回调函数
	 */
	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// Replaces any running draw thread so only one thread posts frames.
		if (parseStatus) {
			if(drawThread != null){
				drawThread.stopThread();
				drawThread = null;
			}
			//重载解码结束后的回调函数
			drawThread = new DrawThread();
			drawThread.start();
		}

	}
}
