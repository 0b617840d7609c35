// Stand-in for the Gaea passport server's init path (api/app-init): it answers the game's SDK
// configuration, the keys named in base.android.constant.GaeaConstant, with values of its own (no
// real keys; the Facebook and Twitter callback URLs point back at this server), and a failure for a
// game id it does not know. The games are kept in memory, one set per server.
package com.norravex.tgyhj.standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PassportPaths {
    /** The game id the stand-in knows from the start. */
    static final String GAME_ID = "1001";
    static final int UNKNOWN_GAME = 1004;

    static void register(StandInServer server) {
        Map<String, Map<String, Object>> games = new ConcurrentHashMap<>();
        games.put(GAME_ID, config(server.url()));
        server.route("/api/app-init", request -> {
            String gameId = request.params().get("gameId");
            Map<String, Object> config = gameId == null ? null : games.get(gameId);
            if (config == null) {
                return answer(UNKNOWN_GAME, "unknown gameId: " + gameId, null);
            }
            return answer(0, "success", config);
        });
    }

    static Map<String, Object> config(String url) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("GOOGLE_PLAY_KEY", "standin-google-play-public-key");
        c.put("GOOGLE_CLIENT_ID", "standin-google-client.apps.local");
        c.put("APPID_FB", "standin-fb-app");
        c.put("APPSECRET_FB", "standin-fb-secret");
        c.put("CALLBACKURL_FB", url + "facebook/callback");
        c.put("OAUTHCONSUMERKEY_TWITTER", "standin-twitter-key");
        c.put("OAUTHCONSUMERSECRET_TWITTER", "standin-twitter-secret");
        c.put("OAUTHCALLBACK_TWITTER", url + "twitter/callback");
        c.put("CS_EMAIL", "support@localhost");
        c.put("LOGINBTN_EXT", 0x1F);
        c.put("ANDROID_PRODUCT_ID", "standin.product.1");
        c.put("REWARD_PRODUCT_ID", "standin.reward.1");
        c.put("INS_SHARE", "");
        c.put("ONESTORE_PAY_KEY", "");
        c.put("BLUEPAY_KEY", "");
        return c;
    }

    /** The passport answer: {"code":..,"message":..,"data":{..}}. */
    static StandInServer.Answer answer(int code, String message, Map<String, Object> data) {
        StringBuilder json = new StringBuilder("{\"code\":" + code + ",\"message\":" + quote(message));
        if (data != null) {
            String sep = "";
            json.append(",\"data\":{");
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Object v = e.getValue();
                json.append(sep).append(quote(e.getKey())).append(':').append(v instanceof Number ? v.toString() : quote(String.valueOf(v)));
                sep = ",";
            }
            json.append('}');
        }
        return StandInServer.Answer.json(json.append('}').toString());
    }

    static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                q.append('\\').append(ch);
            } else if (ch < 0x20) {
                q.append(String.format("\\u%04x", (int) ch));
            } else {
                q.append(ch);
            }
        }
        return q.append('"').toString();
    }
}
