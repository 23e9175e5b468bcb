/*
 * compress writes the data through a deflater into memory, and decompress reads it back in 8 KB
 * chunks until the stream ends.
 */
package com.evsara.snsutils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * zlib (RFC 1950) compression. decompress returns null for data that is not whole zlib data.
 */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream deflater = new DeflaterOutputStream(out);
			deflater.write(data);
			// Closing finishes the deflate stream and writes its trailer, so the bytes are
			// complete only after this call.
			deflater.close();
		} catch (IOException e) {
			// A ByteArrayOutputStream does not fail.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		try {
			InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inflater.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			inflater.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
