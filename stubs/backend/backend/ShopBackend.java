package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the shop's HTTP backend ({@code MyUrl.url}, pictures at {@code MyUrl.urlPic}), which
 * can't be had here. It serves the API that ../shared/API.md describes from data held in memory,
 * seeded from seed.json at each start, on a free loopback port. {@link #start()} points the JVM's
 * HTTP proxy at it, so the app's requests to http://www.shop-api.example/... arrive here unchanged.
 * <p>
 * Replies are {status, msg, data}: status 0 on success, 1 with the reason in msg otherwise. The
 * request sign is not checked. GET of any other path serves a picture: an uploaded one
 * (/upload/N.png), a QR code (/qr/member/ID[_N].png, /qr/merchant/UID[_x].png), an HTML page for
 * a *.html path, else a placeholder PNG whose colour follows the path.
 * <p>
 * QR contents: a member's code holds "member:ID" (user id: Erweima_ResultActivity's "id"), a
 * merchant's code "merchant:UID" (the shop owner's user id: SaoMaActivity's "id").
 * <p>
 * SMS codes: /common/message issues a random 6-digit code per mobile; {@link #lastSmsCode} reads it.
 * Endpoints that take a phone_code check it against the last code sent to that mobile.
 * <p>
 * Seeded users (login password 123456, pay password 654321): 1 = 13800000001 张三, 金钻商家, owner of
 * shop 1 and area manager of 深圳市; 2 = 13800000002 李四, member referred by 1; 3 = 13800000003 王五,
 * owner of shop 2. Users registered here get the login password 888888.
 */
public class ShopBackend {

    final JSONObject db;
    final Map<String, Api.Handler> routes = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    private ShopBackend() throws Exception {
        try (InputStream in = ShopBackend.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            db = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        new AccountApi(this);
        new ShopApi(this);
        new MoneyApi(this);
        new SellerApi(this);
    }

    /** A new running backend with fresh data; sets http.proxyHost/http.proxyPort to it. */
    public static ShopBackend start() throws Exception {
        ShopBackend b = new ShopBackend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.createContext("/", b::serve);
        b.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + b.port());
        return b;
    }

    public void stop() {
        server.stop(0);
        if (("" + port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The live store: users, shops, goods, carts, orders, offline_orders, addresses, cards, ledger... */
    public synchronized JSONObject data() {
        return db;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/fzt_api.php")) {
                byte[] body = api(path.substring("/fzt_api.php".length()), ex).getBytes(StandardCharsets.UTF_8);
                send(ex, "application/json; charset=utf-8", body);
            } else if (path.endsWith(".html")) {
                send(ex, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, "image/png", picture(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private synchronized String api(String path, HttpExchange ex) throws Exception {
        Map<String, String> form = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), form);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(b)) > 0; ) buf.write(b, 0, n);
        parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), form);
        JSONObject data;
        try {
            data = new JSONObject(form.getOrDefault("data", "{}"));
        } catch (Exception e) {
            data = new JSONObject();
        }
        String key = path.toLowerCase().replaceAll("(\\.html)?/*$", "");
        Api.Req r = new Api.Req(form, data);
        JSONObject reply;
        try {
            Api.Handler h = routes.get(key);
            if (h == null) throw new Api.Fail("接口不存在");
            Object result = h.handle(r);
            reply = r.top;
            reply.put("status", 0).put("msg", r.msg).put("data", result == null ? "" : result);
        } catch (Api.Fail f) {
            reply = new JSONObject().put("status", 1).put("msg", f.getMessage()).put("data", "");
            if (key.equals("/common/message")) reply.put("code", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = new JSONObject().put("status", 1).put("msg", "服务器内部错误：" + e).put("data", "");
        }
        return reply.toString();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private synchronized String page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        JSONObject a = db.optJSONObject("agreements").optJSONObject(name);
        return "<html><head><meta charset=\"utf-8\"></head><body>"
                + (a == null ? "<p>" + name + "</p>" : a.optString("content")) + "</body></html>";
    }

    private synchronized byte[] picture(String path) throws Exception {
        if (files.containsKey(path)) return files.get(path);
        String[] p = path.split("/");
        if (p.length == 4 && p[1].equals("qr")) {
            BitMatrix m = new QRCodeWriter().encode(p[2] + ":" + p[3].replaceAll("[_.].*", ""), BarcodeFormat.QR_CODE, 240, 240);
            int[] px = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0 : 0xffffff;
            return png(m.getWidth(), m.getHeight(), px);
        }
        int[] palette = {0xe57373, 0x64b5f6, 0x81c784, 0xffb74d, 0xba68c8, 0x4db6ac};
        int[] px = new int[64 * 64];
        java.util.Arrays.fill(px, palette[Math.abs(path.hashCode()) % palette.length]);
        return png(64, 64, px);
    }

    /** A truecolour PNG of w×h pixels given as 0xRRGGBB. */
    static byte[] png(int w, int h, int[] px) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x];
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
