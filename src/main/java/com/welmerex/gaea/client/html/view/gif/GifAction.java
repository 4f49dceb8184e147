package com.welmerex.gaea.client.html.view.gif;

/**
 *Gif解码时的回调函数，当解码结束时会告知外界
 *
 */
public interface GifAction {
	/**
	 * 解码结束
	 * @param parseStatus 解码是否成功
	 * @param showFrame  默认现实第几帧
	 */
	public void parseOk(boolean parseStatus,int showFrame);
}
