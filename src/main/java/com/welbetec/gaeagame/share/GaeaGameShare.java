/*
 * Static entry points for sharing game content to Facebook, Instagram, Twitter or a general share
 * path. Share methods first check their inputs. For Facebook and Instagram they then check that
 * the app's package is installed, and either hand off to a platform helper or show a toast built
 * from a string resource. The host forwards onActivityResult through gaeaOnActivityResult so a
 * Facebook callback manager can report results. It calls gaeaSDKonDestory to unregister that
 * manager and drop the stored Facebook and Instagram callbacks.
 */
package com.welbetec.gaeagame.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.facebook.GaeaGameFBShare;
import com.welbetec.gaeagame.share.facebook.GaeaGameFaceBookShareUtil;
import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;
import com.welbetec.gaeagame.share.twitter.GaeaGameTwitterShare;

import java.util.ArrayList;

/**
 * SHARE_SUCCESS is 0 and the failure codes sit at 1001 to 1004. Share types use 2000x and channels
 * use 1000x, so the three groups never overlap.
 */
public class GaeaGameShare
{
    /** 日志TAG. */
    static final String TAG = "GaeaGameShare";
    /** 分享成功. */
    public static final int SHARE_SUCCESS = 0;
    /** 分享取消. */
    public static final int SHARE_CANCEL = 1001;
    /** 分享失败,应用未安装. */
    public static final int SHARE_APP_UNINSTALL = 1002;
    /** 分享失败,错误信息. */
    public static final int SHARE_ERROR = 1003;
    /** 分享失败,FB错误信息. */
    public static final int SHARE_FB_ERROR = 1004;

    /** 分享LINK. */
    public static final int SHARE_LINK = 20001;
    /** 分享图片. */
    public static final int SHARE_PHOTO = 20002;

    /** 分享频道 facebook. */
    public static final int SHARE_CHNNAL_FACEBOOK = 10001;
    /** 分享频道 instagram. */
    public static final int SHARE_CHNNAL_INSTAGRAM = 10002;
    String shareLinkUrl="http://passport.example/agreement/facebook";
    /** 分享的图片. */
    public static Bitmap sharePhotoBmp;
    /** 分享CallBack. */
    public static IGaeaShareCallbackListener mGaeaShareCallBack;

