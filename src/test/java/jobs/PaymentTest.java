/*
 * Runs the payment flows against the backend data. The tests cover buying an item with the account
 * balance and a pay password, and paying an existing order through the third-party option, which
 * comes back unpaid. They also cover buying a luxury item by bank transfer and fetching the
 * authorisation string. Each test signs in first and reaches the pay dialog from the order screen
 * or the order list. It then checks the toasts, the dialog text, and the orders and users arrays
 * in the backend data.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.GouwuCar_OrderActivity;
import com.example.tanbo.activity.MyOrderActivity;
import com.example.tanbo.activity.PayDemoActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Section 9: payment. The Alipay stand-in answers unpaid, so its unpaid path is what runs. */
@Config(qualifiers = "h2000dp")
public class PaymentTest extends JobTest {

    @Test
    public void choosePaymentMethodAndConfirmWithThePassword() throws Exception {
        signIn(1);
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 3));
        tap(detail, R.id.tv_goumai);
        GouwuCar_OrderActivity order = next(detail);
        tap(order, R.id_2.tv_jiesuan);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog lists the total and each payment method, with the user's balance and points.
        shows(pay.getWindow().getDecorView(), "129.0元", "余额支付  （账户余额500.0元）", "积分抵扣  （账户积分200.0分=200.0元）");
        // Confirming before a method is picked only toasts.
        tap(pay.findViewById(R.id.tv_confirm));
        toasted("请选择支付方式。");
        tap(pay.findViewById(R.id.relayout_balance));
        tap(pay.findViewById(R.id.tv_confirm));
        // A password under six digits is rejected before any check against the account. A wrong
        // six-digit password is rejected by that check, and no order is written, since the orders
        // array still holds its 3 seeded entries.
        payPassword("1234");
        toasted("支付密码至少6位，请重新输入。");
        payPassword("111111");
        toasted("支付密码错误");
        assertEquals(3, backend.data().getJSONArray("orders").length());

        payPassword("654321");
        toasted("支付成功");
        JSONObject placed = last("orders");
        assertEquals(1, placed.getInt("uid"));
        assertEquals(3, placed.getInt("status"));
        // Balances are stored at 1000 per displayed unit. The 500.0 balance is 500000, and the
        // 129.0 price takes 129000 off, leaving 371000.
        assertEquals(500000 - 129000, backend.data().getJSONArray("users").getJSONObject(0).getLong("money"));
        assertEquals(MyOrderActivity.class.getName(), Shadows.shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        signIn(1);
        MyOrderActivity orders = launch(MyOrderActivity.class, new Intent());
        shows(orders, "转款");
        tap(withText(orders, "转款"));
        Dialog pay = ShadowDialog.getLatestDialog();
        tap(pay.findViewById(R.id.relayout_zfb));
        tap(pay.findViewById(R.id.tv_confirm));
        payPassword("654321");
        toasted("用户中途取消");
        // The third seeded order keeps status 1 and its due of 207000, and the balance stays
        // 500000, so nothing was charged.
        JSONObject unpaid = backend.data().getJSONArray("orders").getJSONObject(2);
        assertEquals(1, unpaid.getInt("status"));
        assertEquals(207000, unpaid.getLong("due"));
        assertEquals(500000, backend.data().getJSONArray("users").getJSONObject(0).getLong("money"));
        shows(orders, "20231121100000003", "待支付");
    }

    @Test
    public void luxuryGoodsByBankTransfer() throws Exception {
        signIn(1);
        GoodsKind_DetailActivity detail = launch(GoodsKind_DetailActivity.class, new Intent().putExtra("id", 5));
        // Luxury goods have no add-to-cart label, and the cart icon only toasts a refusal, so
        // buying goes through the order screen.
        assertTrue(withText(detail, "加入购物车") == null);
        tap(detail, R.id.img_gouwuche);
        toasted("奢侈品区域不能直接进入购物车。");
        tap(detail, R.id.tv_goumai);
        GouwuCar_OrderActivity order = next(detail);
        tap(order, R.id_2.tv_jiesuan);
        Dialog luxury = ShadowDialog.getLatestDialog();
        shows(luxury.getWindow().getDecorView(), "银行转账", "29999.0元");
        tap(luxury.findViewById(R.id.tv_confirm));
        toasted("请选择支付方式。");
        // The offline option leads to a second dialog with the shop's bank details. Confirming it
        // places the order unpaid, with status 1 and a number starting with SCP.
        tap(luxury.findViewById(R.id.relayout_offLine));
        tap(luxury.findViewById(R.id.tv_confirm));
        Dialog bank = ShadowDialog.getLatestDialog();
        shows(bank.getWindow().getDecorView(), "张三数码生活馆", "张三", "6222000000000001", "中国工商银行", "深圳南山支行", "0755-88880001");
        tap(bank.findViewById(R.id.tv_confirm));
        toasted("订单已提交，请按银行信息转款");
        JSONObject placed = last("orders");
        assertTrue(placed.getString("number").startsWith("SCP"));
        assertEquals(1, placed.getInt("status"));

        // The order list it opens: 特产订单 holds the order, which is paid by transfer from there.
        MyOrderActivity orders = next(order);
        tap(orders, R.id.myOrder_tv_type);
        choose("特产订单");
        shows(orders, placed.getString("number"), "待支付", "瑞士机械腕表");
        // Submitting the transfer from the order list moves the order to status 2, which the list
        // shows as awaiting the merchant's confirmation.
        tap(withText(orders, "线下转款"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        toasted("已提交转款信息，请等待商家确认");
        assertEquals(2, last("orders").getInt("status"));
        shows(orders, placed.getString("number"), "商家确认");
    }

    @Test
    public void alipayAuthorisationScreenFetchesItsAuthString() throws Exception {
        signIn(1);
        PayDemoActivity demo = launch(PayDemoActivity.class, new Intent());
        // authInfo is private, so it is read by reflection. The test polls it until the fetched
        // string holds an app_id= parameter, and expects no toast on success.
        java.lang.reflect.Field auth = PayDemoActivity.class.getDeclaredField("authInfo");
        auth.setAccessible(true);
        await(() -> ((String) auth.get(demo)).contains("app_id="));
        assertEquals(null, toast());
    }
}
