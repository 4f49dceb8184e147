package com.welmerex.xpush.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the push client.
 */
public class IOUtil {

	/**
	 * Deletes everything inside folder and keeps the folder.
	 * 
	 * @return false when something could not be deleted
	 */
	public static boolean cleanFolder(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return folder.isDirectory();
		}
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				ok = deleteFolder(f) && ok;
			} else {
				ok = f.delete() && ok;
			}
		}
		return ok;
	}

	/**
	 * Deletes folder with all it holds.
	 */
	public static boolean deleteFolder(File folder) {
		if (!folder.exists()) {
			return true;
		}
		if (folder.isDirectory() && !cleanFolder(folder)) {
			return false;
		}
		return folder.delete();
	}

	/**
	 * Reads a UTF-8 text file; a leading BOM is dropped.
	 */
	public static String readTextFile(String path) throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			byte[] data = bos.toByteArray();
			if (data.length >= 3 && data[0] == (byte) 0xef && data[1] == (byte) 0xbb && data[2] == (byte) 0xbf) {
				return new String(data, 3, data.length - 3, "UTF-8");
			}
			return new String(data, "UTF-8");
		} finally {
			is.close();
		}
	}
}
