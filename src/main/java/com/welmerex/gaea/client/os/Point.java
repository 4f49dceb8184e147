/*
 * Holds a mutable x,y pair; copy and SetXY overwrite both values in place.
 */
package com.welmerex.gaea.client.os;

public class Point {
	public int x_;
	public int y_;
	public Point() {
		x_ = 0;
		y_ = 0;
	}
	public Point(int x, int y) {
		x_ = x;
		y_ = y;
	}
	public void copy(Point point_) {
		x_ = point_.x_;
		y_ = point_.y_;
	}
	public void SetXY(int x, int y) {
		x_ = x;
		y_ = y;
	}
	public String toString(){
		return "x="+x_+",y="+y_;
	}
}
