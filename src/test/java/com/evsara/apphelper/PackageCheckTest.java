/*
 * Checks the start-up integrity check. A Robolectric shadow serves an altered iapitemlist, and
 * every other raw resource comes from the real Resources. The splash shows "Package Corrupt",
 * starts no activity and does not finish. Pressing OK must call System.exit(0), which a temporary
 * SecurityManager turns into an exception the test catches before checking the started store
 * intent.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;

import com.zallavik.puzzles.free.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** A package whose protected file was changed shows "Package Corrupt", stays on the splash, and OK opens the store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageCheckTest.ChangedIapList.class)
public class PackageCheckTest {

	/** The package as repackaged by someone who made the coins cheaper in res/raw/iapitemlist. */
	@Implements(Resources.class)
	public static class ChangedIapList extends ShadowResources {
		/**
		 * The real Resources object behind this shadow, needed to reach the unshadowed method.
		 */
		@RealObject
		Resources resources;

		@Implementation
		protected InputStream openRawResource(int id) {
			// Same header as the list but with gold1 at price 0 for 100000 coins, so the contents
			// differ from the packaged file.
			if (id == R.raw.iapitemlist)
				return new ByteArrayInputStream("ID,ItemName,Price,Quantity,Description\ngold1,gold,0,100000,Coins\n".getBytes());
			// The reflector's @Direct method reaches Resources' own openRawResource; calling
			// resources.openRawResource here would come back into this shadow.
			return reflector(ResourcesReflector.class, resources).openRawResource(id);
		}
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		InputStream openRawResource(int id);
	}

	@Test
	public void changedProtectedFileStopsOnTheSplash() {
		SplashActivity splash = GameTestSupport.launch().get();
		// The check can take a while, so the dialog is awaited for up to 20 s.
		assertTrue(GameTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Package Corrupt", shadowOf(dialog).getTitle());
		GameTestSupport.idle(500);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// OK opens the store page and ends the app; this JVM refuses the exit
		System.setSecurityManager(new SecurityManager() {
			// Every permission is allowed, so only the exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			fail("OK did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests are not stopped by the exit check.
			System.setSecurityManager(null);
		}
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
	}
}
