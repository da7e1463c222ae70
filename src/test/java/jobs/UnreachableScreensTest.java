/*
 * Launches screens directly by class and checks that each opens and shows its content. rows()
 * turns the first list or grid found on a screen into one string per adapter position, and count()
 * counts the rows containing a text. Tests sign in as user 1 when a screen needs account data, and
 * use await for lists that fill from the backend.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import baidu.location.BaiduLocationActivity;
import baidu.location.HtmlEmptyActivity;
import baidu.location.MapActivity;

import com.example.tanbo.activity.GoodsDetaillActivity;
import com.example.tanbo.activity.MoneyTransferActivity;
import com.example.tanbo.activity.PayDemoActivity;
import com.example.tanbo.activity.ProblemFeedback;
import com.example.tanbo.activity.TjspActivity;
import com.example.tanbo.fzt.R;

import diamond.activity.LockingMembersActivity;
import diamond.activity.Main_MoneyDetailActivity;
import diamond.activity.MyMerchantsActivity;
import diamond.activity.MymemersActivity;

import galmezo.activity.MemberManageActivity;
import galmezo.activity.ReleaseGoodsActivity;

import merchants.activity.Local_SpecialtyActivity;
import merchants.activity.Money_DetailActivity;
import merchants.activity.Release_GoodsActivity;
import merchants.activity.Withdrawal_RecordActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import saomiao.result.Member_ConsumptionActivity;

/**
 * The screens nothing in the sources starts (JOBS.md, "unreachable or duplicate screens"): each is
 * declared in the manifest, so the host can start it, and each opens and shows its content.
 */
public class UnreachableScreensTest extends JobTest {

    /** The texts of each row of the screen's first list or grid, header and footer rows included. */
    private static List<String> rows(Activity screen) {
        // The list is the first AdapterView found by searching down from the window's decor view.
        AdapterView<?> list = first(screen.getWindow().getDecorView(), AdapterView.class);
        Adapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each row is built fresh from the adapter with no recycled view, so rows that are not on
        // screen are counted too.
        for (int i = 0; i < a.getCount(); i++) {
            // A row's texts are joined with spaces, so a label and its value can be matched as one
            // string.
            rows.add(String.join(" ", texts(a.getView(i, null, list))));
        }
        return rows;
    }

    private static long count(List<String> rows, String text) {
        // Matching is by substring, and a row counts once however many times the text appears in
        // it.
        return rows.stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void screensListingWhatTheBackendHolds() throws Exception {
        signIn(1);
        MoneyTransferActivity transfer = launch(MoneyTransferActivity.class, new Intent());
        tap(transfer, R.id.fzt_moneyTransfer_imgSerch);
        // Searching with an empty account is refused with a toast.
        assertEquals("请输入转账账号。", toast());
        ((EditText) transfer.findViewById(R.id.fzt_moneyTransfer_et_remermberAccount)).setText("13800000002");
        tap(transfer, R.id.fzt_moneyTransfer_imgSerch);
        // Searching user 2's phone number lists that user exactly once.
        await(() -> count(rows(transfer), "李四") == 1);
        assertEquals(1, count(rows(transfer), "电话：13800000002"));

        Local_SpecialtyActivity specialties = launch(Local_SpecialtyActivity.class, new Intent());
        await(() -> count(rows(specialties), "瑞士机械腕表") == 1);

        TjspActivity picks = launch(TjspActivity.class, new Intent());
        await(() -> count(rows(picks), "智能手机 X1") == 1);
        // The recommended list holds the phone goods but not the shirt.
        assertEquals(0, count(rows(picks), "纯棉男士衬衫"));

        // Clearing earlier toasts lets the check below show that opening the payment screen raises
        // none.
        ShadowToast.reset();
        PayDemoActivity pay = launch(PayDemoActivity.class, new Intent());
        assertTrue(texts(pay).contains("支付宝支付"));
        assertNull(toast());
    }

    @Test
    public void screensWithRowsOfTheirOwn() throws Exception {
        signIn(1);
        for (Class<? extends Activity> type : new Class[]{Money_DetailActivity.class, Main_MoneyDetailActivity.class}) {
            Activity screen = launch(type, new Intent());
            // Both money-detail screens list ten subsidy rows. The class name is the failure
            // message, so a failure shows which screen it was.
            assertEquals(type.getSimpleName(), 10, count(rows(screen), "区域补助"));
        }
        // The withdrawal list holds ten rows, each for 0.0.
        assertEquals(10, count(rows(launch(Withdrawal_RecordActivity.class, new Intent())), "提现 0.0元"));
        for (Class<? extends Activity> type : new Class[]{MemberManageActivity.class, MymemersActivity.class}) {
            Activity screen = launch(type, new Intent());
            assertTrue(texts(screen).contains("会员管理"));
            assertEquals(type.getSimpleName(), 10, count(rows(screen), "菜单"));
        }
    }

    @Test
    public void screensWithFixedChoices() throws Exception {
        signIn(1);
        LockingMembersActivity locking = launch(LockingMembersActivity.class, new Intent());
        tap(locking, R.id.fzt_lockingMemerber_relayout_city);
        // The city cannot be chosen before a province.
        assertEquals("请先选择省", toast());
        tap(locking, R.id.fzt_lockingMemerber_relayout_province);
        choose("四川省");
        tap(locking, R.id.fzt_lockingMemerber_relayout_city);
        choose("成都市");
        assertTrue(texts(locking).contains("四川省") && texts(locking).contains("成都市"));

        MyMerchantsActivity merchants = launch(MyMerchantsActivity.class, new Intent());
        tap(merchants, R.id.fzt_myMerchants_tv_address);
        choose("深圳市");
        tap(merchants, R.id.fzt_myMerchants_tv_type);
        choose("红钻商家");
        assertTrue(texts(merchants).contains("深圳市") && texts(merchants).contains("红钻商家"));

        Member_ConsumptionActivity consumption = launch(Member_ConsumptionActivity.class, new Intent());
        tap(consumption, R.id.fzt_consumption_relayout_consumptionClassify);
        List<String> items = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog's texts are the failure message, so a failure shows what the dialog held.
        assertTrue(items.toString(), items.contains("选择消费项目") && items.contains("坦克"));
    }

    @Test
    public void plainScreens() throws Exception {
        assertTrue(texts(launch(ProblemFeedback.class, new Intent())).contains("问题反馈"));
        assertTrue(texts(launch(Release_GoodsActivity.class, new Intent())).contains("发布商品"));
        assertTrue(texts(launch(ReleaseGoodsActivity.class, new Intent())).contains("发布商品"));
        // The content extra is shown as the page's text.
        assertTrue(texts(launch(HtmlEmptyActivity.class, new Intent().putExtra("content", "暂无内容"))).contains("暂无内容"));
        GoodsDetaillActivity goods = launch(GoodsDetaillActivity.class, new Intent());
        assertTrue(texts(goods).containsAll(java.util.Arrays.asList("宝贝", "评价", "详情", "推荐")));

        BaiduLocationActivity location = launch(BaiduLocationActivity.class, new Intent());
        tap(location, R.id.map_sendmap_btn);
        // Tapping send shows a fixed address as a toast and then starts the map screen.
        assertEquals("北京市东城区东长安街", toast());
        Intent map = Shadows.shadowOf(location).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The latitude is passed as the string "39.915", not as a number.
        assertEquals("39.915", map.getStringExtra("getLatitude"));
    }
}
