/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 hex characters,
 * wrapping the two checked exceptions of the JDK calls in RuntimeException.
 */
package com.fenvoria.vehiclemanager.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/** 字符串(UTF-8字节)的MD5，32位小写十六进制 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two characters, high nibble first. The mask is needed because b
				// is signed: for b = -1 (0xff), b >> 4 is still -1, and & 0x0f turns it into 15,
				// so the output is "ff".
				sb.append(HEX[(b >> 4) & 0x0f]);
				sb.append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
