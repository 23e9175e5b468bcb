/*
 * Creates a new log file when constructed and appends one time-stamped line per println, flushing
 * each line; close ends writing, and a println after it throws an IOException from the closed
 * writer.
 */
package com.evsara.snsutils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SNSPushService's log: one time-stamped line per message in a new file under
 * <external storage>/SNSPushService/ for each service start.
 */
public class ConnectionLog {
	private final String mPath;
	private final Writer mWriter;
	private final SimpleDateFormat mTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public ConnectionLog() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "SNSPushService");
		// An existing directory is reused; construction fails only when the directory is absent
		// and cannot be made.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File file = new File(dir, "push-" + name + ".log");
		mPath = file.getAbsolutePath();
		mWriter = new BufferedWriter(new FileWriter(file));
	}

	public String getPath() {
		return mPath;
	}

	public void println(String message) throws IOException {
		mWriter.write(mTimestamp.format(new Date()) + " " + message + "\n");
		// Flushing every line keeps the file current even if close is never called.
		mWriter.flush();
	}

	public void close() throws IOException {
		mWriter.close();
	}
}
