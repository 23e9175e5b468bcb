package com.evsara.apphelper;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures in bytes.
 */
public class memInfo {

	/**
	 * The memory the system has free.
	 */
	public static long getmem_UNUSED(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.availMem;
	}

	/**
	 * The Java heap this app uses.
	 */
	public static long getmem_USED() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}
}
