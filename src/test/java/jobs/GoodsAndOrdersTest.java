/*
 * Robolectric tests of the goods, cart and order screens, run against the shared test backend.
 * Each test launches one screen directly, with the extras another screen would pass, and signs in
 * a user where the flow needs one. It drives the screen through taps, dialogs and typed text.
 * Checks read the shown texts, the toasts, the next started intent and the backend rows after a
 * request. The listed helper polls a grid until its titles reach an expected order, since sorting
 * and searching update the grid after the tap.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.activity.CheckPlActivity;
import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.activity.GouwuCar_OrderActivity;
import com.example.tanbo.activity.GouwuCar_onlineActivity;
import com.example.tanbo.activity.MyOrderActivity;
import com.example.tanbo.activity.Order_DetailActivity;
import com.example.tanbo.activity.PL_DetailActivity;
import com.example.tanbo.activity.Peroson_orderActivity;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.activity.TjspActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import MyView.ShortcutLogin_dialog;
import baidu.location.PLActivity;
import baidu.location.Pager_PicActivity;

import PelvaNia.PullToRefreshGridView;

/** Section 8: goods, cart and orders. A tall screen, so that lists show all their rows. */
@Config(qualifiers = "h2000dp")
public class GoodsAndOrdersTest extends JobTest {

    @Test
    public void browseACategorySortedByPriceAsListAndSearched() throws Exception {
        // The 1F 数码 floor header of Home opens category 11 (HomeTest walks it).
        Goods_kindActivity kind = launch(Goods_kindActivity.class, new Intent().putExtra("id", 11));
        // The grid starts with two columns, and the goods come in backend order.
        GridView grid = ((PullToRefreshGridView) kind.findViewById(R.id.fzt_goodsKind_pulltoRefresh)).getGridView();
        assertEquals(2, grid.getNumColumns());
        listed(grid, "[智能手机 X1, 轻薄笔记本 A14]");

        // Choosing tv_des in the price dialog sorts from high to low, which moves the laptop ahead
        // of the phone.
        tap(kind, R.id.fzt_goodsKind_tvPrice);
        Dialog sort = ShadowDialog.getLatestDialog();
        tap(sort.findViewById(R.id.tv_des));
        listed(grid, "[轻薄笔记本 A14, 智能手机 X1]");

        // The switch icon turns the grid into a one-column list.
        tap(kind, R.id.fzt_goods_kind_imgChange);
        assertEquals(1, grid.getNumColumns());

        ((EditText) kind.findViewById(R.id.fzt_goodsKind_etKey)).setText("手机");
        // Searching for 手机 leaves only the phone.
        tap(kind, R.id.fzt_goodsKind_imgSerch);
        listed(grid, "[智能手机 X1]");
    }

