/*
 * Shares a link or a single bitmap through the Facebook SDK's ShareDialog and passes the dialog's
 * outcome to the listener given at construction. Each share method builds its ShareContent and
 * calls show. show creates the static CallbackManager on first use, registers a callback bound to
 * this instance's listener, and opens the dialog. The outcome only arrives if activity results are
 * passed on to mCallbackManager, so that manager must exist before any result comes back.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShare;

/**
 * FB 分享链接和图片: 通过 Facebook 的分享对话框, 结果经 mCallbackManager (GaeaGameShare.gaeaOnActivityResult 转入) 回调
 */
public class GaeaGameFBShare {
    static final String TAG = "GaeaGameFBShare";

    /**
     * Static, so one manager serves every instance. It is created lazily on the first show and
     * then kept for the life of the process.
     */
    public static CallbackManager mCallbackManager;

    private final Context context;
    private final IGaeaShareCallbackListener gameShareCallBack;

    /**
     * The context must be an Activity: show casts it, and any other Context throws
     * ClassCastException there, before a dialog exists.
     */
    public GaeaGameFBShare(Context context, IGaeaShareCallbackListener gameShareCallBack) {
        this.context = context;
        this.gameShareCallBack = gameShareCallBack;
    }

    public void shareLink(String shareLinkUrl) {
        // Uri.parse does not check its input, so a malformed link only fails later, inside the
        // dialog.
        show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareLinkUrl)).build());
    }

    public void sharePhoto(Bitmap bmp) {
        // The bitmap is wrapped as the only photo of a one-photo share.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
        show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    private void show(ShareContent content) {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        // A fresh callback is registered on each show. It calls gameShareCallBack without a null
        // check, so the listener must be non-null by the time a result arrives.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GaeaLog.i(TAG, "onSuccess postId:" + result.getPostId());
                // The post id from the SDK result becomes the success message.
                gameShareCallBack.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                GaeaLog.i(TAG, "onCancel");
                gameShareCallBack.onCancel("share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                GaeaLog.e(TAG, "onError:" + error.getMessage());
                // Every SDK error is reported as SHARE_FB_ERROR, with the SDK's own message.
                gameShareCallBack.onError(GaeaGameShare.SHARE_FB_ERROR, error.getMessage());
            }
        });
        shareDialog.show(content);
    }
}
