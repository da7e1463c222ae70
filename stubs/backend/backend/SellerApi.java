package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in backend (test code): the merchant's shop, goods, self-service items, staff, contract and
 * in-store (offline) orders; the area manager's merchants and statistics; feedback; the Alipay demo.
 * <p>
 * In-store orders: the typed amount in yuan; "disc" is the percentage the customer pays, the rest
 * ((100 - disc)% of the amount) is given to the member as points (m_interal); the service fee
 * (create_order_server % of the amount) is the merchant's (s_interal). A merchant-entered order
 * with pay_type shops_pay takes the fee from the merchant's balance; user_pay takes the points the
 * member uses. A scan-pay order paid from the balance moves the amount less the points used from the
 * customer's balance to the merchant's; one paid by Alipay is for pay_money, the share the app leaves to it.
 */
class SellerApi extends Api {

    SellerApi(ShopBackend b) {
        super(b);
        on("/seller/goods_count", r -> {
            List<JSONObject> shops = r.s("role_type").equals("service") ? areaShops(r) : java.util.Collections.singletonList(myShop(r));
            JSONObject d = o("online", 0, "line", 0, "spe", 0);
            for (JSONObject g : rows("goods", g -> shops.contains(find("shops", "id", g.optInt("shop_id")))))
                set(d, g.optString("type"), d.optInt(g.optString("type")) + 1);
            return d;
        });
        on("/seller/info", r -> {
            JSONObject s = shopOf(r.uid), u = user(r.uid);
            if (s == null) throw new Fail("该用户不是商家");
            JSONObject d = pick(s, "id", "title", "class", "disc_prop", "tel", "addr", "wap_pic", "bank_id", "bank_name", "bank_type", "bank_addr", "content");
            set(d, "mobile", u.optString("mobile"));
            set(d, "seller_name", u.optString("name"));
            set(d, "area_id", regionName(s));
            JSONObject rec = user(u.optInt("parent_id"));
            set(d, "recuser", o("name", rec == null ? "" : rec.optString("name"), "mobile", rec == null ? "" : rec.optString("mobile")));
            return d;
        });
        on("/seller/goods_lists", r -> {
            List<JSONObject> shops = r.s("role_type").equals("service") ? areaShops(r) : java.util.Collections.singletonList(myShop(r));
            String t = r.s("type");
            String type = t.equals("1") ? "online" : t.equals("2") ? "line" : t.equals("3") ? "spe" : t.isEmpty() ? "online" : t;
            List<JSONObject> l = rows("goods", g -> g.optString("type").equals(type) && shops.contains(find("shops", "id", g.optInt("shop_id"))));
            order(l, "");
            if (l.isEmpty()) throw new Fail("没有数据");
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) {
                JSONObject g = p.optJSONObject(i), x = ShopApi.goodsRow(g);
                set(x, "shelf", g.optInt("shelf") == 1 ? "上架中" : "已下架");
                out.put(x);
            }
            return out;
        });

