/*
 * Tests GaeaGamePay against a StandInServer, IabHelper's static product and purchase lists (filled
 * through addProduct and own) and the log lines of the pay code. setUp initialises the Gaea SDK on
 * the server, resets IabHelper and adds one product; tearDown destroys the login and stops the
 * server. login() runs a guest login and waits for a new "pay finish" log line. startPurchase()
 * then sends a payment and takes the buy intent it starts, and tests answer that intent through
 * GaeaGamePay.onActivityResult. The pay listener stores one string in result, which tests poll
 * until it is set.
 */
package com.welbetec.gaeagame.gaeapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadatix.android.gatasdkbase.upload.GataRun.until;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norravex.tgyhj.standin.PayPaths;
import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.upload.GataRun;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaProductCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabHelper;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Purchase;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.welbetec.gaeagame.login.GaeaGameLoginCenterFirst;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GaeaGamePayTest {
    private static final String GEMS = "standin.product.1";
    private StandInServer server;
    private Activity activity;
    private String result;
    /**
     * Null while an inventory query is still running; owns() resets it before each query.
     */
    private Boolean owned;
    /**
     * The GUID the server maps the login token to, used by the reward test.
     */
    private String guid;

    private final IGaeaPayCallbackListener payListener = new IGaeaPayCallbackListener() {
        public void onSuccess(String orderId) {
            result = "success " + orderId;
        }

        public void onCancel(String message) {
            result = "cancel " + message;
        }

        public void onError(int code, String message) {
            result = code + " " + message;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        GameURL.PASSPORT_HOST = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper.reset();
        // Clears any token left from an earlier test, so gaeaPay sees no login until login() runs.
        GaeaGame.LOGIN_AUTH_TOKEN = "";
        assertEquals("Init Success", GataRun.initGaea(activity));
        GaeaGamePay.init(activity);
        IabHelper.addProduct(GEMS, "Gems", "100 gems", "0.99", "USD");
    }

    @After
    public void tearDown() {
        GaeaGameLogin.getInstance().gaeaSDKonDestory(activity);
        server.stop();
    }

    // A guest login as the login center's guest button makes it; then the replacement orders it starts end.
    private void login() throws Exception {
        String[] user = new String[1];
        // Counts the existing "pay finish" lines first, because the log keeps lines from earlier
        // calls; waiting for the count to grow stops a second login from returning on the first
        // login's line.
        long finished = payFinishes();
        IGaeaLoginCenterListener listener = new IGaeaLoginCenterListener() {
            public void onSuccess(String loginType, String message, String data) {
                user[0] = loginType;
            }

            public void loginPartFail(String message) {
                user[0] = "fail " + message;
            }
        };
        GaeaGameLogin.getInstance().showGaeaLoginCenter(activity, listener);
        // Acts as the guest button press directly instead of clicking a view in the login center.
        GaeaGameLoginCenterFirst.gaeaLoginCenterFirst(activity, GaeaGameLoginCenter.GUESTLOGO, listener);
        until(() -> user[0] != null && payFinishes() > finished);
        assertEquals("guest", user[0]);
        guid = server.loginTokens.get(GaeaGame.LOGIN_AUTH_TOKEN);
    }

    private static long payFinishes() {
        return ShadowLog.getLogsForTag("GaeaGamePayBase").stream().filter(l -> l.msg.contains("pay finish")).count();
    }

    // Starts a payment for the product and waits for the Play buy screen it opens.
    private void startPurchase(String productId) throws InterruptedException {
        GaeaGamePay.gaeaPay(activity, "s1", "r9", "12", "game-order-1", productId, "ext-1", payListener);
        // Stops on either an early result, which the next line rejects, or the started buy
        // activity, so a failure does not wait out the full timeout.
        until(() -> result != null || shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertNull(result);
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // 1001 is the request code the buy screen is started with, and the onActivityResult calls
        // below pass it back.
        assertEquals(1001, buy.requestCode);
        assertEquals(productId, buy.intent.getStringExtra("productId"));
    }

    // Whether the player owns the product, not consumed, as Play's inventory says.
    private boolean owns(String productId) throws InterruptedException {
        owned = null;
        // The callback records whether the inventory still holds a purchase of the product,
        // meaning it was not consumed.
        new IabHelper(activity, "key").queryInventoryAsync(false, null, (r, inventory) -> owned = inventory.getPurchase(productId) != null);
        until(() -> owned != null);
        return owned;
    }

    @Test
    public void notLoggedInReportsTheError() {
        GaeaGamePay.gaeaPay(activity, "s1", "r9", "12", "game-order-1", GEMS, "ext-1", payListener);
        // The error is already set when gaeaPay returns, so no waiting is needed.
        assertEquals("-1 未登录，初始化失败", result);
    }

    @Test
    public void aPaidPurchaseIsOrderedVerifiedConsumedAndValidated() throws Exception {
        login();
        startPurchase(GEMS);
        StandInServer.Request order = server.receivedAt("/api/create-order").get(0);
        assertEquals(GaeaGame.LOGIN_AUTH_TOKEN, order.params().get("loginToken"));
        assertEquals("game-order-1", order.params().get("gameOrderNo"));
        // payPending completes the pending purchase and returns the data intent, holding
        // INAPP_PURCHASE_DATA, that is passed to onActivityResult.
        Intent paid = IabHelper.payPending();
        GaeaGamePay.onActivityResult(activity, 1001, Activity.RESULT_OK, paid);
        until(() -> result != null);
        assertEquals("success Consumed " + GEMS, result);
        String purchase = paid.getStringExtra("INAPP_PURCHASE_DATA");
        // The server records exactly one paid order, GO1001-1, against the purchase's orderId.
        assertEquals(Map.of("GO1001-1", new JSONObject(purchase).getString("orderId")), PayPaths.paid(server));
        assertEquals("0.99", server.receivedAt("/api/google-payment").get(0).params().get("amount"));
        // The purchase was consumed, so it no longer appears in the inventory.
        assertTrue(!owns(GEMS));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("validateAndTrackInAppPurchase " + purchase + " 0.99 USD")));
    }

    @Test
    public void aPurchaseNotPaidOrCancelledEndsWithoutPayment() throws Exception {
        login();
        startPurchase(GEMS);
        // An OK result with an empty intent ends with code 4002, and no verification is sent.
        GaeaGamePay.onActivityResult(activity, 1001, Activity.RESULT_OK, new Intent());
        until(() -> result != null);
        assertEquals("4002 IabResult: Purchase not paid. (response 6)", result);
        result = null;
        startPurchase(GEMS);
        GaeaGamePay.onActivityResult(activity, 1001, Activity.RESULT_CANCELED, null);
        // A cancelled result is reported before onActivityResult returns.
        assertEquals("cancel Payment cancelled", result);
        assertTrue(server.receivedAt("/api/google-payment").isEmpty());
        assertTrue(PayPaths.paid(server).isEmpty());
    }

    @Test
    public void aPurchaseTheServerRefusesFailsWithItsMessageAndStaysOwned() throws Exception {
        login();
        startPurchase(GEMS);
        Intent paid = IabHelper.payPending();
        // The order is verified once already (a replay from elsewhere), so this verification is its second.
        HttpURLConnection replay = (HttpURLConnection) new URL(GameURL.getGooglePaymentURL()).openConnection();
        replay.setDoOutput(true);
        replay.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        replay.getOutputStream().write(("responseData=" + URLEncoder.encode(paid.getStringExtra("INAPP_PURCHASE_DATA"), "UTF-8")).getBytes("UTF-8"));
        // Code 0 confirms this first verification succeeded, so the game's own verification is the
        // second one.
        assertEquals(0, new JSONObject(new String(replay.getInputStream().readAllBytes(), "UTF-8")).getInt("code"));
        GaeaGamePay.onActivityResult(activity, 1001, Activity.RESULT_OK, paid);
        until(() -> result != null);
        assertEquals("4002 code:3004,msg:order GO1001-1 is already paid", result);
        // The server refused, so the purchase is not consumed.
        assertTrue(owns(GEMS));
    }

    @Test
    public void withNoSingleChannelTheGoodInfoAnswerDecidesHowToPay() throws Exception {
        login();
        // PAY_CHANNEL is static, so the finally block puts back 1 for later tests.
        GaeaGamePayConstant.PAY_CHANNEL = 9;
        try {
            GaeaGamePay.gaeaPay(activity, "s1", "r9", "12", "game-order-1", "no.such.product", "ext-1", payListener);
            until(() -> result != null);
            // An unknown product ends the payment with 3002, while a known product goes on to the
            // buy screen.
            assertEquals("3002 unknown product: no.such.product", result);
            result = null;
            startPurchase(GEMS);
        } finally {
            GaeaGamePayConstant.PAY_CHANNEL = 1;
        }
    }

    @Test
    public void googleProductInfoAnswersTheProductsTheStoreKnowsInBatchesOfTen() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        // Twelve ids, more than one batch of ten, with p3 left out of the store: the answer must
        // list the other eleven in order.
        for (int i = 0; i < 12; i++) {
            ids.add("p" + i);
            if (i != 3) IabHelper.addProduct("p" + i, "P" + i, "product " + i, "1.50", "EUR");
        }
        String[] answer = new String[1];
        IGaeaProductCallbackListener listener = new IGaeaProductCallbackListener() {
            public void onSuccess(String products) {
                answer[0] = products;
            }

            public void onError(int code, String message) {
                answer[0] = code + " " + message;
            }
        };
        GaeaGamePay.googleProductInfo(activity, ids, listener);
        until(() -> answer[0] != null);
        JSONArray products = new JSONArray(answer[0]);
        assertEquals(11, products.length());
        assertEquals("p11", products.getJSONObject(10).getString("productId"));
        // 1.50 expressed in micros is 1,500,000.
        assertEquals(1500000, products.getJSONObject(10).getLong("price_amount_micros"));
        GaeaConfig.google_play_key = null;
        GaeaGamePay.googleProductInfo(activity, ids, listener);
        // With no key, the error is set without waiting.
        assertEquals("5002 google key is null.", answer[0]);
    }

    @Test
    public void replacementOrdersAfterLoginVerifyAndConsumeAnOwnedPurchase() throws Exception {
        login();
        startPurchase(GEMS);
        IabHelper.payPending();
        // The game ends before the purchase result arrives; the next login replays the purchase.
        GaeaGamePay.gaeaPayListener = null;
        login();
        // login() waits for a new "pay finish" line, and by then the second login's replacement
        // orders have verified the order.
        assertTrue(PayPaths.paid(server).containsKey("GO1001-1"));
        until(() -> ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("validateAndTrackInAppPurchase")));
        assertTrue(!owns(GEMS));
    }

    @Test
    public void thePreRegistrationRewardIsClaimedOnceAndConsumed() throws Exception {
        login();
        String reward = GaeaConfig.preRegistrationRewardsID;
        IabHelper.addProduct(reward, "Reward", "pre-registration", "0.00", "USD");
        // Gives the player a free reward purchase directly, with no buy flow.
        IabHelper.own(new Purchase("inapp", new JSONObject().put("orderId", "GPA.R-1").put("productId", reward).put("purchaseToken", "t-r").toString(), ""));
        GaeaGamePay.googleWelfare(activity, "s1", "r9");
        until(() -> !PayPaths.rewarded(server).isEmpty());
        // The server records one reward, for this player's GUID and role r9.
        assertEquals(Map.of(guid, "r9"), PayPaths.rewarded(server));
        until(() -> ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("validateAndTrackInAppPurchase")));
        assertTrue(!owns(reward));
    }

    @Test
    public void webPayOpensTheSignedPage() throws Exception {
        login();
        GaeaGamePay.gaeaWebPay(activity, "r9", "Hero", "12", "s1", "ext-1");
        // The web pay dialog's content frame holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(server.url() + "pay-web/index", page.toString().substring(0, page.toString().indexOf('?')));
        Map<String, String> params = new TreeMap<>();
        for (String name : page.getQueryParameterNames()) {
            // sign is left out; signParam over the remaining parameters must produce the same
            // sign.
            if (!name.equals("sign")) params.put(name, page.getQueryParameter(name));
        }
        assertEquals(GaeaGame.LOGIN_AUTH_TOKEN, params.get("loginToken"));
        assertEquals("Hero", params.get("roleName"));
        assertEquals(GaeaGameNetUtils.signParam(params).get("sign"), page.getQueryParameter("sign"));
    }
}
