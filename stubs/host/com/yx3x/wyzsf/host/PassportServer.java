/*
 * Stand-in for the game's passport and notice servers: an in-memory HTTP server
 * used for the start class and the tests. It is NOT the real service. It has its
 * own AES/MD5/Base64 code on purpose, so a fault in the app's crypto shows in a test.
 */
package com.yx3x.wyzsf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportServer {

    public static final String ICON_PATH = "/theme/home/m/img/icon_user.png";
    public static final String ICON_URL = "https://www.gamesdk.example" + ICON_PATH;
    private static final Set<String> PATHS = Set.of("/sdkv2/member/code", "/sdkv2/member/login",
            "/sdkv2/member/token", "/sdkv2/member/vlogin", "/sdkv2/member/reg", "/sdkv2/member/back_username",
            "/sdkv2/member/check_forgetypwd", "/sdkv2/member/forgetypwdv2", "/sdkv2/member/achievement",
            "/sdkv2/member/bind", "/sdkv2/member_stay/boot", "/sdkv2/member_stay/quit", "/sdkv2/record/index",
            "/sdk/notice/", "/sdk/notice/close");

    /** One received request: its path and the decrypted data (null for GET or undecodable). */
    public static final class Request {
        public final String path;
        public final JSONObject data;

        Request(String path, JSONObject data) {
            this.path = path;
            this.data = data;
        }
    }

    private static final class User {
        final String username, token;
        String pwdMd5, phone;
        int isIdentity = 1, rand = 0;

        User(String username, String pwdMd5, String token) {
            this.username = username; this.pwdMd5 = pwdMd5; this.token = token;
        }
    }

    /** A reply: result, msg and optional data (JSONObject, JSONArray or encrypted String). */
    private record Reply(int result, String msg, Object data) {}

    private final int port;
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();
    private final byte[] png;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> hashes = new HashMap<>();
    private final Map<String, Set<String>> uuidUsers = new HashMap<>();
    private final List<Request> log = new ArrayList<>();
    private String noticeHtml, noticeEndHtml, closedHtml, brokenPath;
    private int bootCounter;

    public PassportServer(int port, String appKey) {
        this.port = port;
        this.key = new SecretKeySpec(md5Bytes(appKey), "AES");
        this.png = makePng();
    }

    /** Binds 127.0.0.1:port; does nothing while already started. */
    public void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    // ---------------------------------------------------------------- test helpers

    public synchronized void reset() {
        users.clear();
        codes.clear();
        hashes.clear();
        uuidUsers.clear();
        log.clear();
        noticeHtml = null;
        noticeEndHtml = null;
        closedHtml = null;
        brokenPath = null;
        bootCounter = 0;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void setNotice(String html, String endHtml) {
        noticeHtml = html;
        noticeEndHtml = endHtml;
    }

    public synchronized void setClosed(String html) {
        closedHtml = html;
    }

    /** The next reply on path is a page that is not JSON, as a proxy's error page would be. */
    public synchronized void breakNextReply(String path) {
        brokenPath = path;
    }

    public synchronized void setIdentity(String username, int isIdentity, int rand) {
        User u = users.get(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        u.isIdentity = isIdentity;
        u.rand = rand;
    }

    public synchronized void addUser(String username, String rawPassword) {
        createUser(username, md5Hex(rawPassword));
    }

    public synchronized String tokenOf(String username) {
        User u = users.get(username);
        return u == null ? null : u.token;
    }

    public synchronized String phoneOf(String username) {
        User u = users.get(username);
        return u == null ? null : u.phone;
    }

    public synchronized List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : log) if (r.path.equals(path)) out.add(r);
        return out;
    }

    // ---------------------------------------------------------------- crypto

    public String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String base64) {
        if (base64 == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(s)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private String randomFrom(String alphabet, int chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static byte[] makePng() {
        try {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x3a, 0x8e, 0xe6));
            g.fillRect(0, 0, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> fields = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject data = null;
            String plain = decrypt(fields.get("data"));
            try {
                if (plain != null) data = new JSONObject(plain);
            } catch (JSONException ignored) {
                // stays null
            }
            Reply reply = null;
            boolean broken;
            synchronized (this) {
                log.add(new Request(path, "GET".equals(method) ? null : data));
                if (PATHS.contains(path)) reply = data == null ? error("数据错误") : dispatch(path, data);
                broken = path.equals(brokenPath);
                if (broken) brokenPath = null;
            }
            ex.getResponseHeaders().set("Connection", "close");
            if (path.equals(ICON_PATH)) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, png);
            } else if (broken) {
                send(ex, 200, "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8));
            } else if (reply == null) {
                send(ex, 404, new byte[0]);
            } else {
                JSONObject out = new JSONObject().put("result", reply.result()).put("msg", reply.msg());
                if (reply.data() != null) out.put("data", reply.data());
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return map;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- endpoints (called under the lock)

    private Reply dispatch(String path, JSONObject d) throws JSONException {
        String username = d.optString("username", "");
        switch (path) {
            case "/sdkv2/member/code": {
                if (!username.matches("1[3-9]\\d{9}")) return error("手机号格式错误");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(username, code);
                // No message is sent here; the code only goes to standard output and to lastCode,
                // where the tests read it.
                System.out.println("[SMS] " + username + ": " + code);
                return new Reply(0, "发送成功", null);
            }
            case "/sdkv2/member/login": {
                User u = users.get(username);
                if (u == null) return error("用户不存在");
                if (u.pwdMd5 == null || !u.pwdMd5.equals(md5Hex(d.optString("pwd", "")))) return error("密码错误");
                return loggedIn(u, d, null);
            }
            case "/sdkv2/member/token": {
                User u = users.get(username);
                if (u == null || !u.token.equals(d.optString("token", ""))) return error("登录已失效，请重新登录");
                return loggedIn(u, d, null);
            }
            case "/sdkv2/member/vlogin": {
                if (!codeOk(username, d)) return error("验证码错误");
                User u = users.get(username);
                if (u == null) {
                    u = createUser(username, null);
                    u.phone = username;
                }
                return loggedIn(u, d, null);
            }
            case "/sdkv2/member/reg":
                return register(username, d);
            case "/sdkv2/member/back_username": {
                JSONArray arr = new JSONArray();
                Set<String> names = uuidUsers.get(d.optString("uuid", ""));
                if (names != null) {
                    for (String n : names) {
                        JSONObject o = new JSONObject();
                        o.put("username", n);
                        o.put("pic", ICON_URL);
                        arr.put(o);
                    }
                }
                return new Reply(0, "", encrypt(arr.toString()));
            }
            case "/sdkv2/member/check_forgetypwd": {
                if (!codeOk(username, d)) return error("验证码错误");
                User u = findByPhone(username);
                if (u == null) return error("该手机号未注册");
                String hash = randomFrom("0123456789abcdef", 32);
                hashes.put(hash, u.username);
                return new Reply(0, "", encrypt(new JSONObject().put("hash", hash).toString()));
            }
            case "/sdkv2/member/forgetypwdv2": {
                String name = hashes.get(d.optString("hash", ""));
                User u = name == null ? null : users.get(name);
                if (u == null) return error("链接已失效");
                u.pwdMd5 = d.optString("npwd", "").toLowerCase();
                return new Reply(0, "修改成功", null);
            }
            case "/sdkv2/member/achievement": {
                User u = users.get(d.optString("openUID", ""));
                int binding = u != null && u.phone != null ? 1 : 0;
                return new Reply(0, "", encrypt(new JSONObject().put("is_binding", binding).toString()));
            }
            case "/sdkv2/member/bind": {
                String phone = d.optString("phone", "");
                if (!codeOk(phone, d)) return error("验证码错误");
                User u = users.get(username);
                if (u == null) return error("用户不存在");
                u.phone = phone;
                return new Reply(0, "绑定成功", null);
            }
            case "/sdkv2/member_stay/boot": {
                bootCounter++;
                return new Reply(0, "", encrypt(new JSONObject().put("id", String.valueOf(bootCounter)).toString()));
            }
            case "/sdkv2/member_stay/quit":
            case "/sdkv2/record/index":
                return new Reply(0, "", null);
            case "/sdk/notice/": {
                boolean login = noticeHtml != null && !noticeHtml.isEmpty();
                boolean end = noticeEndHtml != null && !noticeEndHtml.isEmpty();
                if (!login && !end) return error("暂无公告");
                JSONObject o = new JSONObject();
                o.put("html", login ? noticeHtml : "");
                o.put("endhtml", end ? noticeEndHtml : "");
                return new Reply(login && end ? 2 : login ? 0 : 1, "", o);
            }
            case "/sdk/notice/close": {
                if (closedHtml == null) return new Reply(0, "正常", null);
                return new Reply(-6, "服务器维护中", new JSONObject().put("html", closedHtml));
            }
            default:
                return error("数据错误");
        }
    }

    private Reply register(String username, JSONObject d) throws JSONException {
        String pwd = d.optString("pwd", "");
        String vcode = d.optString("vcode", "");
        if (!vcode.isEmpty()) {                       // (b) phone registration
            if (!codeOk(username, d)) return error("验证码错误");
            if (users.containsKey(username) || findByPhone(username) != null) return error("该手机号已注册");
            User u = createUser(username, md5Hex(d.optString("npwd", "")));
            u.phone = username;
            return loggedIn(u, d, null);
        }
        if (username.isEmpty() && pwd.isEmpty()) {    // (c) guest
            String name;
            do {
                name = "yk" + randomFrom("0123456789", 8);
            } while (users.containsKey(name));
            String raw = randomFrom("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 8);
            return loggedIn(createUser(name, md5Hex(raw)), d, raw);
        }
        if (users.containsKey(username)) return error("用户名已存在");   // (a) name registration
        return loggedIn(createUser(username, md5Hex(pwd)), d, null);
    }

    private Reply loggedIn(User u, JSONObject d, String guestPwd) throws JSONException {
        String uuid = d.optString("uuid", "");
        if (!uuid.isEmpty()) uuidUsers.computeIfAbsent(uuid, k -> new LinkedHashSet<>()).add(u.username);
        JSONObject o = new JSONObject();
        o.put("token", u.token);
        o.put("username", u.username);
        o.put("is_identity", u.isIdentity);
        o.put("rand", u.rand);
        if (guestPwd != null) o.put("pwd", guestPwd);
        return new Reply(0, "", encrypt(o.toString()));
    }

    private User createUser(String username, String pwdMd5) {
        User u = new User(username, pwdMd5, randomFrom("0123456789abcdef", 32));
        users.put(username, u);
        return u;
    }

    private User findByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone) || phone.equals(u.username)) return u;
        }
        return null;
    }

    private boolean codeOk(String phone, JSONObject d) {
        String code = codes.get(phone);
        return code != null && code.equals(d.optString("vcode", ""));
    }

    private static Reply error(String msg) {
        return new Reply(-1, msg, null);
    }
}
