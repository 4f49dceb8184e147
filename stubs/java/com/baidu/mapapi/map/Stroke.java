// Stand-in for the Baidu Map SDK (a renderer): the outline (width in pixels, ARGB colour) of a shape.
package com.baidu.mapapi.map;

public final class Stroke {

	public final int strokeWidth;
	public final int color;

	public Stroke(int width, int color) {
		this.strokeWidth = width;
		this.color = color;
	}
}
