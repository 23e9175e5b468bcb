package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 with padding and no line breaks. Decoding skips white space, so text split
 * into lines decodes too.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String text) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException("Not Base64: " + e.getMessage(), e);
		}
	}

	public static byte[] decode(byte[] source) throws Base64DecoderException {
		return decode(new String(source, StandardCharsets.ISO_8859_1));
	}
}
