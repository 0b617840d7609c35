/*
 * Builds a URL query string from a Bundle, encoding each key and value as UTF-8 form data.
 */
package com.welbetec.gaeagame.lib.http;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GaeaHttpUtil {
    /**
     * Bundle 里的字符串参数编码成 key=value&key=value
     */
    public static String encodeUrl(Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        // A null bundle yields an empty string, just as an empty one does.
        if (parameters == null) return "";
        try {
            for (String key : parameters.keySet()) {
                if (sb.length() > 0) sb.append('&');
                // URLEncoder uses form encoding, so "a b" becomes "a+b", and a null value becomes
                // the text "null". Pair order follows the bundle's key set.
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
