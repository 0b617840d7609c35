/*
 * Sends a local image or video uri straight to the package com.facebook.katana with ACTION_SEND,
 * without a chooser. Failures are only logged and no result is returned, so the caller cannot tell
 * whether the share started.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * FB 分享本地图片和视频: uri (如 FileProvider 的 content://) 交给 Facebook 应用
 */
public class GaeaGameFaceBookShareUtil {
    public static final String TAG = "GaeaGameFaceBookShareUtil";

    public static void sharePhoto(Activity activity, Uri uri) {
        share(activity, uri, "image/*");
    }

    public static void shareVideo(Activity activity, Uri uri) {
        share(activity, uri, "video/*");
    }

    private static void share(Activity activity, Uri uri, String type) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(type);
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is absent. The catch below swallows that
            // exception.
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
        }
    }
}
