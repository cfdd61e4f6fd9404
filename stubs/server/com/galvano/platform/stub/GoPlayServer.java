/*
 * Stand-in for the GoPlay account server that the GoPlay login SDK calls (base path /core/v1/ on
 * 127.0.0.1). State is in memory. A request comes either as {"jwt": …} signed HS256 with the
 * client's secret, whose "jdt" claim holds the JSON parameters, or as plain JSON carrying the
 * player's access token in "jwt". Answers are {code, message, data, nextStep} with code 0 for
 * success. Tokens are JWS with the claims uid, name and aty.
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
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.spec.SecretKeySpec;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

public class GoPlayServer {
    public static final int OTP_COUNTDOWN_SECONDS = 60;
    private static final int ACCOUNT_GO_ID = 1, ACCOUNT_GUEST = 21, ACCOUNT_GOOGLE = 31, ACCOUNT_PHONE = 71;

    public static class User {
        public final int id;
        public volatile String username;
        public volatile String passwordMd5;
        /** The phone that password-reset codes are sent from. */
        public volatile String mobile = "";
        final int accountType;

        User(int id, String username, String passwordMd5, int accountType) {
            this.id = id;
            this.username = username;
            this.passwordMd5 = passwordMd5;
            this.accountType = accountType;
        }
    }

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final SecretKeySpec tokenKey = new SecretKeySpec(new SecureRandom().generateSeed(32), "HmacSHA256");
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();

    /** Accounts by username. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The codes last sent, by phone number or username. */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    /** The access tokens that still work, and their players. */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();

    public GoPlayServer(String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/core/v1/", this::handle);
        server.start();
    }

    /** The SDK's API address on this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/core/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public User addUser(String username, String password) {
        User user = new User(nextId.incrementAndGet(), username, md5(password), ACCOUNT_GO_ID);
        users.put(username, user);
        return user;
    }

    /** A password-reset code for the account, as the SMS to the short code asks for. */
    public String sendResetOtp(String username) {
        return issueOtp(username);
    }

    private String issueOtp(String name) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(name, otp);
        return otp;
    }

    public static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath().substring("/core/v1/".length()), body);
        } catch (JSONException | RuntimeException e) {
            answer = fail(81, "Bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The parameters of a signed request; a request not signed with this client's secret is refused. */
    private JSONObject signed(JSONObject body) throws JSONException {
        Claims claims = Jwts.parserBuilder().setSigningKey(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"))
                .build().parseClaimsJws(body.getString("jwt")).getBody();
        if (!clientId.equals(claims.getIssuer())) throw new IllegalArgumentException("unknown client");
        return new JSONObject(claims.get("jdt", String.class));
    }

    private JSONObject answer(String path, JSONObject body) throws JSONException {
        switch (path) {
            case "authen-service/oauth/getauthenOtp": {
                issueOtp(signed(body).getString("otpname"));
                return ok("OTP sent").put("data", OTP_COUNTDOWN_SECONDS);
            }
            case "authen-service/oauth/login": {
                JSONObject jdt = signed(body);
                if (jdt.has("otpname")) return loginByOtp(jdt.getString("otpname"), jdt.getString("otppass"));
                User user = users.get(jdt.optString("username"));
                if (user == null || !user.passwordMd5.equals(jdt.optString("passwordmd5"))) return fail(99, "Wrong username or password");
                return tokens(user, 0);
            }
            case "authen-service/oauth/loginfast": {
                String guest = "guest_" + signed(body).optString("email");
                User user = users.computeIfAbsent(guest, name -> new User(nextId.incrementAndGet(), name, "", ACCOUNT_GUEST));
                return tokens(user, 0);
            }
            case "authen-service/oauth/logingoogle": {
                // Google's ID token is not checked here: no Google server answers this stand-in.
                JSONObject jdt = signed(body);
                if (jdt.optString("ggId").isEmpty() || jdt.optString("code").isEmpty()) return fail(99, "Google sign-in required");
                User user = users.computeIfAbsent("google_" + jdt.getString("ggId"), name -> new User(nextId.incrementAndGet(), name, "", ACCOUNT_GOOGLE));
                return tokens(user, 0);
            }
            case "authen-service/users/update/rename": {
                User user = sessions.get(body.optString("jwt"));
                if (user == null) return fail(86, "token_expired");
                String newName = body.getString("newAccountName");
                User taken = users.get(newName);
                if (taken != null && taken != user) return fail(99, "Username already taken");
                users.remove(user.username);
                user.username = newName;
                user.passwordMd5 = body.getString("passwordmd5");
                users.put(newName, user);
                return tokens(user, 0);
            }
            case "authen-service/oauth/checkauthenotp": {
                User user = users.get(signed(body).optString("otpname"));
                if (user == null) return fail(99, "Account not found");
                return ok("OK").put("userCount", 1).put("userInputAccountID", user.id).put("data", new JSONArray().put(new JSONObject()
                        .put("AccountID", user.id).put("AccountName", user.username).put("Status", user.accountType).put("Mobile", user.mobile)));
            }
            case "authen-service/oauth/logout": {
                return sessions.remove(body.optString("jwt")) == null ? fail(86, "token_expired") : ok("Logged out");
            }
            case "authen-service/oauth/resetpassbyotp": {
                JSONObject jdt = signed(body);
                User user = users.get(jdt.optString("userName"));
                if (user == null || user.id != jdt.optInt("userId")) return fail(99, "Account not found");
                if (!jdt.optString("otp").equals(otps.remove(user.username))) return fail(99, "Wrong OTP");
                user.passwordMd5 = jdt.getString("passwordmd5");
                return ok("Password changed");
            }
            default:
                return fail(81, "Unknown API " + path);
        }
    }

    /** A phone login: a new phone number gets an account without password, which must set one (nextStep 5). */
    private JSONObject loginByOtp(String phone, String otp) throws JSONException {
        if (!otp.equals(otps.get(phone))) return fail(99, "Wrong OTP");
        otps.remove(phone);
        User user = users.computeIfAbsent(phone, name -> new User(nextId.incrementAndGet(), name, "", ACCOUNT_PHONE));
        user.mobile = phone;
        return tokens(user, user.passwordMd5.isEmpty() ? 5 : 0);
    }

    private JSONObject tokens(User user, int nextStep) throws JSONException {
        String access = Jwts.builder().claim("uid", user.id).claim("name", user.username).claim("aty", user.accountType)
                .signWith(tokenKey, SignatureAlgorithm.HS256).compact();
        sessions.put(access, user);
        return ok("OK").put("nextStep", nextStep).put("data", new JSONObject().put("access_token", access)
                .put("refresh_token", "refresh-" + user.id + "-" + random.nextInt(1_000_000)).put("expires_in", 3600));
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", 0).put("message", message);
    }

    private static JSONObject fail(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
