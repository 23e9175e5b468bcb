package com.evsara.snsutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a local file on a background thread. The body goes to the local path with
 * "~" appended and takes the local name only when complete, so a file at the local path is always
 * whole. The callback runs on the main thread: fileLoadingPercent as the body arrives (when its
 * length is known), then fileLoaded exactly once per load.
 */
public class AsyncFileLoader {
	public interface FileLoaderCallback {
		void fileLoaded(AsyncFileLoader loader, boolean success);

		void fileLoadingPercent(AsyncFileLoader loader, int percent);
	}

	private String url;
	private String localPath;
	private FileLoaderCallback callback;
	private Object userData = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncFileLoader(String url, String localPath, FileLoaderCallback callback) {
		this.url = url;
		this.localPath = localPath;
		this.callback = callback;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public Object getUserData() {
		return userData;
	}

	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				File partFile = new File(localPath + "~");
				try {
					download(partFile);
					success = keepFile(partFile, new File(localPath));
				} catch (Exception e) {
					Log.w("AsyncFileLoader", "download failed: " + url, e);
					partFile.delete();
				}
				final boolean loaded = success;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyLoaded(loaded);
					}
				});
			}
		}).start();
	}

	private void download(File partFile) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			long total = connection.getContentLength();
			File folder = partFile.getParentFile();
			if (folder != null) {
				folder.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[8192];
				long received = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					received += n;
					if (total > 0) {
						final int percent = (int) (received * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyPercent(percent);
								}
							});
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Gives the complete download its local name. */
	boolean keepFile(File partFile, File localFile) throws IOException {
		localFile.delete();
		return partFile.renameTo(localFile);
	}

	void notifyLoaded(boolean success) {
		callback.fileLoaded(this, success);
	}

	void notifyPercent(int percent) {
		callback.fileLoadingPercent(this, percent);
	}
}
