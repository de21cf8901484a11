package com.lorberix.sdk.util;

/**
 * Answer of HttpUtils.postAsync, told on the main thread.
 */
public interface HttpListener {

	/** The body of a successful (HTTP 200) answer. */
	void onResponse(String result);

	/** The request failed or the server answered with another status. */
	void onCancelled();
}
