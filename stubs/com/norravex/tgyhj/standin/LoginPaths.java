// Stand-in for the Gaea passport server's account paths: api/register, api/login, api/quick (guest and
// third-party logins by joint and udid) and api/reset-password-apply. Accounts live in memory, one set per
// server. Each login or registration gives a new login token, entered in server.loginTokens (token -> guid)
// for the pay paths. A request whose sign (md5 of its sorted parameters, as the SDK's signParam makes it)
// does not match is refused. Account types: 1 a passport account, 2 a guest, 3 a third-party account.
package com.norravex.tgyhj.standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class LoginPaths {
    static final int BAD_SIGN = 1002;
    static final int MISSING = 2001;
    static final int NAME_TAKEN = 2002;
    static final int WRONG_PASSWORD = 2003;
    static final int UNKNOWN_EMAIL = 2004;

    private static class Account {
        final String guid;
        final String name;
        final String password;
        final String type;

        Account(String guid, String name, String password, String type) {
            this.guid = guid;
            this.name = name;
            this.password = password;
            this.type = type;
        }
    }

    static void register(StandInServer server) {
        // Passport accounts by name; guest and third-party accounts by "joint:username".
        Map<String, Account> accounts = new ConcurrentHashMap<>();
        Map<String, Account> joined = new ConcurrentHashMap<>();
        AtomicLong guids = new AtomicLong(100000);
        server.route("/api/register", request -> {
            Map<String, String> p = request.params();
            if (!signed(p)) return PassportPaths.answer(BAD_SIGN, "bad sign", null);
            String name = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
            if (name.isEmpty() || password.isEmpty()) return PassportPaths.answer(MISSING, "username and password are required", null);
            Account account = new Account(String.valueOf(guids.incrementAndGet()), name, password, "1");
            if (accounts.putIfAbsent(name, account) != null) return PassportPaths.answer(NAME_TAKEN, "account already exists: " + name, null);
            return PassportPaths.answer(0, "registered", login(server, account, null));
        });
        server.route("/api/login", request -> {
            Map<String, String> p = request.params();
            if (!signed(p)) return PassportPaths.answer(BAD_SIGN, "bad sign", null);
            Account account = accounts.get(p.getOrDefault("username", ""));
            if (account == null || !account.password.equals(p.get("password"))) {
                return PassportPaths.answer(WRONG_PASSWORD, "wrong account or password", null);
            }
            return PassportPaths.answer(0, "login success", login(server, account, null));
        });
        server.route("/api/quick", request -> {
            Map<String, String> p = request.params();
            if (!signed(p)) return PassportPaths.answer(BAD_SIGN, "bad sign", null);
            String joint = p.getOrDefault("joint", ""), name = p.getOrDefault("username", "");
            if (joint.isEmpty() || name.isEmpty() || p.getOrDefault("udid", "").isEmpty()) {
                return PassportPaths.answer(MISSING, "joint, username and udid are required", null);
            }
            Account made = new Account(String.valueOf(guids.incrementAndGet()), name, null, joint.equals("imei") ? "2" : "3");
            Account account = joined.putIfAbsent(joint + ":" + name, made);
            return PassportPaths.answer(0, "login success", login(server, account == null ? made : account, account == null ? 1 : 0));
        });
        server.route("/api/reset-password-apply", request -> {
            Map<String, String> p = request.params();
            if (!signed(p)) return PassportPaths.answer(BAD_SIGN, "bad sign", null);
            Account account = accounts.get(p.getOrDefault("email", ""));
            if (account == null) return PassportPaths.answer(UNKNOWN_EMAIL, "no account with this email", null);
            // The apply grants no session: the reset link goes to the mailbox, the login token is empty.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("guid", account.guid);
            data.put("loginAccount", account.name);
            data.put("account_type", account.type);
            data.put("loginToken", "");
            return PassportPaths.answer(0, "reset link sent to " + account.name, data);
        });
    }

    /** A new login token for the account, and the answer's data. */
    private static Map<String, Object> login(StandInServer server, Account account, Integer firstLogin) {
        String token = UUID.randomUUID().toString().replace("-", "");
        server.loginTokens.put(token, account.guid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("guid", account.guid);
        data.put("loginToken", token);
        data.put("loginAccount", account.name);
        data.put("account_type", account.type);
        if (firstLogin != null) data.put("firstLogin", firstLogin);
        return data;
    }

    /** Whether "sign" is the md5 of the other parameters as k1=v1&k2=v2..., sorted by key. */
    static boolean signed(Map<String, String> params) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(sign);
    }
}
