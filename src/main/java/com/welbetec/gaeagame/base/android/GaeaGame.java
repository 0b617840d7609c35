/*
 * Static entry points for the game. init stores the Activity and starts lifecycle and AppsFlyer
 * tracking, applies the configured language, picks the URL hosts and sends the passport init
 * request. The login token decides isLogin. createUserCenter records the role in NetConstant and
 * opens a signed-in user center URL in a browser. CONTEXT is shared state: verifyLanguage reads
 * it, so it must be set by init first.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.base.android.adstrack.PassportRequest;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK 核心: 全局状态, 初始化, 语言, 用户中心
 */
public class GaeaGame {
    private static final String TAG = "GaeaGame";

    /** 游戏的 Activity, init 时设置 */
    public static Context CONTEXT;
    public static boolean isShowLog = true;
    public static boolean isCollectAndroidID = true;
    public static String LOGIN_AUTH_USERID = "";
    public static String LOGIN_AUTH_TOKEN = "";
    /**
     * A non-empty LOGIN_AUTH_TOKEN is what isLogin treats as signed in.
     */
    public static String LOGIN_AUTH_DATA = "";

    /** 主线程的界面消息: what 2 关闭 obj 里的 Dialog */
    public static Handler GaeaGameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other what values, or an obj that is not a Dialog, are ignored.
            if (msg.what == 2 && msg.obj instanceof Dialog) {
                ((Dialog) msg.obj).dismiss();
            }
        }
    };

    /**
     * The language and game id are stored first, so the verifyLanguage call and the passport
     * request inside the other init already see them.
     */
    public static void init(Context context, String language, String gameId, IGaeaInitCallbackListener listener) {
        GaeaConfig.setLanguage(language);
        setGameId(gameId);
        init(context, listener);
    }

    /**
     * 用已设置的游戏 id 和语言, 向 passport 服务器请求配置
     */
    public static void init(Context context, IGaeaInitCallbackListener listener) {
        GaeaLog.d(TAG, "init gameId: " + GaeaConfig.getGameID() + ", language: " + GaeaConfig.getLanguage());
        // Set before verifyLanguage, which applies the language to CONTEXT's resources.
        CONTEXT = context;
        Application application = (Application) context.getApplicationContext();
        ActivityLifecycleTracker.startTracking(application);
        AppsFlyerLib.getInstance().startTracking(application, GaeaGameStringUtil.resIdtoString(context, "af_dev_key"));
        verifyLanguage();
        // Hosts are chosen here, after the language is applied, so platform_source must already be
        // set before init is called.
        GameURL.initGameURLHost();
        // Every init starts with the shared initFailures count at 0 before the request is sent.
        PassportRequest.initFailures.set(0);
        PassportRequest.init(listener);
    }

    public static boolean isLogin() {
        // A null or empty token both mean not logged in.
        return !TextUtils.isEmpty(LOGIN_AUTH_TOKEN);
    }

    public static void setGameId(String gameId) {
        GaeaConfig.game_id = gameId;
    }

    @Deprecated
    public static void setCollectAndroidID(boolean collect) {
        // Only the flag is stored; nothing here reads it.
        isCollectAndroidID = collect;
    }

    public static void setLanguage(Context context, String language) {
        GaeaConfig.setLanguage(language);
        applyLanguage(context);
    }

    /**
     * 让 SDK 的资源使用 GaeaConfig 的语言 (如 zh-Hant-TW, ja-JP)
     */
    public static void verifyLanguage() {
        applyLanguage(CONTEXT);
    }

    static void applyLanguage(Context context) {
        // Does nothing before init has set CONTEXT, or while no language is set.
        if (context == null || TextUtils.isEmpty(GaeaConfig.getLanguage())) return;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // forLanguageTag reads BCP 47 tags, so "zh-Hant-TW" gives language zh, script Hant and
        // region TW. When that locale is already the current one, the update is skipped.
        Locale locale = Locale.forLanguageTag(GaeaConfig.getLanguage());
        if (locale.equals(config.locale)) return;
        config.setLocale(locale);
        // Changes the resource configuration of the context that was passed in, so strings loaded
        // from it afterwards use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 记下区服和角色, 在浏览器打开用户中心
     */
    public static void createUserCenter(Context context, String serverId, String serverName, String roleId, String roleName) {
        // Stored in NetConstant before the URL is built, so other code can read the current role
        // and server.
        NetConstant.serverId = serverId;
        NetConstant.serverName = serverName;
        NetConstant.roleId = roleId;
        NetConstant.roleName = roleName;
        // A TreeMap iterates keys in sorted order: gameId, loginToken, roleId, roleName, serverId,
        // serverName.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("loginToken", LOGIN_AUTH_TOKEN);
        params.put("gameId", GaeaConfig.getGameID());
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        String url = GaeaGameNetUtils.getUcUrlParams(GameURL.getUserCenterURL(), params);
        GaeaLog.d(TAG, "createUserCenter " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without NEW_TASK, startActivity from a non-Activity context such as the application
        // context throws, so the flag lets any context open the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gaeaAdPlayGame(Context context, String eventName, String serverId, String roleId, String level) {
        GaeaGameADUtil.setPlayGameEvent(context, eventName, serverId, roleId, level);
    }

    public static void gaeaOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes; the data intent is not used.
        GaeaLog.d(TAG, "gaeaOnActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
}
