package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SNSStringUtil {

	/**
	 * Lowercase hex SHA-1 of the text's UTF-8 bytes, 40 characters.
	 */
	public static String SHA1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return MD5Util.bufferToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the device's time zone; null when the text does not match.
	 * Parsing is lenient, so "24:00" is midnight at the end of that day.
	 */
	public static Date convertStringToDate(String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Compares dotted versions number by number, so that "10.0" is above "9.9". */
	public static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			int d = Integer.parseInt("0" + (i < x.length ? x[i] : "").replaceAll("\\D", ""))
					- Integer.parseInt("0" + (i < y.length ? y[i] : "").replaceAll("\\D", ""));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public static boolean stringArrayExists(String[] array, String text) {
		for (String item : array) {
			if (item.equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The English plural of word for count: "coin" gives "coins", "box" "boxes", "berry"
	 * "berries"; a count of 1 or less keeps the word as it is.
	 */
	public static String getPluralWord(String word, int count) {
		if (count <= 1 || word == null || word.length() == 0) {
			return word;
		}
		String lower = word.toLowerCase(Locale.US);
		if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z")
				|| lower.endsWith("ch") || lower.endsWith("sh")) {
			return word + "es";
		}
		if (lower.length() > 1 && lower.endsWith("y") && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
			return word.substring(0, word.length() - 1) + "ies";
		}
		return word + "s";
	}
}
