// Stand-in for the app's server, for local runs and tests: points, daily tasks and medals per device, in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class StubServer {
    /** RSA private key (PKCS#8, Base64); the app encrypts with the matching public key. */
    static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANf1ZlSedf16Uyj+Q98NVglj3MxoaJNQTqUjMmZAS0F9ZvN9AemVLrxCzlO3bQz9GRlde5VW0Jr82jv/I+ClCrZRkRLxCWQFyKS6RpxJS8qDH6ujiTa8IP4IBSIJzh0iA9PaRf0iPujEKUzLUsNwqT/fUAOvrnqlXh/CyT0o90s7AgMBAAECgYBscujLj7Py8c33JRDSX3EYUBTedYQmjkqgNTenD5x7K81acylVsrwAgI/6jH9v6V4EVeSszyb83gN945eRxW/FyIehbZNjTNt9eK4FpJC9PMJ/cSnAVfRVWwYqai62wLAVPfBGeQdnIiBHSD/dtpjoK3LYOI2oRIbXe3Y46/HBAQJBAPQtev7staxoFuFvGIcI9x3rvGDYbIuH7+T840zWzh7OextYuRZoZIRhB19nxQ5FpCasc218Jkw3EE4GgnUbPYECQQDiaia0NjQVetPWT1s6XeGQYDteV4Luyzt1rt22qhdohnw9OyA9O5UD/j5Ozzd9qeWpUqVR3w+7cQjLmE9TfF67AkBxECYlqGGvBTujAxguXr5eQmulxFDugvFX7KkrSUOEDEQAs6Jwd8IjcfJCAQDDzQdnSO7hwVzSaaTJHEaIBycBAkBqjFvEaNGf3hp8ewHKeM2ifLbTkckrCPblTbJGuMqlRMyIoB9u0XAx3d6Chd9uQpqyURM9cQRdSDdEYFvMRPXrAkEA61LgznzG/NCd6hWGuN/I3mhaasCGXxas6srC6uagw7y9v16oOkvpgr5C0mo8Oej4tmtLpOl8Fj0mDIg8sn2zvQ==";
    static final int SIGN_POINTS = 10, CLAIM_POINTS = 5, CLAIMS_A_DAY = 10;

    /** One device's state; the daily counters belong to {@link #day}. */
    static class Device {
        int point, video, article;
        boolean signed;
        String day = "";
        final Set<String> owned = new HashSet<String>();
    }

    static final Map<String, Device> devices = new HashMap<String, Device>();
    static HttpServer server;
    static int port;
    static JsonObject catalogue;

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("stub server on http://127.0.0.1:" + port);
        new CountDownLatch(1).await();
    }

    public static synchronized void start(int p) {
        if (server != null) return;
        try {
            byte[] json = read(StubServer.class.getResourceAsStream("/stubserver/medals.json"));
            if (json == null) throw new IOException("/stubserver/medals.json is not on the class path");
            catalogue = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
            // The dispatcher thread inherits daemon status from the thread that starts the server.
            Thread t = daemon(s::start);
            t.start();
            t.join();
            server = s;
            port = p;
        } catch (BindException e) {
            // Port taken, e.g. by this server loaded in another class loader: that one serves.
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String method = x.getRequestMethod();
            if ("GET".equals(method) && path.matches("/img/[\\w-]+\\.png")) {
                byte[] png = read(StubServer.class.getResourceAsStream("/stubserver" + path));
                if (png == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(x, 200, "image/png", png);
                return;
            }
            JsonObject r;
            if (!"POST".equals(method) || !path.matches("/task/(info|reward)|/article/profit|/medal/(aMedalList|exchange)")) {
                r = msg(0, "not found", 404);
            } else {
                JsonObject b = null;
                try {
                    b = JsonParser.parseString(new String(read(x.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    // not JSON, or not an object
                }
                if (b == null) r = msg(0, "请求格式错误", 400);
                else if (!(str(b, "equipmentid") + "#" + str(b, "optime")).equals(decrypt(x.getRequestHeaders().getFirst("sppid")))) {
                    r = msg(0, "sppid校验失败", 403);
                } else {
                    synchronized (devices) {
                        r = api(path, b);
                    }
                }
            }
            int code = r.remove("code").getAsInt();
            send(x, code, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    /** Answers a checked request; the HTTP status travels in the answer's "code", taken out before sending. */
    static JsonObject api(String path, JsonObject b) {
        Device d = devices.get(str(b, "equipmentid"));
        if (d == null) devices.put(str(b, "equipmentid"), d = new Device());
        String today = LocalDate.now().toString();
        if (!today.equals(d.day)) {
            d.day = today;
            d.signed = false;
            d.video = d.article = 0;
        }
        if (path.equals("/task/info")) {
            JsonObject r = msg(1, "ok");
            r.addProperty("point", d.point);
            JsonArray tasks = new JsonArray();
            tasks.add(task("sign", "每日签到", d.signed ? 1 : 0, 1, SIGN_POINTS, "已签到", "签到"));
            tasks.add(task("video", "看小视频", d.video, CLAIMS_A_DAY, CLAIM_POINTS, "已完成", "去观看"));
            tasks.add(task("lookart", "看资讯", d.article, CLAIMS_A_DAY, CLAIM_POINTS, "已完成", "去阅读"));
            r.add("tasksList", tasks);
            return r;
        }
        if (path.equals("/task/reward")) {
            if (!(str(b, "optime") + "#sign#0").equals(decrypt(str(b, "data")))) return msg(0, "签到数据校验失败", 403);
            if (d.signed) return msg(0, "今天已签到", 409);
            d.signed = true;
            return point(d, SIGN_POINTS, "签到成功");
        }
        if (path.equals("/article/profit")) {
            String scene = str(b, "scene");
            boolean video = scene.equals("short_video");
            if (!video && !scene.equals("article")) return msg(0, "未知场景: " + scene, 400);
            if ((video ? d.video : d.article) >= CLAIMS_A_DAY) return msg(0, "今日收益已领完");
            if (video) d.video++;
            else d.article++;
            return point(d, CLAIM_POINTS, "ok");
        }
        String base = "http://127.0.0.1:" + port + "/img/";
        if (path.equals("/medal/aMedalList")) {
            int owned = 0, total = 0;
            JsonArray cats = new JsonArray();
            for (JsonElement c : catalogue.getAsJsonArray("categories")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : c.getAsJsonObject().getAsJsonArray("medals")) {
                    JsonObject m = e.getAsJsonObject(), o = new JsonObject();
                    boolean has = d.owned.contains(str(m, "name"));
                    total++;
                    if (has) owned++;
                    o.addProperty("medalname", str(m, "name"));
                    o.addProperty("exchange_coin", m.get("cost").getAsInt());
                    o.addProperty("flagstatus", has ? 2 : 1);
                    o.addProperty("activate_img_url", base + str(m, "on"));
                    o.addProperty("deactivate_img_url", base + str(m, "off"));
                    list.add(o);
                }
                JsonObject cat = new JsonObject();
                cat.addProperty("medaltype", str(c.getAsJsonObject(), "name"));
                cat.add("list", list);
                cats.add(cat);
            }
            JsonObject r = msg(1, "ok");
            r.addProperty("point", d.point);
            r.addProperty("betterThanPercent", (total == 0 ? 0 : owned * 100 / total) + "%");
            r.addProperty("medalGotCount", String.valueOf(owned));
            r.addProperty("needToReceive", String.valueOf(total - owned));
            r.addProperty("toppic", base + str(catalogue, "toppic"));
            r.add("medalList", cats);
            return r;
        }
        // /medal/exchange
        String name = str(b, "medalname");
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("medals")) {
                if (!name.equals(str(e.getAsJsonObject(), "name"))) continue;
                int cost = e.getAsJsonObject().get("cost").getAsInt();
                if (d.owned.contains(name)) return msg(0, "已拥有该勋章");
                if (d.point < cost) return msg(0, "积分不足");
                d.owned.add(name);
                return point(d, -cost, "兑换成功");
            }
        }
        return msg(0, "勋章不存在");
    }

    static JsonObject task(String type, String title, int count, int total, int each, String doneText, String todoText) {
        JsonObject t = new JsonObject();
        t.addProperty("taskType", type);
        t.addProperty("taskTitle", title);
        t.addProperty("btnText", count >= total ? doneText : todoText);
        t.addProperty("btnStatus", count >= total ? 0 : 1);
        t.addProperty("getCount", count);
        t.addProperty("totalCount", total);
        t.addProperty("totalProfit", each * total);
        return t;
    }

    static JsonObject point(Device d, int add, String text) {
        d.point += add;
        JsonObject r = msg(1, text);
        r.addProperty("point", d.point);
        return r;
    }

    static JsonObject msg(int ret, String text) {
        return msg(ret, text, 200);
    }

    static JsonObject msg(int ret, String text, int code) {
        JsonObject r = new JsonObject();
        r.addProperty("ret_code", ret);
        r.addProperty("msg", text);
        r.addProperty("code", code);
        return r;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** RSA/ECB/PKCS1Padding decryption of Base64 text with the private key; null when it fails. */
    static String decrypt(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey k = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            c.init(Cipher.DECRYPT_MODE, k);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }
}
