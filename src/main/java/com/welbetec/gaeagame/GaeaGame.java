package com.welbetec.gaeagame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Window;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaProductCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePay;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.util.ArrayList;

/**
 * 游戏入口类
 * 
 */
public class GaeaGame {
    /**
     * Public game entry class; nearly every method delegates to the base, pay, share or login
     * classes.
     */
    private static final String TAG = GaeaGame.class.getSimpleName();

    public static Dialog createLoadingDialog(Context context, String message) {
        return GameUtils.createLoadingDialog(context, message);
    }

    public static void createUserCenter(Context context, String serverId, String serverName, String roleId, String roleName) {
        com.welbetec.gaeagame.base.android.GaeaGame.createUserCenter(context, serverId, serverName, roleId, roleName);
    }

    /**
     * Kept for compatibility; has no effect.
     */
    @Deprecated
    public static void enableDebugLogging(boolean enabled) {
    }

    public static void gaeaAdPlayGame(Context context, String eventName, String serverId, String roleId, String level) {
        com.welbetec.gaeagame.base.android.GaeaGame.gaeaAdPlayGame(context, eventName, serverId, roleId, level);
    }

    /**
     * 谷歌预约奖励发放
     * 
     * @param context
     *            上下文
     * @param serverId
     *            serverId, 服务器id
     * @param roleId
     *            roleId
     */
    public static void gaeaGoogleWelfare(Context context, String serverId, String roleId) {
        GaeaLog.d(TAG, ">>>>>>>>>>>>, 预约奖励发放 ");
        GaeaGamePay.googleWelfare(context, serverId, roleId);
    }

    /**
     * @param context
     *            上下文
     * @param requestCode
     *            requestCode，请求码
     * @param resultCode
     *            resultCode，结果码
     * @param data
     *            intent，数据
     */
    public static void gaeaOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Each module receives every activity result and checks the request code itself; the order
        // is pay, then share, then base.
        GaeaGamePay.onActivityResult(context, requestCode, resultCode, data);
        GaeaGameShare.gaeaOnActivityResult(context, requestCode, resultCode, data);
        com.welbetec.gaeagame.base.android.GaeaGame.gaeaOnActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * 原生支付
     * 
     * @param context
     *            上下文
     * @param serverId
     *            serverId, 服务器id
     * @param roleId
     *            roleId
     * @param roleLevel
     *            roleLevel
     * @param orderId
     *            orderId
     * @param productId
     *            productId，要支付的产品ID
     * @param extra
     *            extra，用户自定义数据
     * @param listener
     *            支付回调
     */
    public static void gaeaPay(Context context, String serverId, String roleId, String roleLevel, String orderId, String productId, String extra, IGaeaPayCallbackListener listener) {
        GaeaLog.d(TAG, ">>>>>>>>>>>>, gaeaPay.productId: " + productId);
        GaeaGamePay.gaeaPay(context, serverId, roleId, roleLevel, orderId, productId, extra, listener);
    }

    /**
     * 网页支付
     * 
     * @param context
     *            上下文
     * @param roleId
     *            roleId
     * @param roleName
     *            roleName
     * @param roleLevel
     *            roleLevel
     * @param serverId
     *            serverId, 服务器id
     * @param extra
     *            extra，用户自定义数据
     */
    public static void gaeaWebPay(Context context, String roleId, String roleName, String roleLevel, String serverId, String extra) {
        GaeaGamePay.gaeaWebPay(context, roleId, roleName, roleLevel, serverId, extra);
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return GaeaGameRhelperUtil.getDrawableResIDByName(context, name);
    }

    public static int getStringResIDByName(Context context, String name) {
        return GaeaGameRhelperUtil.getStringResIDByName(context, name);
    }