    @Test
    public void productShowsWhatTheBackendHolds() throws Exception {
        // A goods cell of Home opens goods 1 (HomeTest walks it).
        backend.data().getJSONArray("goods").getJSONObject(0).put("money1", 2599500);
        // money1 was just set to 2599500, so the original price shows as 2599.5: prices are held
        // in thousandths.
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 1));
        shows(detail, "智能手机 X1", "1999", "（原价：￥2599.5）", "销量 : 120", "运费 : 包邮",
                "包邮", "正品保证", "七天退换", "手机很好用，物流快。", "张三数码生活馆", "（90%）", "轻薄笔记本 A14", "内存 8G");
        assertTrue(String.valueOf(((TextView) detail.findViewById(R.id.tv_htmlTextView)).getText()).contains("6.5寸屏幕"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_guwuche).getVisibility());
    }

    @Test
    public void allReviewsWithTheirPhotos() throws Exception {
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 1));
        tap(detail, R.id.evaluation_fragment_tvAll);
        PL_DetailActivity reviews = next(detail);
        shows(reviews, "老王", "手机很好用，物流快。");
        LinearLayout photos = (LinearLayout) reviews.findViewById(R.id.layout_add);
        // Review 1 has one photo. Tapping it opens the viewer with the full URL, the server
        // address joined to the stored path.
        assertEquals(1, photos.getChildCount());
        tap(photos.getChildAt(0));
        Intent pic = Shadows.shadowOf(reviews).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals("http://www.shop-api.example/static/review/1.png", pic.getStringExtra("url"));
    }

    @Test
    public void addToCartWithAChosenParameter() throws Exception {
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 1));
        tap(detail, R.id.tv_guwuche);
        // Without a sign-in, the cart button opens the quick-login dialog instead of the parameter
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShortcutLogin_dialog);

        signIn(2);
        tap(detail, R.id.tv_guwuche);
        Dialog params = ShadowDialog.getLatestDialog();
        tap(params.findViewById(R.id.tv_confirm));
        // Confirming before a parameter is picked is refused.
        toasted("请选择商品参数。");
        tap(withText(params.getWindow().getDecorView(), "128G"));
        // Picking 128G changes the shown price to 2299.0.
        assertEquals("￥2299.0", ((TextView) params.findViewById(R.id.view_product_price)).getText().toString());
        tap(params.findViewById(R.id.tv_confirm));
        // Two cart rows exist already, so the new row is index 2. The test waits for it because
        // the request finishes after the tap.
        await(() -> backend.data().getJSONArray("carts").length() == 3);
        JSONObject row = backend.data().getJSONArray("carts").getJSONObject(2);
        assertEquals(2, row.getInt("uid"));
        assertEquals(1, row.getInt("goods_id"));
        assertEquals("2", row.getString("buy_param"));
        assertEquals(1, row.getInt("buy_number"));
    }

    @Test
    public void addToCartRefusedForGoodsTakenOffTheShelf() throws Exception {
        signIn(2);
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 2));
        // The goods go off the shelf only after the page has loaded, so the refusal must come from
        // the check made when the button is tapped.
        row("goods", 2).put("shelf", 0);
        tap(detail, R.id.tv_guwuche);
        toasted("商品已下架");
    }

    @Test
    public void cartFromTheProductChangedAndCheckedOut() throws Exception {
        signIn(2);
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 3));
        tap(detail, R.id.img_gouwuche);
        GouwuCar_onlineActivity cart = next(detail);
        // The cart opened from goods 3 holds user 2's shirt at 129.0, quantity 1, with nothing
        // selected yet.
        shows(cart, "王五服饰", "纯棉男士衬衫", "￥ 129.0", "1");
        tap(cart, R.id.tv_jiesuan);
        toasted("请选择商品。");

        // The plus button raises the quantity to 2 in the backend too. Selecting the shop then
        // totals 2 × 129.0 = 258.0.
        tap(find(cart, R.id.tv_add));
        shows(cart, "2");
        assertEquals(2, backend.data().getJSONArray("carts").getJSONObject(0).getInt("buy_number"));
        tap(find(cart, R.id.gouwuCar_ct_shop));
        shows(cart, "258.0");
        tap(cart, R.id.tv_jiesuan);
        GouwuCar_OrderActivity order = next(cart);
        // Checkout passes the chosen cart rows to the order screen by id.
        assertEquals("1", order.getIntent().getStringExtra("cart_id"));
        shows(order, "纯棉男士衬衫", "258.0", "李四 （13800000002）", "福田路2号");
    }

    @Test
    public void buyNowWithBalanceAndAlipayLeavesTheRestUnpaid() throws Exception {
        signIn(2);
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 1));
        tap(detail, R.id.tv_goumai);
        Dialog params = ShadowDialog.getLatestDialog();
        tap(withText(params.getWindow().getDecorView(), "64G"));
        tap(params.findViewById(R.id.tv_confirm));
        GouwuCar_OrderActivity order = next(detail);
        // Buying now skips the cart. The order screen shows user 2's address and the 64G phone at
        // 1999.0.
        shows(order, "李四 （13800000002）", "福田路2号", "智能手机 X1", "1999.0");

        tap(order, R.id_2.tv_jiesuan);
        Dialog pay = ShadowDialog.getLatestDialog();
        // Balance and Alipay are both chosen. After the pay password, the Alipay step ends
        // cancelled, as its toast shows.
        tap(pay.findViewById(R.id.relayout_balance));
        tap(pay.findViewById(R.id.relayout_zfb));
        tap(pay.findViewById(R.id.tv_confirm));
        payPassword("654321");
        toasted("用户中途取消");
        // The order stays unpaid, with status 1. The balance of 100000 is taken off the due,
        // 1999000 - 100000 = 1899000, which leaves user 2 with 0.
        JSONObject placed = last("orders");
        assertEquals(2, placed.getInt("uid"));
        assertEquals(1, placed.getInt("status"));
        assertEquals("64G", placed.getJSONArray("goods").getJSONObject(0).getString("parameter"));
        assertEquals(1999000 - 100000, placed.getLong("due"));
        assertEquals(0, backend.data().getJSONArray("users").getJSONObject(1).getLong("money"));
        // After payment, the screen moves on to the order list.
        assertEquals(MyOrderActivity.class.getName(), Shadows.shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myOrdersByStatusAndType() throws Exception {
        signIn(2);
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
        // User 2 has one order waiting for delivery and one waiting for review; the 待评价 tab keeps
        // only the second.
        shows(orders, "20231120100000001", "待发货", "20231110100000002", "待评价", "智能手机 X1", "参数：64G");
        tap(withText(orders, "待评价"));
        shows(orders, "20231110100000002");
        assertTrue(withText(orders, "20231120100000001") == null);

        // The 特产订单 type has no orders, so the list empties and the no-data toast shows.
        tap(orders, R.id.myOrder_tv_type);
        choose("特产订单");
        toasted("没有数据了");
        assertTrue(withText(orders, "20231110100000002") == null);
    }

    @Test
    public void payAnUnpaidOrderWithTheBalance() throws Exception {
        signIn(1);
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
        shows(orders, "20231121100000003", "待支付", "碎花连衣裙");
        // 转款 opens the pay dialog with the order's 207.0 and user 1's balance of 500.0.
        tap(withText(orders, "转款"));
        Dialog pay = ShadowDialog.getLatestDialog();
        shows(pay.getWindow().getDecorView(), "207.0元", "余额支付  （账户余额500.0元）");
        tap(pay.findViewById(R.id.relayout_balance));
        tap(pay.findViewById(R.id.tv_confirm));
        payPassword("654321");
        toasted("支付成功");
        // Paying by balance alone moves the order to status 3 and takes 207000 from 500000, which
        // leaves 293000.
        JSONObject paid = backend.data().getJSONArray("orders").getJSONObject(2);
        assertEquals(3, paid.getInt("status"));
        assertEquals(500000 - 207000, backend.data().getJSONArray("users").getJSONObject(0).getLong("money"));
        shows(orders, "20231121100000003", "待发货");
    }

    @Test
    public void orderDetail() throws Exception {
        signIn(2);
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
        shows(orders, "20231120100000001");
        // The detail link is found in the row that holds the order number.
        tap(find(rowOf(withText(orders, "20231120100000001")), R.id.fzt_myoder_additional));
        Order_DetailActivity detail = next(orders);
        shows(detail, "20231120100000001", "1999.0", "待发货", "会员：李四（13800000002）", "店铺：张三数码生活馆（0755-88880001）",
                "李四", "13800000002", "广东省 深圳市 福田区 福田路2号", "智能手机 X1", "参数：64G");
    }

    @Test
    public void reviewAPurchaseWithAPhoto() throws Exception {
        signIn(2);
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
        shows(orders, "评价");
        tap(withText(orders, "评价"));
        PLActivity review = next(orders);
        shows(review, "评论：轻薄笔记本 A14");
        // Content is checked before the stars, so an empty review gets the content toast first.
        tap(review, R.id.pl_tvConfirm);
        toasted("请输入评论内容。");
        ((EditText) review.findViewById(R.id.et_content)).setText("电脑很轻，办公够用。");
        tap(review, R.id.pl_tvConfirm);
        toasted("最低评价1星。");

        // Star 5 for service and star 4 for evaluation are chosen; the stored score is then
        // expected to be 400.
        tap(review, R.id.service_img5);
        tap(review, R.id.evaluation_img4);
        // The gallery picture's path is kept, to check that the viewer receives that same file.
        String file = galleryPicture("review.png");
        tap(review, R.id.relayout_add);
        pickPicture(review);
        LinearLayout photos = (LinearLayout) review.findViewById(R.id.layout_add);
        // After one pick the layout holds two children, and child 0 is the picked photo.
        assertEquals(2, photos.getChildCount());
        tap(photos.getChildAt(0).findViewById(R.id.report_fragment_log));
        Intent viewer = Shadows.shadowOf(review).getNextStartedActivity();
        assertEquals(Pager_PicActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file, viewer.getStringArrayListExtra("list").get(0));

        // Submitting stores the review with an /upload/ photo path and sets the order's status to
        // 0.
        tap(review, R.id.pl_tvConfirm);
        toasted("评价成功");
        JSONObject stored = backend.data().getJSONArray("reviews").getJSONObject(1);
        assertEquals("电脑很轻，办公够用。", stored.getString("content"));
        assertEquals(400, stored.getInt("score"));
        assertTrue(stored.getString("pics").startsWith("/upload/"));
        assertEquals(0, backend.data().getJSONArray("orders").getJSONObject(1).getInt("status"));
        // The review screen's result is passed back by hand, after which the order row offers 查看.
        Shadows.shadowOf(orders).receiveResult(review.getIntent(), Shadows.shadowOf(review).getResultCode(), null);
        shows(orders, "查看");
    }

    @Test
    public void viewMyReview() throws Exception {
        JSONObject line = backend.data().getJSONArray("orders").getJSONObject(1).getJSONArray("goods").getJSONObject(0);
        // Setting is_book to 0 on the line and adding review 2 for it (line_id 2) makes the order
        // offer 查看.
        line.put("is_book", 0);
        backend.data().getJSONArray("reviews").put(new JSONObject().put("id", 2).put("goods_id", 2).put("line_id", 2).put("uid", 2)
                .put("score", 300).put("content", "屏幕不错。").put("pics", "/static/review/2.png").put("addtime", 1700600000));
        signIn(2);
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
        shows(orders, "查看");
        tap(withText(orders, "查看"));
        CheckPlActivity mine = next(orders);
        shows(mine, "评价：轻薄笔记本 A14", "屏幕不错。");
        LinearLayout photos = (LinearLayout) mine.findViewById(R.id.layout_add);
        // The first photo opens the viewer with the full URL of the stored /static/review/2.png.
        tap(photos.getChildAt(0));
        assertEquals("http://www.shop-api.example/static/review/2.png",
                Shadows.shadowOf(mine).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void myOfflineOrdersByTypeAndKeyword() throws Exception {
        signIn(1);
        Peroson_orderActivity offline = launch(Peroson_orderActivity.class, new Intent());
        // For the default type, the offline list starts with no orders.
        toasted("没有数据了");
        tap(offline, R.id.offline_order_tv_type);
        choose("线下商家录单");
        shows(offline, "线下商家录单", "编号：L20231118100000001", "类型：商家让利", "餐饮消费", "90%", "￥200");

        // Clearing the toasts keeps the earlier 没有数据了 from passing the check after the keyword
        // search.
        ShadowToast.reset();
        ((EditText) offline.findViewById(R.id.offline_order_header_et_key)).setText("咖啡");
        tap(offline, R.id.fzt_moneydetail_item_img_serch);
        toasted("没有数据了");
    }

    @Test
    public void recommendedGoodsSortedByPrice() throws Exception {
        // The 特价推荐 home button opens this screen without extras (HomeTest walks it).
        TjspActivity tj = launch(TjspActivity.class, new Intent());
        GridView grid = ((PullToRefreshGridView) tj.findViewById(R.id_2.fzt_goodsKind_pulltoRefresh)).getGridView();
        listed(grid, "[智能手机 X1, 轻薄笔记本 A14, 碎花连衣裙]");
        tap(tj, R.id_2.fzt_goodsKind_tvPrice);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id_2.tv_des));
        listed(grid, "[轻薄笔记本 A14, 智能手机 X1, 碎花连衣裙]");
        // After the descending sort, position 1 is 智能手机 X1, so the click starts its detail with id
        // 1. A null view is passed, and the screen still starts the detail.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, Shadows.shadowOf(tj).getNextStartedActivity().getIntExtra("id", 0));
    }

    /** Waits until the grid lists these goods in this order. */
    private void listed(GridView grid, String titles) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
        // time so posted work runs. Titles are compared through List.toString, so the expected
        // text looks like "[A, B]".
        List<String> l = new ArrayList<>();
        for (int n = 0; n < 100 && !l.toString().equals(titles); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            l.clear();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Each adapter item is a JSONObject, and a missing title reads as an empty string.
                l.add(((JSONObject) grid.getAdapter().getItem(i)).optString("title"));
            }
        }
        // If the order never matches, this fails and shows the last titles read.
        assertEquals(titles, l.toString());
    }
}
