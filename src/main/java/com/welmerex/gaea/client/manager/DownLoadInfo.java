/*
 * Holds one download's name, path, byte counts, transfer number, list type and display flags, and
 * formats its progress as kilobyte text.
 */
package com.welmerex.gaea.client.manager;

public class DownLoadInfo {

	static final public int DOWNLOADINFOPADNONE = 0;
	static final public int DOWNLOADINFOPADEDIT = 1;
	public String fileName = "";
	public String path = "";
	public long totalSize = 0;
	public long currentSize = 0;
	public int transId_ = 0;
	/**
	 * Starts as in-progress; DownLoadInfoManager.add overwrites it with the list the entry is
	 * placed in.
	 */
	public int type = DownLoadInfoManager.DOWN_LOADING;
	public String url = "";
	public String updateTime = "";
	public int infoStatePad = DOWNLOADINFOPADNONE;
	public boolean infoPausePad = false;

	/**
	 * Divides by 1000, not 1024: 1500 of 4000 bytes gives 1.5KB / 4.0KB, and a finished 4000-byte
	 * file gives just 4.0KB.
	 */
	public String getProgressInfo() {
		String strInfo = currentSize == totalSize ? (double) totalSize / 1000
				+ "KB" : (double) currentSize / 1000 + "KB / "
				+ (double) totalSize / 1000 + "KB";
		return strInfo;
	}

	/**
	 * Same as getProgressInfo, but while unfinished it shows only the current size, such as 1.5KB.
	 */
	public String getProgressInfoPad() {
		String strInfo = currentSize == totalSize ? (double) totalSize / 1000
				+ "KB" : (double) currentSize / 1000 + "KB";
		return strInfo;
	}
}
