package com.welmerex.gaea.client.html.view;

/**
 * Offsets are relative to the paragraph. addNode always leaves pNext null.
 */
public class ParaViewNode {
	
    public int xoffset; // the view's x offset of paragraph
    public int yoffset; // the view's y offset of paragraph
    public int xspan; // the view's width
    public int yspan; // the view's height
    public View pView;
    public int lineHeight_;  //line height
    public ParaViewNode pNext;
}
