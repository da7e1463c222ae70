/*
 * Registers account handlers on the route map of ShopBackend. Each handler reads fields through
 * Req, throws Fail to refuse, sets r.msg and returns the reply data. State lives in the backend's
 * JSON store (the users, addresses and cards tables) and in its codes and files maps.
 * /common/message stores a fresh random six-digit code for each mobile, and checkCode compares
 * against it, so password sign-in, code sign-in, registration, password reset and setting a pay
 * password pass only after a message call for the same mobile. Code sign-in creates a user when
 * the mobile is unknown. Balances are held in thousandths.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Random;

/**
 * Stand-in backend (test code): sign-in, SMS codes, the member's profile, addresses, bank cards,
 * uploads and the lookups (regions, dictionaries, levels, balances, config, agreements).
 */
class AccountApi extends Api {

    private final Random random = new Random();

    AccountApi(ShopBackend b) {
        super(b);
        on("/common/openid", r -> o("openid", "openid" + Long.toHexString(random.nextLong())));
        on("/common/message", r -> {
            String mobile = mobile(r);
            String type = r.s("code_type");
            boolean known = userByMobile(mobile) != null;
            if (!known && (type.equals("self_login") || type.equals("get_password"))) throw new Fail("该手机号未注册");
            if (known && type.endsWith("_register")) throw new Fail("该手机号已注册");
            b.codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            r.msg = r.i("is_voice") == 1 ? "语音验证码已拨出" : "验证码已发送";
            return null;
        });
        on("/logreg/dologin", r -> {
            JSONObject u = userByMobile(r.need("mobile", "手机号"));
            if (u == null) throw new Fail("用户不存在");
            if (!u.optString("password").equals(r.s("m_password"))) throw new Fail("密码错误");
            checkCode(u.optString("mobile"), r.s("phone_code"));
            r.msg = "登录成功";
            return profile(u);
        });
        on("/logreg/kj_login", r -> {
            String mobile = mobile(r);
            checkCode(mobile, r.s("phone_code"));
            JSONObject u = userByMobile(mobile);
            r.msg = "登录成功";
            return profile(u != null ? u : newUser(mobile, "888888", "", 0));
        });
        on("/logreg/doregister", r -> {
            String mobile = mobile(r);
            if (!r.s("read").equals("1")) throw new Fail("请阅读并同意会员注册协议");
            if (userByMobile(mobile) != null) throw new Fail("该手机号已注册");
            checkCode(mobile, r.s("phone_code"));
            int parent = 0;
            if (!r.s("recommend").isEmpty()) {
                JSONObject p = userByMobile(r.s("recommend"));
                if (p == null) p = user(r.i("recommend"));
                if (p == null) throw new Fail("推荐人不存在");
                parent = p.optInt("id");
            }
            r.msg = "注册成功";
            return profile(newUser(mobile, "888888", "", parent));
        });
        on("/logreg/password", r -> {
            JSONObject u = userByMobile(r.need("mobile", "手机号"));
            if (u == null) throw new Fail("该手机号未注册");
            checkCode(u.optString("mobile"), r.s("phone_code"));
            String p = password(r.s("m_password"));
            if (!p.equals(r.s("repassword"))) throw new Fail("两次输入的密码不一致");
            set(u, "password", p);
            r.msg = "密码已重置";
            return null;
        });
        on("/password/login", r -> {
            JSONObject u = me(r);
            if (!u.optString("password").equals(r.s("old"))) throw new Fail("原密码错误");
            set(u, "password", password(r.s("password")));
            r.msg = "登录密码已修改";
            return null;
        });
        on("/password/pay", r -> {
            JSONObject u = me(r);
            if (!u.optString("mobile").equals(r.need("mobile", "手机号"))) throw new Fail("手机号与当前账号不符");
            checkCode(u.optString("mobile"), r.s("phone_code"));
            String p = r.need("password", "支付密码");
            if (p.length() < 6) throw new Fail("支付密码至少6位");
            set(u, "pay_password", p);
            r.msg = "支付密码已设置";
            return null;
        });

        on("/member/info", r -> {
            JSONObject u = user(r.uid);
            if (u == null) throw new Fail("用户不存在");
            return profile(u);
        });
        on("/member/doinfo", r -> {
            JSONObject u = me(r);
            set(u, "name", r.need("name", "姓名"));
            set(u, "sex", r.i("sex"));
            if (time(r.s("birthday")) != 0) set(u, "birthday", time(r.s("birthday")));
            for (String k : new String[]{"tel", "qq", "address", "code"}) set(u, k, r.s(k));
            for (String k : new String[]{"province", "city", "country"}) set(u, k, r.i(k));
            r.msg = "资料已保存";
            return complete(u);
        });
        on("/member/scale", r -> complete(me(r)));
        on("/member/nickname", r -> {
            set(me(r), "nickname", r.need("nickname", "昵称"));
            r.msg = "昵称已修改";
            return null;
        });
        on("/member/head", r -> {
            JSONObject u = me(r);
            set(u, "head", upload(r));
            r.msg = "头像已更新";
            return u.optString("head");
        });
        on("/common/upimg", r -> {
            r.msg = "上传成功";
            return upload(r);
        });
        on("/member/yuan_load", r -> {
            JSONObject u = me(r);
            return o("html", "<p>尊敬的" + u.optString("name") + "，您当前余额 " + u.optLong("money") / 1000.0 + " 元，积分 "
                    + u.optLong("interal") / 1000.0 + "，信用值 " + u.optLong("credit") / 1000 + "。</p>");
        });
        on("/member/orcode", r -> {
            JSONObject u = me(r);
            if (r.i("reset") == 1) set(u, "qr", u.optInt("qr") + 1);
            return "/qr/member/" + u.optInt("id") + "_" + u.optInt("qr") + ".png";
        });
        on("/tied/iden", r -> {
            JSONObject i = me(r).optJSONObject("iden");
            JSONObject d = o("id_state", 1, "name", "", "id_code", "", "id_type", 1, "reason", "", "cert_pic1", "", "cert_pic2", "",
                    "province", 0, "city", 0, "country", 0);
            if (i != null) for (String k : names(i)) set(d, k, i.opt(k));
            return d;
        });
        on("/tied/type", r -> db.optJSONObject("id_types"));
        on("/tied/doiden", r -> {
            JSONObject u = me(r);
            if (u.optJSONObject("iden") != null && u.optJSONObject("iden").optInt("id_state") == 0) throw new Fail("您已通过实名认证");
            JSONObject i = o("id_state", 2, "reason", "", "id_type", r.i("id_type"), "name", r.need("name", "真实姓名"),
                    "id_code", r.need("id_code", "证件号码"), "cert_pic1", r.need("cert_pic1", "证件正面照"),
                    "cert_pic2", r.need("cert_pic2", "证件反面照"), "province", r.i("province"), "city", r.i("city"), "country", r.i("country"));
            set(u, "iden", i);
            r.msg = "已提交，请等待审核";
            return null;
        });

        on("/common/area", r -> regionTree(0));
        on("/common/service_area", r -> {
            JSONObject g = region(me(r).optInt("service_area"));
            if (g == null) throw new Fail("您还不是区域服务商");
            JSONObject n = o("id", g.optInt("id"), "title", g.optString("title"), "son", regionTree(g.optInt("id")));
            return o(g.optString("id"), n);
        });

        on("/address/lists", r -> list("addresses", me(r), "暂无收货地址"));
        on("/address/aded", r -> {
            JSONObject a = save("addresses", r, "收货地址");
            for (String[] f : new String[][]{{"name", "收货人"}, {"tel", "联系电话"}, {"address", "详细地址"}}) set(a, f[0], r.need(f[0], f[1]));
            for (String k : new String[]{"province", "city", "country"}) set(a, k, r.i(k));
            if (a.optInt("country") == 0) throw new Fail("请选择所在地区");
            return added("addresses", a, r);
        });
        on("/address/delete", r -> remove("addresses", r));
        on("/address/defau", r -> makeDefault("addresses", r));
        on("/address/info", r -> {
            JSONObject a = find("addresses", "id", r.i("id"));
            if (a == null || a.optInt("uid") != r.uid) throw new Fail("收货地址不存在");
            return pick(a, "id", "name", "tel", "province", "city", "country", "address");
        });

        on("/bank/lists", r -> list("cards", me(r), "您还没有绑定银行卡"));
        on("/bank/aded", r -> {
            JSONObject c = save("cards", r, "银行卡");
            JSONObject t = db.optJSONObject("dict").optJSONObject("bank").optJSONObject(r.s("type"));
            if (t == null) throw new Fail("请选择开户银行");
            for (String[] f : new String[][]{{"name", "持卡人"}, {"number", "银行卡号"}, {"address", "开户支行"}}) set(c, f[0], r.need(f[0], f[1]));
            for (String k : new String[]{"type", "province", "city", "country"}) set(c, k, r.i(k));
            set(c, "title", t.optString("title"));
            set(c, "pic", t.optString("pic"));
            return added("cards", c, r);
        });
        on("/bank/delete", r -> remove("cards", r));
        on("/bank/defau", r -> makeDefault("cards", r));

        on("/common/type", r -> {
            JSONObject d = db.optJSONObject("dict").optJSONObject(r.s("mark"));
            if (d == null) throw new Fail("没有数据");
            return d;
        });
        on("/common/memberlevel", r -> db.optJSONObject("member_levels"));
        on("/common/money", r -> {
            JSONObject u = user(r.uid);
            if (u == null) throw new Fail("用户不存在");
            return pick(u, "money", "money1", "interal", "ky_money");
        });
        on("/common/loadconfig", r -> {
            Object v = db.optJSONObject("config").opt(r.s("name"));
            if (!(v instanceof Number)) throw new Fail("配置不存在");
            return v;
        });
        on("/common/loadsee", r -> {
            JSONObject a = db.optJSONObject("agreements").optJSONObject(r.s("type"));
            if (a == null) throw new Fail("内容不存在");
            set(r.top, "url_android", a.optString("url_android"));
            return a.optString("content");
        });
    }

