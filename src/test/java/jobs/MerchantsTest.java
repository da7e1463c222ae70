/*
 * Drives the merchant list tab and a single merchant's page through the shared JobTest helpers
 * against the backend data. Each test checks what the screens show, which toasts appear and which
 * activities they start. merchants() launches the main screen, stores it in main and opens the
 * merchant tab. page() opens a merchant's detail screen directly by its id. Tests that read
 * started activities from main must call merchants() first, because that call is what sets the
 * field.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import Fragments.MerchantsDetailFrament.SaoyiSaoFragment;
import baidu.location.VoiceCallActivity;

/** Section 5: the Merchants tab (MerchantFragment) and a merchant's page; a tall screen shows every row. */
@Config(qualifiers = "w360dp-h1600dp")
public class MerchantsTest extends JobTest {

    /**
     * Set by merchants() on each call, so it is valid only within the test that made that call.
     */
    private MainActivity main;

    private View merchants() throws Exception {
        main = launchMain();
        return openTab(main, R.id.fzt_main_tv_merchantpic, "王五服饰");
    }

    private MerchantsFragment_DetailActivity page(int id) throws Exception {
        // The detail screen reads which shop to show from the int extra named id. The tests use
        // shops 1 and 2.
        return launch(MerchantsFragment_DetailActivity.class, new Intent().putExtra("id", id));
    }

