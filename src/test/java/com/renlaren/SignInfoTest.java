/*
 * Checks that SignInfo.getSingInfo returns null while no package game.jellymania is installed.
 * Once it is, the method returns the decimal serial number of that package's signing certificate.
 * The certificate is a real one, the first alias in the JDK's cacerts store. It is installed
 * through Robolectric's package manager shadow as the package's only signature.
 */
package com.renlaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SignInfoTest {

	@Test
	public void readsSerialOfTheSigningCertificate() throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
			store.load(in, null);
		}
		X509Certificate cert = (X509Certificate) store.getCertificate(store.aliases().nextElement());
		Context context = RuntimeEnvironment.getApplication();
		// This call runs before the package is installed, so null is expected.
		assertNull(SignInfo.instance().getSingInfo(context));

		PackageInfo info = new PackageInfo();
		info.packageName = "game.jellymania";
		info.signatures = new Signature[] { new Signature(cert.getEncoded()) };
		Shadows.shadowOf(context.getPackageManager()).installPackage(info);
		assertEquals(cert.getSerialNumber().toString(), SignInfo.instance().getSingInfo(context));
	}
}
