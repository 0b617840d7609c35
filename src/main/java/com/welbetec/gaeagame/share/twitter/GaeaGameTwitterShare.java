/*
 * Starts a Twitter share of text alone, text with pictures, or text with a video, keeping the
 * content and result listener in static fields that the share dialog reads later. Each entry point
 * stores its callback and content, makes sure the shared Handler exists, then asks
 * GaeaGameTwitterHttpRequest for a request token with the matching share type. When the handler
 * gets a message whose what is one of the three share types, it shows a
 * GaeaGameTwitterHttpShareObject for the authorization URL in msg.obj. Because all state is
 * static, a new share call replaces the callback and content of any share still in progress.
 */
package com.welbetec.gaeagame.share.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;

import java.util.ArrayList;

public class GaeaGameTwitterShare {

    /**
     * The share dialog reads this for its outcomes, so it must be set before the dialog appears;
     * each entry point sets it first.
     */
    public static IGaeaShareCallbackListener gaeaGameShareCallback;
    public static Handler gaeaTwitterHandler;
    static String shareText;
    static String shareVideo;
    static ArrayList<String> sharePics;
    /** The Activity of the latest share call, which the handler builds its dialog on. */
    static Context shareContext;

    /**
     * 初始化handler
     */
    public static void gaeaHandleTwitterHandler(final Context context) {
        // The handler is created only once; each call hands it its own context, which must be an
        // Activity, to build the dialog on.
        shareContext = context;
        // A no-argument Handler binds to the Looper of the thread that first calls this, so that
        // thread needs a Looper, and the dialogs are shown on it.
        if (gaeaTwitterHandler == null) {
            gaeaTwitterHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // msg.what is passed on as the dialog's share type, and msg.obj must be the
                    // authorization URL as a String.
                    switch (msg.what) {
                        case GaeaGameTwitterHttpRequest.TWITTERSHAREPIC:// 发送文字和图片
                            new GaeaGameTwitterHttpShareObject((Activity) shareContext, (String) msg.obj, shareText, sharePics, null, GaeaGameTwitterHttpRequest.TWITTERSHAREPIC).show();
                            break;
                        case GaeaGameTwitterHttpRequest.TWITTERSHARESTATUS:// 发送文字
                            new GaeaGameTwitterHttpShareObject((Activity) shareContext, (String) msg.obj, shareText, null, null, GaeaGameTwitterHttpRequest.TWITTERSHARESTATUS).show();
                            break;
                        case GaeaGameTwitterHttpRequest.TWITTERSHAREVIDEO:// 发送文字和视频
                            new GaeaGameTwitterHttpShareObject((Activity) shareContext, (String) msg.obj, shareText, null, shareVideo, GaeaGameTwitterHttpRequest.TWITTERSHAREVIDEO).show();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * 分享图片和文字
     */
    public static void twitterSharePhoto(Context context, String shareText, ArrayList<String> sharePics, IGaeaShareCallbackListener gaeaGameShareCallback) {
        GaeaGameTwitterShare.gaeaGameShareCallback = gaeaGameShareCallback;
        GaeaGameTwitterShare.shareText = shareText;
        // shareVideo is not cleared here, but in the picture case the handler passes null in its
        // place.
        GaeaGameTwitterShare.sharePics = sharePics;
        gaeaHandleTwitterHandler(context);
        GaeaGameTwitterHttpRequest.twitterRequestForToken(context, GaeaGameTwitterHttpRequest.TWITTERSHAREPIC);
    }

    /**
     * 分享文字
     */
    public static void twitterShareText(Context context, String shareText, IGaeaShareCallbackListener gaeaGameShareCallback) {
        GaeaGameTwitterShare.gaeaGameShareCallback = gaeaGameShareCallback;
        GaeaGameTwitterShare.shareText = shareText;
        gaeaHandleTwitterHandler(context);
        GaeaGameTwitterHttpRequest.twitterRequestForToken(context, GaeaGameTwitterHttpRequest.TWITTERSHARESTATUS);
    }

    /**
     * 分享视频和文字
     */
    public static void twitterShareVideo(Context context, String shareText, String shareVideo, IGaeaShareCallbackListener gaeaGameShareCallback) {
        GaeaGameTwitterShare.gaeaGameShareCallback = gaeaGameShareCallback;
        GaeaGameTwitterShare.shareText = shareText;
        GaeaGameTwitterShare.shareVideo = shareVideo;
        gaeaHandleTwitterHandler(context);
        GaeaGameTwitterHttpRequest.twitterRequestForToken(context, GaeaGameTwitterHttpRequest.TWITTERSHAREVIDEO);
    }
}
