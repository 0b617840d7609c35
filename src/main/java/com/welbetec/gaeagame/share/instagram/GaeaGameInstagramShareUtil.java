/*
 * Sends an image or video to the Instagram app through an ACTION_SEND intent wrapped in a chooser.
 * A Bitmap is first written as a JPEG into the app's external pictures directory and turned into a
 * FileProvider content URI, then shared like any other image URI. Each public entry point stores
 * its listener in the static mGameShareCallBack before doing any work, and every failure path
 * reports through that field, so the latest caller's listener receives the errors.
 */
package com.welbetec.gaeagame.share.instagram;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GaeaGameInstagramShareUtil {
    public static final String TAG = "GaeaGameInstagramShareUtil";
    static String type = "image/*";

    /**
     * Shared by all calls; only onError is ever invoked on it here, and each new call replaces the
     * listener of the previous one.
     */
    public static IGaeaShareCallbackListener mGameShareCallBack;
    
    public static void sharePhoto(final Context context, final Bitmap bitmap, final IGaeaShareCallbackListener gameShareCallBack) {
        
        // Must be set before bitmap2uri runs, because that method reports write failures through
        // this field rather than through a parameter.
        mGameShareCallBack = gameShareCallBack;
        
        Uri uri = bitmap2uri(context, bitmap);
        GaeaLog.i(TAG, "Uri====>" + uri);
        // A null URI means the write failed and onError has already fired, so no intent is
        // started.
        if (uri != null) {
            sharePhoto(context, uri, gameShareCallBack);
        }
    }

    public static Uri bitmap2uri(final Context context, final Bitmap bitmap) {
        final String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .toString();
        // The file is named by the current time in milliseconds, so a second call within the same
        // millisecond writes to the same file name.
        File file = new File(path + File.separator + System.currentTimeMillis()
                        + ".jpg");
        OutputStream out;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the whole bitmap is written before the
            // stream is closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (null != mGameShareCallBack) {
                mGameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
            return null;
        }
        // Handed to Instagram as a content URI of the app's provider: a file URI may not leave the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Share a picture
     * 
     * @param context
     *            Context
     * @param uri image file
     * @param gameShareCallBack
     */
    public static void sharePhoto(final Context context, final Uri uri, final IGaeaShareCallbackListener gameShareCallBack) {

        GaeaGameInstagramShareUtil.mGameShareCallBack = gameShareCallBack;

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            shareIntent.setType("image/*");
            // A configured activity name targets that exact activity inside the Instagram package;
            // otherwise only the package is fixed and the system resolves a matching activity
            // within it.
            if (!GaeaGameStringUtil.isEmpty(GaeaConfig.INS_SHAREACTIVITY_NAME)) {
                shareIntent.setComponent(new ComponentName("com.instagram.android",
                        GaeaConfig.INS_SHAREACTIVITY_NAME));
            } else {
                shareIntent.setPackage("com.instagram.android");
            }
            // Any exception while building or launching the intent goes to the stored listener;
            // nothing in this class reports success.
            context.startActivity(Intent.createChooser(shareIntent, "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (null != GaeaGameInstagramShareUtil.mGameShareCallBack) {
                GaeaGameInstagramShareUtil.mGameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }

    /**
     * Share a video
     * 
     * @param context
     *            Context
     * @param uri video file
     * @param gameShareCallBack
     */
    public static void shareVideo(final Context context, final Uri uri, final IGaeaShareCallbackListener gameShareCallBack) {

        GaeaGameInstagramShareUtil.mGameShareCallBack = gameShareCallBack;

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // Same routing as the photo share, differing only in the video MIME type.
            shareIntent.setType("video/*");
            if (!GaeaGameStringUtil.isEmpty(GaeaConfig.INS_SHAREACTIVITY_NAME)) {
                shareIntent.setComponent(new ComponentName("com.instagram.android",
                        GaeaConfig.INS_SHAREACTIVITY_NAME));
            } else {
                shareIntent.setPackage("com.instagram.android");
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (null != GaeaGameInstagramShareUtil.mGameShareCallBack) {
                GaeaGameInstagramShareUtil.mGameShareCallBack.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }
}