        on("/seller/createofflineorder", r -> {
            JSONObject me = me(r), shop = myShop(r), d = r.data.optJSONObject("data");
            if (d == null) throw new Fail("订单数据不能为空");
            Req o = new Req(r.form, d);
            JSONObject member = user(o.i("user"));
            if (member == null) throw new Fail("请选择会员");
            checkPay(me, r.s("pwd"));
            JSONObject order = offline(o, shop, member, r.s("pic"));
            if (o.s("pay_type").equals("shops_pay")) {
                set(order, "type", "商家让利");
                book(me, "money", -order.optLong("fwf"), "录单服务费 " + order.optString("number"));
            } else {
                set(order, "type", "会员支付");
                if (order.optLong("pay_interal") > 0) book(member, "interal", -order.optLong("pay_interal"), "消费积分抵扣 " + order.optString("number"));
            }
            reward(order, member);
            insert("offline_orders", order);
            r.msg = "录单成功";
            return null;
        });
        on("/seller/smcreateofflineorder", r -> {
            JSONObject shop = find("shops", "id", r.i("shops_id"));
            if (shop == null) shop = shopOf(r.i("shops_uid"));
            if (shop == null) throw new Fail("商家不存在");
            JSONObject d = r.data.optJSONObject("data");
            if (d == null) throw new Fail("订单数据不能为空");
            Req o = new Req(r.form, d);
            JSONObject u = user(r.uid);
            boolean alipay = r.s("payother").equals("alipay");
            if (u == null) {
                if (!alipay) throw new Fail("请选择第三方支付");
                checkCode(r.need("mobile", "手机号"), r.s("code"));
                u = userByMobile(r.s("mobile"));
                if (u == null) u = newUser(r.s("mobile"), "888888", "", 0);
            } else if (!alipay) {
                checkPay(u, r.s("pwd"));
            }
            if (u.optInt("id") == shop.optInt("uid")) throw new Fail("不能向自己的店铺付款");
            JSONObject order = offline(o, shop, u, r.s("pic"));
            set(order, "type", "扫码支付");
            long pay = alipay ? order.optLong("pay_money") : order.optLong("money") - order.optLong("pay_interal");
            if (alipay) {
                set(order, "status", 1);
                insert("offline_orders", order);
                r.msg = "请完成支付宝支付";
                // As in the recharge order, this string has no signature and no biz_content,
                // unlike Alipay's app-pay order string. The order is stored with status 1 without
                // any payment notification.
                return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + order.optString("number") + "&total_amount=" + pay / 1000.0;
            }
            if (pay > u.optLong("money")) throw new Fail("余额不足");
            insert("offline_orders", order);
            if (order.optLong("pay_interal") > 0) book(u, "interal", -order.optLong("pay_interal"), "消费积分抵扣 " + order.optString("number"));
            if (pay > 0) book(u, "money", -pay, "向" + shop.optString("title") + "付款");
            if (pay > 0) book(user(shop.optInt("uid")), "money", pay, "扫码收款 " + order.optString("number"));
            reward(order, u);
            r.msg = "付款成功";
            return "";
        });
        on("/seller/self", r -> {
            JSONObject s = shopOf(r.uid);
            if (s == null) throw new Fail("商家不存在");
            JSONObject self = s.optJSONObject("self");
            return o("shop_syser", self.optString("on").equals("1") ? "/qr/merchant/" + s.optInt("uid") + "_self.png" : "",
                    "xf", s.optJSONArray("xf"), "disc", o("color", db.optJSONObject("disc_types")), "shops_set", o("content", self));
        });
        on("/seller/selfsave", r -> {
            JSONObject s = myShop(r), set = r.data.optJSONObject("set");
            if (set == null) throw new Fail("设置不能为空");
            JSONArray in = r.data.optJSONArray("xf"), xf = new JSONArray();
            int next = 0;
            for (int i = 0; i < s.optJSONArray("xf").length(); i++) next = Math.max(next, s.optJSONArray("xf").optJSONObject(i).optInt("id"));
            for (int i = 0; in != null && i < in.length(); i++) {
                JSONObject x = in.optJSONObject(i);
                String title = x.optString("title").trim();
                if (title.isEmpty() || title.equals("请填写")) throw new Fail("请填写消费项目名称");
                int id = toInt(x.optString("id"));
                xf.put(o("id", id > 0 ? id : ++next, "title", title, "disc", x.optString("disc").replace("%", "")));
            }
            set(s, "xf", xf);
            set(s, "self", o("on", set.optString("on"), "diy", set.optString("diy"), "disc", set.optString("disc")));
            set(r.top, "path", "/qr/merchant/" + s.optInt("uid") + "_self.png");
            r.msg = "保存成功";
            return null;
        });
        on("/seller/deldiy", r -> {
            JSONArray xf = myShop(r).optJSONArray("xf");
            for (int i = 0; i < xf.length(); i++)
                if (xf.optJSONObject(i).optInt("id") == r.i("id")) {
                    xf.remove(i);
                    r.msg = "删除成功";
                    return null;
                }
            throw new Fail("消费项目不存在");
        });

