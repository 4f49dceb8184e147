/*
 * Holds image bytes fetched for a control on an HTML page, with the page, file path and app it
 * belongs to.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

import java.io.ByteArrayOutputStream;

public class GetImageRspEvent extends EventObj{
public  View ctrlView_ = null; // 对应的控件
	
	public HtmlPage HtmlPage_ = null;
	public String imgFilePath_ = ""; // 对应图片文件的路径
		
	public  String htmlPageUniqueIdentifier_ = new String();
	public String pushidentifier_ = "";
	/**
	 * Starts as an empty stream, so callers can write image bytes into it directly.
	 */
	public ByteArrayOutputStream image_ = new ByteArrayOutputStream();
 public String appid_ = "";
	
	public GetImageRspEvent(){
		super(26);
		
	}

}
