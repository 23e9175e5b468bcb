package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

	@Test
	public void downloadReportsOneOrZeroOnMainThread() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "image bytes".getBytes(StandardCharsets.UTF_8);
			boolean found = exchange.getRequestURI().getPath().equals("/1_general_hd.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		try {
			String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			final String good = new File(folder.getRoot(), "1.png").getPath();
			final String bad = new File(folder.getRoot(), "2.png").getPath();
			final List<String> results = new ArrayList<String>();
			SNSFBFuncCallback callback = (path, result) -> {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				results.add(path + "=" + result);
			};
			SNSFileUtil.downloadFile(root + "1_general_hd.png", good, callback);
			SNSFileUtil.downloadFile(root + "2_general_hd.png", bad, callback);
			for (int i = 0; i < 500 && results.size() < 2; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(results.contains(good + "=1"));
			assertTrue(results.contains(bad + "=0"));
			assertEquals("image bytes", SNSFileUtil.readTextFromFile(good));
			assertFalse(new File(bad).exists());
		} finally {
			server.stop(0);
		}
	}
}
