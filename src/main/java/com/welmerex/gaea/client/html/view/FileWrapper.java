package com.welmerex.gaea.client.html.view;

import java.io.File;

/**
 * Wraps a photo file so that Arrays.sort puts the newest first: by last modification time,
 * newest first, and by name, greatest first, when the times are equal (photo names begin with
 * their time stamp).
 */
public class FileWrapper implements Comparable<FileWrapper> {
	private File file_;

	public FileWrapper(File file) {
		file_ = file;
	}

	public File getFile() {
		return file_;
	}

	@Override
	public int compareTo(FileWrapper other) {
		long a = file_.lastModified();
		long b = other.file_.lastModified();
		if (a != b) {
			return a > b ? -1 : 1;
		}
		return other.file_.getName().compareTo(file_.getName());
	}
}
