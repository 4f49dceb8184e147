/*
 * Holds one cache index row: local file path, source url and update time.
 */
package com.welmerex.gaea.client.manager;

public class OpenFileDataInfo {
	public String path_;
	public String url_;
	public String updatetime_;
}
