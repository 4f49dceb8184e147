package com.welmerex.custom.login.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text; the cipher text is written as lower-case hex.
 * The same key and input always give the same output. The key is the first 8 bytes of the
 * key string's UTF-8 bytes, padded with zeros when it is shorter.
 */
public class DesUtils {

	private static final String DEFAULT_KEY = "gaeacust";

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DesUtils() throws Exception {
		this(DEFAULT_KEY);
	}

	public DesUtils(String key) throws Exception {
		Key desKey = getKey(key.getBytes("UTF-8"));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, desKey);
	}

	public String encrypt(String str) throws Exception {
		return byteArr2HexStr(encryptCipher.doFinal(str.getBytes("UTF-8")));
	}

	public String decrypt(String str) throws Exception {
		return new String(decryptCipher.doFinal(hexStr2ByteArr(str)), "UTF-8");
	}

	private static Key getKey(byte[] keyBytes) {
		byte[] arrB = new byte[8];
		for (int i = 0; i < keyBytes.length && i < arrB.length; i++) {
			arrB[i] = keyBytes[i];
		}
		return new SecretKeySpec(arrB, "DES");
	}

	private static String byteArr2HexStr(byte[] arrB) {
		StringBuilder sb = new StringBuilder(arrB.length * 2);
		for (int i = 0; i < arrB.length; i++) {
			int v = arrB[i] & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	private static byte[] hexStr2ByteArr(String str) {
		int len = str.length() / 2;
		byte[] arrOut = new byte[len];
		for (int i = 0; i < len; i++) {
			arrOut[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return arrOut;
	}
}
