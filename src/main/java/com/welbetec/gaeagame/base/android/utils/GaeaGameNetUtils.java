/*
 * HTTP client for the SDK. Both asyncRequest overloads feed send, which runs request on a cached
 * thread pool and posts the body or the error back to the main looper. Passport calls URL-encode a
 * signed map and parse the reply into GaeaResponse. Third-party calls encode a Bundle and pass the
 * raw body on. An exception in the request, or in JSON parsing, ends in the listener's error
 * callback rather than its result callback.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: 在后台线程里发出, 回调在主线程
 */
public class GaeaGameNetUtils {
    private static final String TAG = "GaeaGameNetUtils";
    /**
     * Milliseconds, applied to both connect and read, so a stalled call fails after about 15 s in
     * either phase.
     */
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool makes a thread for each concurrent request and reuses idle ones, so requests
     * do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Passport 接口: 表单参数 (先经 signParam 签名), 应答解析成 GaeaResponse
     */
    public static void asyncRequest(String url, Map<String, String> params, String method, final IResultListener listener) {
        send(url, encode(params), method, new IHttpResultListener() {
            @Override
            public void onComplete(String response) {
                GaeaResponse gaeaResponse;
                try {
                    // A body that is not valid JSON goes through onError and reaches the caller as
                    // onException, never as onComplete.
                    gaeaResponse = new GaeaResponse(response);
                } catch (JSONException e) {
                    onError(e);
                    return;
                }
                listener.onComplete(gaeaResponse);
            }

            @Override
            public void onError(Exception e) {
                listener.onException(e);
            }
        });
    }

    /**
     * 第三方接口 (OAuth 等): Bundle 参数, 应答原文
     */
    public static void asyncRequest(String url, Bundle params, String method, IHttpResultListener listener) {
        // GaeaHttpUtil.encodeUrl builds the query from the Bundle. This path does no signing and
        // no JSON parsing.
        send(url, GaeaHttpUtil.encodeUrl(params), method, listener);
    }

    /**
     * 按 key 排序, 加上 sign = md5("k1=v1&k2=v2...")
     */
    public static Map<String, String> signParam(Map<String, String> params) {
        // Copying into a new TreeMap leaves the caller's map untouched and sorts the keys. Any old
        // sign is dropped so it is never signed over.
        TreeMap<String, String> signed = new TreeMap<String, String>(params);
        signed.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // Null values sign as empty, and nothing is URL-encoded at this stage. Example: {b=2,
            // a=1} signs "a=1&b=2", and the result holds a, b and sign as the MD5 of that string.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        signed.put("sign", md5(sb.toString()));
        return signed;
    }

    /**
     * 用户中心等网页地址: url?签名后的参数
     */
    public static String getUcUrlParams(String url, Map<String, String> params) {
        // The signed map is a TreeMap, so the query lists its keys in sorted order with sign
        // placed among them by its name.
        return url + "?" + encode(signParam(params));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Keys and values are form-encoded as UTF-8, and null values become empty; for
                // example {name=a b} gives name=a+b.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void send(final String url, final String query, final String method, final IHttpResultListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; only the callbacks are posted back to the main
                    // thread.
                    final String response = request(url, query, method);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including the IOException for status 400 and above, is logged
                    // with the URL and delivered to onError on the main thread.
                    GaeaLog.e(TAG, url + " : " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static String request(String url, String query, String method) throws IOException {
        boolean isPost = "POST".equalsIgnoreCase(method);
        String target = isPost || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any method other than POST, in any letter case, is sent as GET.
            conn.setRequestMethod(isPost ? "POST" : "GET");
            if (isPost) {
                conn.setDoOutput(true);
                // The encoded parameters go in the body as a UTF-8 form.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Error statuses become an IOException, so an error body is never read or returned.
            if (status >= 400) throw new IOException("HTTP " + status + " " + target);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4 KB chunks until end of stream and decodes the whole body at once, so a UTF-8
            // character split across two chunks stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            conn.disconnect();
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper each time, so callbacks run on the UI thread in the
        // order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
