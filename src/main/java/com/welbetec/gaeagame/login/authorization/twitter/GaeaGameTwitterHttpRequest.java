/*
 * Starts the OAuth 1.0 sign-in for Twitter in two steps. twitterRequestForToken signs an
 * asynchronous GET for a request token. Its reply feeds the token and secret into
 * twitterAuthorizeRequest, which signs an authorize URL and posts it as a String in a Message to
 * GaeaGameBtnTwitter.gaeaTwitterHandler, with the caller's flag as msg.what. A progress dialog is
 * shown at the start and dismissed on the reply, on an error, or in the outer catch. The token
 * secret is kept in the static oauthSecretForRequestToken, so it outlives the callback.
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnTwitter;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * All members are static, so the class is used without an instance. The only mutable field is the
 * request-token secret that is shared between the two steps.
 */
public class GaeaGameTwitterHttpRequest
{
    /** 日志TAG. */
    public static final String TAG = "GaeaGameTwitterHttpRequest";
    /** 回调处理. */
	public static final int TWITTERAUTHORIZE = 1;
    /** 回调处理. */
	public static final int TWITTERSHAREPIC = 2;
    /** 回调处理. */
	public static final int TWITTERSHARESTATUS = 3;
    /** 请求token和获得授权所到同一secret. */
    public static String oauthSecretForRequestToken = "";

