package com.welmerex.xpush.valueobj;

import java.util.LinkedHashMap;

/**
 * Result of a push server request. Header names are lower case.
 */
public class WebResponse {
	public int statusCode;
	public String body;
	public int bodyLength;
	/** set when the body was saved to a file */
	public String bodyFilepath;
	public LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
}
