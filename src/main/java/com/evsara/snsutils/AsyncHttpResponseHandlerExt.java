package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.message.BasicHeader;

/**
 * A loopj response handler that hands its subclasses the response in simple forms: first the
 * headers as org.apache.http headers (an empty array when there are none), then the body as text
 * to onSuccess, or the error and the body text (null when there is none) to onFailure.
 */
public class AsyncHttpResponseHandlerExt extends AsyncHttpResponseHandler {

	public AsyncHttpResponseHandlerExt() {
	}

	/** Sends the request of a subclass that builds its own. */
	public void start() {
	}

	public void onReceiveHeaders(org.apache.http.Header[] headers) {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	@Override
	public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
		onReceiveHeaders(convertHeaders(headers));
		onSuccess(TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
	}

	@Override
	public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
		onReceiveHeaders(convertHeaders(headers));
		onFailure(error, TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
	}

	private static org.apache.http.Header[] convertHeaders(cz.msebera.android.httpclient.Header[] headers) {
		if (headers == null) {
			return new org.apache.http.Header[0];
		}
		org.apache.http.Header[] result = new org.apache.http.Header[headers.length];
		for (int i = 0; i < headers.length; i++) {
			result[i] = new BasicHeader(headers[i].getName(), headers[i].getValue());
		}
		return result;
	}
}
