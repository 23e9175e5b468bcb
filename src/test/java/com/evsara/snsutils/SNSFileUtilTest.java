package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNSFileUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesReadsAndCopiesUtf8Text() throws Exception {
		String path = new File(folder.getRoot(), "notice.plist").getPath();
		String copy = new File(folder.getRoot(), "copy.dat").getPath();
		assertNull(SNSFileUtil.readTextFromFile(path));

		assertTrue(SNSFileUtil.writeTextToFile(path, "[{\"title\":\"Grüße ✓\"}]"));
		assertTrue(SNSFileUtil.writeTextToFile(path, "short"));
		assertEquals("short", SNSFileUtil.readTextFromFile(path));
		assertTrue(SNSFileUtil.copyFile(path, copy));
		assertEquals("short", SNSFileUtil.readTextFromFile(copy));

		assertFalse(SNSFileUtil.writeTextToFile(new File(folder.getRoot(), "missing/dir.dat").getPath(), "x"));
		assertFalse(SNSFileUtil.copyFile(path + ".absent", copy));
		assertEquals("Grüße", SNSFileUtil.readTextFromInputStream(
				new ByteArrayInputStream("Grüße".getBytes(StandardCharsets.UTF_8))));
	}
}
