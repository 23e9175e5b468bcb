package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;

/**
 * Static GET and POST on loopj's AsyncHttpClient. Requests with their own timeout go through a
 * client kept for that timeout, so they do not change the timeout of other requests.
 */
public class SNSHttpHelper {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static HashMap<Integer, AsyncHttpClient> timedClients = new HashMap<Integer, AsyncHttpClient>();

	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler, int timeoutSeconds) {
		AsyncHttpClient timedClient;
		synchronized (timedClients) {
			timedClient = timedClients.get(timeoutSeconds);
			if (timedClient == null) {
				timedClient = new AsyncHttpClient();
				timedClient.setTimeout(timeoutSeconds * 1000);
				timedClients.put(timeoutSeconds, timedClient);
			}
		}
		timedClient.post(url, params, handler);
	}
}
