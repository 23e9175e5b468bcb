package com.evsara.snsutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to and from files and streams, file copies and downloads. Nothing here throws: a
 * read that fails gives null, a write or copy that fails gives false.
 */
public class SNSFileUtil {

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static String readTextFromInputStream(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes and flushes the text; the caller closes the stream.
	 */
	public static boolean writeTextToOutputStream(OutputStream out, String text) {
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Null when the file is absent or cannot be read.
	 */
	public static String readTextFromFile(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(path);
			try {
				return readTextFromInputStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the file's content with the text.
	 */
	public static boolean writeTextToFile(String path, String text) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				return writeTextToOutputStream(out, text);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyFile(String fromPath, String toPath) {
		try {
			InputStream in = new FileInputStream(fromPath);
			try {
				return copyStream(in, toPath);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Downloads url to path on a worker thread, then calls the callback on the main thread with
	 * the path and "1" when the file was saved, "0" when not, through AsyncFileLoader.
	 */
	public static void downloadFile(final String url, final String path, final SNSFBFuncCallback callback) {
		new AsyncFileLoader(url, path, new AsyncFileLoader.FileLoaderCallback() {
			public void fileLoaded(AsyncFileLoader loader, boolean success) {
				if (callback != null) {
					callback.onFuncCompleted(path, success ? "1" : "0");
				}
			}

			public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
			}
		}).load();
	}

	private static boolean copyStream(InputStream in, String toPath) {
		try {
			OutputStream out = new FileOutputStream(toPath);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