    private static String mobile(Req r) {
        String m = r.need("mobile", "手机号");
        if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return m;
    }

    private static String password(String p) {
        if (!p.matches("\\w{6,16}")) throw new Fail("密码须为6-16位字母、数字或下划线");
        return p;
    }

    /** The member record the app reads (MyData, the profile screens): no passwords. */
    JSONObject profile(JSONObject u) {
        JSONObject p = pick(u, "id", "name", "nickname", "mobile", "head", "money", "money1", "interal", "ky_money", "sex", "birthday",
                "tel", "qq", "email", "province", "city", "country", "address", "code", "parent_id");
        set(p, "level", levelTitle(u));
        set(p, "credit", "" + u.optLong("credit") / 1000);
        return p;
    }

    private static String complete(JSONObject u) {
        String[] keys = {"name", "birthday", "tel", "qq", "province", "address", "code", "email", "id_code", "head"};
        int n = 0;
        for (String k : keys) if (!u.optString(k).isEmpty() && !u.optString(k).equals("0")) n++;
        return n * 100 / keys.length + "%";
    }

    /** Keeps the base64 picture ("img") and gives its path. */
    String upload(Req r) {
        String img = r.need("img", "图片");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        if (bytes.length == 0) throw new Fail("图片格式不正确");
        String path = "/upload/" + (b.files.size() + 1) + ".png";
        b.files.put(path, bytes);
        return path;
    }

