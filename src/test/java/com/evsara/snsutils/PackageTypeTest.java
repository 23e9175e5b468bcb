package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageTypeTest {

	@Test
	public void readsTheBuildFromManifestMetaData() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Bundle meta = new Bundle();
		meta.putInt("PACKAGE_TYPE", 1);
		meta.putString("APP_KEYWORD", "puzzles");
		meta.putInt("OPEN_SHAKE", 1);
		shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

		PackageType.instance().initSession(activity);
		assertEquals(1, PackageType.instance().getPackageType());
		assertEquals("puzzles", PackageType.instance().getPackageAppKeyword());
		assertEquals(1, PackageType.instance().getOpenShake());
	}
}
