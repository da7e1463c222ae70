/*
 * Registers home, news, shop, goods, cart and order handlers on the backend's route map. List
 * handlers filter rows of the JSON store, sort them with order and cut one page with page, which
 * fails past the last page. Cart, confirm and order share lines and param: a line costs the goods
 * money plus the chosen option's money, times its count. /goods/order makes one order per shop,
 * with the largest courier money of its goods. It sets due and hands the new orders to pay, which
 * spends balance, then points, and returns an Alipay string for the rest. Orders whose due reaches
 * zero get status 3. Seller handlers move an order from 2 to 3 and from 3 to 4. Each review closes
 * one line, and the order gets status 0 once all its lines are reviewed.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (test code): the home screen, news, category trees, shops, goods, reviews, the
 * cart, checkout and payment, and online orders.
 * <p>
 * A goods' "param" options are {id, title, money (extra price)}; the chosen id is the "buy_param".
 * Online order states: 1 awaiting payment, 2 transfer sent (merchant confirms), 3 paid (to ship),
 * 4 shipped (lines open for review), 0 done once every line is reviewed.
 */
class ShopApi extends Api {

    /** The picture host, for the two places that show a path without MyUrl.urlPic. */
    static final String PIC = "http://www.shop-api.example";

    ShopApi(ShopBackend b) {
        super(b);
        on("/ad/index", r -> {
            List<JSONObject> l = rows("ads", a -> a.optString("type_").equals(r.s("type_")));
            if (l.isEmpty()) throw new Fail("暂无广告");
            l.sort(Comparator.comparingInt(a -> a.optInt("sort")));
            JSONArray out = new JSONArray();
            for (JSONObject a : l) out.put(pick(a, "id", "pic", "sort"));
            return out;
        });
        on("/index/load_floor", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : children(find("types", "mark", "products").optInt("id"))) {
                JSONArray cate = new JSONArray(), goods = new JSONArray();
                for (JSONObject s : children(c.optInt("id"))) cate.put(pick(s, "id", "title"));
                List<JSONObject> g = goods(r, "online", "INSTR(`class_id`," + c.optInt("id") + ")");
                for (JSONObject x : g.subList(0, Math.min(6, g.size()))) goods.put(goodsRow(x));
                out.put(o("title", c.optString("title"), "cate_id", c.optInt("id"), "cate", cate, "goods", goods));
            }
            return out;
        });
        on("/index/load_shops", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject s : rows("shops", s -> s.optInt("status") == 1 && s.optInt("recommend") == 1)) {
                JSONObject x = pick(s, "id", "title", "wap_pic", "disc_prop");
                set(x, "goods_count", rows("goods", g -> g.optInt("shop_id") == s.optInt("id") && g.optInt("shelf") == 1).size());
                set(x, "books_count", rows("orders", o -> o.optInt("shop_id") == s.optInt("id")).size());
                out.put(x);
            }
            return out;
        });

        on("/news/index", r -> {
            List<JSONObject> l = rows("news", n -> (r.s("cate_id").isEmpty() || n.optString("cate_id").equals(r.s("cate_id")))
                    && contains(n, r.s("keyword"), "title", "describe"));
            l.sort(Comparator.comparingLong(n -> -n.optLong("addtime")));
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) out.put(pick(p.optJSONObject(i), "id", "title", "describe", "wap_pic", "mouse", "addtime"));
            return out;
        });
        on("/news/details", r -> {
            JSONObject n = get("news", r.i("id"), "文章");
            set(n, "mouse", n.optInt("mouse") + 1);
            return pick(n, "id", "title", "content", "mouse", "addtime");
        });
        on("/news/get_type", r -> {
            List<JSONObject> l = rows("types", t -> where(t, r.s("where")));
            if (l.isEmpty()) throw new Fail("没有数据");
            order(l, r.s("orderby").isEmpty() ? "`sort` ASC" : r.s("orderby").contains("sort") ? r.s("orderby") : "`sort` ASC");
            JSONArray out = new JSONArray();
            for (JSONObject t : l) out.put(node(t, r));
            return out;
        });

        // "disc" is the filter's label, e.g. "10(商家折扣10)": shops taking that many per cent off
        // (disc_prop is the per cent the customer pays).
        on("/shop/index", r -> {
            List<JSONObject> l = rows("shops", s -> s.optInt("status") == 1
                    && (r.s("disc").isEmpty() || 100 - s.optInt("disc_prop") == toInt(r.s("disc").replaceAll("\\D.*", "")))
                    && (r.s("city_id").isEmpty() || s.optString("city").equals(r.s("city_id")))
                    && (r.s("type_id").isEmpty() || typeUnder(s.optInt("type_id"), r.i("type_id")))
                    && contains(s, r.s("keyword"), "title", "addr", "class"));
            if (l.isEmpty()) throw new Fail("没有找到商家");
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) {
                JSONObject s = p.optJSONObject(i), x = pick(s, "id", "title", "wap_pic", "disc_prop", "addr", "contact", "contact_mobile");
                set(x, "area", regionName(s));
                out.put(x);
            }
            return out;
        });
        on("/shop/details", r -> {
            JSONObject s = get("shops", r.i("id"), "商家");
            return o("recode", "/qr/merchant/" + s.optInt("uid") + ".png",
                    "shop", pick(s, "id", "uid", "title", "wap_pic", "disc_prop", "latitude", "longitude", "content", "hot", "tel", "addr"));
        });

        on("/goods/index", r -> {
            List<JSONObject> l = goods(r, r.s("type").isEmpty() ? "online" : r.s("type"), r.s("where"));
            if (r.s("page").equals("0")) return new JSONArray(); // page 0 lies before the first page
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) out.put(goodsRow(p.optJSONObject(i)));
            return out;
        });
        on("/goods/details", r -> {
            JSONObject g = get("goods", r.i("id"), "商品");
            if (g.optInt("shelf") != 1) throw new Fail("商品已下架");
            JSONObject s = get("shops", g.optInt("shop_id"), "商家");
            JSONObject shop = pick(s, "id", "logo", "title", "disc_prop");
            set(shop, "count_goods", rows("goods", x -> x.optInt("shop_id") == s.optInt("id") && x.optInt("shelf") == 1).size());
            set(shop, "count_order", rows("orders", x -> x.optInt("shop_id") == s.optInt("id")).size());
            JSONArray tj = new JSONArray();
            for (JSONObject x : rows("goods", x -> x.optInt("tj") == 1 && x.optInt("shelf") == 1 && x != g))
                if (tj.length() < 4) tj.put(goodsRow(x));
            JSONObject goods = pick(g, "id", "wap_pic", "goods_type", "title", "title1", "money", "money1", "sell", "courier_money",
                    "attribute", "sell_see", "content", "phone_parameter", "unit");
            return o("goods", goods, "shop", shop, "param", g.optJSONArray("param"), "tj", tj);
        });
        on("/goods/comments", r -> {
            List<JSONObject> l = rows("reviews", v -> v.optInt("goods_id") == r.i("id"));
            order(l, "");
            set(r.top, "count", l.size());
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) {
                JSONObject v = p.optJSONObject(i), x = pick(v, "content", "score", "addtime", "pics");
                JSONObject u = user(v.optInt("uid"));
                set(x, "head", u == null ? "" : u.optString("head"));
                set(x, "nickname", u == null ? "" : u.optString("nickname"));
                out.put(x);
            }
            return out;
        });

        on("/goods/cart", r -> {
            JSONObject u = me(r);
            String ct = r.s("cart_type");
            boolean line = ct.matches("\\d+");
            List<JSONObject> l = rows("carts", c -> c.optInt("uid") == u.optInt("id") && (line
                    ? c.optString("type").equals("line") && c.optInt("shop_id") == toInt(ct)
                    : c.optString("type").equals(r.s("type").isEmpty() ? "online" : r.s("type"))));
            JSONObject cart = new JSONObject();
            long total = 0;
            int number = 0;
            for (JSONObject c : l) {
                JSONObject g = find("goods", "id", c.optInt("goods_id"));
                if (g == null) continue;
                JSONObject s = group(cart, c.optInt("shop_id"));
                JSONObject p = param(g, c.optString("buy_param"));
                long price = g.optLong("money") + p.optLong("money");
                s.optJSONArray("goods").put(o("cart_id", c.optInt("id"), "shop_id", c.optInt("shop_id"), "goods_id", g.optInt("id"),
                        "wap_pic", (line ? PIC : "") + g.optString("wap_pic"), "title", g.optString("title"), "money", g.optLong("money"),
                        "money1", g.optLong("money1"), "buy_number", c.optInt("buy_number"), "buy_param", c.optString("buy_param"),
                        "buy_param_title", p.optString("title"), "buy_param_money", p.optLong("money")));
                total += price * c.optInt("buy_number");
                number += c.optInt("buy_number");
            }
            return o("cart", cart, "total_money", total, "total_number", number);
        });
        on("/goods/docart", r -> {
            JSONObject u = me(r);
            JSONObject c;
            if (r.i("cart_id") != 0) {
                c = find("carts", "id", r.i("cart_id"));
                if (c == null || c.optInt("uid") != u.optInt("id")) throw new Fail("购物车中没有该商品");
                int n = c.optInt("buy_number") + (r.s("cz_type").equals("jian") ? -1 : 1);
                if (r.i("is_all") == 1 || n <= 0) {
                    delete("carts", c);
                    n = 0;
                }
                set(c, "buy_number", n);
                r.msg = n == 0 ? "已移出购物车" : "数量已修改";
            } else {
                JSONObject g = get("goods", r.i("id"), "商品");
                if (g.optInt("shelf") != 1) throw new Fail("商品已下架");
                String bp = r.s("buy_param");
                if (g.optJSONArray("param").length() > 0 && !param(g, bp).has("id")) throw new Fail("请选择商品规格");
                c = null;
                for (JSONObject x : rows("carts", x -> x.optInt("uid") == u.optInt("id") && x.optInt("goods_id") == g.optInt("id")))
                    if (x.optString("buy_param").equals(bp)) c = x;
                if (c == null) c = insert("carts", o("uid", u.optInt("id"), "goods_id", g.optInt("id"), "shop_id", g.optInt("shop_id"),
                        "type", g.optString("type"), "buy_param", bp, "buy_number", 0));
                set(c, "buy_number", c.optInt("buy_number") + 1);
                r.msg = "已加入购物车";
            }
            final JSONObject row = c;
            long total = 0;
            for (JSONObject x : rows("carts", x -> x.optInt("uid") == u.optInt("id") && x.optString("type").equals(row.optString("type"))
                    && (!row.optString("type").equals("line") || x.optInt("shop_id") == row.optInt("shop_id")))) {
                JSONObject g = find("goods", "id", x.optInt("goods_id"));
                total += (g.optLong("money") + param(g, x.optString("buy_param")).optLong("money")) * x.optInt("buy_number");
            }
            return o("number", c.optInt("buy_number"), "total_money", total);
        });
        on("/goods/confirm", r -> {
            JSONObject u = me(r);
            List<JSONObject> lines = lines(r, u);
            JSONObject cart = new JSONObject();
            long total = 0, courier = 0;
            Map<Integer, Long> ship = new LinkedHashMap<>();
            JSONObject luxury = null;
            for (JSONObject l : lines) {
                JSONObject g = l.optJSONObject("goods"), p = param(g, l.optString("buy_param"));
                group(cart, g.optInt("shop_id")).optJSONArray("goods").put(o("goods_id", g.optInt("id"), "wap_pic", g.optString("wap_pic"),
                        "title", g.optString("title"), "buy_param_title", p.optString("title"), "buy_number", l.optInt("num"),
                        "money", g.optLong("money"), "buy_param_money", p.optLong("money"), "money1", g.optLong("money1")));
                total += (g.optLong("money") + p.optLong("money")) * l.optInt("num");
                ship.merge(g.optInt("shop_id"), Math.round(g.optDouble("courier_money", 0) * 1000), Math::max);
                if (g.optString("goods_type").contains("SCP")) luxury = get("shops", g.optInt("shop_id"), "商家");
            }
            for (long c : ship.values()) courier += c;
            JSONObject d = o("cart", cart, "total_money", total, "total_courier_money", courier, "pay_type", o("payment", payment(u)));
            if (luxury != null) set(d, "line_pay_info", bank(luxury));
            return d;
        });
        on("/goods/order", r -> {
            JSONObject u = me(r);
            List<JSONObject> lines = lines(r, u);
            JSONObject address = find("addresses", "id", r.i("address_id"));
            if (address == null || address.optInt("uid") != u.optInt("id")) throw new Fail("请选择收货地址");
            String payType = r.need("pay_type", "支付方式");
            if (!payType.equals("other")) checkPay(u, r.s("p_password"));
            Map<Integer, JSONObject> orders = new LinkedHashMap<>();
            int lineId = 0;
            for (JSONObject o : rows("orders"))
                for (int i = 0; i < o.optJSONArray("goods").length(); i++) lineId = Math.max(lineId, o.optJSONArray("goods").optJSONObject(i).optInt("id"));
            for (JSONObject l : lines) {
                JSONObject g = l.optJSONObject("goods"), p = param(g, l.optString("buy_param"));
                JSONObject o = orders.computeIfAbsent(g.optInt("shop_id"), k -> o("uid", u.optInt("id"), "shop_id", k, "number", "",
                        "type", g.optString("type"), "status", 1, "address_id", address.optInt("id"), "addtime", now(), "money", 0L,
                        "courier_money", 0.0, "due", 0L, "pay_type", payType, "goods", new JSONArray()));
                long money = (g.optLong("money") + p.optLong("money")) * l.optInt("num");
                set(o, "money", o.optLong("money") + money);
                set(o, "courier_money", Math.max(o.optDouble("courier_money"), g.optDouble("courier_money", 0)));
                if (g.optString("goods_type").contains("SCP")) set(o, "luxury", true);
                o.optJSONArray("goods").put(o("id", ++lineId, "goods_id", g.optInt("id"), "pic", g.optString("wap_pic"), "title", g.optString("title"),
                        "unit", g.optString("unit"), "money", g.optLong("money") + p.optLong("money"), "num", l.optInt("num"),
                        "parameter", p.optString("title"), "m_interal", money / 100, "s_interal", money / 200, "is_book", 2));
            }
            List<JSONObject> created = new ArrayList<>();
            for (JSONObject o : orders.values()) {
                set(o, "number", number(o.optBoolean("luxury") ? "SCP" : "", rows("orders").size() + created.size() + 1));
                o.remove("luxury");
                set(o, "due", o.optLong("money") + Math.round(o.optDouble("courier_money") * 1000));
                created.add(o);
            }
            String alipay = payType.equals("other") ? "" : pay(u, created, payType);
            for (JSONObject o : created) insert("orders", o);
            for (JSONObject l : lines) {
                JSONObject g = l.optJSONObject("goods");
                set(g, "sell", g.optInt("sell") + l.optInt("num"));
                if (l.has("cart")) delete("carts", l.optJSONObject("cart"));
            }
            r.msg = payType.equals("other") ? "订单已提交，请按银行信息转款" : alipay.isEmpty() ? "支付成功" : "请完成支付宝支付";
            return alipay;
        });
        on("/common/pay_type", r -> {
            JSONObject u = user(r.uid), payment = payment(u != null ? u : new JSONObject());
            JSONArray other = new JSONArray();
            for (String k : names(payment))
                if (payment.optJSONObject(k).optString("type").equals("alipay"))
                    other.put(o("id", toInt(k), "name", payment.optJSONObject(k).optString("name"), "mobile_logo", payment.optJSONObject(k).optString("mobile_logo")));
            return o("payment", payment, "other_pay", other);
        });
        on("/order/order", r -> {
            JSONObject u = me(r), o = unpaid(r, u);
            checkPay(u, r.s("p_password"));
            List<JSONObject> l = new ArrayList<>();
            l.add(o);
            String alipay = pay(u, l, r.need("pay_type", "支付方式"));
            r.msg = alipay.isEmpty() ? "支付成功" : "请完成支付宝支付";
            return alipay;
        });
        on("/payment/do_pay", r -> {
            JSONObject o = unpaid(r, me(r));
            if (o.optString("number").contains("SCP") || o.optString("pay_type").equals("other")) {
                set(o, "status", 2);
                r.msg = "已提交转款信息，请等待商家确认";
            } else {
                set(o, "due", 0);
                set(o, "status", 3);
                r.msg = "支付成功";
            }
            return null;
        });
        on("/common/line_pay_info", r -> bank(get("shops", r.i("shop_id"), "商家")));

        on("/order/online", r -> {
            JSONObject u = me(r);
            List<JSONObject> l = rows("orders", o -> o.optInt("uid") == u.optInt("id")
                    && o.optString("type").equals(r.s("type").isEmpty() ? "online" : r.s("type"))
                    && (r.s("status").isEmpty() || o.optString("status").equals(r.s("status"))));
            order(l, "");
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) out.put(orderRow(p.optJSONObject(i)));
            return out;
        });
        on("/order/seler_online", r -> {
            JSONObject shop = myShop(r);
            List<JSONObject> l = rows("orders", o -> o.optInt("shop_id") == shop.optInt("id")
                    && (r.s("type").isEmpty() || o.optString("type").equals(r.s("type")))
                    && (r.s("status").isEmpty() || o.optString("status").equals(r.s("status"))));
            order(l, "");
            JSONArray out = new JSONArray(), p = page(r, l);
            for (int i = 0; i < p.length(); i++) {
                JSONObject x = orderRow(p.optJSONObject(i)), buyer = user(x.optInt("uid"));
                set(x, "head", buyer.optString("head"));
                set(x, "name", buyer.optString("name"));
                set(x, "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(x.optLong("addtime") * 1000)));
                for (int j = 0; j < x.optJSONArray("goods").length(); j++) {
                    JSONObject line = copy(x.optJSONArray("goods").optJSONObject(j));
                    set(line, "pic", PIC + line.optString("pic"));
                    x.optJSONArray("goods").put(j, line);
                }
                out.put(x);
            }
            return out;
        });
        on("/order/details", r -> {
            JSONObject u = me(r), o = get("orders", r.i("id"), "订单"), s = get("shops", o.optInt("shop_id"), "商家");
            if (o.optInt("uid") != u.optInt("id") && s.optInt("uid") != u.optInt("id")) throw new Fail("订单不存在");
            JSONObject buyer = user(o.optInt("uid")), a = find("addresses", "id", o.optInt("address_id"));
            return o("order", pick(o, "id", "number", "money", "status", "addtime", "courier_money"),
                    "user", pick(buyer, "head", "name", "mobile"), "shop", pick(s, "title", "tel"),
                    "address", a == null ? o("name", "", "tel", "", "address", "") : o("name", a.optString("name"), "tel", a.optString("tel"),
                            "address", regionName(a) + " " + a.optString("address")));
        });
        on("/order/seller_do", r -> {
            JSONObject o = shopOrder(r);
            if (o.optInt("status") != 2 || r.i("status") != 2) throw new Fail("订单状态已变化，请刷新");
            set(o, "status", 3);
            set(o, "due", 0);
            r.msg = "已确认收款";
            return null;
        });
        on("/order/send", r -> {
            JSONObject o = shopOrder(r);
            if (o.optInt("status") != 3) throw new Fail("该订单不能发货");
            set(o, "courier_number", r.need("courier_number", "快递单号"));
            set(o, "courier_id", r.i("courier_id"));
            set(o, "send_remark", r.s("send_remark"));
            set(o, "status", 4);
            for (int i = 0; i < o.optJSONArray("goods").length(); i++) set(o.optJSONArray("goods").optJSONObject(i), "is_book", 1);
            r.msg = "已发货";
            return null;
        });
        on("/order/view_book", r -> {
            JSONObject v = find("reviews", "line_id", r.i("id"));
            if (v == null || r.i("id") == 0) throw new Fail("暂无评价");
            return pick(v, "content", "score", "pics", "addtime");
        });
        on("/order/book", r -> {
            JSONObject u = me(r), order = null, line = null;
            for (JSONObject o : rows("orders", o -> o.optInt("uid") == u.optInt("id")))
                for (int i = 0; i < o.optJSONArray("goods").length(); i++)
                    if (o.optJSONArray("goods").optJSONObject(i).optInt("id") == r.i("id")) {
                        order = o;
                        line = o.optJSONArray("goods").optJSONObject(i);
                    }
            if (line == null) throw new Fail("订单商品不存在");
            if (line.optInt("is_book") != 1) throw new Fail(line.optInt("is_book") == 0 ? "您已评价过了" : "收货后才能评价");
            int score = r.i("score");
            if (score < 1 || score > 5) throw new Fail("请选择评分");
            insert("reviews", o("goods_id", line.optInt("goods_id"), "line_id", line.optInt("id"), "uid", u.optInt("id"), "score", score * 100,
                    "content", r.need("content", "评价内容"), "pics", r.s("pics"), "addtime", now()));
            set(line, "is_book", 0);
            boolean all = true;
            for (int i = 0; i < order.optJSONArray("goods").length(); i++) all &= order.optJSONArray("goods").optJSONObject(i).optInt("is_book") == 0;
            if (all) set(order, "status", 0);
            r.msg = "评价成功";
            return null;
        });
    }

    private List<JSONObject> children(int parent) {
        List<JSONObject> l = rows("types", t -> t.optInt("parent_id") == parent);
        l.sort(Comparator.comparingInt(t -> t.optInt("sort")));
        return l;
    }

    /** A category node with its subtree; the children of the "tbtj" node are its goods, paged. */
    private JSONObject node(JSONObject t, Req r) {
        JSONObject n = o("id", t.optInt("id"), "title", t.optString("title"), "pic", t.optString("pic"),
                "color", t.optString("color", "#333333"), "url_android", t.optString("url_android"));
        JSONArray data = new JSONArray();
        if (t.optString("mark").equals("tbtj")) {
            List<JSONObject> g = rows("goods", x -> x.optInt("tj") == 1 && x.optInt("shelf") == 1);
            order(g, r.s("orderby").isEmpty() ? "`sort` ASC" : r.s("orderby"));
            int from = r.s("page").equals("0") ? g.size() : (r.page() - 1) * r.pagesize(); // page 0: before the first
            for (int i = from; i < Math.min(g.size(), from + r.pagesize()); i++) data.put(goodsRow(g.get(i)));
        } else {
            for (JSONObject c : children(t.optInt("id"))) data.put(node(c, r));
        }
        set(n, "data", data);
        return n;
    }

    private boolean typeUnder(int id, int root) {
        for (JSONObject t = find("types", "id", id); t != null; t = find("types", "id", t.optInt("parent_id")))
            if (t.optInt("id") == root) return true;
        return false;
    }

    /** Goods on the shelf of the type, matching where and keyword, ordered as asked. */
    private List<JSONObject> goods(Req r, String type, String where) {
        // "class=N" names a category: its goods and those of the categories under it.
        String w = where.replaceAll("^`?class`?=(\\d+)$", "INSTR(`class_id`,$1)");
        List<JSONObject> l = rows("goods", g -> g.optInt("shelf") == 1 && g.optString("type").equals(type)
                && where(g, w) && contains(g, r.s("keyword"), "title", "title1"));
        order(l, r.s("orderby").isEmpty() ? "`sort` ASC" : r.s("orderby"));
        return l;
    }

    static JSONObject goodsRow(JSONObject g) {
        return pick(g, "id", "shop_id", "type", "title", "title1", "wap_pic", "money", "money1", "sell", "unit", "attribute");
    }

    private static JSONObject param(JSONObject g, String id) {
        JSONArray a = g.optJSONArray("param");
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optString("id").equals(id)) return a.optJSONObject(i);
        return new JSONObject();
    }

    /** The cart group of a shop ({title, id, goods:[]}), created on first use. */
    private JSONObject group(JSONObject cart, int shopId) {
        JSONObject s = cart.optJSONObject("" + shopId);
        if (s == null) {
            JSONObject shop = find("shops", "id", shopId);
            set(cart, "" + shopId, s = o("id", shopId, "title", shop == null ? "" : shop.optString("title"), "goods", new JSONArray()));
        }
        return s;
    }

    /** The goods being bought: cart rows named by "cart_id", or one goods "id" with its "buy_param". */
    private List<JSONObject> lines(Req r, JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        if (!r.s("cart_id").isEmpty()) {
            for (String id : r.s("cart_id").split(",")) {
                JSONObject c = find("carts", "id", id.trim());
                if (c == null || c.optInt("uid") != u.optInt("id")) throw new Fail("购物车商品不存在，请刷新");
                l.add(o("goods", get("goods", c.optInt("goods_id"), "商品"), "num", c.optInt("buy_number"), "buy_param", c.optString("buy_param"), "cart", c));
            }
        } else {
            JSONObject g = get("goods", r.i("id"), "商品");
            if (g.optJSONArray("param").length() > 0 && !param(g, r.s("buy_param")).has("id")) throw new Fail("请选择商品规格");
            l.add(o("goods", g, "num", 1, "buy_param", r.s("buy_param")));
        }
        for (JSONObject x : l) if (x.optJSONObject("goods").optInt("shelf") != 1) throw new Fail("商品已下架");
        return l;
    }

    /** The payment options with the user's balance and points (1 point = web_integral yuan). */
    JSONObject payment(JSONObject u) {
        JSONObject p = copy(db.optJSONObject("payment"));
        for (String k : names(p)) {
            JSONObject e = p.optJSONObject(k);
            String t = e.optString("type");
            set(e, "interal", t.equals("interal") ? u.optLong("interal") : 0);
            set(e, "money", t.equals("money") ? u.optLong("money")
                    : t.equals("interal") ? Math.round(u.optLong("interal") * db.optJSONObject("config").optDouble("web_integral")) : 0);
        }
        return p;
    }

    /**
     * Pays what the orders still owe: balance first, then points, as pay_type allows. Fails before
     * taking anything if that does not cover it and Alipay is not among the choices; else gives the
     * Alipay order string for the rest ("" when all is paid).
     */
    String pay(JSONObject u, List<JSONObject> orders, String payType) {
        long due = 0;
        StringBuilder numbers = new StringBuilder();
        for (JSONObject o : orders) {
            due += o.optLong("due");
            numbers.append(numbers.length() == 0 ? "" : ",").append(o.optString("number"));
        }
        double ratio = db.optJSONObject("config").optDouble("web_integral");
        long money = payType.contains("money") ? Math.min(u.optLong("money"), due) : 0;
        long points = payType.contains("interal") ? Math.min((long) (u.optLong("interal") * ratio), due - money) : 0;
        long rest = due - money - points;
        if (rest > 0 && !payType.contains("alipay")) throw new Fail(payType.contains("money") ? "余额不足" : "积分不足");
        if (money > 0) book(u, "money", -money, "订单支付 " + numbers);
        if (points > 0) book(u, "interal", -Math.round(points / ratio), "积分抵扣 " + numbers);
        set(u, "shop_money", u.optDouble("shop_money") + (money + points) / 1000.0);
        long paid = money + points;
        for (JSONObject o : orders) {
            long take = Math.min(paid, o.optLong("due"));
            paid -= take;
            set(o, "due", o.optLong("due") - take);
            if (o.optLong("due") == 0) set(o, "status", 3);
        }
        return rest == 0 ? "" : "app_id=" + b.db.optString("alipay_app_id", "stub") + "&method=alipay.trade.app.pay&out_trade_no=" + numbers
                + "&total_amount=" + rest / 1000.0 + "&subject=订单支付";
    }

    private JSONObject unpaid(Req r, JSONObject u) {
        String sn = r.need("order_sn_number", "订单号");
        JSONObject o = find("orders", "number", sn.contains("_") ? sn.substring(0, sn.lastIndexOf('_')) : sn);
        if (o == null || o.optInt("uid") != u.optInt("id")) throw new Fail("订单不存在");
        if (o.optInt("status") != 1) throw new Fail("该订单无需支付");
        return o;
    }

    private JSONObject shopOrder(Req r) {
        JSONObject shop = myShop(r), o = find("orders", "id", r.i("id"));
        if (o == null || o.optInt("shop_id") != shop.optInt("id")) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject bank(JSONObject s) {
        return pick(s, "title", "bank_name", "bank_addr", "bank_id", "bank_type", "tel");
    }

    private JSONObject orderRow(JSONObject o) {
        JSONObject x = pick(copy(o), "id", "uid", "shop_id", "number", "type", "status", "address_id", "money", "courier_money", "goods");
        JSONObject s = find("shops", "id", o.optInt("shop_id"));
        JSONArray g = o.optJSONArray("goods");
        int num = 0;
        for (int i = 0; i < g.length(); i++) num += g.optJSONObject(i).optInt("num");
        set(x, "num", num);
        set(x, "title", s == null ? "" : s.optString("title"));
        set(x, "wap_pic", g.length() > 0 ? g.optJSONObject(0).optString("pic") : "");
        set(x, "addtime", o.optString("addtime"));
        return x;
    }
}
