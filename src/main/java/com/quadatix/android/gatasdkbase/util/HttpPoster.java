/*
 * Builds an application/x-www-form-urlencoded body from the map, sends it with HttpURLConnection
 * on a TaskQueue thread, and reads the reply body from the input or error stream. The outcome is
 * then posted to a main-looper Handler, where the listener is called. A status of exactly 200 goes
 * to onSuccess; any other status goes to onFail. The code stays -1 when an IOException comes
 * before a response code is read, and the body is then the exception's text.
 */
package com.quadatix.android.gatasdkbase.util;

import android.os.Handler;
import android.os.Looper;

import com.quadatix.android.http.HttpResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters off the main thread and hands the answer to the listener on the main
 * looper.
 */
public class HttpPoster {

	private static final int TIMEOUT = 10000;

	public static void post(final String url, final Map<String, String> params, final HttpResultListener listener) {
		// The Handler is bound to the main looper, not to the caller's thread, so the listener
		// runs on the main thread even when post is called from a background thread.
		final Handler main = new Handler(Looper.getMainLooper());
		TaskQueue.getInstance().execute(() -> {
			int code = -1;
			String body;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(encode(params).getBytes("UTF-8"));
				}
				code = conn.getResponseCode();
				// HttpURLConnection throws from getInputStream for statuses of 400 and up, so the
				// error stream is read for those. getErrorStream can return null, which read turns
				// into "".
				body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
				conn.disconnect();
			} catch (IOException e) {
				body = String.valueOf(e);
			}
			final int status = code;
			final String answer = body;
			GATALogger.d("post " + url + " -> " + status + " " + answer);
			main.post(() -> {
				// Only 200 counts as success: a 201 or 204 reply goes to onFail with its status
				// and body.
				if (status == 200) {
					listener.onSuccess(answer);
				} else {
					listener.onFail(status, answer);
				}
			});
		});
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as empty, so the entry channel=null is encoded as "channel=".
			// Pairs follow the map's own iteration order.
			String value = param.getValue() == null ? "" : param.getValue();
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return form.toString();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try (InputStream stream = in) {
			// stream.read returns -1 at end of stream; each chunk is copied for exactly the n
			// bytes that were read.
			for (int n = stream.read(buffer); n >= 0; n = stream.read(buffer)) {
				out.write(buffer, 0, n);
			}
		}
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
