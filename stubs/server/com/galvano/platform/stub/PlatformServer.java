/*
 * Stand-in for the platform server that the SDK talks to: a small HTTP server on 127.0.0.1 that
 * keeps its state in memory and answers from what it is sent, in the platform's envelope
 * ({"status":1,"result":…} or {"status":0,"error":{"errorCode":…,"errorType":…}}). Tests and the
 * start example run it in-process; each part of the SDK adds its endpoints with route().
 */
package com.galvano.platform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {

    /** One request as the SDK sent it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The slots of "Authorization: Bearer secret:access:refresh:", or null when malformed. */
        public String[] authorization() {
            String value = headers.get("authorization");
            if (value == null || !value.startsWith("Bearer ")) {
                return null;
            }
            String[] slots = value.substring("Bearer ".length()).split(":", -1);
            return slots.length == 4 ? slots : null;
        }
    }

    public interface Route {
        JSONObject answer(Request request) throws JSONException;
    }

    /** Thrown by a route to answer with an error envelope. */
    public static class Refusal extends RuntimeException {
        final int code;
        final JSONObject data;

        public Refusal(int code, String type) {
            this(code, type, null);
        }

        /** With the error data that the SDK reads, e.g. a withdrawn account's dates. */
        public Refusal(int code, String type, JSONObject data) {
            super(type);
            this.code = code;
            this.data = data;
        }
    }

    private static final String[] SERVER_KEYS = {"branch", "sys", "account", "bill", "point", "content", "push", "log", "iaa", "game_server", "game_cdn", "survey"};

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final String clientSecret;

    /** The logs the SDK sent, each {"header": joyple_log, "body": …}. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    /** Whether the log endpoint is up; an outage answers 503. */
    public volatile boolean logServiceUp = true;
    /** Devices (jdid) whose player has linked a Google account. */
    public final Set<String> googleLinkedDevices = Collections.synchronizedSet(new HashSet<>());

    /** Files served as they are by path, e.g. images that pages and screens show. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The account part: users, tokens, links and withdrawals. */
    public final PlatformAccounts accounts;

    /**
     * The game's SDK settings besides the age check and the login providers (JoypleGameInfoManager
     * reads them), e.g. "policy_on_signup"; "crypto" is the AES key that user ids travel under.
     */
    public final JSONObject sdkSettings;

    /** The maintenance notice the common server gives (none by default). */
    public volatile JSONObject maintenance;

    /** The surveys part: surveys, who may answer them and the answers. */
    public final PlatformSurveys surveys = new PlatformSurveys(this);

    /** The pay server's part. */
    public final PlatformBilling billing = new PlatformBilling(this);

    /** The game's clients at outside login providers by login type, e.g. {"GOOGLE": {"id": web client id}}. */
    public volatile JSONObject authProviders = new JSONObject();

    /** Whether this game checks its players' age range. */
    public volatile boolean ageVerification = true;

    /** Each user's tags by user key, e.g. "age_range_state". */
    public final Map<String, Map<String, String>> userTags = new ConcurrentHashMap<>();

    /** The countries a player of this game may choose, in the order shown. */
    public final List<String> policyCountries = Collections.synchronizedList(new ArrayList<>(List.of("KR", "US", "JP", "DE")));

    public PlatformServer(String clientSecret) throws IOException {
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        route("GET /v2/config", this::config);
        route("POST /clients", this::log);
        route("GET /user/get-google-link-user", this::googleLink);
        route("GET /v2/policy/info", this::policyInfo);
        route("POST /v2/user/tag", this::tag);
        route("GET /v2/maintenance", request -> maintenance);
        try {
            sdkSettings = new JSONObject().put("crypto", new JSONObject().put("key", "0123456789abcdef").put("iv", "fedcba9876543210"))
                    // the store's payment settings that billing reads (MarketPaymentConfig)
                    .put("use_market_api", false).put("external_exposure_type", "NONE")
                    .put("payment_method_mode_type", "IN_APP_ONLY").put("external_payment_launch_type", "IN_APP_WEBVIEW");
            maintenance = new JSONObject().put("joyple_check", new JSONObject().put("flag", 0).put("bypass_userkey", ""))
                    .put("info", new JSONObject().put("idx", 0).put("title", "").put("content", "").put("url", "").put("platform", 0)
                            .put("gserver", "").put("start_date", 0).put("end_date", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        accounts = new PlatformAccounts(this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    /** The client secret slot must hold this game's secret. */
    public void checkClient(Request request) {
        String[] slots = request.authorization();
        if (slots == null || !clientSecret.equals(slots[0])) {
            throw new Refusal(-401, "INVALID_CLIENT");
        }
        if (!request.headers.containsKey("device-info")) {
            throw new Refusal(-402, "NO_DEVICE_INFO");
        }
    }

    private JSONObject config(Request request) throws JSONException {
        checkClient(request);
        String scope = request.query.getOrDefault("scope", "");
        JSONObject result = new JSONObject();
        if (scope.contains("domain")) {
            JSONObject domain = new JSONObject();
            for (String key : SERVER_KEYS) {
                domain.put(key, key.equals("survey") ? url() + "/surveys" : url());
            }
            result.put("domain", domain);
        }
        if (scope.contains("sdk")) {
            result.put("sdk", new JSONObject(sdkSettings.toString()).put("age_verification_enable", ageVerification).put("auth_providers", authProviders));
        }
        return result;
    }

    private JSONObject log(Request request) throws JSONException {
        if (!logServiceUp) {
            throw new Refusal(503, "SERVICE_UNAVAILABLE");
        }
        String header = request.headers.get("joyple_log");
        if (header == null) {
            throw new Refusal(-400, "NO_LOG_HEADER");
        }
        logs.add(new JSONObject().put("header", header).put("body", new JSONObject(request.body)));
        return new JSONObject();
    }

    private JSONObject googleLink(Request request) throws JSONException {
        checkClient(request);
        if (!googleLinkedDevices.contains(request.query.get("jdid"))) {
            throw new Refusal(-100, "NOT_LINKED");
        }
        return new JSONObject().put("gcode", request.query.get("gcode"));
    }

    private JSONObject tag(Request request) throws JSONException {
        checkClient(request);
        JSONObject body = new JSONObject(request.body);
        String userKey = body.optString("userkey");
        if (userKey.isEmpty()) {
            throw new Refusal(-400, "NO_USER");
        }
        userTags.computeIfAbsent(userKey, key -> new ConcurrentHashMap<>()).put(body.getString("tag_key"), body.getString("tag_value"));
        return new JSONObject();
    }

    /** The game's service and privacy policies, both required, with their pages here, and its optional night-time and ad push consents. */
    private JSONObject policyInfo(Request request) throws JSONException {
        checkClient(request);
        boolean korean = "ko".equals(request.query.get("lan"));
        return new JSONObject()
                .put("policy_info", new JSONArray()
                        .put(new JSONObject().put("type", "SERVICE").put("title", korean ? "서비스 이용약관" : "Terms of Service").put("required", 1))
                        .put(new JSONObject().put("type", "PRIVACY").put("title", korean ? "개인정보 취급방침" : "Privacy Policy").put("required", 1))
                        .put(new JSONObject().put("type", "NIGHT_PUSH").put("title", korean ? "야간 푸시 수신" : "Night-time push").put("required", 0))
                        .put(new JSONObject().put("type", "AD_PUSH").put("title", korean ? "광고성 푸시 수신" : "Advertising push").put("required", 0)))
                .put("service_link", url() + "/policy/service?country={country}")
                .put("privacy_link", url() + "/policy/privacy?country={country}")
                .put("country_list", new JSONArray(policyCountries));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parseQuery(exchange.getRequestURI().getRawQuery()), headers, body);
        Route route = routes.get(request.method + " " + request.path);
        if (route == null) {
            // "METHOD /parent/*" answers for any last path segment, e.g. a survey id
            route = routes.get(request.method + " " + request.path.substring(0, request.path.lastIndexOf('/')) + "/*");
        }
        byte[] file = "GET".equals(request.method) ? files.get(request.path) : null;
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        int status = 200;
        JSONObject envelope = new JSONObject();
        try {
            if (route == null) {
                status = 404;
                throw new Refusal(404, "NOT_FOUND");
            }
            envelope.put("status", 1).put("result", route.answer(request));
        } catch (Refusal refusal) {
            if (refusal.code >= 400) {
                status = refusal.code;
            }
            envelope = error(refusal.code, refusal.getMessage());
            if (refusal.data != null) {
                try {
                    envelope.getJSONObject("error").put("errorData", refusal.data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        } catch (JSONException e) {
            status = 400;
            envelope = error(-400, "BAD_REQUEST");
        }
        byte[] out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject error(int code, String type) {
        try {
            return new JSONObject().put("status", 0).put("error", new JSONObject().put("errorCode", code).put("errorType", type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
