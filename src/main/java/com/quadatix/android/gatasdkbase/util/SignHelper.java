/*
 * The key and the content are both taken as UTF-8 bytes, and the 32-byte MAC becomes a
 * 64-character hex string.
 */
package com.quadatix.android.gatasdkbase.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an event's text with the app key: HMAC-SHA256, as lower-case hex.
 */
public class SignHelper {

	public static String sign(String appKey, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
				// %02x on a byte prints its unsigned value, so (byte) -1 gives "ff" and 10 gives
				// "0a", always two digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// A missing algorithm or a rejected key becomes an unchecked exception, so callers
			// handle no checked one.
			throw new IllegalStateException(e);
		}
	}
}
