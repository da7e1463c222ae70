package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in backend (test code): the ledgers, recharge orders (left unpaid: Alipay answers unpaid), withdrawals (fixed fee on balance, percent fee on
 * points), transfers of balance and points, points to balance, consumption points to credit, and
 * the member lists and registrations.
 * <p>
 * Ledger types: pay_money = balance ("money"), company_tc = reward ("money1"), interal = points,
 * credit = credit; all amounts in thousandths.
 */
class MoneyApi extends Api {

    MoneyApi(ShopBackend b) {
        super(b);
        on("/money/type", r -> db.optJSONObject("money_types"));
        on("/money/lists", r -> {
            JSONObject u = me(r);
            String type = r.s("money_type").isEmpty() ? "company_tc" : r.s("money_type");
            String account = "money";
            for (String[] a : ACCOUNTS) if (a[1].equals(type)) account = a[0];
            List<JSONObject> all = rows("ledger", l -> l.optInt("uid") == u.optInt("id") && l.optString("money_type").equals(type));
            return listing(r, all, u.optLong(account), "content", "money");
        });
        on("/money/txjl", r -> {
            JSONObject u = me(r);
            String type = r.s("type").isEmpty() ? "1" : r.s("type");
            List<JSONObject> all = rows("withdrawals", w -> w.optInt("uid") == u.optInt("id") && w.optString("type").equals(type));
            long total = 0;
            for (JSONObject w : all) total += w.optLong("money");
            return listing(r, all, total, "content", "money");
        });
        on("/money/cz", r -> {
            JSONObject u = me(r);
            JSONObject c = insert("recharges", o("uid", u.optInt("id"), "money", yuan(r.s("money"), "充值金额"), "status", 0, "addtime", now()));
            set(c, "number", number("CZ", c.optInt("id")));
            r.msg = "请完成支付宝支付";
            // Unlike a real Alipay alipay.trade.app.pay order string, which is signed and carries
            // out_trade_no and total_amount inside a biz_content JSON parameter, this one is
            // unsigned and gives them as plain parameters with a fixed app_id. Nothing marks the
            // recharge as paid.
            return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + c.optString("number") + "&total_amount=" + c.optLong("money") / 1000.0;
        });
        on("/money/sxf", r -> o("money", db.optJSONObject("config").optLong("tx_money"), "interal", db.optJSONObject("config").optInt("tx_interal")));
        on("/money/tx", r -> {
            JSONObject u = me(r);
            JSONObject card = find("cards", "id", r.i("bank_id"));
            if (card == null || card.optInt("uid") != u.optInt("id")) throw new Fail("请选择银行卡");
            long amount = yuan(r.s("money"), "提现金额");
            checkPay(u, r.s("p_password"));
            boolean points = r.s("type").equals("2");
            long fee = points ? amount * db.optJSONObject("config").optInt("tx_interal") / 100 : db.optJSONObject("config").optLong("tx_money");
            if (amount <= fee) throw new Fail("提现金额须大于手续费");
            book(u, points ? "interal" : "money", -amount, "提现到" + card.optString("title"));
            insert("withdrawals", o("uid", u.optInt("id"), "type", points ? "2" : "1", "money", amount, "fee", fee, "real", amount - fee,
                    "bank_id", card.optInt("id"), "title", card.optString("title"), "number", card.optString("number"), "status", 0,
                    "content", "提现到" + card.optString("title"), "addtime", now()));
            r.msg = "提现申请已提交";
            return null;
        });
        on("/money/zz", r -> transfer(r, "money", r.s("p_password"), "转账"));
        on("/member/credit_zz", r -> transfer(r, "interal", r.s("p_password"), "积分赠送"));
        on("/member/interal_to_money", r -> {
            JSONObject u = me(r);
            long points = yuan(r.s("interal"), "兑换积分");
            checkPay(u, r.s("pwd"));
            book(u, "interal", -points, "积分兑换余额");
            book(u, "money", Math.round(points * db.optJSONObject("config").optDouble("web_integral")), "积分兑换余额");
            r.msg = "兑换成功";
            return null;
        });
        on("/seller/dui", r -> {
            JSONObject u = me(r);
            double num = yuan(r.s("num"), "兑换数量") / 1000.0;
            checkPay(u, r.s("pwd"));
            JSONArray bl = db.optJSONObject("config").optJSONArray("credit_bl");
            int per = toInt(bl.optString(0)), gain = toInt(bl.optString(1));
            if (num > available(u)) throw new Fail("可兑换积分不足");
            long n = (long) (num / per);
            if (n == 0) throw new Fail("不足" + per + "积分时不可兑换");
            set(u, "shop_interal", u.optDouble("shop_interal") + n * per);
            book(u, "credit", n * gain * 1000, "消费积分兑换信用值");
            r.msg = "兑换成功";
            return null;
        });
        on("/seller/credit_duihuan", r -> {
            JSONObject u = me(r);
            JSONArray bl = db.optJSONObject("config").optJSONArray("credit_bl");
            return o("gz", db.optJSONObject("agreements").optJSONObject("credit_rule"), "credit", "" + u.optLong("credit") / 1000,
                    "xf", o("shop_money", u.optDouble("shop_money"), "shop_interal", u.optDouble("shop_interal")),
                    "bl", bl, "nn", (int) (available(u) / toInt(bl.optString(0))));
        });
        on("/member/credit_info", r -> {
            JSONObject u = me(r);
            return o("credit", "" + u.optLong("credit") / 1000, "xf", new JSONArray().put(o("title", "全部商家",
                    "money", u.optDouble("shop_money"), "interal", u.optDouble("shop_interal"), "duihuan", available(u))));
        });

        on("/common/member", r -> {
            JSONObject u = me(r);
            return members(r, rows("users", x -> x != u && contains(x, r.s("keyword"), "mobile", "name", "nickname")));
        });
        on("/member/lists", r -> {
            int id = me(r).optInt("id");
            String link = r.s("type").equals("seller") ? "seller_uid" : "parent_id";
            return members(r, rows("users", x -> x.optInt(link) == id && (r.s("role").isEmpty() || x.optString("level_id").equals(r.s("role")))
                    && contains(x, r.s("keyword"), "mobile", "name", "nickname")));
        });
        on("/member/add", r -> {
            JSONObject me = me(r);
            String mobile = r.need("mobile", "手机号");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            if (userByMobile(mobile) != null) throw new Fail("该手机号已注册");
            checkCode(mobile, r.s("phone_code"));
            if (!r.s("m_password").matches("\\w{6,16}")) throw new Fail("登录密码须为6-16位字母、数字或下划线");
            if (r.s("p_password").length() < 6) throw new Fail("支付密码至少6位");
            JSONObject u = newUser(mobile, r.s("m_password"), r.s("p_password"), me.optInt("id"));
            set(u, "name", r.need("name", "姓名"));
            for (String k : new String[]{"id_code", "email", "address"}) set(u, k, r.s(k));
            set(u, "nickname", r.s("nickname").isEmpty() ? mobile : r.s("nickname"));
            for (String k : new String[]{"province", "city", "country"}) set(u, k, r.i(k));
            if (r.s("type").equals("seller")) set(u, "seller_uid", me.optInt("id"));
            r.msg = "会员添加成功";
            return null;
        });
    }

