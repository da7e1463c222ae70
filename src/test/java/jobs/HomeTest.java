package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tanbo.activity.ButtonHtmlActivity;
import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MipcaActivityCapture;
import com.example.tanbo.activity.TjspActivity;
import com.example.tanbo.fzt.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bean.Button_type;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Section 2: the Home tab (StoreFragment2), shown at start; MapTest covers 2.4 (my district). A tall
 * screen shows the goods grid a home button opens below its banner.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest extends JobTest {

    /**
     * Removes and returns the oldest intent the activity started and not yet read; null when none
     * is queued, which the last assertion of the announcement test relies on.
     */
    private Intent started(MainActivity main) {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheBackendsBlocksAndOpensWhatIsTapped() throws Exception {
        MainActivity main = launchMain();
        // containsAll ignores order and extra texts, so other blocks on the tab don't break this
        // check.
        assertTrue(texts(main).containsAll(java.util.Arrays.asList(
                "系统升级公告：本周日凌晨维护", "1F 数码", "智能手机 X1", "2F 服饰", "碎花连衣裙", "张三数码生活馆", "王五服饰")));
        ViewPager banner = (ViewPager) main.findViewById(R.id.fzt_store_fragment_viewPager);
        assertEquals(3, banner.getAdapter().getCount());

        // Each tap queues one intent, and each check below reads the intent of the tap just before
        // it.
        tapRow(withText(main, "智能手机 X1"));
        Intent goods = started(main);
        assertEquals(GoodsKind_DetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra("id", 0));
        // The floor header is tapped through the label's parent, the view holding it, and must
        // open the kind with id 11.
        tap((View) withText(main, "1F 数码").getParent());
        assertEquals(11, started(main).getIntExtra("id", 0));
        tap(withText(main, "女装"));
        assertEquals(16, started(main).getIntExtra("id", 0));
        tapRow(withText(main, "王五服饰"));
        Intent shop = started(main);
        assertEquals(MerchantsFragment_DetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("id", 0));
    }

    @Test
    public void homeButtonsOpenAScreenAWebPageOrAFragment() throws Exception {
        MainActivity main = launchMain();
        tap((View) withText(main, "特价推荐").getParent());
        assertTrue(next(main) instanceof TjspActivity);

        tap((View) withText(main, "数码").getParent());
        Intent kind = started(main);
        assertEquals(Goods_kindActivity.class.getName(), kind.getComponent().getClassName());
        // getButton_id returns a string, so the id is compared as "11".
        assertEquals("11", ((Button_type) kind.getSerializableExtra("button_type")).getButton_id());
        tap((View) withText(main, "帮助").getParent());
        ButtonHtmlActivity page = next(main);
        assertEquals("http://www.shop-api.example/help.html",
                Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // This button swaps the fragment MainActivity shows instead of starting a screen, so the
        // check waits on the visible fragment's texts.
        tap((View) withText(main, "奢品").getParent());
        final View shown = shownTab(main);
        await(() -> texts(shown).contains("瑞士机械腕表"));
    }

    @Test
    public void announcementShowsAndOpensItsLink() throws Exception {
        MainActivity main = launchMain();
        // The dialog shown last is the announcement that opens with the launch.
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(String.join("\n", texts(notice.getWindow().getDecorView())).contains("欢迎使用本平台！"));
        tap(withText(notice.getWindow().getDecorView(), "查看详情"));
        ButtonHtmlActivity page = next(main);
        assertEquals("http://www.shop-api.example/wap_window1.html",
                Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Blanks the Android link in the backend's data; only the next launch fetches the changed
        // agreement.
        backend.data().getJSONObject("agreements").getJSONObject("wap_window1").put("url_android", "");
        main = launchMain();
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看详情"));
        assertEquals("地址没有链接。", toast());
        // With no link, tapping shows the toast and starts no screen.
        assertEquals(null, started(main));
    }

    @Test
    public void pickingACityChangesTheLabel() throws Exception {
        MainActivity main = launchMain();
        // Captures System.err while the label is tapped; finally restores it even if the tap
        // throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            tap(main, R.id.fzt_storeFragment_address);
        } finally {
            System.setErr(err);
        }
        // The captured output is the failure message, so a failing run shows what mentioned
        // city.json.
        assertFalse(log.toString(), log.toString().contains("city.json"));
        View pop = popup();
        // Province, city and district are picked in that order, since each pick fills the next
        // list.
        pickRow((ListView) pop.findViewById(R.id.listview_provence), "广东省");
        pickRow((ListView) pop.findViewById(R.id.listview_city), "深圳市");
        pickRow((ListView) pop.findViewById(R.id.listview_country), "福田区");
        assertEquals("福田区", ((TextView) main.findViewById(R.id.fzt_storeFragment_address)).getText().toString());
    }

    @Test
    public void scanButtonOpensTheScanner() throws Exception {
        MainActivity main = launchMain();
        tap(main, R.id.fzt_storFragment_img_erweima);
        assertEquals(MipcaActivityCapture.class.getName(), started(main).getComponent().getClassName());
    }
}
