package com.welmerex.gaea.client.html.view.bi;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base for chart views; each subclass draws itself into the rectangle given by offset and size.
 */
public abstract class AbstractChart {

	public int isClick = -1;  
	public AbstractChart(){
		
	}
	
	/**
	 * 图形绘制函数
	 * @param canvas
	 * @param offsetX  x坐标偏移
	 * @param offsetY  y坐标偏移
	 * @param width 
	 * @param height
	 * @param paint
	 */
	abstract public void draw(Canvas canvas, int offsetX, int offsetY, int width, int height, Paint paint);
	
}
