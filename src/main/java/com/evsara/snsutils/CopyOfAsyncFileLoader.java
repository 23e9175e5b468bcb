package com.evsara.snsutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An AsyncFileLoader that copies the complete download to the local path and keeps the "~" file
 * beside it: the "~" file tells SNSLoadItemsRequest that the stored version belongs to a whole
 * download.
 */
public class CopyOfAsyncFileLoader extends AsyncFileLoader {
	public interface FileLoaderCallback {
		void fileLoaded(CopyOfAsyncFileLoader loader, boolean success);

		void fileLoadingPercent(CopyOfAsyncFileLoader loader, int percent);
	}

	private FileLoaderCallback copyCallback;

	public CopyOfAsyncFileLoader(String url, String localPath, FileLoaderCallback callback) {
		super(url, localPath, null);
		this.copyCallback = callback;
	}

	@Override
	boolean keepFile(File partFile, File localFile) throws IOException {
		InputStream in = new FileInputStream(partFile);
		OutputStream out = new FileOutputStream(localFile);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return true;
	}

	@Override
	void notifyLoaded(boolean success) {
		copyCallback.fileLoaded(this, success);
	}

	@Override
	void notifyPercent(int percent) {
		copyCallback.fileLoadingPercent(this, percent);
	}
}