    private Object list(String table, JSONObject u, String empty) {
        List<JSONObject> l = rows(table, a -> a.optInt("uid") == u.optInt("id"));
        if (l.isEmpty()) throw new Fail(empty);
        JSONArray out = new JSONArray();
        for (JSONObject a : l) {
            JSONObject c = copy(a);
            c.remove("uid");
            out.put(c);
        }
        return out;
    }

    /** The caller's row to update (when the request has an id) or a new one. */
    private JSONObject save(String table, Req r, String what) {
        JSONObject u = me(r);
        if (r.i("id") == 0) return o("uid", u.optInt("id"), "default", 0);
        JSONObject a = copy(mine(table, r, what));
        a.remove("id");
        return a;
    }

    private Object added(String table, JSONObject a, Req r) {
        if (r.i("id") != 0) {
            JSONObject old = find(table, "id", r.i("id"));
            for (String k : names(a)) set(old, k, a.opt(k));
            r.msg = "修改成功";
        } else {
            if (rows(table, x -> x.optInt("uid") == r.uid).isEmpty()) set(a, "default", 1);
            insert(table, a);
            r.msg = "添加成功";
        }
        return null;
    }

    private JSONObject mine(String table, Req r, String what) {
        JSONObject a = find(table, "id", r.i("id"));
        if (a == null || a.optInt("uid") != me(r).optInt("id")) throw new Fail(what + "不存在");
        return a;
    }

    private Object remove(String table, Req r) {
        JSONObject a = mine(table, r, table.equals("cards") ? "银行卡" : "收货地址");
        delete(table, a);
        List<JSONObject> rest = rows(table, x -> x.optInt("uid") == r.uid);
        if (a.optInt("default") == 1 && !rest.isEmpty()) set(rest.get(0), "default", 1);
        r.msg = "删除成功";
        return null;
    }

    private Object makeDefault(String table, Req r) {
        JSONObject a = mine(table, r, table.equals("cards") ? "银行卡" : "收货地址");
        for (JSONObject x : rows(table, x -> x.optInt("uid") == r.uid)) set(x, "default", x == a ? 1 : 0);
        r.msg = "已设为默认";
        return null;
    }
}
