// Stand-in for the Gaea passport server's pay paths, in memory, one set of orders per server.
// api/get-good-info says how a product the game sells is paid for (its channel: Google Play);
// api/create-order makes an order for a logged-in player (a token in StandInServer.loginTokens) and
// such a product; api/google-payment accepts a Google Play purchase once, when its developer payload
// is an unpaid order of this server for the purchased product (the Google signature is not checked:
// the billing stand-in signs nothing); api/google-welfare-payment gives a logged-in player the game's
// pre-registration reward once; pay-web/index is the web pay page of a logged-in player. Refusals
// answer a code and a message. paid(server) and rewarded(server) read what was accepted.
package com.norravex.tgyhj.standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PayPaths {
    static final int NOT_LOGGED_IN = 3001;
    static final int UNKNOWN_PRODUCT = 3002;
    static final int UNKNOWN_ORDER = 3003;
    static final int ORDER_PAID = 3004;
    static final int REWARD_CLAIMED = 3005;
    /** The products the game PassportPaths.GAME_ID sells, all through Google Play. */
    public static final List<String> PRODUCTS = List.of("standin.product.1", "standin.product.2");
    private static final Map<StandInServer, PayPaths> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer server;
    /** Order number -> product id. */
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    /** Paid order number -> Google order id. */
    private final Map<String, String> paid = new ConcurrentHashMap<>();
    /** Player guid -> the role that got the reward. */
    private final Map<String, String> rewarded = new ConcurrentHashMap<>();

    private PayPaths(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        PayPaths paths = new PayPaths(server);
        BY_SERVER.put(server, paths);
        server.route("/api/get-good-info", paths::goodInfo);
        server.route("/api/create-order", paths::createOrder);
        server.route("/api/google-payment", paths::googlePayment);
        server.route("/api/google-welfare-payment", paths::welfare);
        server.route("/pay-web/index", paths::webPay);
    }

    /** The orders this server accepted as paid: order number -> Google order id. */
    public static Map<String, String> paid(StandInServer server) {
        return BY_SERVER.get(server).paid;
    }

    /** The players this server gave the reward: guid -> role id. */
    public static Map<String, String> rewarded(StandInServer server) {
        return BY_SERVER.get(server).rewarded;
    }

    private static boolean sells(Map<String, String> p) {
        return PassportPaths.GAME_ID.equals(p.get("gameId")) && PRODUCTS.contains(p.get("productId"));
    }

    private StandInServer.Answer goodInfo(StandInServer.Request request) {
        Map<String, String> p = request.params();
        if (!sells(p)) {
            return PassportPaths.answer(UNKNOWN_PRODUCT, "unknown product: " + p.get("productId"), null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("productId", p.get("productId"));
        data.put("payChannel", "google");
        return PassportPaths.answer(0, "success", data);
    }

    private StandInServer.Answer createOrder(StandInServer.Request request) {
        Map<String, String> p = request.params();
        if (!server.loginTokens.containsKey(String.valueOf(p.get("loginToken")))) {
            return PassportPaths.answer(NOT_LOGGED_IN, "not logged in", null);
        }
        if (!sells(p)) {
            return PassportPaths.answer(UNKNOWN_PRODUCT, "unknown product: " + p.get("productId"), null);
        }
        String orderId;
        synchronized (orders) {
            orderId = String.valueOf(orders.size() + 1);
            orders.put("GO" + p.get("gameId") + "-" + orderId, p.get("productId"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        data.put("orderNo", "GO" + p.get("gameId") + "-" + orderId);
        return PassportPaths.answer(0, "success", data);
    }

    private StandInServer.Answer googlePayment(StandInServer.Request request) throws Exception {
        JSONObject purchase = new JSONObject(request.params().get("responseData"));
        String orderNo = purchase.optString("developerPayload");
        if (!purchase.optString("productId").equals(orders.get(orderNo))) {
            return PassportPaths.answer(UNKNOWN_ORDER, "no order " + orderNo + " for " + purchase.optString("productId"), null);
        }
        if (paid.putIfAbsent(orderNo, purchase.optString("orderId")) != null) {
            return PassportPaths.answer(ORDER_PAID, "order " + orderNo + " is already paid", null);
        }
        return PassportPaths.answer(0, "success", null);
    }

    private StandInServer.Answer welfare(StandInServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String guid = server.loginTokens.get(String.valueOf(p.get("loginToken")));
        if (guid == null) {
            return PassportPaths.answer(NOT_LOGGED_IN, "not logged in", null);
        }
        String reward = String.valueOf(PassportPaths.config("").get("REWARD_PRODUCT_ID"));
        String productId = new JSONObject(p.get("responseData")).optString("productId");
        if (!PassportPaths.GAME_ID.equals(p.get("gameId")) || !reward.equals(productId)) {
            return PassportPaths.answer(UNKNOWN_PRODUCT, "not a reward: " + productId, null);
        }
        if (rewarded.putIfAbsent(guid, String.valueOf(p.get("roleId"))) != null) {
            return PassportPaths.answer(REWARD_CLAIMED, "reward already claimed", null);
        }
        return PassportPaths.answer(0, "success", null);
    }

    private StandInServer.Answer webPay(StandInServer.Request request) {
        String guid = server.loginTokens.get(String.valueOf(request.params().get("loginToken")));
        if (guid == null) {
            return new StandInServer.Answer(403, "text/html; charset=utf-8", "<html><body><p>Not logged in.</p></body></html>");
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Pay</h1><p>Player " + guid + "</p><ul>");
        for (String product : PRODUCTS) {
            page.append("<li>").append(product).append("</li>");
        }
        return new StandInServer.Answer(200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }
}
