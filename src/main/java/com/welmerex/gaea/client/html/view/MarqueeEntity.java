/*
 * Plain holder for marquee settings; MarqueeView.getView fills the loop, behavior, direction and
 * alternate flag and passes the object to ScrollTextView.
 */
package com.welmerex.gaea.client.html.view;

public class MarqueeEntity
{
	
	private int width;
	
	private int height;
	
	private String behavior;
	
	private boolean isalternate;
	
	private String direction;
	
	/**
	 * MarqueeView stores 0 here when its loop attribute was absent (-1).
	 */
	private int loop;

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getBehavior()
	{
		return behavior;
	}

	public void setBehavior(String behavior)
	{
		this.behavior = behavior;
	}

	public boolean isIsalternate()
	{
		return isalternate;
	}

	public void setIsalternate(boolean isalternate)
	{
		this.isalternate = isalternate;
	}

	public String getDirection()
	{
		return direction;
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}

	public int getLoop()
	{
		return loop;
	}

	public void setLoop(int loop)
	{
		this.loop = loop;
	}

}
