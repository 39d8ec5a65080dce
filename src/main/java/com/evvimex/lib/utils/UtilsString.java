/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.evvimex.lib.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class UtilsString {
	/** 32 位小写 MD5 */
	public static String MD5(String str) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// %032x pads on the left with zeros, because BigInteger drops leading zero bytes of
			// the digest.
			return String.format("%032x", new BigInteger(1, b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
