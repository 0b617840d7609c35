/*
 * Looks up string resources by name and falls back to "", tests strings for emptiness, and
 * computes the Base64 HMAC-SHA1 used as the OAuth 1.0 signature.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welbetec.gaeagame.base.android.GaeaGame;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GaeaGameStringUtil {
    /**
     * 按名字取字符串资源; 没有这个名字时为 ""
     */
    public static String resIdtoString(Context context, String name) {
        // A null context skips the lookup and yields "".
        int id = context == null ? 0 : GaeaGameRhelperUtil.getStringResIDByName(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    public static String resIdtoString(String name) {
        // Uses the SDK-wide GaeaGame.CONTEXT, so it returns "" while that is still null.
        return resIdtoString(GaeaGame.CONTEXT, name);
    }

    public static boolean isEmpty(String str) {
        // True for null as well as for "".
        return TextUtils.isEmpty(str);
    }

    /**
     * OAuth 1.0 签名: HMAC-SHA1, Base64
     */
    public static String computeHmac(String baseString, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Key and base string are both taken as UTF-8 bytes.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the Base64 on one line with no trailing newline, so it can go straight
            // into a header or parameter.
            return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
