// A stand-in for the account, pay and anti-addiction servers, for tests and the example; it is not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-memory HTTP server that answers for every host the SDK calls: login, pay, the old and the
 * new anti-addiction hosts, and (over TLS, when configured) the fixed hosts api.vendor.example and
 * sdk.example. Requests are routed by path alone. All state lives in the static maps below, guarded
 * by one lock; nothing is canned, every answer is computed from that state, save the one a test sets
 * with {@link #answerNext}.
 *
 * <p>Error bodies: the account and pay services answer {"code","message"}; the old anti-addiction
 * host answers the envelope {"code","msg","obj"}; the new one answers {"errcode","errmsg"}. Token
 * problems are HTTP 401 with code -1001 (unknown, revoked or wrong kind of token) or -1002 (expired).
 */
public final class StandInServer {
    private StandInServer() {}

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long ACCESS_TTL = 2 * 3600_000L;      // access and service tokens
    private static final long REFRESH_TTL = 30 * 86400_000L;
    private static final long CODE_TTL = 5 * 60_000L;          // verify codes
    private static final int HEARTBEAT_MINUTES = 5;
    private static final String PHONE = "^1[3-9]\\d{9}$";      // the client's own phone rule
    private static final Set<String> THIRD_PARTY = Set.of("QQ", "WeChat", "TapTap");
    private static final Set<String> PAY_TYPES = Set.of("WechatPay", "AliPay", "QPay");
    private static final String SDK = "/game-sdk/api/v1/";
    private static final String DIGITS = "0123456789", HEX = "0123456789abcdef";
    private static final String SIGN_KEY = random(HEX, 32);    // signs the channel order fields

    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static HttpsServer https;
    private static String baseUrl;

    // ---- state ----
    private static final Map<String, Account> accounts = new HashMap<>();   // platformId -> account
    private static final Map<String, Account> users = new HashMap<>();      // userId -> account
    private static final Map<String, Code> codes = new HashMap<>();         // phone -> last code sent
    private static final Map<String, Token> tokens = new HashMap<>();       // token -> owner, kind, session
    private static final Map<String, Guest> guestsByDevice = new HashMap<>();
    private static final Map<String, Guest> guestsByName = new HashMap<>(); // "guest" + username -> guest
    private static final Map<String, Identity> national = new HashMap<>();  // userId -> new-system record
    private static final Map<String, Identity> legacy = new HashMap<>();    // userId -> old-system record
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Product> products = new HashMap<>();
    private static final Map<String, List<Long>> heartbeats = new HashMap<>(); // userId -> server times
    private static Long fixedTime;
    private static Boolean holidayOverride;
    private static boolean pendingMode;
    private static boolean forced = true;
    private static long nextUserId = 10000001L;
    private static String lastOrderId;
    private static String nextPath;   // answerNext: the path prefix and its one-time answer
    private static Reply nextReply;

    private static final class Account {
        String platformId, password, source, userId, showId, deviceId = "", phone = "", openId, unionId;
        String subject() { return source + "_" + userId; }
    }

    private static final class Guest { String deviceId, username, password; boolean bound; }

    private static final class Identity { String name, idNumber, pi = ""; int status; } // 0 ok, 1 in progress, 2 failed

    private static final class Order {
        String id, userId, propCode, payType, cpOrderNo, attach;
        int count; BigDecimal amount; boolean paid; long paidAt;
    }

    private record Code(String code, long expires, boolean used) {}
    private record Token(String userId, String kind, String session, long expires) {}
    private record Product(String name, BigDecimal price) {}
    private record Reply(int status, Object body) {}   // a JSONObject, or answerNext's raw text

    private record Req(String method, String path, Map<String, String> query, String body, String auth) {
        String q(String key) { return query.getOrDefault(key, ""); }

        JSONObject json() {
            try {
                return new JSONObject(body.isBlank() ? "{}" : body);
            } catch (JSONException e) {
                throw err(400, "10006", "the body is not a JSON object");
            }
        }
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JSONObject body;
        Fail(int status, JSONObject body) { super(null, null, false, false); this.status = status; this.body = body; }
    }

    // ===================================================================== public API

    /** Starts the server once and returns its base URL, the same for all four configured hosts. */
    public static String start() {
        synchronized (LOCK) {
            if (baseUrl != null) return baseUrl;
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException("the stand-in server could not start", e);
            }
            serve(http);
            baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
            startTls();
            return baseUrl;
        }
    }

    /** Stops both listeners; a later start() opens new ones (the state is kept). */
    public static void stop() {
        synchronized (LOCK) {
            if (http != null) http.stop(0);
            if (https != null) https.stop(0);
            http = null; https = null; baseUrl = null;
        }
    }

    /** Clears every account, code, token, record, order, product, heartbeat and override. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear(); users.clear(); codes.clear(); tokens.clear();
            guestsByDevice.clear(); guestsByName.clear(); national.clear(); legacy.clear();
            orders.clear(); products.clear(); heartbeats.clear();
            fixedTime = null; holidayOverride = null; pendingMode = false; forced = true;
            nextUserId = 10000001L; lastOrderId = null; nextPath = null;
        }
    }

    /** The code last sent to this phone (null if none), whether or not it has been used since. */
    public static String lastVerifyCode(String phone) {
        synchronized (LOCK) { Code c = codes.get(phone); return c == null ? null : c.code(); }
    }

    /** Fixes the server clock (epoch millis): tokens, codes, ages, holidays and "time" follow it. */
    public static void setTime(long millis) { synchronized (LOCK) { fixedTime = millis; } }
    public static void clearTime() { synchronized (LOCK) { fixedTime = null; } }

    /** Overrides the holiday answer (is_legal); without it the rule in {@link #isHoliday()} applies. */
    public static void setHoliday(boolean holiday) { synchronized (LOCK) { holidayOverride = holiday; } }
    public static void clearHoliday() { synchronized (LOCK) { holidayOverride = null; } }

    /** Adds a product to the pay catalogue; price in yuan, e.g. "6.00". Unknown products are refused. */
    public static void addProduct(String propCode, String name, String price) {
        synchronized (LOCK) { products.put(propCode, new Product(name, new BigDecimal(price))); }
    }

    /** Marks an order paid (what the payment channel's notification would do). */
    public static void payOrder(String orderId) {
        synchronized (LOCK) {
            Order o = orders.get(orderId);
            if (o == null) throw new IllegalArgumentException("no such order: " + orderId);
            o.paid = true;
            o.paidAt = now();
        }
    }

    /** The id (outTradeNo) of the last order created, or null. */
    public static String lastOrderId() { synchronized (LOCK) { return lastOrderId; } }

    /** While on, new-system submissions are recorded "in progress" (status 1) instead of verified. */
    public static void setRealnamePending(boolean pending) { synchronized (LOCK) { pendingMode = pending; } }

    /** Ends an in-progress new-system record: verified (status 0, gets a pi) or failed (status 2). */
    public static void finishPending(String userId, boolean verified) {
        synchronized (LOCK) {
            Identity id = national.get(canon(userId));
            if (id == null || id.status != 1) throw new IllegalArgumentException("no pending record: " + userId);
            id.status = verified ? 0 : 2;
            id.pi = verified ? makePi() : "";
        }
    }

    /** The game's "forced" real-name setting reported by the old status endpoint (default true). */
    public static void setRealnameForced(boolean value) { synchronized (LOCK) { forced = value; } }

    /** The next request whose path starts with this prefix gets this raw answer, as a server in trouble might give. */
    public static void answerNext(String pathPrefix, int status, String body) {
        synchronized (LOCK) { nextPath = pathPrefix; nextReply = new Reply(status, body); }
    }

    /** How many heartbeats this user (userId, subject, login name or showId) has sent. */
    public static int heartbeatCount(String user) {
        synchronized (LOCK) { return heartbeats.getOrDefault(canon(user), List.of()).size(); }
    }

    // ===================================================================== plumbing

    private static void serve(HttpServer server) {
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits daemon status from the thread that starts the server;
        // starting it from a daemon thread keeps the server from holding the JVM open.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Serves the fixed https hosts when a keystore is configured (a hosts file points them here).
    private static void startTls() {
        String path = System.getProperty("standin.tls.keystore");
        if (path == null || path.isEmpty()) return;
        int port = Integer.getInteger("standin.tls.port", 443);
        char[] password = System.getProperty("standin.tls.password", "changeit").toCharArray();
        SSLContext context;
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the stand-in keystore " + path, e);
        }
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.tls.host", "127.0.0.1")), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            serve(https);
        } catch (IOException e) {
            https = null;
            System.err.println("warning: the stand-in server cannot listen on 127.0.0.1:" + port
                    + " for TLS (" + e + "); the fixed https hosts will not answer");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(ex.getRequestMethod(), uri.getRawPath(), params(uri.getRawQuery()), body,
                    ex.getRequestHeaders().getFirst("Authorization"));
            synchronized (LOCK) { reply = route(req); }
        } catch (Fail f) {
            reply = new Reply(f.status, f.body);
        } catch (RuntimeException e) {
            reply = new Reply(500, j("code", "500", "message", String.valueOf(e)));
        }
        byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Reply route(Req r) {
        // The QQ and WeChat activities use /simba-sdk/ for the same account endpoints.
        String p = r.path().startsWith("/simba-sdk/") ? "/game-sdk/" + r.path().substring(11) : r.path();
        if (nextPath != null && p.startsWith(nextPath)) { nextPath = null; return nextReply; }
        switch (p) {
            case SDK + "register": need(r, "POST"); return register(r);
            case SDK + "login": need(r, "POST"); return login(r);
            case SDK + "refresh-tokens": need(r, "POST"); return refresh(r);
            case SDK + "change-password": need(r, "POST"); return changePassword(r);
            case SDK + "send-verify-code": need(r, "POST"); return sendCode(r);
            case SDK + "check-verify-code": need(r, "POST"); return checkCode(r);
            case SDK + "bind-guest-user": need(r, "POST"); return bindGuest(r);
            case "/api/v1/users/pay/validation": need(r, "GET"); return payable(r);
            case "/api/v1/pay/orders": need(r, "POST"); return createOrder(r);
            case "/maple/notoken/realname/auth": need(r, "POST"); return oldVerify(r);
            case "/maple/notoken/realname/auth/status":
            case "/api/notoken/realname/auth/status": need(r, "POST"); return oldStatus(r);
            case "/maple/notoken/realname/holiday/check":
            case "/notoken/realname/holiday/check": need(r, "POST"); return ok(envelope(j("is_legal", isHoliday())));
            case "/api/v1/authentication/check": need(r, "POST"); return newSubmit(r);
            case "/api/v1/authentication": need(r, "GET"); return newCheck(r);
            case "/api/v1/heartbeats": need(r, "POST"); return heartbeat(r);
            case "/sdk/api/v1/time": need(r, "GET"); return ok(j("time", String.valueOf(now())));
            default: break;
        }
        if (p.startsWith(SDK + "guest-users/")) {
            need(r, "POST");
            return guestUser(r, decode(p.substring((SDK + "guest-users/").length())));
        }
        if (p.startsWith(SDK + "users/") && p.endsWith("/rebind-phone")) {
            need(r, "POST");
            return rebindPhone(r, decode(p.substring((SDK + "users/").length(), p.length() - "/rebind-phone".length())));
        }
        if (p.startsWith("/api/v1/orders/paystatus/")) {
            need(r, "GET");
            return payStatus(r, decode(p.substring("/api/v1/orders/paystatus/".length())));
        }
        throw err(404, "404", "no such endpoint: " + r.method() + " " + r.path());
    }

    // ===================================================================== accounts

    // Form body (device_id, channel, login_type, game_id). A device always gets the same guest.
    private static Reply guestUser(Req r, String deviceId) {
        String formDevice = params(r.body()).getOrDefault("device_id", "");
        if (deviceId.isEmpty() || deviceId.equals("null")) throw err(400, "10006", "a device id is required");
        if (!formDevice.isEmpty() && !formDevice.equals(deviceId)) throw err(400, "10006", "device_id does not match the path");
        Guest g = guestsByDevice.get(deviceId);
        if (g == null) {
            g = new Guest();
            g.deviceId = deviceId;
            do { g.username = random(DIGITS, 10); } while (guestsByName.containsKey("guest" + g.username));
            g.password = random("abcdefghijkmnpqrstuvwxyz23456789", 12);
            guestsByDevice.put(deviceId, g);
            guestsByName.put("guest" + g.username, g);
        }
        return ok(j("username", g.username, "password", g.password));
    }

    private static Reply register(Req r) {
        JSONObject b = r.json();
        String pid = b.optString("platformId", ""), pw = b.optString("password", ""), source = b.optString("source", "");
        Guest g = guestsByName.get(pid);
        if (g != null) { // a guest account: the credentials were issued by guest-users
            if (!pw.equals("guest" + g.password)) throw err(400, "10006", "these are not the issued guest credentials");
            if (g.bound) throw err(409, "10004", "this device's guest account is bound to a registered account");
            Account a = accounts.get(pid);
            return ok(accountInfo(a != null ? a : newAccount(pid, pw, "Guest", g.deviceId))); // again: a no-op
        }
        if (THIRD_PARTY.contains(source)) throw err(400, "10006", source + " accounts are created at login");
        if (pid.startsWith("guest")) throw err(400, "10006", "unknown guest account");
        checkPhoneAndPassword(pid, pw);
        if (accounts.containsKey(pid) || byPhone(pid) != null) throw err(409, "10001", "this phone number is already registered");
        useCode(pid, b.optString("payload", ""));
        Account a = newAccount(pid, pw, "Simba", "");
        a.phone = pid;
        return ok(accountInfo(a));
    }

    // Password accounts (Simba, Guest) must match; QQ, WeChat and TapTap credentials cannot be
    // checked here, so those accounts are created on first login and accepted afterwards.
    private static Reply login(Req r) {
        JSONObject b = r.json();
        String source = b.optString("source", ""), pid = b.optString("platformId", ""), pw = b.optString("password", "");
        if (pid.isEmpty()) throw err(400, "10006", "platformId is required");
        String key = source.equals("WeChat") ? weChatId("o", pid) : pid;
        Account a = accounts.get(key);
        if (a == null) {
            if (!THIRD_PARTY.contains(source)) throw err(401, "10002", "account and password do not match");
            a = newAccount(key, "", source, "");
            if (source.equals("WeChat")) { a.openId = key; a.unionId = weChatId("u", pid); }
        } else if (!THIRD_PARTY.contains(a.source) && !a.password.equals(pw)) {
            throw err(401, "10002", "account and password do not match");
        }
        return ok(session(a));
    }

    private static Reply refresh(Req r) {
        Token t = tokens.get(r.json().optString("refreshToken", ""));
        if (t == null || !t.kind().equals("refresh")) throw err(401, "-1001", "unknown refresh token");
        if (now() >= t.expires()) throw err(401, "-1002", "the refresh token has expired");
        tokens.values().removeIf(x -> x.session().equals(t.session())); // rotate: the old set is revoked
        return ok(session(users.get(t.userId())));
    }

    private static Reply changePassword(Req r) {
        String phone = r.q("phoneNumber"), pw = r.q("newPassword");
        Account a = byPhone(phone);
        if (a == null) throw err(404, "10009", "no user has this phone number");
        checkPhoneAndPassword(phone, pw);
        useCode(phone, r.q("verifyCode"));
        a.password = pw;
        return ok(new JSONObject());
    }

    private static Reply sendCode(Req r) {
        String phone = r.q("phoneNumber");
        if (!phone.matches(PHONE)) throw err(400, "10006", "invalid phone number");
        String code = random(DIGITS, 6);
        codes.put(phone, new Code(code, now() + CODE_TTL, false));
        System.out.println("verify code for " + phone + ": " + code); // stands in for the SMS
        return ok(new JSONObject());
    }

    // Checks the code sent to the caller's own phone without using it up (rebind-phone uses it).
    private static Reply checkCode(Req r) {
        Account a = bearer(r, "access");
        checkOwnPhone(a, r.q("phoneNumber"));
        checkCode(r.q("phoneNumber"), r.q("verifyCode"));
        return ok(new JSONObject());
    }

    private static Reply rebindPhone(Req r, String oldPhone) {
        Account a = bearer(r, "access");
        String newPhone = r.q("newPhoneNumber");
        checkOwnPhone(a, oldPhone);
        if (!newPhone.matches(PHONE)) throw err(400, "10006", "invalid new phone number");
        if (newPhone.equals(oldPhone) || byPhone(newPhone) != null || accounts.containsKey(newPhone))
            throw err(409, "10010", "the new phone number is already in use");
        checkCode(oldPhone, r.q("oldVerifyCode"));
        useCode(newPhone, r.q("newVerifyCode"));
        useCode(oldPhone, r.q("oldVerifyCode"));
        a.phone = newPhone;
        if (a.platformId.equals(oldPhone)) rekey(a, newPhone);
        return ok(new JSONObject());
    }

    // Turns the caller's guest account into a phone, QQ, WeChat or TapTap account (same userId).
    private static Reply bindGuest(Req r) {
        Account a = bearer(r, "access");
        JSONObject b = r.json();
        String source = b.optString("source", ""), pid = b.optString("platformId", "");
        String pw = b.optString("password", ""), device = b.optString("deviceId", "");
        if (!a.source.equals("Guest")) throw err(409, "10005", "this account is not a guest account");
        Guest other = guestsByDevice.get(device);
        if (other != null && other.bound) throw err(409, "10005", "this device is already bound to another account");
        String key = source.equals("WeChat") ? weChatId("o", pid) : pid;
        if (source.equals("Simba")) {
            checkPhoneAndPassword(pid, pw);
            if (accounts.containsKey(pid) || byPhone(pid) != null) throw err(409, "10001", "this phone number is already registered");
            useCode(pid, b.optString("payload", ""));
        } else if (THIRD_PARTY.contains(source)) {
            if (pid.isEmpty()) throw err(400, "10006", "platformId is required");
            if (accounts.containsKey(key)) throw err(409, "10005", "this " + source + " account is already registered");
        } else {
            throw err(400, "10006", "unsupported source: " + source);
        }
        Guest g = guestsByName.get(a.platformId);
        if (g != null) g.bound = true;
        rekey(a, key);
        a.source = source;
        a.password = source.equals("Simba") ? pw : "";
        if (source.equals("Simba")) a.phone = pid;
        if (source.equals("WeChat")) { a.openId = key; a.unionId = weChatId("u", pid); }
        return ok(session(a));
    }

    private static Account newAccount(String platformId, String password, String source, String deviceId) {
        Account a = new Account();
        a.platformId = platformId;
        a.password = password;
        a.source = source;
        a.deviceId = deviceId;
        a.userId = String.valueOf(nextUserId++);
        do { a.showId = "8" + random(DIGITS, 8); } while (findUser(a.showId) != null);
        accounts.put(platformId, a);
        users.put(a.userId, a);
        return a;
    }

    private static void rekey(Account a, String platformId) {
        accounts.remove(a.platformId);
        a.platformId = platformId;
        accounts.put(platformId, a);
    }

    private static JSONObject accountInfo(Account a) {
        return j("userId", a.userId, "showId", a.showId, "platformId", a.platformId, "source", a.source);
    }

    // Issues a fresh token set: access, refresh, and the per-service tokens in serviceTokens.
    // serviceTokens and payload are JSON text inside a string; the client parses them itself.
    private static JSONObject session(Account a) {
        String sid = random(HEX, 16);
        JSONObject services = j("pay", issue(a, "pay", sid, ACCESS_TTL),
                "anti-addiction", issue(a, "anti-addiction", sid, ACCESS_TTL));
        JSONObject payload = j("showId", a.showId);
        if (!a.deviceId.isEmpty()) put(payload, "deviceId", a.deviceId);
        if (a.openId != null) { put(payload, "openId", a.openId); put(payload, "unionId", a.unionId); }
        return j("subject", a.subject(), "accessToken", issue(a, "access", sid, ACCESS_TTL),
                "refreshToken", issue(a, "refresh", sid, REFRESH_TTL), "serviceTokens", services.toString(),
                "payload", payload.toString(), "expiresIn", ACCESS_TTL / 1000);
    }

    private static String issue(Account a, String kind, String session, long ttl) {
        String token = random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 40);
        tokens.put(token, new Token(a.userId, kind, session, now() + ttl));
        return token;
    }

    private static Account bearer(Req r, String kind) {
        String h = r.auth();
        if (h == null || !h.startsWith("Bearer ")) throw err(401, "-1001", "missing bearer token");
        Token t = tokens.get(h.substring(7).trim());
        if (t == null || !t.kind().equals(kind)) throw err(401, "-1001", "invalid " + kind + " token");
        if (now() >= t.expires()) throw err(401, "-1002", "the " + kind + " token has expired");
        return users.get(t.userId());
    }

    private static void checkOwnPhone(Account a, String phone) {
        Account owner = byPhone(phone);
        if (owner == null) throw err(404, "10009", "no user has this phone number");
        if (owner != a) throw err(409, "10010", "this phone number belongs to another user");
    }

    private static void checkPhoneAndPassword(String phone, String password) {
        if (!phone.matches(PHONE)) throw err(400, "10006", "invalid phone number");
        if (password.length() < 7 || password.length() > 20) throw err(400, "10006", "the password must be 7 to 20 characters");
    }

    private static void checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || c.used() || !c.code().equals(code) || now() > c.expires())
            throw err(400, "10003", "wrong or expired verify code");
    }

    private static void useCode(String phone, String code) {
        checkCode(phone, code);
        codes.put(phone, new Code(code, 0, true));
    }

    private static Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account a : users.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    // Resolves a user given as userId, subject, login name or showId; null if none.
    private static Account findUser(String id) {
        if (id == null || id.isEmpty()) return null;
        Account a = users.containsKey(id) ? users.get(id) : accounts.get(id);
        if (a == null) for (Account x : users.values()) if (id.equals(x.subject()) || id.equals(x.showId)) return x;
        return a;
    }

    private static String canon(String id) {
        Account a = findUser(id);
        return a != null ? a.userId : id;
    }

    // The stand-in cannot exchange a WeChat code, so it treats the code itself as the WeChat identity.
    private static String weChatId(String prefix, String code) {
        return prefix + sha256(prefix + ":" + code).substring(0, 27);
    }

    // ===================================================================== pay

    private static Reply payable(Req r) {
        Account a = bearer(r, "pay");
        checkOwner(a, r.q("userId"));
        int count = parseCount(r.q("count"));
        Product p = products.get(r.q("propCode"));
        if (p == null) return ok(j("code", "-20001", "message", "unknown product: " + r.q("propCode")));
        BigDecimal amount = p.price().multiply(BigDecimal.valueOf(count)).setScale(2, RoundingMode.HALF_UP);
        String[] limit = limit(a, amount);
        if (limit != null) return ok(j("code", limit[0], "message", limit[1]));
        JSONObject body = j("propCode", r.q("propCode"), "propName", p.name(), "count", count, "price", amount.toPlainString());
        return ok(j("code", "0", "message", "ok", "body", body.toString()));
    }

    private static Reply createOrder(Req r) {
        Account a = bearer(r, "pay");
        JSONObject b = r.json();
        checkOwner(a, b.optString("userId", ""));
        String payType = b.optString("payType", ""), propCode = b.optString("propCode", "");
        if (!PAY_TYPES.contains(payType)) throw err(400, "10006", "unsupported payType: " + payType);
        int count = parseCount(b.optString("count", ""));
        Product p = products.get(propCode);
        if (p == null) return ok(j("code", "-20001", "message", "unknown product: " + propCode));
        BigDecimal amount = p.price().multiply(BigDecimal.valueOf(count)).setScale(2, RoundingMode.HALF_UP);
        String[] limit = limit(a, amount);
        if (limit != null) return ok(j("code", limit[0], "message", limit[1]));
        Order o = new Order();
        o.id = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(now()).atZone(ZONE)) + random(DIGITS, 6);
        o.userId = a.userId;
        o.propCode = propCode;
        o.count = count;
        o.amount = amount;
        o.payType = payType;
        o.cpOrderNo = b.optString("cpOrderNo", "");
        o.attach = b.optString("attach", "");
        orders.put(o.id, o);
        lastOrderId = o.id;
        return ok(j("code", "0", "message", "ok", "body", channelOrder(o, b.optString("gameId", ""), p).toString()));
    }

    // The fields each channel's client SDK is handed. The merchant values are the stand-in's own,
    // derived from the game id; the signatures are over the stand-in's own key.
    private static JSONObject channelOrder(Order o, String gameId, Product p) {
        // The Alipay and QQ signatures here do not follow the schemes their fields name. Alipay's
        // RSA2 is an RSA signature over SHA-256, and sigType HMAC-SHA1 names an HMAC. sign()
        // instead gives both an uppercase hex SHA-256 digest of the text with "&key=" and SIGN_KEY
        // appended.
        String nonce = random(HEX, 32), seconds = String.valueOf(now() / 1000);
        if (o.payType.equals("WechatPay")) {
            String appId = "wx" + sha256("wechat-app:" + gameId).substring(0, 16);
            String partner = "1" + digits("wechat-mch:" + gameId, 9), prepay = "wx" + o.id;
            String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + seconds;
            return j("outTradeNo", o.id, "appid", appId, "noncestr", nonce, "package", "Sign=WXPay",
                    "partnerid", partner, "prepayid", prepay, "timestamp", seconds, "sign", sign(signed));
        }
        if (o.payType.equals("AliPay")) {
            String biz = j("out_trade_no", o.id, "total_amount", o.amount.toPlainString(), "subject", p.name(),
                    "product_code", "QUICK_MSECURITY_PAY").toString();
            // The timestamp here is epoch seconds, whereas Alipay's own order strings carry it in
            // the form yyyy-MM-dd HH:mm:ss.
            String str = "app_id=2021" + digits("alipay-app:" + gameId, 12) + "&biz_content="
                    + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + seconds + "&version=1.0";
            return j("outTradeNo", o.id, "orderString", str + "&sign=" + sign(str));
        }
        String appId = "1" + digits("qq-app:" + gameId, 9), bargainor = "1" + digits("qq-mch:" + gameId, 9);
        String token = "qw" + sha256("qq-token:" + o.id).substring(0, 30);
        String signed = "appId=" + appId + "&bargainorId=" + bargainor + "&nonce=" + nonce + "&pubAcc=&tokenId=" + token;
        return j("outTradeNo", o.id, "appId", appId, "nonce", nonce, "timeStamp", now() / 1000, "tokenId", token,
                "bargainorId", bargainor, "sig", sign(signed), "sigType", "HMAC-SHA1", "pubAcc", "", "pubAccHint", "");
    }

    private static Reply payStatus(Req r, String orderId) {
        Account a = bearer(r, "pay");
        checkOwner(a, r.q("userId"));
        Order o = orders.get(orderId);
        if (o == null || !o.userId.equals(a.userId)) return ok(j("code", "-20011", "message", "no such order: " + orderId));
        // An unpaid order is checked against the limits again: the month may be spent meanwhile.
        String[] limit = o.paid ? null : limit(a, o.amount);
        if (limit != null) return ok(j("code", limit[0], "message", limit[1]));
        return ok(j("code", "0", "message", "ok", "body", o.paid ? 1 : 0));
    }

    // Minors' limits (yuan): under 8 none; 8-15 at most 50 a payment and 200 a month; 16-17 at most
    // 100 and 400. The month is the server's calendar month; only paid orders count.
    private static String[] limit(Account a, BigDecimal amount) {
        if (a.source.equals("Guest")) return new String[] {"-20004", "guest accounts cannot pay"};
        Identity id = identityFor(a.userId);
        if (id == null) return new String[] {"-20003", "the user has not completed real-name authentication"};
        int age = age(id.idNumber);
        if (age >= 18) return null;
        if (age < 8) return new String[] {"-20002", "users under 8 cannot pay"};
        boolean young = age < 16;
        BigDecimal single = BigDecimal.valueOf(young ? 50 : 100), monthly = BigDecimal.valueOf(young ? 200 : 400);
        if (amount.compareTo(single) > 0)
            return new String[] {young ? "-20007" : "-20008", "over the single payment limit of " + single};
        BigDecimal spent = BigDecimal.ZERO;
        YearMonth month = YearMonth.from(today());
        for (Order o : orders.values())
            if (o.paid && o.userId.equals(a.userId) && YearMonth.from(Instant.ofEpochMilli(o.paidAt).atZone(ZONE)).equals(month))
                spent = spent.add(o.amount);
        if (spent.add(amount).compareTo(monthly) > 0)
            return new String[] {young ? "-20009" : "-20010", "over the monthly limit of " + monthly};
        return null;
    }

    private static void checkOwner(Account a, String user) {
        if (findUser(user) != a) throw err(403, "10009", "userId does not match the token's user");
    }

    private static int parseCount(String s) {
        try {
            int n = Integer.parseInt(s.trim());
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        throw err(400, "10006", "count must be a positive whole number");
    }

    // ===================================================================== anti-addiction

    // Old real-name submission: {game_id, game_secret, user_id, real_name, id_number}.
    private static Reply oldVerify(Req r) {
        JSONObject b = r.json();
        String user = b.optString("user_id", ""), name = b.optString("real_name", "").trim();
        String idNumber = b.optString("id_number", "").trim().toUpperCase();
        if (user.isEmpty()) throw fail(400, j("code", "1001", "msg", "user_id is required"));
        if (name.isEmpty()) throw fail(400, j("code", "1002", "msg", "the name is empty"));
        if (birthOf(idNumber) == null) throw fail(400, j("code", "1003", "msg", "invalid id number"));
        Identity id = new Identity();
        id.name = name;
        id.idNumber = idNumber;
        legacy.put(canon(user), id);
        return ok(envelope(new JSONObject()));
    }

    // Old status: authed when the old system has a record or the new one has verified the user.
    private static Reply oldStatus(Req r) {
        String user = r.json().optString("user_id", "");
        if (user.isEmpty()) throw fail(400, j("code", "1001", "msg", "user_id is required"));
        String key = canon(user);
        Identity id = legacy.get(key);
        if (id == null && national.containsKey(key) && national.get(key).status == 0) id = national.get(key);
        return ok(envelope(j("authed", id != null, "forced", forced, "age", id == null ? 0 : age(id.idNumber))));
    }

    // New submission: {appId, platformId, userName, idNum}; ?force=true replaces an existing record.
    private static Reply newSubmit(Req r) {
        Account a = bearer(r, "anti-addiction");
        JSONObject b = r.json();
        String pid = b.optString("platformId", ""), name = b.optString("userName", "").trim();
        String idNumber = b.optString("idNum", "").trim().toUpperCase();
        if (pid.isEmpty()) throw err(400, "10006", "platformId is required");
        // Its business errors come in a 200 body, where the client reads "errcode".
        if (findUser(pid) != a) return ok(j("errcode", "1010", "errmsg", "platformId does not match the token's user"));
        Identity old = national.get(a.userId);
        if (old != null && old.status != 2 && !r.q("force").equals("true"))
            return ok(j("errcode", "2004", "errmsg", "this account already has a real-name record"));
        LocalDate birth = birthOf(idNumber);
        if (name.isEmpty() || birth == null) return ok(j("errcode", "0", "errmsg", "OK", "data", j("result", j("status", "2"))));
        Identity id = new Identity();
        id.name = name;
        id.idNumber = idNumber;
        id.status = pendingMode ? 1 : 0;
        if (id.status == 0) id.pi = makePi();
        national.put(a.userId, id);
        JSONObject result = j("status", String.valueOf(id.status));
        if (id.status == 0) put(result, "", id.pi); // the client reads the pi under the key ""
        return ok(j("errcode", "0", "errmsg", "OK", "data", j("result", result)));
    }

    private static Reply newCheck(Req r) {
        Account a = bearer(r, "anti-addiction");
        String pid = r.q("platformId");
        if (pid.isEmpty()) throw err(400, "10006", "platformId is required");
        if (findUser(pid) != a) throw fail(403, j("errcode", "1010", "errmsg", "platformId does not match the token's user"));
        Identity id = national.get(a.userId);
        if (id == null) throw fail(404, j("errcode", "2003", "errmsg", "no real-name record for this user"));
        return ok(j("", id.pi, "Name", id.name, "IdNum", id.idNumber, "Status", id.status));
    }

    private static Reply heartbeat(Req r) {
        String pid = r.json().optString("platformId", "");
        if (pid.isEmpty()) throw err(400, "10006", "platformId is required");
        heartbeats.computeIfAbsent(canon(pid), k -> new ArrayList<>()).add(now());
        return ok(j("interval", HEARTBEAT_MINUTES, "serverTime", now()));
    }

    // Default holiday rule (server date in Asia/Shanghai): Saturdays, Sundays and the fixed-date
    // public holidays Jan 1, May 1-5 and Oct 1-7. Lunar holidays are not computed; use setHoliday.
    private static boolean isHoliday() {
        if (holidayOverride != null) return holidayOverride;
        LocalDate d = today();
        int m = d.getMonthValue(), day = d.getDayOfMonth();
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY
                || (m == 1 && day == 1) || (m == 5 && day <= 5) || (m == 10 && day <= 7);
    }

    // The identity the pay limits use: a new-system record (verified or in progress), else an old one.
    private static Identity identityFor(String userId) {
        Identity id = national.get(userId);
        return id != null && id.status != 2 ? id : legacy.get(userId);
    }

    // Birth date of an 18-character PRC id number, or null when the format, the ISO 7064 MOD 11-2
    // check character or the date (real, not before 1900, not after today) is wrong.
    private static LocalDate birthOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return null;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.getYear() < 1900 || birth.isAfter(today()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int age(String idNumber) { return Period.between(birthOf(idNumber), today()).getYears(); }

    // An opaque 38-digit pi (the user's unique id in the real-name system), not starting with 0.
    private static String makePi() {
        return random("123456789", 1) + random(DIGITS, 37);
    }

    // ===================================================================== helpers

    private static long now() { return fixedTime != null ? fixedTime : System.currentTimeMillis(); }

    private static LocalDate today() { return Instant.ofEpochMilli(now()).atZone(ZONE).toLocalDate(); }

    private static void need(Req r, String method) {
        if (!r.method().equals(method)) throw err(405, "405", r.path() + " takes " + method);
    }

    private static Reply ok(JSONObject body) { return new Reply(200, body); }

    private static JSONObject envelope(JSONObject obj) { return j("code", "0", "msg", "ok", "obj", obj); }

    private static Fail err(int status, String code, String message) { return new Fail(status, j("code", code, "message", message)); }

    private static Fail fail(int status, JSONObject body) { return new Fail(status, body); }

    private static JSONObject j(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Parses a query string or a form body.
    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(String seed, int n) { return new BigInteger(sha256(seed), 16).toString().substring(0, n); }

    private static String sign(String s) { return sha256(s + "&key=" + SIGN_KEY).toUpperCase(); }
}
