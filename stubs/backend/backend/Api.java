package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in backend (test code): what the endpoint groups share. A request, the failure that becomes
 * a non-zero status, and helpers over the in-memory store of {@link ShopBackend}.
 */
abstract class Api {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler: the reply gets status 1 and this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One request: the form fields, the parsed "data" JSON, the caller's uid and what goes back. */
    static class Req {
        final Map<String, String> form;
        final JSONObject data;
        final int uid;
        String msg = "操作成功";
        final JSONObject top = new JSONObject();

        Req(Map<String, String> form, JSONObject data) {
            this.form = form;
            this.data = data;
            int u = toInt(form.get("uid"));
            this.uid = u > 0 ? u : toInt(data.optString("uid"));
        }

        /** A field of data, else the form field of that name; "" when absent. */
        String s(String k) {
            Object v = data.opt(k);
            if (v == null || v == JSONObject.NULL) v = form.get(k);
            return v == null ? "" : String.valueOf(v).trim();
        }

        String need(String k, String label) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail(label + "不能为空");
            return v;
        }

        int i(String k) {
            return toInt(s(k));
        }

        int page() {
            return Math.max(1, i("page"));
        }

        int pagesize() {
            int n = i("pagesize");
            return n > 0 ? n : 10;
        }
    }

    final ShopBackend b;
    final JSONObject db;

    Api(ShopBackend b) {
        this.b = b;
        this.db = b.db;
    }

    void on(String path, Handler h) {
        b.routes.put(path.toLowerCase(), h);
    }

    // ---- values

    static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Typed yuan text to thousandths; refuses an empty, unreadable or non-positive amount. */
    static long yuan(String text, String label) {
        double d;
        try {
            d = Double.parseDouble(text.trim());
        } catch (Exception e) {
            throw new Fail("请输入正确的" + label);
        }
        if (d <= 0) throw new Fail(label + "必须大于0");
        return Math.round(d * 1000);
    }

    /** Seconds of an epoch (seconds or milliseconds) or of a "yyyy-MM-dd" or "yyyy/M/d" date; 0 when unreadable. */
    static long time(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            long v = Long.parseLong(s);
            return v > 100000000000L ? v / 1000 : v;
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(s.replace('/', '-')).getTime() / 1000;
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    /** Whether t lies in the start/end range of the request (end date inclusive). */
    static boolean inRange(Req r, long t) {
        long start = time(r.s("start_time")), end = time(r.s("end_time"));
        if (end > 0 && !r.s("end_time").matches("\\d+")) end += 86399;
        return (start == 0 || t >= start) && (end == 0 || t <= end);
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void set(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of o with only the given keys. */
    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) if (o.has(k)) set(r, k, o.opt(k));
        return r;
    }

    static JSONArray arr(List<?> l) {
        JSONArray a = new JSONArray();
        for (Object x : l) a.put(x);
        return a;
    }

    static boolean contains(JSONObject o, String keyword, String... keys) {
        if (keyword == null || keyword.isEmpty()) return true;
        for (String k : keys) if (o.optString(k).contains(keyword)) return true;
        return false;
    }

    // ---- tables

    JSONArray table(String name) {
        JSONArray a = db.optJSONArray(name);
        if (a == null) set(db, name, a = new JSONArray());
        return a;
    }

    List<JSONObject> rows(String name) {
        JSONArray a = table(name);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    List<JSONObject> rows(String name, Predicate<JSONObject> p) {
        return rows(name).stream().filter(p).collect(Collectors.toList());
    }

    JSONObject find(String name, String key, Object value) {
        for (JSONObject o : rows(name)) if (o.optString(key).equals(String.valueOf(value))) return o;
        return null;
    }

    JSONObject get(String name, Object id, String what) {
        JSONObject o = find(name, "id", id);
        if (o == null) throw new Fail(what + "不存在");
        return o;
    }

    JSONObject insert(String name, JSONObject row) {
        int id = 0;
        for (JSONObject o : rows(name)) id = Math.max(id, o.optInt("id"));
        set(row, "id", id + 1);
        table(name).put(row);
        return row;
    }

    void delete(String name, JSONObject row) {
        JSONArray a = table(name);
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == row) a.remove(i);
    }

    /** Page N of rows; an empty page is a failure, which the list screens take as the end. */
    static JSONArray page(Req r, List<JSONObject> l) {
        int from = (r.page() - 1) * r.pagesize();
        if (from >= l.size()) throw new Fail("没有数据了");
        return arr(l.subList(from, Math.min(l.size(), from + r.pagesize())));
    }

    /** Sorts by an "orderby" such as "`money`ASC" or "`sell` desc" (default: newest id first). */
    static void order(List<JSONObject> l, String orderby) {
        String f = orderby.replaceAll("(?i)\\s*(asc|desc)\\s*$", "").replace("`", "").trim();
        if (f.isEmpty()) {
            l.sort(Comparator.comparingDouble((JSONObject o) -> -o.optDouble("id", 0)));
            return;
        }
        Comparator<JSONObject> c = Comparator.comparingDouble(o -> o.optDouble(f, 0));
        l.sort(orderby.toLowerCase().trim().endsWith("desc") ? c.reversed() : c);
    }

    /**
     * The conditions of a "where" the app sends, joined by AND: {@code `field`=value},
     * {@code field='value'} or {@code INSTR(`field`,value)} (value is one of the field's comma list).
     */
    static boolean where(JSONObject o, String where) {
        if (where == null || where.trim().isEmpty()) return true;
        for (String c : where.split("(?i)\\s+and\\s+")) {
            c = c.replace("`", "").replace("'", "").replace("\"", "").trim();
            if (c.toUpperCase().startsWith("INSTR(")) {
                String[] p = c.substring(6, c.length() - 1).split(",");
                if (!("," + o.optString(p[0].trim()) + ",").contains("," + p[1].trim() + ",")) return false;
            } else if (c.contains("=")) {
                String[] p = c.split("=", 2);
                if (!o.optString(p[0].trim()).equals(p[1].trim())) return false;
            }
        }
        return true;
    }

    // ---- users, money

    JSONObject user(int id) {
        return find("users", "id", id);
    }

    JSONObject me(Req r) {
        JSONObject u = user(r.uid);
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    JSONObject newUser(String mobile, String password, String payPassword, int parent) {
        return insert("users", o("mobile", mobile, "password", password, "pay_password", payPassword, "name", "", "nickname", mobile,
                "head", "/static/head/default.png", "level_id", 1, "money", 0, "money1", 0, "interal", 0, "ky_money", 0, "credit", 0,
                "shop_money", 0, "shop_interal", 0, "parent_id", parent, "seller_uid", 0, "sex", 2, "birthday", 0, "tel", "", "qq", "",
                "email", "", "province", 0, "city", 0, "country", 0, "address", "", "code", "", "id_code", "", "service_area", 0,
                "qr", 0, "addtime", now(), "iden", o("id_state", 1)));
    }

    static List<String> names(JSONObject o) {
        List<String> l = new java.util.ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    JSONObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    String levelTitle(JSONObject u) {
        JSONObject l = db.optJSONObject("member_levels").optJSONObject(u.optString("level_id"));
        return l == null ? "" : l.optString("title");
    }

    void checkPay(JSONObject u, String pwd) {
        if (u.optString("pay_password").isEmpty()) throw new Fail("请先设置支付密码");
        if (!u.optString("pay_password").equals(pwd)) throw new Fail("支付密码错误");
    }

    /** The code last sent to the mobile must be given. */
    void checkCode(String mobile, String code) {
        if (code.isEmpty()) throw new Fail("请输入短信验证码");
        if (!code.equals(b.codes.get(mobile))) throw new Fail("短信验证码错误");
    }

    static final String[][] ACCOUNTS = {
            {"money", "pay_money", "余额不足"}, {"money1", "company_tc", "奖励不足"},
            {"interal", "interal", "积分不足"}, {"credit", "credit", "信用值不足"}};

    /** Adds delta (thousandths) to one of the user's accounts and books it; never below zero. */
    void book(JSONObject u, String account, long delta, String content) {
        for (String[] a : ACCOUNTS) {
            if (!a[0].equals(account)) continue;
            long v = u.optLong(account) + delta;
            if (v < 0) throw new Fail(a[2]);
            set(u, account, v);
            if (account.equals("money")) set(u, "ky_money", Math.max(0, Math.min(v, u.optLong("ky_money") + delta)));
            insert("ledger", o("uid", u.optInt("id"), "money_type", a[1], "money", delta, "content", content, "addtime", now()));
            return;
        }
        throw new IllegalArgumentException(account);
    }

    /** An order number: the prefix ("SCP" for luxury goods), the time, and seq, which keeps it unique. */
    static String number(String prefix, int seq) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", seq);
    }

    // ---- regions

    JSONObject region(int id) {
        return find("regions", "id", id);
    }

    String regionName(JSONObject o) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"province", "city", "country"}) {
            JSONObject g = region(o.optInt(k));
            if (g != null) sb.append(g.optString("title")).append(' ');
        }
        return sb.toString().trim();
    }

    /** Whether region id lies under (or is) the region root. */
    boolean under(int id, int root) {
        for (JSONObject g = region(id); g != null; g = region(g.optInt("parent_id")))
            if (g.optInt("id") == root) return true;
        return false;
    }

    /** {"<id>": {id, title, son:{...}}} for the children of parent (son only where there are any). */
    JSONObject regionTree(int parent) {
        JSONObject r = new JSONObject();
        for (JSONObject g : rows("regions", g -> g.optInt("parent_id") == parent)) {
            JSONObject n = o("id", g.optInt("id"), "title", g.optString("title"));
            JSONObject son = regionTree(g.optInt("id"));
            if (son.length() > 0) set(n, "son", son);
            set(r, g.optString("id"), n);
        }
        return r;
    }

    // ---- shops

    JSONObject shopOf(int uid) {
        return uid > 0 ? find("shops", "uid", uid) : null;
    }

    JSONObject myShop(Req r) {
        JSONObject s = shopOf(me(r).optInt("id"));
        if (s == null) throw new Fail("您还不是商家");
        return s;
    }

    boolean inArea(JSONObject shop, int root) {
        return under(shop.optInt("country"), root) || under(shop.optInt("city"), root);
    }

    /** The shops in the service area of the caller, an area manager. */
    List<JSONObject> areaShops(Req r) {
        int root = me(r).optInt("service_area");
        if (root == 0) throw new Fail("您还不是区域服务商");
        int area = r.i("area_id");
        return rows("shops", s -> inArea(s, root) && (area == 0 || inArea(s, area)));
    }
}
