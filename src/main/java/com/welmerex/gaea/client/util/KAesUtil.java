package com.welmerex.gaea.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a raw key of 16, 24 or 32 bytes. encryptFile turns "x" into
 * "x.aes" and decryptFile turns "x.aes" back into "x"; each removes its source on success.
 */
public class KAesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final String AES_EXT = ".aes";

	private static Cipher getCipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return getCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	/**
	 * Encrypts path into path + ".aes" and deletes path.
	 */
	public static boolean encryptFile(byte[] key, String path) {
		return cryptFile(Cipher.ENCRYPT_MODE, key, path, path + AES_EXT);
	}

	/**
	 * Decrypts path (ending in ".aes") into the same path without ".aes", and deletes path.
	 */
	public static boolean decryptFile(byte[] key, String path) {
		String dest = path.endsWith(AES_EXT) ? path.substring(0, path.length() - AES_EXT.length()) : path + ".dec";
		return cryptFile(Cipher.DECRYPT_MODE, key, path, dest);
	}

	private static boolean cryptFile(int mode, byte[] key, String src, String dest) {
		File srcFile = new File(src);
		File destFile = new File(dest);
		InputStream in = null;
		OutputStream out = null;
		try {
			Cipher cipher = getCipher(mode, key);
			in = new FileInputStream(srcFile);
			out = new CipherOutputStream(new FileOutputStream(destFile), cipher);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			in = null;
			out.close();
			out = null;
			srcFile.delete();
			return true;
		} catch (Exception e) {
			Log.e("KAesUtil.cryptFile " + src + ": " + e.getMessage());
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e2) {
			}
			destFile.delete();
			return false;
		}
	}
}
