/*
 * Tests both ways SNSNativeLibLoader.initNativeLib gets a native library: loading an installed one
 * by name, and extracting it from the APK when no library of that name is installed. The second
 * test writes a small zip with the library under lib/armeabi and points the application's
 * sourceDir at it.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SNSNativeLibLoaderTest {

	@Test
	public void loadsTheGameLibraryFromTheLibraryPath() {
		Context context = RuntimeEnvironment.getApplication();
		SNSNativeLibLoader.initNativeLib(context, "game", "libgame.so");
		// With no copy in the files directory, the library was loaded from the library path
		// without extraction.
		assertFalse(new File(context.getFilesDir(), "libgame.so").exists());
	}

	@Test
	public void extractsTheLibraryFromTheApkWhenItIsNotInstalled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reads the real libgame.so from java.library.path so the extracted bytes can be compared
		// exactly.
		byte[] library = Files.readAllBytes(new File(System.getProperty("java.library.path"), "libgame.so").toPath());
		File apk = new File(context.getCacheDir(), "app.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("lib/armeabi/libgame.so"));
			zip.write(library);
		}
		context.getApplicationInfo().sourceDir = apk.getPath();

		// "gamenotinstalled" names no installed library, which forces extraction of the APK entry
		// named by the third argument.
		SNSNativeLibLoader.initNativeLib(context, "gamenotinstalled", "libgame.so");
		assertArrayEquals(library, Files.readAllBytes(new File(context.getFilesDir(), "libgame.so").toPath()));
	}
}