        on("/staff/lists", r -> {
            int uid = myShop(r).optInt("uid");
            List<JSONObject> l = rows("staff", x -> x.optInt("shop_uid") == uid);
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) out.put(pick(p.optJSONObject(i), "id", "head", "name", "mobile", "account", "job", "status"));
            return out;
        });
        on("/staff/aded", r -> {
            int uid = myShop(r).optInt("uid");
            JSONObject x = r.i("id") == 0 ? null : find("staff", "id", r.i("id"));
            if (r.i("id") != 0 && (x == null || x.optInt("shop_uid") != uid)) throw new Fail("店员不存在");
            String mobile = r.need("mobile", "手机号");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            if (x == null) x = insert("staff", o("shop_uid", uid, "head", "/static/head/default.png", "status", 1, "password", r.need("password", "密码")));
            else if (!r.s("password").isEmpty()) set(x, "password", r.s("password"));
            set(x, "name", r.need("name", "姓名"));
            set(x, "mobile", mobile);
            set(x, "account", r.need("account", "账号"));
            set(x, "job", r.s("job"));
            r.msg = r.i("id") == 0 ? "添加成功" : "修改成功";
            return null;
        });
        on("/staff/delete", r -> {
            JSONObject x = find("staff", "id", r.i("id"));
            if (x == null || x.optInt("shop_uid") != myShop(r).optInt("uid")) throw new Fail("店员不存在");
            delete("staff", x);
            r.msg = "删除成功";
            return null;
        });

        on("/seller/loadnetwork_sign_status", r -> {
            set(r.top, "type", myShop(r).optJSONObject("sign").optInt("status"));
            return null;
        });
        on("/seller/loadnetwork_sign", r -> {
            JSONObject s = myShop(r), sign = s.optJSONObject("sign"), rec = user(me(r).optInt("parent_id"));
            return o("gz", db.optJSONObject("agreements").optJSONObject("sign_rule"), "rs", sign.has("rs") ? sign.optJSONObject("rs") : JSONObject.NULL,
                    "sal", o("name", rec == null ? "" : rec.optString("name"), "m_username", rec == null ? "" : rec.optString("mobile")),
                    "type", sign.optInt("status") == 2 ? "1" : "0");
        });
        on("/seller/sign_save", r -> {
            JSONObject s = myShop(r);
            JSONObject rs = o("id", s.optInt("id"), "ty", "1", "sal", new JSONObject());
            for (String[] f : new String[][]{{"title", "商户名称"}, {"addr", "注册地址"}, {"people_name", "法人姓名"}, {"people_phone", "法人电话"}, {"date", "签约日期"}})
                set(rs, f[0], r.need(f[0], f[1]));
            for (String k : new String[]{"addr1", "number", "fanwei", "name", "tel", "year", "backup"}) set(rs, k, r.s(k));
            String img = r.need("sign_name", "签名");
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
            String path = "/upload/" + (b.files.size() + 1) + ".png";
            b.files.put(path, bytes);
            set(rs, "sign_url", path);
            set(s, "sign", o("status", 1, "rs", rs));
            r.msg = "已提交，请等待审核";
            return null;
        });
        on("/seller/load_sign_xx", r -> {
            int id = myShop(r).optInt("id");
            return new JSONArray().put("/contract/" + id + "/1.png").put("/contract/" + id + "/2.png");
        });
        on("/seller/sign_ok", r -> {
            JSONObject sign = myShop(r).optJSONObject("sign");
            if (sign.optInt("status") == 0) throw new Fail("尚未签约");
            JSONObject rs = sign.optJSONObject("rs");
            return new JSONArray().put(rs.optString("sign_url", "/contract/" + rs.optInt("id") + "/signed.png"));
        });

        on("/seller/lists", r -> {
            List<JSONObject> l = areaShops(r);
            l.removeIf(s -> !(r.s("disc").isEmpty() || s.optString("disc_prop").equals(r.s("disc"))) || !contains(s, r.s("keyword"), "title"));
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) {
                JSONObject s = p.optJSONObject(i), x = pick(s, "id", "title", "logo", "status");
                set(x, "goods_count", rows("goods", g -> g.optInt("shop_id") == s.optInt("id")).size());
                set(x, "order_count", rows("orders", g -> g.optInt("shop_id") == s.optInt("id")).size()
                        + rows("offline_orders", g -> g.optInt("shop_id") == s.optInt("id")).size());
                out.put(x);
            }
            return out;
        });
        on("/seller/disc_type", r -> db.optJSONObject("disc_types"));
        on("/seller/aded", r -> {
            JSONObject me = me(r);
            JSONObject s = o("uid", 0, "recid", me.optInt("id"), "status", 0, "recommend", 0, "addtime", now(), "hot", new JSONObject(),
                    "disc_prop", 90, "class", "", "type_id", 0, "wap_pic", r.s("logo"), "tel", r.s("contact_mobile"),
                    "latitude", "", "longitude", "", "self", o("on", "0", "diy", "0", "disc", "90"), "xf", new JSONArray(), "sign", o("status", 0));
            for (String[] f : new String[][]{{"title", "商户名称"}, {"addr", "详细地址"}, {"contact", "联系人"}, {"contact_mobile", "联系电话"}})
                set(s, f[0], r.need(f[0], f[1]));
            for (String k : new String[]{"logo", "buex", "pics", "pact", "weixin", "qq", "bank_type", "bank_addr", "content", "bank_id"}) set(s, k, r.s(k));
            set(s, "bank_name", r.s("account_holder"));
            set(s, "bank_type", r.s("bank_name"));
            for (String k : new String[]{"province", "city", "country"}) set(s, k, r.i(k));
            if (s.optInt("country") == 0) throw new Fail("请选择所在地区");
            insert("shops", s);
            r.msg = "上报成功，请等待审核";
            return null;
        });

        on("/order/user_line", r -> offlineList(r, false));
        on("/order/seller_line", r -> offlineList(r, true));
        on("/order/service_order", r -> {
            List<JSONObject> shops = areaShops(r);
            boolean byShop = !r.s("type").equals("user");
            long lower = r.i("lower") * 1000L, upper = r.i("upper") * 1000L;
            List<JSONObject> l = rows("offline_orders", x -> {
                JSONObject s = find("shops", "id", x.optInt("shop_id")), m = user(x.optInt("uid"));
                return shops.contains(s) && inRange(r, x.optLong("addtime")) && x.optLong("money") >= lower && (upper == 0 || x.optLong("money") <= upper)
                        && (byShop ? contains(s, r.s("keyword"), "title") : contains(m, r.s("keyword"), "name", "mobile"));
            });
            order(l, "");
            long sum = 0;
            for (JSONObject x : l) sum += x.optLong("money");
            JSONArray list = new JSONArray();
            int from = (r.page() - 1) * r.pagesize();
            for (int i = from; i < Math.min(l.size(), from + r.pagesize()); i++) {
                JSONObject x = offlineRow(l.get(i));
                set(x, "shop_title", find("shops", "id", l.get(i).optInt("shop_id")).optString("title"));
                list.put(x);
            }
            return o("money", sum, "list", list);
        });

        on("/message/message_lists", r -> {
            JSONObject u = me(r);
            List<JSONObject> l = rows("feedback", f -> f.optInt("uid") == u.optInt("id") && contains(f, r.s("keyword"), "title")
                    && (r.s("type").isEmpty() || f.optString("type").equals(r.s("type"))));
            order(l, "");
            JSONArray types = db.optJSONArray("feedback_types"), show = new JSONArray();
            for (int i = 0; i < types.length(); i++) show.put(new JSONArray().put(i).put(types.optString(i)));
            set(r.top, "type", types);
            set(r.top, "show", show);
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) {
                JSONObject x = copy(p.optJSONObject(i));
                x.remove("uid");
                out.put(x);
            }
            return out;
        });
        // Unlike the account-auth info string Alipay's login flow expects, this one has no pid,
        // sign_type or sign, and its app_id is fixed.
        on("/payment/alipay", r -> "apiname=com.alipay.account.auth&app_id=stub&biz_type=openservice&product_id=APP_FAST_LOGIN&scope=kuaijie"
                + "&target_id=" + me(r).optInt("id") + "_" + now() + "&auth_type=AUTHACCOUNT");
    }

    /** A new in-store order of the member at the shop from the typed fields (not stored yet). */
    private JSONObject offline(Req o, JSONObject shop, JSONObject member, String pic) {
        String title = o.need("title", "消费项目");
        long money = yuan(o.s("money"), "消费金额");
        JSONObject config = db.optJSONObject("config");
        if (money > config.optLong("order_max_monty") * 1000 && pic.isEmpty()) throw new Fail("消费金额超过" + config.optLong("order_max_monty") + "元须上传凭证");
        int disc = o.s("disc").isEmpty() ? shop.optInt("disc_prop") : toInt(o.s("disc").replace("%", ""));
        if (disc <= 0 || disc > 100) throw new Fail("折扣不正确");
        long points = Math.round(Math.max(0, toDouble(o.s("pay_interal"))) * 1000);
        if (points > member.optLong("interal")) throw new Fail("会员积分不足");
        long pay = o.s("pay_money").isEmpty() ? money - points : Math.round(Math.max(0, toDouble(o.s("pay_money"))) * 1000);
        long fee = Math.round(money * config.optDouble("create_order_server") / 100);
        return o("number", number("L", table("offline_orders").length() + 1), "uid", member.optInt("id"), "shop_id", shop.optInt("id"), "shop_uid", shop.optInt("uid"),
                "title", title, "num", o.s("num"), "unit", o.s("unit"), "pay_type", o.s("pay_type"), "disc", "" + disc, "money", money,
                "pay_interal", points, "pay_money", pay, "fwf", fee, "m_interal", money * (100 - disc) / 100, "s_interal", fee,
                "status", 0, "addtime", now(), "pic", pic);
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The member gets the concession as points, and the purchase counts as consumption. */
    private void reward(JSONObject order, JSONObject member) {
        if (order.optLong("m_interal") > 0) book(member, "interal", order.optLong("m_interal"), "消费赠送积分 " + order.optString("number"));
        set(member, "shop_money", member.optDouble("shop_money") + order.optLong("money") / 1000.0);
    }

    private Object offlineList(Req r, boolean names) {
        int id = me(r).optInt("id");
        String link = r.s("type").equals("seller") ? "shop_uid" : "uid";
        List<JSONObject> l = rows("offline_orders", x -> x.optInt(link) == id && inRange(r, x.optLong("addtime"))
                && (contains(x, r.s("keyword"), "number", "title") || contains(user(x.optInt("uid")), r.s("keyword"), "name", "mobile")));
        order(l, "");
        JSONArray out = new JSONArray(), p = page(r, l);
        for (int i = 0; i < p.length(); i++) {
            JSONObject x = offlineRow(p.optJSONObject(i));
            if (!names) x.remove("name");
            out.put(x);
        }
        return out;
    }

    private JSONObject offlineRow(JSONObject x) {
        JSONObject row = pick(x, "id", "number", "type", "addtime", "title", "disc", "money", "m_interal", "s_interal", "status", "num", "unit");
        JSONObject m = user(x.optInt("uid"));
        set(row, "name", m == null ? "" : m.optString("name"));
        set(row, "mobile", m == null ? "" : m.optString("mobile"));
        return row;
    }
}
