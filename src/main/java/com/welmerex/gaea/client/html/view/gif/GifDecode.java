package com.welmerex.gaea.client.html.view.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.welmerex.gaea.client.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Decodes a GIF file on its own thread into frames, one every FRAME_TIME ms of the animation, and
 * tells its GifView through parseOk when done. The frames are kept by path, so a later decoder
 * of the same file reports hasDecoded() and needs no stream. next() hands the frames out in turn,
 * round and round; it gives null when there is none.
 */
public class GifDecode extends Thread {

	/** Time between two frames taken from the animation, the pace GifView draws at. */
	private static final int FRAME_TIME = 200;

	private static final HashMap<String, ArrayList<Bitmap>> decoded_ = new HashMap<String, ArrayList<Bitmap>>();

	private String path_;
	private InputStream in_;
	private GifAction action_;
	private ArrayList<Bitmap> frames_;
	private int index_ = 0;

	public GifDecode(String path) {
		path_ = path;
		synchronized (decoded_) {
			frames_ = decoded_.get(path);
		}
	}

	public void setGifView(GifView view) {
		action_ = view;
	}

	public boolean hasDecoded() {
		return frames_ != null && frames_.size() > 0;
	}

	public void setInputStream(InputStream is) {
		in_ = is;
	}

	@Override
	public void run() {
		ArrayList<Bitmap> frames = null;
		try {
			frames = decode(in_);
		} catch (Exception e) {
			Log.e("gif decode error:" + e.toString());
		} finally {
			if (in_ != null) {
				try {
					in_.close();
				} catch (IOException e) {
				}
				in_ = null;
			}
		}
		if (isInterrupted()) {
			return;
		}
		boolean ok = frames != null && frames.size() > 0;
		if (ok) {
			synchronized (decoded_) {
				decoded_.put(path_, frames);
			}
			frames_ = frames;
		}
		GifAction action = action_;
		if (action != null) {
			action.parseOk(ok, 0);
		}
	}

	private ArrayList<Bitmap> decode(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		byte[] data = bos.toByteArray();
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return null;
		}
		int duration = movie.duration();
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		int time = 0;
		do {
			if (isInterrupted()) {
				return null;
			}
			Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(time);
			movie.draw(new Canvas(frame), 0, 0);
			frames.add(frame);
			time += FRAME_TIME;
		} while (time < duration);
		return frames;
	}

	public Bitmap next() {
		ArrayList<Bitmap> frames = frames_;
		if (frames == null || frames.size() == 0) {
			return null;
		}
		if (index_ >= frames.size()) {
			index_ = 0;
		}
		return frames.get(index_++);
	}

	/** Lets go of the view and the stream; the decoded frames stay for the next decoder. */
	public void destroy() {
		action_ = null;
		frames_ = null;
		if (in_ != null) {
			try {
				in_.close();
			} catch (IOException e) {
			}
			in_ = null;
		}
	}
}