    private static double available(JSONObject u) {
        return u.optDouble("shop_money") - u.optDouble("shop_interal");
    }

    /** {list: page N, money, sum:{s,z} over all, search_sum:{s,z} over what the filter keeps}. */
    private JSONObject listing(Req r, List<JSONObject> all, long money, String text, String amount) {
        List<JSONObject> hit = new java.util.ArrayList<>();
        for (JSONObject l : all) if (contains(l, r.s("keyword"), text) && inRange(r, l.optLong("addtime"))) hit.add(l);
        order(hit, "");
        JSONArray list;
        try {
            list = page(r, hit);
        } catch (Fail f) {
            list = new JSONArray();
        }
        return o("list", list, "money", money, "sum", sums(all, amount), "search_sum", sums(hit, amount));
    }

    private static JSONObject sums(List<JSONObject> l, String amount) {
        long s = 0, z = 0;
        for (JSONObject x : l) {
            long v = x.optLong(amount);
            if (v >= 0) s += v;
            else z -= v;
        }
        return o("s", s, "z", z);
    }

    private Object transfer(Req r, String account, String pwd, String what) {
        JSONObject u = me(r), to = user(r.i("member_id"));
        if (to == null) throw new Fail("会员不存在");
        if (to == u) throw new Fail("不能转给自己");
        long amount = yuan(r.s("money"), "金额");
        checkPay(u, pwd);
        book(u, account, -amount, what + "给" + to.optString("name") + "（" + to.optString("mobile") + "）");
        book(to, account, amount, "收到" + u.optString("name") + "的" + what);
        r.msg = what + "成功";
        return null;
    }

    /** Members as the app's MyMember reads them, page N. */
    private Object members(Req r, List<JSONObject> l) {
        JSONArray out = new JSONArray(), p = page(r, l);
        for (int i = 0; i < p.length(); i++) {
            JSONObject x = p.optJSONObject(i), m = pick(x, "id", "name", "nickname", "mobile", "head", "parent_id");
            set(m, "level", levelTitle(x));
            out.put(m);
        }
        return out;
    }
}
