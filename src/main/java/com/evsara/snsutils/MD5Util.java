/*
 * Hashes text with MD5 and writes any byte array as lowercase hex.
 */
package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * Lowercase hex MD5 of the text's UTF-8 bytes, 32 characters.
	 */
	public static String getMD5String(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return bufferToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Two lowercase hex digits per byte.
	 */
	public static String bufferToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops the sign bits Java adds when shifting a negative byte: byte -1 gives
			// (b >> 4) & 0xf = 15 and b & 0xf = 15, so "ff"; byte 10 gives "0a", keeping two
			// digits.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
