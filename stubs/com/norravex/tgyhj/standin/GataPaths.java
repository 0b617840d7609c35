// Stand-in for the GATA analytics server's paths. gata/config answers the config this server holds
// (events per post, data types not to send) to an app whose key it knows; gata/post takes a
// "content" array of events and accepts it only when every event's signature verifies with the key
// issued to its app id. Hosts and tests enter the app's key in APP_KEYS (or, run alone, with
// -Dgata.appKeys=appId:key,...). What arrived stays in StandInServer.received; events() reads it.
package com.norravex.tgyhj.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GataPaths {
    /** The app keys this server has issued, by app id. */
    public static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();
    /** The config held for every app. */
    public static volatile int postLimit = 20;
    public static final Set<Integer> BLOCKED = ConcurrentHashMap.newKeySet();

    static void register(StandInServer server) {
        for (String pair : System.getProperty("gata.appKeys", "").split(",")) {
            if (pair.contains(":")) {
                APP_KEYS.put(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
            }
        }
        server.route("/gata/config", GataPaths::config);
        server.route("/gata/post", GataPaths::post);
    }

    private static StandInServer.Answer config(StandInServer.Request request) throws JSONException {
        if (!APP_KEYS.containsKey(String.valueOf(request.params().get("appId")))) {
            return new StandInServer.Answer(404, "application/json", "{\"code\":404,\"msg\":\"unknown app\"}");
        }
        JSONObject config = new JSONObject().put("code", 0).put("postLimit", postLimit).put("blockDataType", new JSONArray(BLOCKED));
        return StandInServer.Answer.json(config.toString());
    }

    private static StandInServer.Answer post(StandInServer.Request request) throws Exception {
        JSONArray events = new JSONArray(request.params().get("content"));
        for (int i = 0; i < events.length(); i++) {
            if (!signed(events.getJSONObject(i))) {
                return new StandInServer.Answer(403, "application/json", "{\"code\":403,\"msg\":\"bad sign at " + i + "\"}");
            }
        }
        return StandInServer.Answer.json("{\"code\":0,\"count\":" + events.length() + "}");
    }

    /**
     * Whether the event's "sign" is the upper-case hex HMAC-SHA256, with its app's key, of that key
     * followed by every other field's name and value in name order.
     */
    public static boolean signed(JSONObject event) throws Exception {
        String key = APP_KEYS.get(event.optString("appId"));
        if (key == null || !event.has("sign")) {
            return false;
        }
        StringBuilder text = new StringBuilder(key);
        Set<String> names = new TreeSet<>();
        for (Iterator<String> it = event.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        names.remove("sign");
        for (String name : names) {
            text.append(name).append(event.optString(name));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString().equals(event.getString("sign"));
    }

    /** Every event posted to the server so far, oldest first, accepted or not. */
    public static List<JSONObject> events(StandInServer server) {
        List<JSONObject> events = new ArrayList<>();
        for (StandInServer.Request request : server.receivedAt("/gata/post")) {
            try {
                JSONArray posted = new JSONArray(request.params().get("content"));
                for (int i = 0; i < posted.length(); i++) {
                    events.add(posted.getJSONObject(i));
                }
            } catch (JSONException e) {
                // not an events array: nothing to read
            }
        }
        return events;
    }
}
