/*
 * Records uncaught exceptions to crash.log in the app's private Report directory, then passes them
 * to whichever handler was the default when this one was created. The text holds the exception,
 * the thread and its stack frames, plus the direct cause and its frames. Deeper causes are not
 * included.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SNSExceptionHandler implements Thread.UncaughtExceptionHandler{
	
	private Activity app = null;
	/**
	 * Captured at construction, so this object must be built before it is installed as the default
	 * handler, or it would capture and forward to itself.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

	public SNSExceptionHandler(Activity activity) {
		app = activity;
	}

	public void uncaughtException(Thread t, Throwable e) {
		final StackTraceElement[] arr = e.getStackTrace();
        final String threadInfo = t.toString();
        String errMsg = "Exception: "+ e.toString() + "\n";
        errMsg += "StackTrace:\n" + threadInfo;
        for (int i = 0; i < arr.length; i++) {
            errMsg += "    " + arr[i].toString() + "\n";
        }
        // append the cause and its stack trace as well
        Throwable cause = e.getCause();
        if (cause != null) {
            errMsg += "Cause:" + cause.toString() + "\n";
            final StackTraceElement[] arr2 = cause.getStackTrace();
            for (int i = 0; i < arr2.length; i++) {
            	errMsg += "    " + arr2[i].toString() + "\n";
            }
        }
        try{
        	// The stream is opened without append, so each crash overwrites the previous
        	// crash.log.
        	FileOutputStream trace = new FileOutputStream(new File(app.getDir("Report", Context.MODE_PRIVATE), "crash.log"));
        	trace.write(errMsg.getBytes());
        	trace.close();
        } catch(IOException ioe) {
        	SNSConfigManager.getConfigManager().logErrorInfo("failed to write crash.log:");
        	SNSConfigManager.getConfigManager().logException(ioe);
        }
		// Forwarding runs even when writing fails, so the previous handler still sees every crash.
		defaultUEH.uncaughtException(t, e);
	}  
}
