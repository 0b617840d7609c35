/*
 * Starts in-game purchases, replays unfinished orders and routes activity results by loading each
 * pay-channel class by name through reflection. Each channel class is built with an (Activity,
 * String) constructor and then called through a method such as startPurCharse,
 * startReplacementOrders or onActivityResult. init copies the configured channel value into
 * GaeaGamePayConstant.PAY_CHANNEL, which gaeaPay and additionalOrders then read, so it has to run
 * first or the default of 1 (google) is used. gaeaPay keeps the game's listener in the static
 * gaeaPayListener, which GaeaGamePayBase.finish reports to once and then clears. When PAY_CHANNEL
 * matches no single channel, gaeaPay asks the server for the product's channel and
 * GoodInfoListener continues the purchase.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaProductCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class GaeaGamePay {
    private static final String TAG = "GaeaGamePay";
    /**
     * Set by gaeaPay and read by GaeaGamePayBase.finish, which calls it once and then sets it back
     * to null; gaeaSDKonDestory and each later gaeaPay also replace it, so only the most recent
     * purchase's listener is held.
     */
    public static IGaeaPayCallbackListener gaeaPayListener = null;
    /**
     * Assigned by googleProductInfo before its product query starts.
     */
    public static IGaeaProductCallbackListener gaeaProductCallbackListener = null;

    /**
     * Builds one channel instance and starts its replacement-order pass; an empty name does
     * nothing, and any failure, including a missing class or a context that is not an Activity, is
     * only printed, so the caller gets no signal.
     */
    private static void additionalOrder(String name, Context mContext, String payChannel) {
        if (!TextUtils.isEmpty(name)) {
            try {
                Class<?> cl = Class.forName(name);
                Object obj = cl.getConstructor(Activity.class, String.class).newInstance((Activity) mContext, payChannel);
                cl.getMethod("startReplacementOrders").invoke(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void additionalOrders(Context mContext) {
        GaeaLog.e(TAG, "补单开始");
        // PAY_CHANNEL is tested as a bit mask here: with PAY_CHANNEL 9 (1 | 8), 9 & 1 = 1 and 9 &
        // 8 = 8, so both google and onestore run their replacement orders, while the mycard, dgd
        // and bluepay bits are not checked.
        if ((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_GOOGLEPAY_ID) > 0) {
            additionalOrder("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3", mContext, "google");
        }
        if ((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_ONESTOREPAY_ID) > 0) {
            additionalOrder("com.welbetec.gaeagame.onestore.GaeaOneStorePay", mContext, "onestore");
        }
    }

    public static void gaeaPay(Context mContext, String serverId, String roleId, String roleLevel, String gameOrderId, String productId, String extraInfo, IGaeaPayCallbackListener payCallbackListener) {
        GaeaLog.e(TAG, "支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        // Without a login nothing is built and the listener gets onError(-1) at once;
        // gaeaPayListener is not updated in that case.
        if (GaeaGame.isLogin()) {
            String channelName = "";
            gaeaPayListener = payCallbackListener;
            GaeaGamePayInfo gameOrderInfo = new GaeaGamePayInfo();
            gameOrderInfo.setServerId(serverId);
            gameOrderInfo.setRoleId(roleId);
            gameOrderInfo.setRoleLevel(roleLevel);
            gameOrderInfo.setGameOrderNo(gameOrderId);
            gameOrderInfo.setProductId(productId);
            gameOrderInfo.setPayExt(extraInfo);
            // Unlike additionalOrders, this switch matches whole values, so a combined value such
            // as 9 falls through every case, leaves channelName empty and sends the order to the
            // server lookup below.
            switch (GaeaGamePayConstant.PAY_CHANNEL) {
                case GaeaGamePayConstant.CHANNEL_GOOGLEPAY_ID:
                    channelName = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                    gameOrderInfo.setPayChannel("google");
                    break;
                case GaeaGamePayConstant.CHANNEL_MYCARDPAY_ID:
                    channelName = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                    gameOrderInfo.setPayChannel("mycard");
                    break;
                case GaeaGamePayConstant.CHANNEL_DGDPAY_ID:
                    channelName = "com.welbetec.gaeagame.dgdpay.GaeaDgdPay";
                    gameOrderInfo.setPayChannel("dgdpay");
                    break;
                case GaeaGamePayConstant.CHANNEL_ONESTOREPAY_ID:
                    channelName = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                    gameOrderInfo.setPayChannel("onestore");
                    break;
                case GaeaGamePayConstant.CHANNEL_BLUEPAY_ID:
                    channelName = "com.welbetec.gaeagame.bluepay.GaeaGameBluePay";
                    gameOrderInfo.setPayChannel(GaeaGamePayConstant.CHANNEL_BLUEPAY_NAME);
                    break;
            }
            // For bluepay the extra info doubles as the numeric channel id, so it must parse as a
            // decimal integer; Integer.valueOf otherwise throws NumberFormatException, which is
            // outside the try below and reaches the caller.
            if (GaeaGamePayConstant.PAY_CHANNEL == GaeaGamePayConstant.CHANNEL_BLUEPAY_ID) {
                gameOrderInfo.setPayChannelId(Integer.valueOf(extraInfo));
            }
            if (!TextUtils.isEmpty(channelName)) {
                try {
                    Class<?> cl = Class.forName(channelName);
                    // The cast needs mContext to be an Activity; a ClassCastException, a missing
                    // class or a missing (Activity, String) constructor all land in the catch and
                    // reach the listener as onError(-1, message).
                    Object obj = cl.getConstructor(Activity.class, String.class).newInstance((Activity) mContext, gameOrderInfo.getPayChannel());
                    cl.getMethod("startPurCharse", GaeaGamePayInfo.class).invoke(obj, gameOrderInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    payCallbackListener.onError(-1, e.getMessage());
                }
            } else {
                // The product's channel comes from the server; GoodInfoListener carries the order,
                // context and listener until the answer arrives.
                GaeaGamePayManager.gaeaGetGoodInfo(GaeaConfig.getGameID(), productId, new GoodInfoListener(gameOrderInfo, mContext, payCallbackListener));
            }
        } else {
            payCallbackListener.onError(-1, "未登录，初始化失败");
        }
    }

    /**
     * A purchase that finishes after this reports to nobody, since finish only calls a non-null
     * gaeaPayListener.
     */
    public static void gaeaSDKonDestory(Context mContext) {
        gaeaPayListener = null;
    }

    public static void gaeaWebPay(Context mContext, String roleId, String roleName, String roleLevel, String serverId, String extParam) {
        GaeaLog.e(TAG, "web 支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        if (GaeaGame.isLogin()) {
            // TreeMap keeps the keys in ascending order: gameId, loginToken, payExt, roleId,
            // roleLevel, roleName, serverId, udid.
            Map<String, String> param = new TreeMap();
            param.put("loginToken", GaeaGame.LOGIN_AUTH_TOKEN);
            param.put("gameId", GaeaConfig.game_id);
            param.put("roleId", roleId);
            param.put("roleName", roleName);
            param.put("roleLevel", roleLevel);
            param.put("serverId", serverId);
            param.put("payExt", extParam);
            param.put("udid", GaeaGameUtil.getLocalDeviceId(mContext));
            String webPayURL = GaeaGameNetUtils.getUcUrlParams(GameURL.getWebPayURL(), param);
            GaeaLog.i(TAG, "gaeaWebPay url : " + webPayURL);
            // The purchase runs in a web dialog; no listener is taken or set on this path.
            GaeaGamePayWebDialog.newInstance(mContext, webPayURL).show();
            return;
        }
        // Without a login, the error goes to whatever listener a previous gaeaPay left, and is
        // dropped if there is none.
        if (gaeaPayListener != null) {
            gaeaPayListener.onError(-1, "未登录，初始化失败");
        }
    }

    public static void googleProductInfo(Context mContext, ArrayList<String> productIds, IGaeaProductCallbackListener productCallbackListener) {
        // The listener is stored before the reflective call; the parameter itself is used only in
        // the catch, for a missing class, a non-Activity context or a failed invoke.
        gaeaProductCallbackListener = productCallbackListener;
        try {
            Class<?> cl = Class.forName("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3");
            // The google module is built here with an empty channel string rather than "google".
            Object obj = cl.getConstructor(Activity.class, String.class).newInstance((Activity) mContext, "");
            cl.getMethod("queryProductInfo", ArrayList.class).invoke(obj, productIds);
        } catch (Exception e) {
            productCallbackListener.onError(-1, e.getMessage());
        }
    }

    public static void googleWelfare(Context mContext, String serverId, String roleId) {
        GaeaGamePayInfo gameOrderInfo = new GaeaGamePayInfo();
        gameOrderInfo.setServerId(serverId);
        gameOrderInfo.setRoleId(roleId);
        // The product id is the configured pre-registration reward, not one passed by the game;
        // failures below are only printed and no listener is told.
        gameOrderInfo.setProductId(GaeaConfig.preRegistrationRewardsID);
        gameOrderInfo.setPayChannel("google");
        try {
            Class<?> cl = Class.forName("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3");
            Object obj = cl.getConstructor(Activity.class, String.class).newInstance((Activity) mContext, gameOrderInfo.getPayChannel());
            cl.getMethod("startGoogleWelfare", GaeaGamePayInfo.class).invoke(obj, gameOrderInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context mContext) {
        // Must run before gaeaPay or additionalOrders; until then PAY_CHANNEL keeps its default of
        // 1, the google id.
        GaeaGamePayConstant.PAY_CHANNEL = GaeaConfig.PAY_CHANNEL;
    }

    public static void onActivityResult(Context mContext, int requestCode, int resultCode, Intent data) {
        String payChannelName = "";
        String className = "";
        try {
            // The request code picks the channel: 1001 google, 9999 mycard, 2002 onestore; any
            // other code leaves className empty and the result is ignored.
            switch (requestCode) {
                case GaeaGamePayConstant.GOOGLEPAY_REQUEST_CODE:
                    payChannelName = "google";
                    className = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                    break;
                case GaeaGamePayConstant.MYCARDPAY_REQUEST_CODE:
                    payChannelName = "mycard";
                    className = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                    break;
                case GaeaGamePayConstant.ONESTORELOGIN_REQUEST_CODE:
                    payChannelName = "onestore";
                    className = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                    break;
            }
            if (!TextUtils.isEmpty(className)) {
                Class<?> cl = Class.forName(className);
                // The result goes to a newly built channel instance, not to the instance that
                // started the purchase.
                Object obj = cl.getConstructor(Activity.class, String.class).newInstance((Activity) mContext, payChannelName);
                cl.getMethod("onActivityResult", Context.class, int.class, int.class, Intent.class).invoke(obj, mContext, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * The good-info answer of gaeaPay when PAY_CHANNEL names no single channel: the server names the
     * product's pay channel and the purchase starts on it; the only channel module in this build is
     * google. Server and network errors reach the game's listener.
     */
    static class GoodInfoListener implements IResultListener {
        final GaeaGamePayInfo gameOrderInfo;
        final Context mContext;
        final IGaeaPayCallbackListener payCallbackListener;

        GoodInfoListener(GaeaGamePayInfo gameOrderInfo, Context mContext, IGaeaPayCallbackListener payCallbackListener) {
            this.gameOrderInfo = gameOrderInfo;
            this.mContext = mContext;
            this.payCallbackListener = payCallbackListener;
        }

        public void onComplete(GaeaResponse response) {
            GaeaLog.i("GaeaGamePay", "gaeaGetGoodInfo " + response.getResponseString());
            // Any non-zero server code ends the purchase with that same code and the text from
            // getMessageCN().
            if (response.getCode() != 0) {
                this.payCallbackListener.onError(response.getCode(), response.getMessageCN());
                return;
            }
            try {
                // A missing payChannel key or data that is not a JSONObject throws here and
                // reaches the listener through the catch as onError(-1, message).
                String channel = ((JSONObject) response.getData()).getString("payChannel");
                if (!GaeaGamePayConstant.CHANNEL_GOOGLEPAY_NAME.equals(channel)) {
                    this.payCallbackListener.onError(-1, "pay channel not supported: " + channel);
                    return;
                }
                // The server's channel name is written into the order here; on the lookup path
                // gaeaPay's switch matched nothing, so no channel had been set before.
                this.gameOrderInfo.setPayChannel(channel);
                Class<?> cl = Class.forName("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3");
                Object obj = cl.getConstructor(Activity.class, String.class).newInstance((Activity) this.mContext, channel);
                cl.getMethod("startPurCharse", GaeaGamePayInfo.class).invoke(obj, this.gameOrderInfo);
            } catch (Exception e) {
                e.printStackTrace();
                this.payCallbackListener.onError(-1, e.getMessage());
            }
        }

        /**
         * Network or request failures end the purchase with code -1 and the exception's message.
         */
        public void onException(Exception e) {
            this.payCallbackListener.onError(-1, e.getMessage());
        }
    }
}