    /**
     * activityResult处理消息.
     * @param context context
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data Intent
     */
    public static void gaeaOnActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        // mCallbackManager lives in GaeaGameFBShare and may be null, in which case the result is
        // dropped. When it is set, every result is passed on whatever the requestCode.
        if (GaeaGameFBShare.mCallbackManager != null)
        {
            GaeaLog.i(TAG, "callbackManager");
            GaeaGameFBShare.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 游戏 destory 处理.
     * @param context context
     */
    public static void gaeaSDKonDestory(Context context)
    {
        if (GaeaGameFBShare.mCallbackManager != null)
        {
            // It is unregistered from the LoginManager singleton before being cleared. Setting it
            // to null also makes later gaeaOnActivityResult calls do nothing.
            LoginManager.getInstance().unregisterCallback(GaeaGameFBShare.mCallbackManager);
            GaeaGameFBShare.mCallbackManager = null;
        }
        // Drops the static Instagram callback so it no longer references the listener after
        // destroy.
        if(GaeaGameInstagramShareUtil.mGameShareCallBack!=null){
        	GaeaGameInstagramShareUtil.mGameShareCallBack=null;
        }
    }

    /**
     * FB分享Link.
     * @param context context
     * @param shareLinkUrl shareLinkUrl
     * @param gameShareCallBack IGaeaShareCallbackListener
     */
    public static void shareFBLink(final Context context, final String shareLinkUrl, IGaeaShareCallbackListener gameShareCallBack)
    {
        // This check runs before all others. A null callback is logged and the call returns
        // without sharing and without reporting anything.
        if (gameShareCallBack == null)
        {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        GaeaLog.i(TAG, "GaeaGameUtil.checkApkExist :" + GaeaGameUtil.checkApkExist(context, "com.facebook.katana"));
        // The Facebook app package must be installed. Otherwise only a toast with the fb_uninstall
        // string resource is shown, and the callback is never called.
        if (GaeaGameUtil.checkApkExist(context, "com.facebook.katana"))
        {
            // A new GaeaGameFBShare is made for each call and is given this call's callback.
            GaeaGameFBShare gameFBShare = new GaeaGameFBShare(context, gameShareCallBack);
            gameFBShare.shareLink(shareLinkUrl);
        }
        else
        {
            GaeaGameToastUtil.ShowLongInfo(context
                    , GaeaGameStringUtil.resIdtoString(context, "fb_uninstall"));
        }
    }

    /**
     * FB分享Photo.
     * @param activity activity
     * @param uri uri
     */
    public static void shareFBPhoto(Activity activity, Uri uri)
    {
        // A null uri throws NullPointerException before the install check. This overload takes no
        // callback, so the outcome is not reported to the caller.
        if(uri==null){
            throw new NullPointerException("parameters is null or empty");
        }
            if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana"))
            {
                // Goes through the static helper with the Activity, unlike the Bitmap overload,
                // which uses a GaeaGameFBShare instance.
                GaeaGameFaceBookShareUtil.sharePhoto(activity, uri);
            }
            else
            {
                GaeaGameToastUtil.ShowLongInfo(activity,
                        GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
            }

    }

    /**
     * FB分享Photo.
     * @param context context
     * @param bmp bmp
     * @param gameShareCallBack IGaeaShareCallbackListener
     */
    public static void shareFBPhoto(final Context context,final Bitmap bmp, IGaeaShareCallbackListener gameShareCallBack)
    {
        if (gameShareCallBack == null)
        {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // The callback is checked first, so a null callback with a null bitmap returns quietly
        // instead of throwing.
        if(bmp==null){
            throw new NullPointerException("parameters is null or empty");
        }
            if (GaeaGameUtil.checkApkExist(context, "com.facebook.katana"))
            {
                GaeaGameFBShare gameFBShare = new GaeaGameFBShare(context, gameShareCallBack);
                gameFBShare.sharePhoto(bmp);
            }
            else
            {
                GaeaGameToastUtil.ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "fb_uninstall"));
            }
    }

    /**
     * Same flow as the Uri photo share: a null uri throws, a missing Facebook app gives a toast,
     * and no callback is taken.
     */
    public static void  shareFBVideo(Activity activity, Uri uri)
    {
        if(uri==null){
            throw new NullPointerException("parameters is null or empty");
        }
            if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana"))
            {
                GaeaGameFaceBookShareUtil.shareVideo(activity, uri);
            }
            else
            {
                GaeaGameToastUtil.ShowLongInfo(activity,
                        GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
            }

    }

    /**
     * Ins分享photo
     * @param activity activity
     * @param uri uri
     */

    public static void shareInsPhoto(Context activity, Uri uri){
        if(uri==null){
            throw new NullPointerException("parameters is null or empty");
        }
            // Needs the Instagram app package. Without it, the ins_uninstall string is shown as a
            // toast.
            if (GaeaGameUtil.checkApkExist(activity, "com.instagram.android"))
            {
                // Passes null as the callback, so the Instagram helper gets no listener from this
                // path.
                GaeaGameInstagramShareUtil.sharePhoto(activity, uri,null);
            }
            else
            {
                GaeaGameToastUtil.ShowLongInfo(activity,
                        GaeaGameStringUtil.resIdtoString(activity, "ins_uninstall"));
            }

    }

    /**
     * Ins分享Video
     * @param activity activity
     * @param uri uri
     */
    public static void shareInsVideo(Context activity, Uri uri){
        if(uri==null){
            throw new NullPointerException("parameters is null or empty");
        }
            if (GaeaGameUtil.checkApkExist(activity, "com.instagram.android"))
            {
                // Like the photo share, this passes a null callback, so the result is not reported
                // back.
                GaeaGameInstagramShareUtil.shareVideo(activity, uri,null);
            }
            else
            {
                GaeaGameToastUtil.ShowLongInfo(activity,
                        GaeaGameStringUtil.resIdtoString(activity, "ins_uninstall"));
            }

    }
    /**
     * 分享Photo.
     * @param activity activity
     * @param uri uri
     */

    public static void sharePhoto(Context activity, Uri uri){
        if(uri==null){
            throw new NullPointerException("parameters is null or empty");
        }

            // No installed-app check is made here. GaeaGameShareAll gets the uri with a null
            // callback and chooses the target itself.
            GaeaGameShareAll.sharePhoto(activity, uri,null);
    }

    /**
     * 分享Video.
     * @param activity activity
     * @param uri uri
     */

    public static void shareVideo(Context activity, Uri uri){
        if(uri==null){
            throw new NullPointerException("parameters is null or empty");
        }

            // Same as sharePhoto: a null uri throws, there is no app check, and a null callback is
            // passed on.
            GaeaGameShareAll.shareVideo(activity, uri,null);
    }



    /**
     * Twitter 分享
     * @param context context
     * @param text text
     * @param gameShareCallBack IGaeaShareCallbackListener
     */

    public static void shareTwitterText(final Context context, final String text
            , IGaeaShareCallbackListener gameShareCallBack)
    {
        // A null callback is checked before the text, so a null callback with empty text returns
        // quietly instead of throwing.
        if (gameShareCallBack == null)
        {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // TextUtils.isEmpty treats both null and an empty string as missing, and both cause a
        // NullPointerException.
        if(TextUtils.isEmpty(text)){
            throw new NullPointerException("parameters is null or empty");
        }

            // There is no app-installed check for Twitter. GaeaGameTwitterShare receives the text
            // and callback as given.
            GaeaGameTwitterShare.twitterShareText(context,text,gameShareCallBack);
    }

    /**
     * Twitter 分享Photo
     * @param context context
     * @param message text
     * @param uriList uriList
     * @param gameShareCallBack IGaeaShareCallbackListener
     */

    public static void shareTwitterPhoto(final Context context, final String message,
                                         final ArrayList<String> uriList, IGaeaShareCallbackListener gameShareCallBack)
    {
        if (gameShareCallBack == null)
        {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // A null or empty list throws. The message itself is not checked and may be null or empty.
        if(uriList==null ||uriList.size()<=0){
            throw new NullPointerException("parameters is null or empty");
        }

            GaeaGameTwitterShare.twitterSharePhoto(context,message,uriList,gameShareCallBack);
    }

    /**
     * Twitter 分享Video
     * @param context context
     * @param text text
     * @param uri uri
     * @param gameShareCallBack IGaeaShareCallbackListener
     */

    public static void shareTwitterVideo(final Context context,final String text, final String uri
            , IGaeaShareCallbackListener gameShareCallBack )
    {
        if (gameShareCallBack == null)
        {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // Only the uri string is required to be non-empty. The text is passed on unchecked, and no
        // Twitter install check is made.
        if(TextUtils.isEmpty(uri)){
            throw new NullPointerException("parameters is null or empty");
        }
            GaeaGameTwitterShare.twitterShareVideo(context,text,uri,gameShareCallBack);
    }


}
