/*
 * Runs a full-screen dialog that shows the Twitter authorization page in a WebView, catches the
 * redirect to the configured OAuth callback, exchanges the returned token and verifier for an
 * access token, and then posts the shared content. Control passes from onCreate through
 * setUpWebView to TYWebViewClient, whose onPageStarted signs and sends the access-token request.
 * Its listener builds a twitter4j client through GaeaGameTwitterUtil and picks twitterSharePic,
 * twitterShareStatus or twitterShareVideo by shareType. Outcomes are reported to the static
 * callback held in GaeaGameTwitterShare, which must be set before the dialog is shown.
 */
package com.welbetec.gaeagame.share.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UploadedMedia;

@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameTwitterHttpShareObject extends Dialog {

    /**
     * Shared match-parent layout parameters, applied to the WebView so it fills its container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Authorization page loaded first; each navigation that follows from it is checked for the
     * callback redirect.
     */
    private String url;
    /**
     * Created lazily on the first page start and then reused; shown on every page start and hidden
     * on every page finish.
     */
    private ProgressDialog mSpinner;
    private WebView mWebView;
    /**
     * Root view built in onCreate; setUpWebView needs it to exist before it runs.
     */
    private FrameLayout mContent;
    private static final String TAG = "GaeaGameTwitterHttpSharePicObject";
    private Activity mContext;
    private String shareText;
    /**
     * File paths read only by the picture share, where the list must be non-null.
     */
    private ArrayList<String> sharePics;
    private String shareVideo;
    /**
     * Decides which post is made after authorization; a value that matches none of the three types
     * makes no post and fires no callback.
     */
    int shareType = 0;

    public GaeaGameTwitterHttpShareObject(Activity context, String url, String gaeaShareText,
            ArrayList<String> sharePics, String shareVideo, int shareType) {
        // The full-screen light theme without a title bar makes the dialog cover the whole
        // Activity.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        this.url = url;
        shareText=gaeaShareText;
        this.sharePics=sharePics;
        this.shareVideo = shareVideo;
        this.shareType = shareType;
    }

    /**
     * 初始化webview
     */
    private void setUpWebView() {
        Context context = getContext();
        LinearLayout webViewContainer = new LinearLayout(context);
        mWebView = new WebView(context);
        mWebView.loadUrl(url);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Without this client the callback redirect would never reach onPageStarted, and the
        // authorization flow would not complete.
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // Kept hidden until a page finishes, when TYWebViewClient makes it visible; the spinner
        // covers the wait.
        mWebView.setVisibility(View.INVISIBLE);
        // Stops the WebView from offering to store the password typed into the login form.
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocus();

        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    class TYWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Every page start shows the spinner and every finish hides it, so the two handlers
            // must stay paired.
            mSpinner.dismiss();
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Built on first use with the dialog's context, so the spinner appears over the
            // dialog.
            if (mSpinner == null) {
                mSpinner = new ProgressDialog(getContext());
                mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSpinner.setMessage("Loading...");
            }
            mSpinner.show();

            // A redirect to the OAuth callback means the user has finished on the authorization
            // page. Loading is stopped so the callback URL itself is never fetched, and the token
            // and verifier are read from its query.
            if (url.startsWith(GaeaConfig.oauthCallback_twitter)) {
                view.cancelLongPress();
                view.stopLoading();
                Uri uri = Uri.parse(url);
                String oauth_token = uri.getQueryParameter("oauth_token");
                String oauth_verifier = uri.getQueryParameter("oauth_verifier");
                // A denied authorization comes back with neither: the share is cancelled.
                if (oauth_token == null && oauth_verifier == null) {
                    dismiss();
                    GaeaGameTwitterShare.gaeaGameShareCallback.onCancel("authorization denied");
                    return;
                }

                // The nonce and timestamp go into both the signed string and the request, so the
                // same values must be used in both places. The timestamp is in seconds; for
                // example, 12345678 ms becomes 12345.
                String oauth_nonce = GaeaGameUtil.RandomString(32);
                String oauth_timestamp = String.valueOf(System.currentTimeMillis() / 1000);

                // Parameters are joined in alphabetical order of name, as the OAuth signature base
                // string requires. Reordering them, or changing a value here without the same
                // change in the Bundle below, stops the signature from matching.
                String params = URLEncoder.encode("oauth_consumer_key") + '='
                        + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&"
                        + URLEncoder.encode("oauth_nonce") + '='
                        + URLEncoder.encode(oauth_nonce) + "&"
                        + URLEncoder.encode("oauth_signature_method") + '='
                        + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&"
                        + URLEncoder.encode("oauth_timestamp") + '='
                        + URLEncoder.encode(oauth_timestamp) + "&"
                        + URLEncoder.encode("oauth_token") + '='
                        + URLEncoder.encode(oauth_token) + "&"
                        + URLEncoder.encode("oauth_verifier") + '='
                        + URLEncoder.encode(oauth_verifier) + "&"
                        + URLEncoder.encode("oauth_version") + '='
                        + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);

                // The base string is the method, the encoded URL and the already-encoded parameter
                // string encoded once more, joined by '&'. The method must match the GET used in
                // the request below.
                String signature_baseString = URLEncoder.encode("GET") + '&'
                        + URLEncoder.encode(GaeaGameTwitterHttpRequest.twitterAccessTokenUrl) + '&'
                        + URLEncoder.encode(params);
                // The key joins the consumer secret with the secret of the request token being
                // exchanged, so GaeaGameTwitterHttpRequest.oauthSecretForRequestToken must still
                // hold that secret when the redirect arrives.
                String signatureKey = GaeaConfig.oauthConsumerSecret_twitter + '&'
                        + GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;
                try {
                    // If computing the HMAC or starting the request fails, the outer catch reports
                    // SHARE_ERROR.
                    String sign = GaeaGameStringUtil.computeHmac(signature_baseString, signatureKey);
                    // Carries the same values that were signed, plus the signature; their order in
                    // the Bundle does not matter.
                    Bundle paramsForAccessToken = new Bundle();
                    paramsForAccessToken.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
                    paramsForAccessToken.putString("oauth_nonce", oauth_nonce);
                    paramsForAccessToken.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
                    paramsForAccessToken.putString("oauth_timestamp", oauth_timestamp);
                    paramsForAccessToken.putString("oauth_token", oauth_token);
                    paramsForAccessToken.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
                    paramsForAccessToken.putString("oauth_signature", sign);
                    paramsForAccessToken.putString("oauth_verifier", oauth_verifier);

                    GaeaGameNetUtils.asyncRequest(GaeaGameTwitterHttpRequest.twitterAccessTokenUrl, paramsForAccessToken, "GET",
                            new IHttpResultListener() {
                                @Override
                                public void onComplete(String result) {
                                    // The dialog closes as soon as a response arrives, before the
                                    // post is attempted, so the outcome is reported only through
                                    // the callback.
                                    dismiss();
                                    // turn the "key=value&key=value" response into JSON
                                    result = "{\"" + result + "}";
                                    // Example: oauth_token=abc&oauth_token_secret=def becomes
                                    // {"oauth_token":abc,"oauth_token_secret":def}, with the
                                    // values left unquoted. If that text does not parse, the
                                    // JSONException branch reports SHARE_ERROR.
                                    result=result.replaceAll("=", "\":");
                                    result=result.replaceAll("&", ",\"");
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(result);
                                        // The access token and secret from the response build the
                                        // client; getTwitterInstance returns null when setup
                                        // fails, and then nothing is posted.
                                        Twitter twitter=GaeaGameTwitterUtil.getTwitterInstance(json.getString("oauth_token"),json.getString("oauth_token_secret"));
                                        if(twitter!=null)
                                        {
                                            // shareType comes from the handler message: 1 means
                                            // pictures and text, 2 means text only, 3 means video
                                            // and text. Any other value does nothing.
                                            if(shareType==GaeaGameTwitterHttpRequest.TWITTERSHAREPIC)
                                            {
                                                // The post methods throw rather than report errors
                                                // themselves, so their TwitterException and
                                                // IOException reach the catches below; each method
                                                // reports success itself.
                                                twitterSharePic(twitter);
                                            }
                                            else if(shareType==GaeaGameTwitterHttpRequest.TWITTERSHARESTATUS)
                                            {
                                                twitterShareStatus(twitter);
                                            }
                                            else if(shareType==GaeaGameTwitterHttpRequest.TWITTERSHAREVIDEO)
                                            {
                                                twitterShareVideo(twitter);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        GaeaGameTwitterShare.gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
                                    } catch (TwitterException e) {
                                        e.printStackTrace();
                                        // Passes Twitter's own error code on in place of
                                        // SHARE_ERROR.
                                        GaeaGameTwitterShare.gaeaGameShareCallback.onError(e.getErrorCode(), e.getMessage());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        GaeaGameTwitterShare.gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Network failure of the access-token request; unlike
                                    // onComplete, this path leaves the dialog open.
                                    e.printStackTrace();
                                    GaeaGameTwitterShare.gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
                                }

                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    GaeaGameTwitterShare.gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow each link and redirect itself, so the
            // callback redirect still passes through onPageStarted.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page load error closes the whole dialog and is reported with code 1003.
            dismiss();
            GaeaGameTwitterShare.gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load and leaves the page unloaded; this method
            // sends no callback.
            handler.cancel();
        }
    }

    /**
     * 发送文字和图片
     */
    final void twitterSharePic(Twitter twitter) throws TwitterException {
        // upload the image
        long[] mediaIds = new long[sharePics.size()];
        // Media ids keep the order of sharePics, and an empty list posts the status with an empty
        // id array. A failed upload throws before any status is posted.
        for (int i = 0; i < sharePics.size(); i++) {
            UploadedMedia media = twitter.uploadMedia(new File(sharePics.get(i)));
            GaeaLog.d(TAG, "Uploaded: id=" + media.getMediaId() + ", w=" + media.getImageWidth()
                    + ", h=" + media.getImageHeight() + ", type=" + media.getImageType()
                    + ", size=" + media.getSize());
            mediaIds[i] = media.getMediaId();
        }
        // upload a status with the image
        StatusUpdate statusUpdate = new StatusUpdate(shareText);
        // Attaches all the uploaded ids to a single status; for example, two paths give a
        // two-element array and one post that carries both ids.
        statusUpdate.setMediaIds(mediaIds);
        Status status = twitter.updateStatus(statusUpdate);
        GaeaLog.d(TAG, "Successfully updated the status to [" + status.getText() + "]["
                + status.getId() + "].");
        GaeaGameTwitterShare.gaeaGameShareCallback.onSuccess("upload photos and text successful");
    }

    /**
     * 发送文字
     */
    final void twitterShareStatus(Twitter twitter) throws TwitterException {
        // upload a status
        twitter.updateStatus(shareText);
        GaeaGameTwitterShare.gaeaGameShareCallback.onSuccess("update status successful");
    }

    /**
     * 发送文字和视频
     */
    final void twitterShareVideo(Twitter twitter) throws IOException, TwitterException {
        // upload the video
        long[] mediaIds = new long[1];
        // shareVideo is a file path; if the file is missing, FileInputStream throws, and the error
        // reaches the IOException catch in the access-token listener.
        File videoFile = new File(shareVideo);
        UploadedMedia media;
        // try-with-resources closes the stream after the chunked upload, including when the upload
        // throws.
        try (FileInputStream videoStream = new FileInputStream(videoFile)) {
            media = twitter.uploadMediaChunked(videoFile.getName(), videoStream);
        }
        GaeaLog.d(TAG, "Uploaded: id=" + media.getMediaId() + ", w=" + media.getImageWidth()
                + ", h=" + media.getImageHeight() + ", type=" + media.getImageType()
                + ", size=" + media.getSize());
        // Only one video is attached, so the id array has a single slot.
        mediaIds[0] = media.getMediaId();
        // upload a status with the video
        StatusUpdate statusUpdate = new StatusUpdate(shareText);
        statusUpdate.setMediaIds(mediaIds);
        Status status = twitter.updateStatus(statusUpdate);
        GaeaLog.d(TAG, "Successfully updated the status to [" + status.getText() + "]["
                + status.getId() + "].");
        GaeaGameTwitterShare.gaeaGameShareCallback.onSuccess("upload video and text successful");


    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // A back press opens a confirmation instead of closing the dialog; the title and button
        // texts are looked up by resource name at run time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(GaeaGameRhelperUtil.getStringResIDByName(getContext(),"dialog_message_2"));
        builder.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(),"dialog_button_ok"), new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming closes the share dialog itself, not just the alert, and reports a cancel.
            GaeaGameTwitterHttpShareObject.this.dismiss();
            GaeaGameTwitterShare.gaeaGameShareCallback.onCancel("cmd_OnBackPressed");
        }
    });
    builder.setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(),"dialog_button_cancel"), new OnClickListener() {
        // Cancel does nothing, so only the alert closes and the share dialog stays open.
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }});
    AlertDialog alert = builder.create();
    alert.show();
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects a window feature request made after content is added, so this call must
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must exist before setUpWebView, which adds the WebView container to it.
        mContent = new FrameLayout(getContext());
        setUpWebView();
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