    @Test
    public void browseFilterAndSearchMerchants() throws Exception {
        final View list = merchants();
        assertTrue(texts(list).contains("张三数码生活馆"));

        // Each filter choice first needs the discount header tapped to open its chooser. The 10%
        // option keeps the first shop and drops the other.
        tap(list.findViewById(R.id.fzt_merchantsFragment_tv_discount));
        choose("10%(商家折扣10%)");
        // The list reloads asynchronously, so the test waits for the excluded shop to vanish
        // before checking what remains.
        await(() -> !texts(list).contains("王五服饰"));
        assertTrue(texts(list).contains("张三数码生活馆"));
        tap(list.findViewById(R.id.fzt_merchantsFragment_tv_discount));
        choose("16%(商家折扣16%)");
        // A discount that no shop offers yields the empty-result toast, and the earlier rows no
        // longer show.
        assertEquals("没有找到商家", toast());
        assertFalse(texts(list).toString(), texts(list).contains("张三数码生活馆"));
        tap(list.findViewById(R.id.fzt_merchantsFragment_tv_discount));
        // Resetting to the all option first means the keyword search below is not combined with a
        // leftover discount filter.
        choose("全部");

        ((EditText) list.findViewById(R.id.fzt_merchantsFragment_et_key)).setText("华强北");
        tap(list.findViewById(R.id.fzt_merchantsFragment_img_serch));
        await(() -> !texts(list).contains("张三数码生活馆"));
        tapRow(withText(list, "王五服饰"));
        // Tapping a row starts the merchant page with that shop's id, here 2, as the int extra; 0
        // is only the fallback if the extra were missing.
        assertEquals(2, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void merchantCategoriesOpenTheGoodsList() throws Exception {
        // The menu icon swaps the list for the category view, which shownTab returns.
        tap(merchants().findViewById(R.id.fzt_merchantsFragment_img_menu));
        View menu = shownTab(main);
        assertTrue(texts(menu).containsAll(java.util.Arrays.asList("美食", "购物", "咖啡甜点")));
        // Tapping a top-level category expands its subcategories in the same view.
        tap(withText(menu, "购物"));
        assertTrue(texts(menu).containsAll(java.util.Arrays.asList("服装", "综合零售")));
        // findViewById returns the first subcategory item in the tree. Tapping it starts the goods
        // list with a class_id extra that holds an INSTR query fragment on class_id with 22, not a
        // bare number.
        tap(menu.findViewById(R.id.tv_type));
        Intent kind = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Goods_kindActivity.class.getName(), kind.getComponent().getClassName());
        assertEquals("INSTR(`class_id`,22)", kind.getStringExtra("class_id"));
    }

    @Test
    public void merchantPageShowsItsInfoGoodsQrReviewsAndRules() throws Exception {
        // Adds a hot map with two tag titles to shop 1's backend row before the page opens. The
        // checks below expect one badge per tag showing the first character of its title, and no
        // badge for a tag absent from the map.
        row("shops", 1).put("hot", new JSONObject("{\"1\": {\"title\": \"推荐\"}, \"2\": {\"title\": \"认证商家\"}}"));
        MerchantsFragment_DetailActivity page = page(1);
        assertTrue(texts(page).containsAll(java.util.Arrays.asList("张三数码生活馆", "90%", "本店优惠90%")));
        assertTrue(withText(page, "推") != null && withText(page, "认") != null);
        assertNull(withText(page, "营"));
        // The description may be split across views, so all the texts are joined and searched as
        // one string.
        assertTrue(String.join("\n", texts(page)).contains("数码产品与咖啡简餐。"));

        // This row opens a chooser between online and offline goods. Each choice replaces the
        // listed goods, so after the offline choice the online items must be gone.
        tap(page, R.id.fzt_report_detail_relayout_contact);
        choose("线上商品");
        assertTrue(texts(page).containsAll(java.util.Arrays.asList("智能手机 X1", "轻薄笔记本 A14")));
        tap(page, R.id.fzt_report_detail_relayout_contact);
        choose("线下商品");
        assertTrue(texts(page).contains("手冲咖啡"));
        assertFalse(texts(page).contains("智能手机 X1"));

        // The merchants row puts SaoyiSaoFragment into content_tab; the row after it shows the
        // shop's reviews.
        tap(page, R.id.fzt_report_detail_relayout_merchants);
        assertTrue(page.getFragmentManager().findFragmentById(R.id.content_tab) instanceof SaoyiSaoFragment);
        tap(page, R.id.fzt_report_detail_relayout_merchants_pj);
        assertTrue(texts(page).contains("手机很好用，物流快。"));
        tap(page, R.id.relayout_youhui);
        // The discount row opens a dialog, and its text is read from the latest dialog's decor
        // view.
        assertTrue(String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("折扣说明"));

        tap(page, R.id.tv_live);
        assertEquals("店内实况，敬请期待。", toast());
        tap(page, R.id.tv_online);
        assertEquals("该功能只有网页端支持，", toast());
    }

    @Test
    public void phoneAMerchantByVoiceOrByPhone() throws Exception {
        // Shop 2 is opened with no user signed in, so the voice-call choice is refused with a
        // sign-in toast.
        MerchantsFragment_DetailActivity page = page(2);
        tap(page, R.id.tv_call);
        choose("流量电话");
        assertEquals("请先登录,才能使用该功能。", toast());

        tap(page, R.id.tv_call);
        choose("普通电话");
        // The ordinary call starts ACTION_CALL directly, with a tel: URI built from the shop's
        // phone number.
        Intent call = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0755-88880003"), call.getData());

        // After signing in as user 2, the same choice opens VoiceCallActivity and passes a
        // username extra.
        signIn(2);
        tap(page, R.id.tv_call);
        choose("流量电话");
        VoiceCallActivity voice = next(page);
        assertEquals("fzt_3d", voice.getIntent().getStringExtra("username"));
    }

    @Test
    public void offlineGoodsPlusFillsTheCartBar() throws Exception {
        MerchantsFragment_DetailActivity page = page(1);
        tap(page, R.id.fzt_report_detail_relayout_contact);
        choose("线下商品");
        // findViewById finds the first offline item's plus button, so the count checked belongs to
        // that first item.
        tap(page.findViewById(R.id.offline_goods_fragment_item_add));
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.offline_goods_fragment_item_count)).getText().toString());
        // Adding one item makes the cart bar visible, and the bar's count matches the item's
        // count.
        assertTrue(page.findViewById(R.id.fzt_merchantsFragment_detail_relayout_gouwuche).isShown());
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.fzt_merchantsFragment_detail_tv_count)).getText().toString());
        tap(page, R.id.fzt_merchantsFragment_detail_relayout_gouwuche);
        // Tapping the bar opens a popup window, which is read through the application's shadow.
        assertTrue(Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
