// Replacement for the app's HTTP server (it can't be had here): a small server on 127.0.0.1 doing
// the real work of every endpoint the app calls. Bodies are JSON encrypted with RC4 under the key
// string the app holds (the app's own utils.RC4); /v1/upload/image takes a multipart "file" and
// answers plain JSON, refusals too. A refusal is an HTTP error status with {"code", "message"}.
// Users, sessions, SMS codes (printed on the console instead of sent), bound cards, orders,
// feedback and images are kept in memory; cards, the FAQ and the flux packages come from the data
// file.
// Run: ClbServer PORT DATA_FILE   (the app finds it through the setting clb.server)
package stub;

import com.app.chonglangbao.utils.RC4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClbServer {
    static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    /** A refusal: the HTTP status, the code and the message the app shows. */
    static class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String base;
    private final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private final JSONArray faq;
    private final JSONArray items;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> signIns = new HashMap<>();
    private final Map<Long, LinkedHashMap<String, JSONObject>> bindings = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    public ClbServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray cardList = data.getJSONArray("cards");
        for (int i = 0; i < cardList.length(); i++) {
            cards.put(cardList.getJSONObject(i).getString("iccid"), cardList.getJSONObject(i));
        }
        faq = data.getJSONArray("faq");
        items = data.getJSONArray("items");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        images.put("default.png", defaultAvatar());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ClbServer server = new ClbServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("server replacement on " + server.getBase());
    }

    public String getBase() {
        return base;
    }

    /** The SMS code last sent to a mobile: what its owner reads on the phone. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The last feedback received: what the service staff read. */
    public synchronized JSONObject lastFeedback() {
        return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer;
        int status = 200;
        try {
            if (path.startsWith("/images/")) {
                answer = images.get(path.substring("/images/".length()));
                if (answer == null) {
                    throw new Refusal(404, 40400, "图片不存在");
                }
                send(exchange, 200, answer);
                return;
            }
            synchronized (this) {
                if (path.equals("/v1/upload/image")) {
                    send(exchange, 200, upload(exchange, body).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject request = body.length == 0 ? new JSONObject()
                        : new JSONObject(new String(new RC4(RC4_KEY.getBytes(StandardCharsets.UTF_8)).decrypt(body), StandardCharsets.UTF_8));
                answer = crypt(route(path, request, exchange.getRequestHeaders().getFirst("X-Tecroll-Token")));
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            JSONObject error = error(refusal.code, refusal.getMessage());
            answer = path.equals("/v1/upload/image") ? error.toString().getBytes(StandardCharsets.UTF_8) : crypt(error);
        } catch (JSONException e) {
            status = 400;
            answer = crypt(error(10000, "请求格式错误"));
        }
        send(exchange, status, answer);
    }

    private JSONObject route(String path, JSONObject req, String token) throws Refusal, JSONException {
        switch (path) {
            case "/v1/messages/send": return sendSms(req);
            case "/v1/messages/validate": checkCode(req); return new JSONObject();
            case "/v1/users/register": return register(req);
            case "/v1/users/password/reset": return resetPassword(req);
            case "/v1/users/login": return login(req);
            // The account is read from the text before the first dot of the code, the form that
            // WeChatSignIn builds, so the same account always gets the same user; a real WeChat
            // authorization code carries no account, and a server has to exchange it with WeChat
            // for the user's openid.
            case "/v1/users/weixin/callback": return signIn("weixin:" + req.optString("code").split("[.]")[0]);
            case "/v1/users/weibo/callback": return signIn("weibo:" + req.optString("uid"));
            case "/v1/users/show": return new JSONObject().put("user", user(token));
            case "/v1/users/update": return updateUser(user(token), req);
            case "/v1/users/password/update": return updatePassword(user(token), req);
            case "/v1/cards/bind": return bind(user(token), req);
            case "/v1/cards/unbind": return unbind(user(token), req);
            case "/v1/cards/users": return boundCards(user(token), req);
            case "/v1/cards/update": return renameCard(user(token), req);
            case "/v1/cards/used": return used(card(req.optString("iccid")));
            case "/v1/cards/used/lookup": return lookup(req);
            case "/v1/fluxes/special/card":
                return new JSONObject().put("special", card(req.optString("iccid")).optBoolean("special"));
            case "/v1/fluxes/items": return new JSONObject().put("items", items);
            case "/v1/fluxes/orders/create": return createOrders(user(token), req);
            case "/v1/fluxes/orders/users": return userOrders(user(token), req);
            case "/v1/feedback/faq": return new JSONObject().put("faq", faq);
            case "/v1/feedback/create": return createFeedback(req);
            default: throw new Refusal(404, 40400, "接口不存在");
        }
    }

    // ---- account ----

    private JSONObject sendSms(JSONObject req) throws Refusal, JSONException {
        String mobile = required(req, "mobile");
        boolean register = "register".equals(req.optString("type"));
        if (register && byMobile(mobile) != null) {
            throw new Refusal(400, 10102, "该手机号已注册");
        }
        if (!register && byMobile(mobile) == null) {
            throw new Refusal(400, 10103, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return new JSONObject();
    }

    private void checkCode(JSONObject req) throws Refusal {
        String code = smsCodes.get(required(req, "mobile"));
        if (code == null || !code.equals(req.optString("code"))) {
            throw new Refusal(400, 10104, "验证码错误");
        }
    }

    private JSONObject register(JSONObject req) throws Refusal, JSONException {
        checkCode(req);
        String mobile = required(req, "mobile");
        if (byMobile(mobile) != null) {
            throw new Refusal(400, 10102, "该手机号已注册");
        }
        JSONObject user = newUser(mobile).put("password", checkPassword(required(req, "password")));
        smsCodes.remove(mobile);
        return new JSONObject().put("user", visible(user));
    }

    private JSONObject resetPassword(JSONObject req) throws Refusal, JSONException {
        checkCode(req);
        JSONObject user = byMobile(required(req, "mobile"));
        if (user == null) {
            throw new Refusal(400, 10103, "该手机号未注册");
        }
        user.put("password", checkPassword(required(req, "new_password")));
        smsCodes.remove(user.getString("mobile"));
        return new JSONObject();
    }

    private JSONObject login(JSONObject req) throws Refusal, JSONException {
        JSONObject user = byMobile(req.optString("mobile"));
        if (user == null || !user.optString("password").equals(req.optString("password"))) {
            throw new Refusal(400, 10105, "手机号或密码错误");
        }
        return session(user);
    }

    private JSONObject signIn(String account) throws JSONException {
        JSONObject user = signIns.get(account);
        boolean isNew = user == null;
        if (isNew) {
            user = newUser("").put("nickname", "微信用户" + nextId);
            signIns.put(account, user);
        }
        return session(user).put("is_new", isNew);
    }

    private JSONObject updateUser(JSONObject user, JSONObject req) throws JSONException {
        for (String field : new String[]{"nickname", "gender", "description", "avatar", "birthday"}) {
            if (req.has(field) && !req.isNull(field)) {
                user.put(field, req.get(field));
            }
        }
        String avatar = user.optString("avatar");
        if (avatar.startsWith(base + "/images/")) {
            user.put("small_avatar", avatar.replace("/images/", "/images/s_"));
        }
        return visible(user);
    }

    private JSONObject updatePassword(JSONObject user, JSONObject req) throws Refusal, JSONException {
        if (!user.optString("password").equals(req.optString("password"))) {
            throw new Refusal(400, 10106, "原密码错误");
        }
        user.put("password", checkPassword(required(req, "new_password")));
        return new JSONObject();
    }

    private JSONObject upload(HttpExchange exchange, byte[] body) throws Refusal {
        user(exchange.getRequestHeaders().getFirst("X-Tecroll-Token"));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = multipartFile(body, type == null ? "" : type);
        String name = UUID.randomUUID() + ".jpg";
        images.put(name, file);
        images.put("s_" + name, file);
        try {
            return new JSONObject().put("url", base + "/images/" + name).put("s_url", base + "/images/s_" + name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- cards ----

    private JSONObject bind(JSONObject user, JSONObject req) throws Refusal, JSONException {
        String iccid = required(req, "iccid");
        card(iccid);
        LinkedHashMap<String, JSONObject> bound = bound(user);
        JSONObject binding = bound.get(iccid);
        if (binding == null) {
            binding = new JSONObject().put("id", nextId++).put("iccid", iccid).put("alias", "");
            bound.put(iccid, binding);
        }
        if (req.has("alias")) {
            binding.put("alias", req.getString("alias"));
        }
        return new JSONObject(binding.toString());
    }

    private JSONObject unbind(JSONObject user, JSONObject req) throws Refusal, JSONException {
        LinkedHashMap<String, JSONObject> bound = bound(user);
        for (String iccid : required(req, "iccid").split(",")) {
            if (bound.remove(iccid) == null) {
                throw new Refusal(400, 21305, "未绑定该卡");
            }
        }
        return new JSONObject();
    }

    private JSONObject boundCards(JSONObject user, JSONObject req) throws JSONException {
        List<JSONObject> bound = new ArrayList<>(bound(user).values());
        int offset = req.optInt("offset");
        int limit = req.optInt("limit", 10);
        JSONArray page = new JSONArray();
        for (int i = offset; i < bound.size() && i < offset + limit; i++) {
            JSONObject card = new JSONObject(bound.get(i).toString());
            page.put(card.put("packageName", lastPackage(card.getString("iccid"))));
        }
        return new JSONObject().put("cards", page);
    }

    private JSONObject renameCard(JSONObject user, JSONObject req) throws Refusal, JSONException {
        JSONObject binding = bound(user).get(required(req, "iccid"));
        if (binding == null) {
            throw new Refusal(400, 21305, "未绑定该卡");
        }
        binding.put("alias", req.optString("alias"));
        return new JSONObject(binding.toString());
    }

    private JSONObject used(JSONObject card) throws JSONException {
        return new JSONObject().put("iccid", card.getString("iccid"))
                .put("total_flux", card.getLong("total_flux")).put("used_flux", card.getLong("used_flux"));
    }

    private JSONObject lookup(JSONObject req) throws Refusal, JSONException {
        JSONArray result = new JSONArray();
        for (String iccid : required(req, "iccid").split(",")) {
            result.put(used(card(iccid)));
        }
        return new JSONObject().put("cards", result);
    }

    // ---- orders ----

    private JSONObject createOrders(JSONObject user, JSONObject req) throws Refusal, JSONException {
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == req.optInt("item_id")) {
                item = items.getJSONObject(i);
            }
        }
        if (item == null) {
            throw new Refusal(400, 30101, "套餐不存在");
        }
        String[] iccids = required(req, "iccid").split(",");
        for (String iccid : iccids) {
            card(iccid);
        }
        String now = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
        JSONArray created = new JSONArray();
        for (String iccid : iccids) {
            JSONObject binding = bound(user).get(iccid);
            JSONObject alias = new JSONObject().put("iccid", iccid).put("user_id", user.getLong("id"))
                    .put("alias", binding == null ? "" : binding.optString("alias"));
            JSONObject order = new JSONObject().put("id", nextId++).put("user_id", user.getLong("id"))
                    .put("iccid", iccid).put("item", item).put("price", item.getInt("price"))
                    .put("status", "created").put("payment_type", "").put("created_at", now).put("alias", alias);
            orders.add(order);
            created.put(order);
        }
        return new JSONObject().put("orders", created);
    }

    private JSONObject userOrders(JSONObject user, JSONObject req) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getLong("user_id") == user.getLong("id")) {
                mine.add(orders.get(i));
            }
        }
        JSONArray page = new JSONArray();
        int offset = req.optInt("offset");
        for (int i = offset; i < mine.size() && i < offset + 10; i++) {
            page.put(mine.get(i));
        }
        return new JSONObject().put("orders", page);
    }

    private String lastPackage(String iccid) throws JSONException {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getString("iccid").equals(iccid)) {
                return orders.get(i).getJSONObject("item").getString("package_name");
            }
        }
        return "";
    }

    private JSONObject createFeedback(JSONObject req) throws Refusal, JSONException {
        if (req.optString("id").isEmpty() && req.optString("content").isEmpty()) {
            throw new Refusal(400, 40001, "反馈内容不能为空");
        }
        feedback.add(req);
        System.out.println("feedback: " + req);
        return new JSONObject();
    }

    // ---- helpers ----

    private JSONObject user(String token) throws Refusal {
        JSONObject user = token == null ? null : sessions.get(token);
        if (user == null) {
            throw new Refusal(401, 31101, "登录已过期，请重新登录");
        }
        return user;
    }

    private JSONObject card(String iccid) throws Refusal {
        JSONObject card = cards.get(iccid);
        if (card == null) {
            throw new Refusal(400, 21304, "无效的ICCID");
        }
        return card;
    }

    private LinkedHashMap<String, JSONObject> bound(JSONObject user) {
        return bindings.computeIfAbsent(user.optLong("id"), id -> new LinkedHashMap<>());
    }

    private JSONObject byMobile(String mobile) {
        for (JSONObject user : users) {
            if (!mobile.isEmpty() && mobile.equals(user.optString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject newUser(String mobile) throws JSONException {
        JSONObject user = new JSONObject().put("id", nextId++).put("mobile", mobile).put("nickname", "")
                .put("gender", "").put("description", "").put("birthday", "")
                .put("avatar", base + "/images/default.png").put("small_avatar", base + "/images/default.png");
        users.add(user);
        return user;
    }

    private JSONObject session(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return new JSONObject().put("user", visible(user)).put("session", new JSONObject().put("session_id", token));
    }

    private static JSONObject visible(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    private static String required(JSONObject req, String field) throws Refusal {
        String value = req.optString(field).trim();
        if (value.isEmpty()) {
            throw new Refusal(400, 10001, "缺少参数" + field);
        }
        return value;
    }

    private static String checkPassword(String password) throws Refusal {
        if (password.length() < 6 || password.length() > 16) {
            throw new Refusal(400, 10107, "密码长度应为6-16位");
        }
        return password;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(JSONObject json) {
        return new RC4(RC4_KEY.getBytes(StandardCharsets.UTF_8)).encrypt(json);
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] multipartFile(byte[] body, String contentType) throws Refusal {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Refusal(400, 10002, "请上传图片");
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = new String(boundary, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + marker, start);
        if (end < 0) {
            throw new Refusal(400, 10002, "请上传图片");
        }
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    /** Every new user's avatar until one is uploaded: a grey square. */
    private static byte[] defaultAvatar() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
