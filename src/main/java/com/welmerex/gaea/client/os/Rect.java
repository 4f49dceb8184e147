package com.welmerex.gaea.client.os;

/**
 * A rectangle in screen pixels: upper-left corner (x_, y_) and size (width_, height_).
 */
public class Rect {

	public int x_;

	public int y_;

	public int width_;

	public int height_;

	public Rect() {
		x_ = 0;
		y_ = 0;
		width_ = 0;
		height_ = 0;
	}

	public Rect(int x, int y, int width, int height) {
		x_ = x;
		y_ = y;
		width_ = width;
		height_ = height;
	}
}
