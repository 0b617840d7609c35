package com.quadatix.android.http;

/**
 * The answer to one HttpPoster request, delivered on the main looper: onSuccess for HTTP 200 with
 * the body, onFail otherwise (code -1 when no answer came). The defaults ignore the answer.
 */
public class HttpResultListener {

	/**
	 * Subclasses override only what they need; both defaults do nothing.
	 */
	public void onSuccess(String result) {
	}

	public void onFail(int code, String message) {
	}
}
