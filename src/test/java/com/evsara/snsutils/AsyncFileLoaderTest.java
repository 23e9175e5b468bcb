package com.evsara.snsutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncFileLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String root;
	private final byte[] content = new byte[50000];

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/level1.png");
				byte[] body = found ? content : "not found".getBytes();
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Records callbacks and keeps idling the main looper a little after the first fileLoaded. */
	static class Recorder implements AsyncFileLoader.FileLoaderCallback, CopyOfAsyncFileLoader.FileLoaderCallback {
		List<Boolean> loaded = new ArrayList<Boolean>();
		int lastPercent = -1;
		boolean onMainThread = true;

		public void fileLoaded(AsyncFileLoader loader, boolean success) {
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
			loaded.add(success);
		}

		public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
			lastPercent = percent;
		}

		public void fileLoaded(CopyOfAsyncFileLoader loader, boolean success) {
			fileLoaded((AsyncFileLoader) loader, success);
		}

		public void fileLoadingPercent(CopyOfAsyncFileLoader loader, int percent) {
			fileLoadingPercent((AsyncFileLoader) loader, percent);
		}

		void await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (loaded.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}
	}

	@Test
	public void downloadsToTheLocalPathOnce() throws Exception {
		File local = new File(folder.getRoot(), "levels/level1.png");
		Recorder recorder = new Recorder();
		AsyncFileLoader loader = new AsyncFileLoader(root + "/level1.png?v=3", local.getPath(), recorder);
		loader.load();
		recorder.await();

		assertEquals("[true]", recorder.loaded.toString());
		assertEquals(100, recorder.lastPercent);
		assertTrue(recorder.onMainThread);
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		assertFalse(new File(local.getPath() + "~").exists());
	}

	@Test
	public void failedDownloadReportsOnceAndLeavesNoFile() throws Exception {
		File local = new File(folder.getRoot(), "missing.png");
		Recorder recorder = new Recorder();
		new AsyncFileLoader(root + "/missing.png", local.getPath(), recorder).load();
		recorder.await();
		Recorder copyRecorder = new Recorder();
		new CopyOfAsyncFileLoader(root + "/missing.png", local.getPath(), copyRecorder).load();
		copyRecorder.await();

		assertEquals("[false]", recorder.loaded.toString());
		assertEquals("[false]", copyRecorder.loaded.toString());
		assertFalse(local.exists());
		assertFalse(new File(local.getPath() + "~").exists());
	}

	@Test
	public void copyLoaderKeepsTheTildeFileBesideTheCopy() throws Exception {
		File local = new File(folder.getRoot(), "general/level1.png");
		Recorder recorder = new Recorder();
		new CopyOfAsyncFileLoader(root + "/level1.png?ver=2", local.getPath(), recorder).load();
		recorder.await();

		assertEquals("[true]", recorder.loaded.toString());
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		assertArrayEquals(content, Files.readAllBytes(new File(local.getPath() + "~").toPath()));
	}
}
