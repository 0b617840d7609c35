/*
 * Hands an image or video uri to the system share chooser through an ACTION_SEND intent, so the
 * user picks the app. sharePhoto and shareVideo differ only in the MIME type they pass to share.
 * Only a failure to start the chooser reaches the listener, as onError with SHARE_ERROR; no
 * success or cancel is ever reported.
 */
package com.welbetec.gaeagame.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 系统分享: 图片或视频 uri 交给系统的分享面板, 由用户选择应用
 */
public class GaeaGameShareAll {
    static final String TAG = "GaeaGameShareAll";

    public static void sharePhoto(Context context, Uri uri, IGaeaShareCallbackListener gameShareCallBack) {
        share(context, uri, "image/*", gameShareCallBack);
    }

    public static void shareVideo(Context context, Uri uri, IGaeaShareCallbackListener gameShareCallBack) {
        share(context, uri, "video/*", gameShareCallBack);
    }

    private static void share(Context context, Uri uri, String type, IGaeaShareCallbackListener gameShareCallBack) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(type);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is shown even when a default handler exists, so the user always picks.
            context.startActivity(Intent.createChooser(shareIntent, "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            // The listener may be null, and then a failure is only logged.
            if (gameShareCallBack != null) {
                gameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }
}