    /**
     * Product details for the given ids are delivered through the listener.
     */
    public static void googleProductInfo(Context context, ArrayList<String> productIds, IGaeaProductCallbackListener listener) {
        GaeaGamePay.googleProductInfo(context, productIds, listener);
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     * @param listener
     *            初始化监听
     */
    public static void init(Context context, IGaeaInitCallbackListener listener) {
        // The base is initialized before payment; context must be an Activity, otherwise the cast
        // throws ClassCastException.
        com.welbetec.gaeagame.base.android.GaeaGame.init(context, listener);
        GaeaGamePay.init((Activity)context);
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     * @param partnerId
     *            合作方的ID
     * @param partnerKey
     *            合作方密钥
     * @param listener
     *            初始化监听
     */
    public static void init(Context context, String partnerId, String partnerKey, IGaeaInitCallbackListener listener) {
        // Same as the other init, with partner credentials passed to the base; context must also
        // be an Activity here.
        com.welbetec.gaeagame.base.android.GaeaGame.init(context, partnerId, partnerKey, listener);
        GaeaGamePay.init((Activity)context);
    }

    public static boolean isLogin() {
        return com.welbetec.gaeagame.base.android.GaeaGame.isLogin();
    }

    public static void setAutoFullScreen(Window window) {
        GaeaGameUtil.setAutoFullScreen(window);
    }

    /**
     * 是否收集AndroidID
     * 
     * @param collect
     *            true收集, 否则不收集
     */
    @Deprecated
    public static void setCollectAndroidID(boolean collect) {
        com.welbetec.gaeagame.base.android.GaeaGame.setCollectAndroidID(collect);
    }

    public static void setGameId(String gameId) {
        com.welbetec.gaeagame.base.android.GaeaGame.setGameId(gameId);
    }

    public static void setLanguage(Context context, String language) {
        com.welbetec.gaeagame.base.android.GaeaGame.setLanguage(context, language);
    }

    /**
     * FaceBook分享
     * 
     * @param activity
     *            主Activity
     * @param link
     *            分享链接
     * @param listener
     *            分享回调
     */
    public static void shareFBLink(Activity activity, String link, IGaeaShareCallbackListener listener) {
        GaeaGameShare.shareFBLink(activity, link, listener);
    }

    /**
     * FaceBook分享
     * 
     * @param activity
     *            主Activity
     * @param bitmap
     *            位图
     * @param listener
     *            分享回调
     */
    public static void shareFBPhoto(Activity activity, Bitmap bitmap, IGaeaShareCallbackListener listener) {
        GaeaGameShare.shareFBPhoto(activity, bitmap, listener);
    }

    /**
     * FaceBook分享
     * 
     * @param activity
     *            主Activity
     * @param uri
     *            视图资源定位uri
     */
    public static void shareFBPhoto(Activity activity, Uri uri) {
        GaeaGameShare.shareFBPhoto(activity, uri);
    }

    /**
     * FaceBook分享
     * 
     * @param activity
     *            主Activity
     * @param uri
     *            视图资源定位uri
     */
    public static void shareFBVideo(Activity activity, Uri uri) {
        GaeaGameShare.shareFBVideo(activity, uri);
    }

    /**
     * Instagram分享图片
     * 
     * @param activity
     *            主Activity
     * @param uri
     *            图片资源定位uri
     */
    public static void shareInsPhoto(Activity activity, Uri uri) {
        GaeaGameShare.shareInsPhoto(activity, uri);
    }

    /**
     * Instagram分享视频
     * 
     * @param activity
     *            主Activity
     * @param uri
     *            视图资源定位uri
     */
    public static void shareInsVideo(Activity activity, Uri uri) {
        GaeaGameShare.shareInsVideo(activity, uri);
    }

    /**
     * 分享图片
     * 
     * @param activity
     *            主Activity
     * @param uri
     *            图片资源定位uri
     */
    public static void sharePhoto(Activity activity, Uri uri) {
        GaeaGameShare.sharePhoto(activity, uri);
    }

    /**
     * Twitter分享
     * 
     * @param activity
     *            主Activity
     * @param text
     *            分享文本
     * @param imagePaths
     *            分享照片
     * @param listener
     *            分享回调
     */
    public static void shareTwitterPhoto(Activity activity, String text, ArrayList<String> imagePaths, IGaeaShareCallbackListener listener) {
        GaeaGameShare.shareTwitterPhoto(activity, text, imagePaths, listener);
    }

    /**
     * Twitter分享
     * 
     * @param activity
     *            主Activity
     * @param text
     *            分享文本
     * @param listener
     *            分享回调
     */
    public static void shareTwitterText(Activity activity, String text, IGaeaShareCallbackListener listener) {
        GaeaGameShare.shareTwitterText(activity, text, listener);
    }

    /**
     * Twitter分享
     * 
     * @param activity
     *            主Activity
     * @param text
     *            分享文本
     * @param videoPath
     *            视频资源本地路径
     * @param listener
     *            分享回调
     */
    public static void shareTwitterVideo(Activity activity, String text, String videoPath, IGaeaShareCallbackListener listener) {
        GaeaGameShare.shareTwitterVideo(activity, text, videoPath, listener);
    }

    /**
     * 分享视频
     * 
     * @param activity
     *            主Activity
     * @param uri
     *            视图资源定位uri
     */
    public static void shareVideo(Activity activity, Uri uri) {
        GaeaGameShare.shareVideo(activity, uri);
    }

    /**
     * 用户中心
     * 
     * @param context
     *            上下文
     * @param listener
     *            用户中心监听
     */
    public static void showGaeaLoginCenter(Context context, IGaeaLoginCenterListener listener) {
        // Uses the shared login instance, so repeated calls go to the same object.
        GaeaGameLogin.getInstance().showGaeaLoginCenter(context, listener);
    }

    public static void verifyLanguage() {
        com.welbetec.gaeagame.base.android.GaeaGame.verifyLanguage();
    }
}
