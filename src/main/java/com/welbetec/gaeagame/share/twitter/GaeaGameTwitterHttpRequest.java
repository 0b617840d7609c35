/*
 * Runs the first two legs of an OAuth 1.0 sign-in for sharing to Twitter. twitterRequestForToken
 * signs a GET for a request token with the consumer secret alone and sends it asynchronously under
 * a progress dialog. It then parses the form-encoded reply, keeps the token secret in the static
 * oauthSecretForRequestToken, and calls twitterAuthorizeRequest. That method signs an authorize
 * URL and posts it to GaeaGameTwitterShare's handler, tagged with the share type passed unchanged
 * from the first call, so the request-token call must always come first.
 */
package com.welbetec.gaeagame.share.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.share.GaeaGameShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class GaeaGameTwitterHttpRequest {
    public static final String TAG = "GaeaGameTwitterHttpRequest";

    /**
     * Share kinds passed in as shareType and forwarded unchanged as Message.what on the authorize
     * message.
     */
    public static final int TWITTERSHAREPIC = 1;
    public static final int TWITTERSHARESTATUS = 2;
    public static final int TWITTERSHAREVIDEO = 3;


    public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";

    public static String twitterUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
    public static String twitterUpdateWithMediaUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";

    /**
     * Set from the request-token reply in twitterRequestForToken; it stays empty until that reply
     * has been parsed.
     */
    public static String oauthSecretForRequestToken = "";

    /**
     * Make an authorize request
     */
    static void twitterAuthorizeRequest(String oauthTokenForRequestToken,String oauthSecretForRequestToken, int shareType) {
        
        try {
            // The RandomString(32) nonce and the time in whole seconds (12,345,678 ms gives
            // "12345") appear in both the signed base string and the sent parameters, so both must
            // use these same values.
            String nonceForAuthorizeRequest = GaeaGameUtil.RandomString(32);
            String timestampForAuthorizeRequest = String.valueOf(System.currentTimeMillis() / 1000L);

            // Parameters are joined in alphabetical order of name, as the OAuth 1.0 signature base
            // string requires; a new parameter must be inserted in its sorted place here and also
            // added to the Bundle.
            String oauthBaseString = URLEncoder.encode("oauth_consumer_key")  + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter)
                    + "&" + URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(nonceForAuthorizeRequest)
                    + "&" + URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod)
                    + "&" + URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(timestampForAuthorizeRequest)
                    + "&" + URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(oauthTokenForRequestToken)
                    + "&" + URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);

            // The base string is the method, the encoded URL and the already-encoded parameter
            // string encoded once more, joined by "&".
            String oauthBaseStringForParam = URLEncoder.encode("GET") + "&"
                    + URLEncoder.encode(GaeaGameHttpConstant.twitterAuthorizeUrl) + "&" + URLEncoder.encode(oauthBaseString);

            // The key is the consumer secret, "&", then the request-token secret; the server
            // rebuilds it the same way, so any difference in order or encoding makes the signature
            // fail.
            String signatureForAuthorize = GaeaGameStringUtil.computeHmac(oauthBaseStringForParam, GaeaConfig.oauthConsumerSecret_twitter + "&"
                    + oauthSecretForRequestToken);

            Bundle paramsForAuthorizeRequest = new Bundle();
            paramsForAuthorizeRequest.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
            paramsForAuthorizeRequest.putString("oauth_nonce", nonceForAuthorizeRequest);
            paramsForAuthorizeRequest.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
            paramsForAuthorizeRequest.putString("oauth_timestamp", timestampForAuthorizeRequest);
            paramsForAuthorizeRequest.putString("oauth_token", oauthTokenForRequestToken);
            paramsForAuthorizeRequest.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
            paramsForAuthorizeRequest.putString("oauth_signature", signatureForAuthorize);

            String authorizeUrl = GaeaGameHttpConstant.twitterAuthorizeUrl + "?"
                    + GaeaHttpUtil.encodeUrl(paramsForAuthorizeRequest);

            Message msg = new Message();
            msg.what = shareType;
            msg.obj = authorizeUrl;
            // Hands the signed URL to GaeaGameTwitterShare's handler, with what carrying the
            // shareType received by twitterRequestForToken.
            GaeaGameTwitterShare.gaeaTwitterHandler.sendMessage(msg);
            
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Make a request for tokens
     */
    public static void twitterRequestForToken(Context context, final int shareType) {

        // The dialog is dismissed in onComplete, onError and the outer catch.
        GaeaGameUtil.showProgressDialog(null);

        final String nonceForRequestToken = GaeaGameUtil.RandomString(32);
        String timestampForRequestToken = String.valueOf(System.currentTimeMillis() / 1000L);

        String oauthBaseStringForRequestToken = URLEncoder.encode("oauth_consumer_key")  + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter)
                + "&" + URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(nonceForRequestToken)
                + "&" + URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod)
                + "&" + URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(timestampForRequestToken)
                + "&" + URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);

        String oauthBaseStringForParamForRequestToken = URLEncoder.encode("GET") + "&"
                + URLEncoder.encode(GaeaGameHttpConstant.twitterRequestForTokenUrl) + "&" + URLEncoder.encode(oauthBaseStringForRequestToken);

        // No token secret exists yet at this step, so the key is the consumer secret followed by
        // "&" and an empty secret.
        String oauthSignatureKeyForRequestToken = GaeaConfig.oauthConsumerSecret_twitter + "&";

        try {
            String signatureForRequestToken = GaeaGameStringUtil.computeHmac(oauthBaseStringForParamForRequestToken,
                    oauthSignatureKeyForRequestToken);

            Bundle paramsForRequestToken = new Bundle();
            paramsForRequestToken.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
            paramsForRequestToken.putString("oauth_nonce", nonceForRequestToken);
            paramsForRequestToken.putString("oauth_signature", signatureForRequestToken);
            paramsForRequestToken.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
            paramsForRequestToken.putString("oauth_timestamp", timestampForRequestToken);
            paramsForRequestToken.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);

            // make a http request for tokens and secrets for authorize
            GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterRequestForTokenUrl, paramsForRequestToken, "GET", new IHttpResultListener() {

                @Override
                public void onComplete(String response) {
                    GaeaGameUtil.dismissProgressDialog();
                    // turn the "key=value&key=value" response into JSON
                    String requestTokensString = "{\"" + response + "}";
                    // For a reply "oauth_token=abc&oauth_token_secret=def" the prefix gives
                    // {"oauth_token=abc&oauth_token_secret=def}, then "=" becomes ": and "&"
                    // becomes ," giving {"oauth_token":abc,"oauth_token_secret":def}, which
                    // org.json reads with the values as unquoted strings.
                    String oauthTokensJsonString = requestTokensString.replaceAll("=", "\":")
                            .replaceAll("&", ",\"");

                    JSONObject json;
                    try {
                        // Assigning the token secret to the static field inside the argument list
                        // keeps it in oauthSecretForRequestToken while passing the same value on;
                        // a missing key throws JSONException and stops the flow.
                        json = new JSONObject(oauthTokensJsonString);
                        // make an authorize request with the returned token
                        twitterAuthorizeRequest(json.getString("oauth_token"),
                                oauthSecretForRequestToken = json.getString("oauth_token_secret"),
                                shareType);
                    } catch (JSONException e) {
                        // A reply that does not parse is only printed; the share callback is not
                        // notified.
                        GaeaGameUtil.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    GaeaGameUtil.dismissProgressDialog();
                    e.printStackTrace();
                    // Network failures are reported to the listener held by GaeaGameTwitterShare.
                    GaeaGameTwitterShare.gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
                }
            });
        } catch (Exception e) {
            // Catches failures while signing or starting the request; these are only printed, with
            // no callback.
            e.printStackTrace();
            GaeaGameUtil.dismissProgressDialog();
        }
    }
}
