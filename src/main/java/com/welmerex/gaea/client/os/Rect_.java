package com.welmerex.gaea.client.os;

public class Rect_ {
	
	public int X;

	
	public int Y;

	
	public int Width;

	
	public int Height;

	/**
	 * Initializes a new instance of the {@link Rect_} class.
	 */
	public Rect_() {

		X = 0;
		Y = 0;
		Width = 0;
		Height = 0;
	}

	/**
	 * Initializes a new instance of the {@link Rect_} class with the specified location and size.
	 *
	 * @param x The x-coordinate of the upper-left corner of the drawing rectangle.
	 * @param y The y-coordinate of the upper-left corner of the drawing rectangle.
	 * @param width The width of the drawing rectangle.
	 * @param height  The height of the drawing rectangle.
	 */
	public Rect_(int x, int y, int width, int height) {
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	/**
	 * Initializes a new instance of the {@link Rect_} class from the specified drawing rectangle.
	 *
	 * @param rect The {@link Rect_} object from which to create the new {@link Rect_}.
	 */
	public Rect_(Rect_ rect) {
		X = rect.X;
		Y = rect.Y;
		Width = rect.Width;
		Height = rect.Height;
	}

	/**
	 * Copies another rectangle to this rectangle.
	 *
	 * @param rect The {@link Rect_} object to copy from.
	 */
	public void copy(Rect_ rect) {
		X = rect.X;
		Y = rect.Y;
		Width = rect.Width;
		Height = rect.Height;
	}

	/**
	 * Creates a new rectangle, which will be an exact copy of this rectangle.
	 *
	 * @return The new {@link Rect_} object.
	 */
	public Rect_ clone() {
		// Builds a new object directly, so the copy shares nothing with this one.
		Rect_ rect = new Rect_();
		rect.X = X;
		rect.Y = Y;
		rect.Width = Width;
		rect.Height = Height;
		return rect;
	}

	/**
	 * Gets the x-coordinate and y-coordinate of the upper-left corner of this rectangle.
	 * @return The upper-left corner of this rectangle.
	 */
	public Point GetLocation() {
		// Returns a new Point, so changing it does not move this rectangle.
		return new Point(X, Y);
	}

	/**
	 * Sets the upper-left corner of this rectangle.
	 * @param pt The upper-left corner of this rectangle.
	 */
	public void SetLocation(Point pt) {
		X = pt.x_;
		Y = pt.y_;
	}

	/**
	 * Gets the width and height of this rectangle.
	 * @return The width and height of this rectangle.
	 */
	public Size GetSize() {
		return new Size(Width, Height);
	}

	/**
	 * Sets the width and height of this rectangle.
	 * @param sz The width and height of this rectangle.
	 */
	public void SetSize(Size sz) {
		Width = sz.width_;
		Height = sz.height_;
	}

	/**
	 * Determines whether the specified point is inside this rectangle.
	 * @param x The x-coordinate of the point.
	 * @param y The y-coordinate of the point.
	 * @return <b>true</b> if the specified point is inside this rectangle; otherwise, <b>false</b>.
	 */
	public boolean Contains(int x, int y) {
		// Edges are inclusive: with X=0 and Width=10, x=10 is inside.
		return (((x >= X) && (y >= Y)) && ((x - X) <= Width) && ((y - Y) <= Height));
	}

	/**
	 * Determines whether the specified {@link Rect_} object is inside this rectangle.
	 * @param rect The specified {@link Rect_} to be tested.
	 * @return <b>true</b> if the specified {@link Rect_} is inside this rectangle; otherwise, <b>false</b>.
	 */
	public boolean Contains(Rect_ rect) {
		return (rect.X >= X) && ((rect.X + rect.Width) <= (X + Width))
			&& (rect.Y >= Y) && ((rect.Y + rect.Height) <= (Y + Height));
	}

	/**
	 * Determines whether the specified {@link Rect_} object collides with this rectangle.
	 *
	 * @param rect The specified {@link Rect_} to be tested.
	 * @return <b>true</b> if the specified {@link Rect_} collides with this rectangle; otherwise, <b>false</b>.
	 */
	public boolean Collides(Rect_ rect) {
		// Rectangles that only touch at an edge count as colliding; a null rect gives false.
		return ((rect != null) && (((rect.X + rect.Width) >= X) && ((rect.Y + rect.Height) >= Y)) && (((X + Width) >= rect.X) && ((Y + Height) >= rect.Y)));
	}

	/**
	 * Offsets the location of this rectangle with the specified amount.
	 * @param x The horizontal offset.
	 * @param y The vertical offset.
	 */
	public void Offset(int x, int y) {
		X += x;
		Y += y;
	}

	/**
	 * Inflates the size of this rectangle by the specified amount.
	 * @param width The amount to inflate this rectangle horizontally.
	 * @param height The amount to inflate this rectangle vertically.
	 */
	public void Inflate(int width, int height) {
		// X and Y stay put, so only the right and bottom edges move.
		Width += width;
		Height += height;
	}

	/**
	 * Zoom the size of this rectangle by the specified amount. A positive value will increase the rectangle and a negative value will decrease it.
	 * @param pix The amount to zoom this rectangle.
	 */
	public void Zoom(int pix) {		
		// Grows by pix on every side: pix=2 on (10,10,20,20) gives (8,8,24,24); a negative pix
		// shrinks it.
		X -= pix;
		Y -= pix;
		Width += pix + pix;
		Height += pix + pix;
	}

	/**
	 * Returns a {@link Rect_} that represents the intersection of two {@link Rect_} objects.
	 * @param a A {@link Rect_} object to intersect.
	 * @param b A {@link Rect_} object to intersect.
	 * @return A rectangle that represents the intersection of two {@link Rect_} objects.
	 */
	public static Rect_ Intersect(Rect_ a, Rect_ b) {
		// No overlap returns (0,0,0,0). Rectangles that only touch give a zero-size result on the
		// shared edge: a spanning 0..10 and b spanning 10..20 give X=10, Width=0.
		int left = Math.max(a.X, b.X);
		int top = Math.max(a.Y, b.Y);
		int right = Math.min(a.X + a.Width, b.X + b.Width);
		int bottom = Math.min(a.Y + a.Height, b.Y + b.Height);
		int width;
		int height;

		if ((left <= right) && (top <= bottom)) {
			width = right - left;
			height = bottom - top;
		} else {
			width = 0;
			height = 0;
			top = 0;
			left = 0;
		}
		return new Rect_(left, top, width, height);
	}

	/**
	 * Gets the x-coordinate of the right edge of this rectangle.
	 * @return The x-coordinate of the right edge of this rectangle.
	 */
	public int GetRight() {
		return (X + Width);
	}

	/**
	 * Gets the y-coordinate of the bottom edge of this rectangle.
	 * @return The y-coordinate of the bottom edge of this rectangle.
	 */
	public int GetBottom() {
		return (Y + Height);
	}

	public void SetRect(int x, int y, int width, int height) {
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	public void SetRect(Rect_ rect) {
		X = rect.X;
		Y = rect.Y;
		Width = rect.Width;
		Height = rect.Height;
	}
	
	public String toString(){
		return X+","+Y+","+Width+","+Height;
	}

}
