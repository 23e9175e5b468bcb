/*
 * Reads the signing certificate of an installed package fixed by name and returns the
 * certificate's serial number as a decimal string. getSingInfo fetches the first signature through
 * PackageManager, and parseSignature decodes it as X.509. Along the way it prints the algorithm,
 * public key, serial and subject to standard output. Both methods return null when lookup or
 * parsing fails. instance gives one shared object, created on first call.
 */
package com.renlaren;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignInfo{
	static SignInfo s_signInfo = null;
	public static SignInfo instance() {
		if(s_signInfo == null)
			s_signInfo = new SignInfo();
		return s_signInfo;
	}
	public String getSingInfo(Context context){
		String signNumber = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("game.jellymania",PackageManager.GET_SIGNATURES );
			// Only the first signature is read, so a package signed with several certificates
			// gives the serial of the first.
			signNumber = parseSignature(packageInfo.signatures[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signNumber;
	}
	private String parseSignature(byte[] signature) {
		String signNumber = null;
		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String signName = cert.getSigAlgName();
			String pubKey = cert.getPublicKey().toString();
			// BigInteger.toString gives base ten, so the result holds digits and at most a leading
			// minus sign.
			signNumber = cert.getSerialNumber().toString();
			String subjectDN = cert.getSubjectDN().toString();
			
			System.out.println("signName:" + signName);
			System.out.println("pubKey:" + pubKey);
			System.out.println("signNumber:" + signNumber);
			System.out.println("subjectDN:" + subjectDN);

		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return signNumber;
	}
}
