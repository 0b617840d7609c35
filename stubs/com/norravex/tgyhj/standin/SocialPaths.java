// Stand-in for the social sign-in services: Twitter's OAuth 1.0 paths (oauth/request_token, oauth/authorize,
// oauth/access_token) and Facebook's OAuth dialog, code exchange and profile (facebook/dialog/oauth,
// facebook/oauth/access_token, facebook/me). The app's keys, secrets and callbacks are those of PassportPaths'
// config. The authorize and dialog pages are one-field forms (the name to sign in as, or cancel); submitted with a
// name, they send the browser on to the app's callback with a verifier or a code, as the real pages do once the
// user agrees. Twitter requests must carry a valid HMAC-SHA1 signature (consumer secret and token secret), from
// query, form or Authorization header; Facebook's exchange needs the app id and secret. Tokens and codes are random
// and kept in memory per server (of(server)); each name gets one numeric user id per service.
package com.norravex.tgyhj.standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SocialPaths {
    /** A Twitter token: request tokens get a verifier and a name when authorized; access tokens have both a name and no verifier. */
    static class Token {
        final String secret = random();
        volatile String name;
        volatile String verifier;
        final boolean access;

        Token(boolean access, String name) {
            this.access = access;
            this.name = name;
        }
    }

    private static final Map<StandInServer, SocialPaths> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    /** Twitter tokens, request and access, by token. */
    final Map<String, Token> twitterTokens = new ConcurrentHashMap<>();
    /** Facebook: a code -> the name it signs in; an access token -> its name. */
    final Map<String, String> facebookCodes = new ConcurrentHashMap<>();
    final Map<String, String> facebookTokens = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(7000000);
    final Map<String, Object> config;

    private SocialPaths(StandInServer server) {
        config = PassportPaths.config(server.url());
    }

    static SocialPaths of(StandInServer server) {
        return ALL.get(server);
    }

    static void register(StandInServer server) {
        SocialPaths s = new SocialPaths(server);
        ALL.put(server, s);
        String key = (String) s.config.get("OAUTHCONSUMERKEY_TWITTER"), secret = (String) s.config.get("OAUTHCONSUMERSECRET_TWITTER");
        server.route("/oauth/request_token", request -> {
            Map<String, String> p = oauthParams(request);
            // Any oauth_callback sent is neither required nor used: authorize always returns to
            // OAUTHCALLBACK_TWITTER, while Twitter requires it on this call.
            if (!key.equals(p.get("oauth_consumer_key")) || !signed(request, secret, "")) return text(401, "bad consumer key or signature");
            Token token = new Token(false, null);
            String id = random();
            s.twitterTokens.put(id, token);
            return text(200, "oauth_token=" + id + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true");
        });
        server.route("/oauth/authorize", request -> {
            Map<String, String> p = request.params();
            String id = p.getOrDefault("oauth_token", "");
            Token token = s.twitterTokens.get(id);
            if (token == null || token.access) return text(401, "unknown oauth_token");
            String callback = (String) s.config.get("OAUTHCALLBACK_TWITTER");
            if (p.get("screen_name") == null) {
                return form("/oauth/authorize", Map.of("oauth_token", id), "screen_name", callback + "?denied=" + id);
            }
            token.name = p.get("screen_name");
            token.verifier = random();
            return onTo(callback + "?oauth_token=" + id + "&oauth_verifier=" + token.verifier);
        });
        server.route("/oauth/access_token", request -> {
            Map<String, String> p = oauthParams(request);
            Token token = s.twitterTokens.get(p.getOrDefault("oauth_token", ""));
            if (token == null || token.access || token.verifier == null || !token.verifier.equals(p.get("oauth_verifier"))) {
                return text(401, "unknown oauth_token or oauth_verifier");
            }
            if (!key.equals(p.get("oauth_consumer_key")) || !signed(request, secret, token.secret)) return text(401, "bad consumer key or signature");
            s.twitterTokens.remove(p.get("oauth_token"));
            Token access = new Token(true, token.name);
            String id = random();
            s.twitterTokens.put(id, access);
            return text(200, "oauth_token=" + id + "&oauth_token_secret=" + access.secret + "&user_id=" + s.userId("twitter", token.name)
                    + "&screen_name=" + enc(token.name));
        });
        String appId = (String) s.config.get("APPID_FB"), appSecret = (String) s.config.get("APPSECRET_FB");
        String redirect = (String) s.config.get("CALLBACKURL_FB");
        server.route("/facebook/dialog/oauth", request -> {
            Map<String, String> p = request.params();
            if (!appId.equals(p.get("client_id")) || !redirect.equals(p.get("redirect_uri"))) return facebookError(100, "invalid client_id or redirect_uri");
            // Cancel sends only error=access_denied and drops state; Facebook's denial redirect
            // also carries error_reason and error_description.
            if (p.get("name") == null) return form("/facebook/dialog/oauth", p, "name", redirect + "?error=access_denied");
            String code = random();
            s.facebookCodes.put(code, p.get("name"));
            return onTo(redirect + "?code=" + code + (p.containsKey("state") ? "&state=" + enc(p.get("state")) : ""));
        });
        server.route("/facebook/oauth/access_token", request -> {
            Map<String, String> p = request.params();
            if (!appId.equals(p.get("client_id")) || !appSecret.equals(p.get("client_secret")) || !redirect.equals(p.get("redirect_uri"))) {
                return facebookError(101, "invalid client_id, client_secret or redirect_uri");
            }
            String name = s.facebookCodes.remove(p.getOrDefault("code", ""));
            if (name == null) return facebookError(100, "invalid or used code");
            String token = random();
            s.facebookTokens.put(token, name);
            return StandInServer.Answer.json("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":5183944}");
        });
        server.route("/facebook/me", request -> {
            String name = s.facebookTokens.get(request.params().getOrDefault("access_token", ""));
            if (name == null) return facebookError(190, "invalid access token");
            return StandInServer.Answer.json("{\"id\":\"" + s.userId("facebook", name) + "\",\"name\":" + PassportPaths.quote(name) + "}");
        });
    }

    private String userId(String service, String name) {
        return userIds.computeIfAbsent(service + ":" + name, n -> String.valueOf(ids.incrementAndGet()));
    }

    /** The OAuth parameters of a request: query, form body and an "Authorization: OAuth k=\"v\", ..." header. */
    static Map<String, String> oauthParams(StandInServer.Request request) {
        Map<String, String> params = request.params();
        String header = request.headers.containsKey("Authorization") ? request.headers.get("Authorization").get(0) : "";
        if (header.startsWith("OAuth ")) {
            // A realm in the header is kept and signed like any other pair; RFC 5849 leaves realm
            // out of the base string.
            for (String pair : header.substring(6).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                params.put(dec(kv[0]), dec(kv[1].replace("\"", "")));
            }
        }
        return params;
    }

    /** Whether oauth_signature is the HMAC-SHA1 of the request's base string with consumerSecret&tokenSecret. */
    static boolean signed(StandInServer.Request request, String consumerSecret, String tokenSecret) throws Exception {
        // Only one value per name is left here, and a header value replaces a query or form one,
        // while RFC 5849 signs every repeated parameter.
        Map<String, String> params = new TreeMap<>(oauthParams(request));
        String signature = params.remove("oauth_signature");
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            normalized.append(normalized.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        String url = "http://" + request.headers.get("Host").get(0) + request.path;
        String base = request.method.toUpperCase() + "&" + enc(url) + "&" + enc(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature);
    }

    /** The sign-in page: the request's parameters carried on, one field to fill in, and a cancel link. */
    private static StandInServer.Answer form(String path, Map<String, String> carried, String field, String cancel) {
        StringBuilder html = new StringBuilder("<html><body><form method=\"get\" action=\"" + path + "\">");
        for (Map.Entry<String, String> e : carried.entrySet()) {
            html.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"").append(html(e.getValue())).append("\">");
        }
        html.append("<input name=\"").append(field).append("\"><button>Sign in</button></form><a href=\"").append(html(cancel)).append("\">Cancel</a></body></html>");
        return new StandInServer.Answer(200, "text/html; charset=utf-8", html.toString());
    }

    /** A page that sends the browser on to the url at once. */
    private static StandInServer.Answer onTo(String url) {
        return new StandInServer.Answer(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + html(url) + "\"></head><body><a href=\"" + html(url) + "\">Continue</a></body></html>");
    }

    private static StandInServer.Answer text(int status, String body) {
        return new StandInServer.Answer(status, "text/plain; charset=utf-8", body);
    }

    private static StandInServer.Answer facebookError(int code, String message) {
        return new StandInServer.Answer(400, "application/json", "{\"error\":{\"message\":" + PassportPaths.quote(message) + ",\"type\":\"OAuthException\",\"code\":" + code + "}}");
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** OAuth percent-encoding (RFC 3986). */
    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String dec(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
