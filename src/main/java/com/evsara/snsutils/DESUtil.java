package com.evsara.snsutils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with PKCS#5 padding. The key and the IV are their first 8 bytes. Returns null
 * when the data cannot be encrypted or decrypted with them.
 */
public class DESUtil {

	public static byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) {
		return crypt(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) {
		return crypt(Cipher.DECRYPT_MODE, data, key, iv);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(iv, 0, 8));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
