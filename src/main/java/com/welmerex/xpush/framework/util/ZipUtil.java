package com.welmerex.xpush.framework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks push documents and channel lists.
 */
public class ZipUtil {

	/**
	 * Extracts zipFile into folder dstPath. Entries that would land outside it are refused.
	 */
	public static void unZipFile(File zipFile, String dstPath) throws IOException {
		File dst = new File(dstPath);
		if (!dst.exists() && !dst.mkdirs()) {
			throw new IOException("cannot create " + dstPath);
		}
		String root = dst.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[4096];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dst, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = is.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					is.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
