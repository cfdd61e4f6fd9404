/*
 * Stand-in for the platform's account server, the account part of PlatformServer: users kept in
 * memory (a guest by its device id, an email account by email and password, an outside login by the
 * id its client sends), the tokens it issues and checks, links, withdrawal and its revoke, profile,
 * passwords and China real-name. Tests set a user's state directly to reach the server's refusals.
 */
package com.galvano.platform.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformAccounts {

    private static final String[] SERVICE_TYPES = {"", "guest", "joyple", "email", "join", "", "", "facebook", "google", "google_play", "apple", "line", "x", "discord", "vtc"};
    private static final int GUEST = 1, EMAIL = 3, GOOGLE_PLAY = 9;

    public static class User {
        public final String key = "U" + UUID.randomUUID().toString().substring(0, 8);
        /** Linked logins: login type → the id at that service (the email for an email account). */
        public final Map<Integer, String> services = new ConcurrentHashMap<>();
        public final Map<Integer, LocalDate> linkedOn = new ConcurrentHashMap<>();
        public volatile String password;
        /** "active", "withdrawn" (revocable, -127) or "deactivated" (-222). */
        public volatile String state = "active";
        public volatile boolean policyAgreed;
        public volatile String lastDevice;
        public volatile String realName;
        public volatile String idNumber;
        public volatile int profileImageBytes;
    }

    public final List<User> users = new ArrayList<>();
    private final Map<String, User> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    /** Emails a new password was sent to. */
    public final List<String> passwordMails = new ArrayList<>();
    /** Days after linking before a service may be unlinked (-223). */
    public volatile int unlinkLimitDays;
    /** The pushed reminders of advertising consent, by user key. */
    public final List<String> adPushReminders = new ArrayList<>();

    private final PlatformServer server;

    PlatformAccounts(PlatformServer server) {
        this.server = server;
        server.route("POST /v2/auth/login", r -> {
            server.checkClient(r);
            return tokens(login(body(r)));
        });
        server.route("POST /v2/auth/join", this::join);
        server.route("POST /v2/auth/refresh", this::refresh);
        server.route("POST /v2/auth/check", this::check);
        server.route("POST /v2/auth/link", this::link);
        server.route("POST /v2/auth/verify", this::verify);
        server.route("POST /v2/auth/merge", this::merge);
        server.route("POST /v2/auth/unlink", this::unlink);
        server.route("POST /v2/auth/logout", r -> { forget(user(r)); return new JSONObject(); });
        server.route("POST /v2/auth/withdraw", r -> { User u = user(r); u.state = "withdrawn"; forget(u); return new JSONObject(); });
        server.route("POST /v2/auth/revoke-withdrawal", this::revoke);
        server.route("POST /v2/auth/guest/reset", this::resetGuest);
        server.route("GET /v2/auth/guest/exist", r -> new JSONObject().put("game_exists", guest(r.query.get("jdid")) != null ? 1 : 0));
        server.route("GET /v2/auth/device/exist", this::deviceExist);
        server.route("POST /v2/user/password/check", r -> {
            if (!body(r).optString("pw").equals(user(r).password)) throw new PlatformServer.Refusal(-114, "WRONG_PASSWORD");
            return new JSONObject();
        });
        server.route("POST /v2/user/password/edit", this::editPassword);
        server.route("POST /v2/user/password/find", this::findPassword);
        server.route("POST /v2/user/profile/image", r -> {
            User u = user(r);
            if (!r.headers.getOrDefault("content-type", "").startsWith("multipart/form-data") || !r.body.contains("name=\"image\"")) {
                throw new PlatformServer.Refusal(-400, "NO_IMAGE");
            }
            u.profileImageBytes = r.body.length();
            return new JSONObject().put("image_url", server.url() + "/profile/" + u.key + ".jpg");
        });
        server.route("GET /v2/user/profile", r -> profile(user(r)));
        server.route("GET /v2/user/tag", r -> new JSONObject().put("tag_value",
                server.userTags.getOrDefault(r.query.get("userkey"), Map.of()).getOrDefault(r.query.get("tag_key"), "")));
        server.route("POST /v2/user/policy", r -> {
            User u = user(r);
            u.policyAgreed = true;
            String country = body(r).optString("country");
            if (!country.isEmpty()) server.userTags.computeIfAbsent(u.key, k -> new ConcurrentHashMap<>()).put("country", country);
            return new JSONObject();
        });
        server.route("POST /v2/user/thirdparty", r -> { user(r); return new JSONObject(); });
        server.route("POST /v2/push/ad/regularly", r -> { adPushReminders.add(user(r).key); return new JSONObject(); });
        server.route("POST /v2/user/china/realname", r -> {
            User u = user(r);
            JSONObject b = body(r);
            u.realName = b.optString("name");
            u.idNumber = b.optString("id_number");
            return new JSONObject().put("userkey", u.key);
        });
        server.route("GET /v2/user/china/realname", r -> {
            User u = user(r);
            return new JSONObject().put("exists", u.realName != null ? 1 : 0).put("value", u.realName == null ? "" : Integer.toHexString(u.idNumber.hashCode()));
        });
        server.route("GET /v2/user/china/id-number", r -> {
            String id = r.query.get("id_number");
            boolean taken = users.stream().anyMatch(u -> id != null && id.equals(u.idNumber));
            return new JSONObject().put("exists", taken ? 1 : 0).put("value", taken ? Integer.toHexString(id.hashCode()) : "");
        });
        server.files.put("/v2/cs", ("<html><body><h1>Customer service</h1>"
                + "<button onclick='JoypleData.joypleResponse(JSON.stringify({action:\"webview_close\"}))'>Close</button></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject body(PlatformServer.Request r) throws JSONException {
        return r.body.isEmpty() ? new JSONObject() : new JSONObject(r.body);
    }

    /** The user whose access token the request carries; none gives -401. */
    public User user(PlatformServer.Request r) {
        server.checkClient(r);
        User u = accessTokens.get(r.authorization()[1]);
        if (u == null) throw new PlatformServer.Refusal(-401, "INVALID_TOKEN");
        return u;
    }

    private synchronized User guest(String deviceId) {
        return users.stream().filter(u -> deviceId != null && deviceId.equals(u.services.get(GUEST))).findFirst().orElse(null);
    }

    /** The user with this login at this service, or null. */
    public synchronized User find(int loginType, String id) {
        return users.stream().filter(u -> id != null && id.equals(u.services.get(loginType))).findFirst().orElse(null);
    }

    public synchronized User add(int loginType, String id) {
        User u = new User();
        u.services.put(loginType, id);
        u.linkedOn.put(loginType, LocalDate.now());
        users.add(u);
        return u;
    }

    private static int type(JSONObject b) {
        int t = b.optInt("login_type");
        // 41 is the Play Games v2 login, kept as the Google Play service
        return t == 2 || t == 4 ? EMAIL : t == 41 ? GOOGLE_PLAY : t;
    }

    private static String id(JSONObject b) {
        for (String key : new String[]{"email", "id", "user_id", "sns_access_token", "auth_token", "access_token"}) {
            if (!b.optString(key).isEmpty()) return b.optString(key);
        }
        return null;
    }

    /** The account a login names; an unknown outside or guest login signs up, an unknown email does not. */
    private User login(JSONObject b) throws JSONException {
        int type = type(b);
        String id = type == GUEST ? b.optString("id") : id(b);
        if (id == null || id.isEmpty()) throw new PlatformServer.Refusal(-400, "NO_ACCOUNT_ID");
        User u = find(type, id);
        if (type == EMAIL) {
            if (u == null) throw new PlatformServer.Refusal(-100, "UNREGISTERED_USER");
            if (!b.optString("pw").equals(u.password)) throw new PlatformServer.Refusal(-101, "WRONG_PWD");
        } else if (u == null) {
            u = add(type, id);
        }
        refuseWithdrawn(u);
        u.lastDevice = b.optString("jdid", u.lastDevice);
        return u;
    }

    private void refuseWithdrawn(User u) throws JSONException {
        if ("withdrawn".equals(u.state)) {
            throw new PlatformServer.Refusal(-127, "WITHDRAWN_USER",
                    new JSONObject().put("uid", u.key).put("purge_date", LocalDate.now().plusDays(7).toString()));
        }
        if ("deactivated".equals(u.state)) {
            throw new PlatformServer.Refusal(-222, "DEACTIVATED_USER",
                    new JSONObject().put("uid", encrypt(u.key + ":" + System.currentTimeMillis())).put("deactivation_date", LocalDate.now().toString()));
        }
    }

    /** The uid as the SDK decrypts it: AES/CBC with the config's crypto key. */
    private String encrypt(String plain) {
        try {
            JSONObject crypto = server.sdkSettings.getJSONObject("crypto");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(crypto.getString("key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(crypto.getString("iv").getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject tokens(User u) throws JSONException {
        String access = "A" + UUID.randomUUID(), refresh = "R" + UUID.randomUUID();
        accessTokens.put(access, u);
        refreshTokens.put(refresh, u);
        return new JSONObject().put("token", access).put("refresh_token", refresh);
    }

    private void forget(User u) {
        accessTokens.values().removeIf(u::equals);
        refreshTokens.values().removeIf(u::equals);
    }

    private JSONObject join(PlatformServer.Request r) throws JSONException {
        server.checkClient(r);
        JSONObject b = body(r);
        if (find(EMAIL, b.optString("email")) != null) throw new PlatformServer.Refusal(-113, "DUPLICATE_EMAIL");
        User u = add(EMAIL, b.optString("email"));
        u.password = b.optString("pw");
        u.lastDevice = b.optString("jdid");
        return tokens(u);
    }

    private JSONObject refresh(PlatformServer.Request r) throws JSONException {
        server.checkClient(r);
        User u = refreshTokens.get(body(r).optString("refresh_token"));
        if (u == null) throw new PlatformServer.Refusal(-11, "INVALID_REFRESH_TOKEN");
        refuseWithdrawn(u);
        return tokens(u);
    }

    private JSONObject check(PlatformServer.Request r) throws JSONException {
        server.checkClient(r);
        JSONObject b = body(r);
        int type = type(b);
        User u = type == 6 ? refreshTokens.get(b.optString("refresh_token")) : find(type, type == GUEST ? b.optString("id") : id(b));
        JSONObject result = new JSONObject().put("game_exists", u == null ? 0 : 1).put("policy", u != null && u.policyAgreed ? 1 : 0);
        if (type == EMAIL && u != null && b.has("pw")) result.put("password_match", b.optString("pw").equals(u.password) ? 1 : 0);
        return result;
    }

    private JSONObject link(PlatformServer.Request r) throws JSONException {
        User u = user(r);
        JSONObject b = body(r);
        int type = type(b);
        String id = id(b);
        if (u.services.containsKey(type)) throw new PlatformServer.Refusal(-121, "ALREADY_LINKED");
        if (find(type, id) != null) throw new PlatformServer.Refusal(-122, "LINKED_TO_ANOTHER_ACCOUNT");
        u.services.put(type, id);
        u.linkedOn.put(type, LocalDate.now());
        if (type == EMAIL) u.password = b.optString("pw");
        return new JSONObject();
    }

    private JSONObject verify(PlatformServer.Request r) throws JSONException {
        User u = user(r);
        JSONObject b = body(r);
        User other = find(type(b), id(b));
        if (other == null || other == u) throw new PlatformServer.Refusal(-100, "NO_DUPLICATE");
        return new JSONObject().put("userkey", other.key).put("dup_type", 1).put("current_userkey", u.key);
    }

    /** The chosen account keeps both accounts' logins; the other one goes, and the session becomes the chosen one's. */
    private synchronized JSONObject merge(PlatformServer.Request r) throws JSONException {
        User current = user(r);
        JSONObject b = body(r);
        User verified = users.stream().filter(u -> u.key.equals(b.optString("verified_userkey"))).findFirst()
                .orElseThrow(() -> new PlatformServer.Refusal(-100, "NO_DUPLICATE"));
        User kept = b.optString("selected_userkey").equals(verified.key) ? verified : current;
        User gone = kept == verified ? current : verified;
        gone.services.forEach(kept.services::putIfAbsent);
        gone.linkedOn.forEach(kept.linkedOn::putIfAbsent);
        users.remove(gone);
        accessTokens.replaceAll((token, u) -> u == gone ? kept : u);
        refreshTokens.replaceAll((token, u) -> u == gone ? kept : u);
        return new JSONObject();
    }

    private JSONObject unlink(PlatformServer.Request r) throws JSONException {
        User u = user(r);
        int type = type(body(r));
        if (!u.services.containsKey(type)) throw new PlatformServer.Refusal(-100, "NOT_LINKED");
        if (u.services.size() <= 1) throw new PlatformServer.Refusal(-153, "LAST_LINK");
        LocalDate available = u.linkedOn.getOrDefault(type, LocalDate.MIN).plusDays(unlinkLimitDays);
        if (unlinkLimitDays > 0 && LocalDate.now().isBefore(available)) {
            throw new PlatformServer.Refusal(-223, "UNLINK_LIMIT", new JSONObject().put("available_date", available.toString()));
        }
        u.services.remove(type);
        return new JSONObject();
    }

    private JSONObject revoke(PlatformServer.Request r) throws JSONException {
        server.checkClient(r);
        String uid = body(r).optString("uid");
        User u = users.stream().filter(x -> x.key.equals(uid) && "withdrawn".equals(x.state)).findFirst()
                .orElseThrow(() -> new PlatformServer.Refusal(-100, "NOT_WITHDRAWN"));
        u.state = "active";
        return tokens(u);
    }

    private synchronized JSONObject resetGuest(PlatformServer.Request r) throws JSONException {
        User u = user(r);
        if (!u.services.containsKey(GUEST) || u.services.size() > 1) throw new PlatformServer.Refusal(-500, "NOT_GUEST");
        forget(u);
        users.remove(u);
        return new JSONObject();
    }

    private synchronized JSONObject deviceExist(PlatformServer.Request r) throws JSONException {
        server.checkClient(r);
        String device = r.query.get("jdid");
        boolean known = users.stream().anyMatch(u -> device != null && device.equals(u.lastDevice) && !u.services.containsKey(GUEST));
        return new JSONObject().put("game_exists", known ? 1 : 0).put("joyple_exists", known ? 1 : 0);
    }

    private JSONObject editPassword(PlatformServer.Request r) throws JSONException {
        User u = user(r);
        String pw = body(r).optString("pw");
        if (!pw.matches("(?=.*[A-Za-z])(?=.*[0-9]).{8,16}")) throw new PlatformServer.Refusal(-124, "INVALID_PASSWORD");
        u.password = pw;
        return new JSONObject();
    }

    private JSONObject findPassword(PlatformServer.Request r) throws JSONException {
        server.checkClient(r);
        String email = body(r).optString("email");
        if (find(EMAIL, email) == null) throw new PlatformServer.Refusal(-100, "UNREGISTERED_USER");
        passwordMails.add(email);
        return new JSONObject();
    }

    private JSONObject profile(User u) throws JSONException {
        JSONArray services = new JSONArray();
        u.services.forEach((type, id) -> {
            try {
                boolean unlinkable = unlinkLimitDays == 0 || !LocalDate.now().isBefore(u.linkedOn.getOrDefault(type, LocalDate.MIN).plusDays(unlinkLimitDays));
                services.put(new JSONObject().put("service_type", SERVICE_TYPES[type]).put("service_code", type).put("service_id", id)
                        .put("unlinkable", unlinkable ? 1 : 0).put("unlinkable_date", unlinkable ? "" : u.linkedOn.get(type).plusDays(unlinkLimitDays).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        String country = server.userTags.getOrDefault(u.key, Map.of()).getOrDefault("country", "");
        return new JSONObject().put("user", new JSONObject().put("userkey", u.key).put("country", country))
                .put("services", services).put("devices", new JSONArray()).put("games", new JSONArray());
    }
}
