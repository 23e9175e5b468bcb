/*
 * Checks how the codec helpers treat bad input and how hashes are printed. Base64 throws on text
 * outside its alphabet. DES decryption with the wrong key, and zlib inflation of cut or
 * uncompressed data, return null instead. Hashes come out as lowercase hex with two digits for
 * each byte.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base64, DES and zlib on bad input, and the hex hashes.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSCodecTest {
	/**
	 * The same eight ASCII bytes serve as both key and IV below, and DES needs an 8-byte key.
	 */
	private static final byte[] KEY = "DESKEYCN".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void badInputGivesExceptionOrNull() {
		try {
			Base64.decode("not base64!");
			fail("decoded text that is not Base64");
		} catch (Base64DecoderException expected) {
		}
		byte[] encrypted = DESUtil.CBCEncrypt(new byte[] { 1, 2, 3 }, KEY, KEY);
		assertNull(DESUtil.CBCDecrypt(encrypted, "OTHERKEY".getBytes(), KEY));
		byte[] compressed = ZLibUtils.compress("some text".getBytes());
		// Dropping the last 4 bytes removes the zlib trailer, which holds the Adler-32 checksum.
		assertNull(ZLibUtils.decompress(Arrays.copyOf(compressed, compressed.length - 4)));
		assertNull(ZLibUtils.decompress("plain".getBytes()));
	}

	@Test
	public void hashesAreLowercaseHexWithLeadingZeros() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5String("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SNSStringUtil.SHA1("abc"));
		// Byte 0 gives "00", 15 gives "0f" and -1 gives "ff": every byte is two digits, and signed
		// bytes are read as unsigned.
		assertEquals("000fff", MD5Util.bufferToHex(new byte[] { 0, 15, -1 }));
	}
}
