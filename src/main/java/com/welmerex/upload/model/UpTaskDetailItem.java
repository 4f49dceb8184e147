package com.welmerex.upload.model;

/**
 * A file waiting in the upload queue.
 */
public class UpTaskDetailItem {
	/** queue row id */
	public long id = -1;
	public String filename;
	public String filepath;
	public long filesize;
	/** yyyy-MM-dd HH:mm:ss SSS */
	public String taskaddtime;
	/** extra form fields as a JSON object */
	public String params;

	@Override
	public String toString() {
		return "id=" + id + ",filename=" + filename + ",filepath=" + filepath + ",filesize=" + filesize
				+ ",taskaddtime=" + taskaddtime + ",params=" + params;
	}
}
