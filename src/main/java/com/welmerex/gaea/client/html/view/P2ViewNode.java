/*
 * Holds a view with its origin and size, and derives its right and bottom edges from them.
 */
package com.welmerex.gaea.client.html.view;

class P2ViewNode {
	public int x_;

	public int y_;

	public int width_;

	public int height_;
	
	public View pView;
	
	public P2ViewNode()
	{
		x_ = 0;
		y_ = 0;
		width_ = 0;
		height_ = 0;
	}

	public int getRight() {
		return x_ + width_;
	}

	public int  getBottom() {
		return y_ + height_;
	}

}
