// Stand-in for the game's servers (the GATA analytics server, the Gaea passport server and the
// social sign-in and share APIs): one small in-memory HTTP server on a free loopback port. Each
// area registers its own paths (see the classes beside this one); answers are computed from each
// request, and every request is kept in `received` so a run or test can read what arrived.
// Started in-process by GameHost and by tests, or alone: java ... StandInServer [port]
package com.norravex.tgyhj.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query string's and a form body's parameters, decoded. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            decodeInto(params, query);
            String type = headers.containsKey("Content-type") ? headers.get("Content-type").get(0) : "";
            if (type.startsWith("application/x-www-form-urlencoded")) {
                decodeInto(params, text());
            }
            return params;
        }

        private static void decodeInto(Map<String, String> params, String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** What a path answers: status, content type and body. */
    public static class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Answer json(String body) {
            return new Answer(200, "application/json; charset=utf-8", body);
        }
    }

    public interface Route {
        Answer answer(Request request) throws Exception;
    }

    private final HttpServer http;
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** Login token -> player guid: the passport login paths fill it, the pay paths check tokens against it. */
    public final Map<String, String> loginTokens = new java.util.concurrent.ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    /** Starts the server on a free loopback port with every area's paths. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        GataPaths.register(server);
        PassportPaths.register(server);
        LoginPaths.register(server);
        SocialPaths.register(server);
        PayPaths.register(server);
        TwitterPaths.register(server);
        server.http.start();
        return server;
    }

    /** The server's address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void route(String path, Route route) {
        http.createContext(path, exchange -> {
            Answer answer;
            try {
                Request request = new Request(exchange);
                received.add(request);
                answer = route.answer(request);
            } catch (Exception e) {
                answer = new Answer(500, "text/plain", String.valueOf(e));
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        });
    }

    /** The requests that arrived at one path, oldest first. */
    public List<Request> receivedAt(String path) {
        List<Request> at = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    at.add(request);
                }
            }
        }
        return at;
    }

    public void stop() {
        http.stop(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.url());
    }
}