    /**
     * 向Twitter请求获取授权
     * @param oauthToken  oauth_token
     * @param oauthTokenSecret oauth_token_secret
     * @param messageWhat 回调处理
     */
    static void twitterAuthorizeRequest(String oauthToken, String oauthTokenSecret
    		,int messageWhat)
    {
        // Only the signing exceptions listed below are caught and printed, and in that case no
        // message reaches the handler.
        try
        {
            // A fresh 32-character nonce and a Unix time in seconds are made on each call. Both go
            // into the signature and the URL, so the two must match. For example, 12,345,678 ms
            // gives the timestamp 12345.
            String oauthNonce = GaeaGameUtil.RandomString(32);
            String oauthTimestamp = String.valueOf(System.currentTimeMillis()/1000);

            // The pairs must appear sorted by name in the signature base. oauth_token falls
            // between oauth_timestamp and oauth_version, and oauth_signature is left out because
            // it is the value being computed.
            String urlParameters =
            		URLEncoder.encode("oauth_consumer_key") + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&" +
            		URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(oauthNonce) + "&" +
            		URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&" +
            		URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(oauthTimestamp) + "&" +
            		URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(oauthToken) + "&" +
            		URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);
            // Base string is METHOD&url&params, each part percent-encoded, so the params string
            // ends up encoded twice.
            String baseString = URLEncoder.encode("GET") + "&" +
            		URLEncoder.encode(GaeaGameHttpConstant.twitterAuthorizeUrl) + "&" +
            		URLEncoder.encode(urlParameters);
            // The signing key is the consumer secret and the request-token secret joined by &.
            // Both parts are used as given, without percent-encoding.
            String compositeKey = GaeaConfig.oauthConsumerSecret_twitter + "&" + oauthTokenSecret;
            String oauthSignature = null;

            oauthSignature = GaeaGameStringUtil.computeHmac(baseString, compositeKey);

            // The same values, now with the signature added, go into a Bundle. Order does not
            // matter here, because only the signature base needs sorting.
            Bundle parameters = new Bundle();
            parameters.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
            parameters.putString("oauth_nonce", oauthNonce);
            parameters.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
            parameters.putString("oauth_timestamp", oauthTimestamp);
            parameters.putString("oauth_token", oauthToken);
            parameters.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
            parameters.putString("oauth_signature", oauthSignature);

            // GaeaHttpUtil.encodeUrl builds the query string from the Bundle and it is appended to
            // the authorize endpoint. This URL is handed on, not fetched here.
            String strUrl = GaeaGameHttpConstant.twitterAuthorizeUrl + "?" + GaeaHttpUtil.encodeUrl(parameters);
            Message msg = new Message();
            // msg.what carries the caller's flag so the handler can pick its branch, and msg.obj
            // holds the full URL as a String.
            msg.what = messageWhat;
            msg.obj = strUrl;
            GaeaGameBtnTwitter.gaeaTwitterHandler.sendMessage(msg);
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 向Twitter请求oauth_token
     * @param context context
     * @param flag 回调处理
     * @param gameUserInfoCallBack IGaeaLoginCenterListener
     */
    public static void twitterRequestForToken(final Context context, final int flag
    		,final IGaeaLoginCenterListener gameUserInfoCallBack)
    {
        // The dialog is shown before any work is done. Each later path closes it: onError,
        // onComplete, and the outer catch.
        GaeaGameUtil.showProgressDialog(null);
        String oauthNonce = GaeaGameUtil.RandomString(32);
        String oauthTimestamp = String.valueOf(System.currentTimeMillis()/1000);

        String urlParameters =
        		URLEncoder.encode("oauth_consumer_key") + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&" +
        		URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(oauthNonce) + "&" +
        		URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&" +
        		URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(oauthTimestamp) + "&" +
        		URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);
        // Built as in twitterAuthorizeRequest, but against the request-token URL and without
        // oauth_token, since no token exists yet.
        String baseString = URLEncoder.encode("GET") + "&" +
        		URLEncoder.encode(GaeaGameHttpConstant.twitterRequestForTokenUrl) + "&" +
        		URLEncoder.encode(urlParameters);

        // No token secret exists at this step, so the key is the consumer secret followed by a
        // bare &.
        String compositeKey = GaeaConfig.oauthConsumerSecret_twitter + "&";
        String oauthSignature = null;

        try
        {
            oauthSignature = GaeaGameStringUtil.computeHmac(baseString, compositeKey);
            Bundle parameters = new Bundle();
            parameters.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
            parameters.putString("oauth_nonce", oauthNonce);
            parameters.putString("oauth_signature", oauthSignature);
            parameters.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
            parameters.putString("oauth_timestamp", oauthTimestamp);
            parameters.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);

            // asyncRequest returns at once, and the result arrives later in one of the listener
            // methods below.
            GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterRequestForTokenUrl
            		, parameters, "GET", new IHttpResultListener()
            {
                // On network error the dialog is dismissed and the listener passed in hears the
                // failure.
                @Override
                public void onError(Exception e)
                {
                    GaeaGameUtil.dismissProgressDialog();
                    e.printStackTrace();
                    gameUserInfoCallBack.loginPartFail(e.toString());
                }

                @Override
                public void onComplete(String response)
                {
                    GaeaGameUtil.dismissProgressDialog();
                    // 将 key=value&key=value 形式的返回转换为 JSON 文本
                    String strEncode = "{\"" + response + "}";
                    strEncode = strEncode.replaceAll("=", "\":");
                    strEncode = strEncode.replaceAll("&", ",\"");
                    try
                    {
                        JSONObject resultJson = new JSONObject(strEncode);
                        String oauthToken = resultJson.getString("oauth_token");
                        // The secret is stored statically so it remains after this callback ends,
                        // and the same value is also passed straight on.
                        oauthSecretForRequestToken = resultJson.getString("oauth_token_secret");
                        // The flag from the outer call becomes msg.what of the authorize message.
                        twitterAuthorizeRequest(oauthToken, oauthSecretForRequestToken, flag);
                    }
                    catch (JSONException e)
                    {
                        // A reply that lacks these keys or is not in key=value form lands here.
                        // The trace is printed and no authorize message is sent.
                        GaeaGameUtil.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Catches failures from signing or from starting the request, and closes the dialog
            // that was shown at the top.
            e.printStackTrace();
            GaeaGameUtil.dismissProgressDialog();
        }
    }

}
