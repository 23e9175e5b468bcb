package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpResponseHandlerExtTest {
	private HttpServer server;
	private String root;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/status");
				byte[] body = (found ? "h\u00e9llo " + exchange.getRequestMethod() : "gone").getBytes("UTF-8");
				exchange.getResponseHeaders().add("Sg-Hash-Info", "abc");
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

	static class Recorder extends AsyncHttpResponseHandlerExt {
		List<String> calls = new ArrayList<String>();
		String hash;

		@Override
		public void onReceiveHeaders(Header[] headers) {
			calls.add("headers");
			for (Header h : headers) {
				// the JDK server sends header names as "Sg-hash-info"
				if (h.getName().equalsIgnoreCase("Sg-Hash-Info"))
					hash = h.getValue();
			}
		}

		@Override
		public void onSuccess(String content) {
			calls.add("success:" + content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			assertNotNull(error);
			calls.add("failure:" + content);
		}
	}

	private static void waitForCalls(Recorder recorder, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (recorder.calls.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void headersThenBodyTextOnSuccess() throws Exception {
		Recorder get = new Recorder();
		SNSHttpHelper.get(root + "/status", null, get);
		Recorder post = new Recorder();
		RequestParams params = new RequestParams();
		params.put("userID", "7");
		SNSHttpHelper.post(root + "/status", params, post, 5);
		waitForCalls(get, 2);
		waitForCalls(post, 2);

		assertEquals("[headers, success:h\u00e9llo GET]", get.calls.toString());
		assertEquals("abc", get.hash);
		assertEquals("[headers, success:h\u00e9llo POST]", post.calls.toString());
	}

	@Test
	public void errorStatusGivesFailureWithBody() throws Exception {
		Recorder recorder = new Recorder();
		SNSHttpHelper.post(root + "/missing", null, recorder);
		waitForCalls(recorder, 2);

		assertEquals("[headers, failure:gone]", recorder.calls.toString());
		assertEquals("abc", recorder.hash);
	}
}
