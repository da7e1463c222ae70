/*
 * Opens the Store tab of MainActivity and checks the goods grid, keyword search, the category menu
 * and the cart button, reading started intents through Robolectric's shadow. The class-level
 * qualifiers give a 1600dp-tall screen, so grid rows below the banner are laid out and their texts
 * can be read. store() sets the shared main field, so each test must call it before using main.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.activity.GouwuCar_onlineActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.fzt.R;

import MyView.HeaderGridView;
import PelvaNia.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/** Section 3: the Store tab (MeFragment), the online mall; a tall screen shows the goods below its banner. */
@Config(qualifiers = "w360dp-h1600dp")
public class StoreTest extends JobTest {

    /**
     * This is set by store() and is the activity whose started intents the tests read.
     */
    private MainActivity main;

    private android.view.View store() throws Exception {
        main = launchMain();
        // The Store tab is opened, keyed by a seeded goods name.
        return openTab(main, R.id.fzt_main_tv_store, "智能手机 X1");
    }

    @Test
    public void browseSearchAndOpenOnlineGoods() throws Exception {
        // The price of the third seeded goods is changed before launch. 129500 at 1000 units per
        // unit is shown as 129.5.
        backend.data().getJSONArray("goods").getJSONObject(2).put("money", 129500);
        final android.view.View store = store();
        List<String> shown = texts(store);
        assertTrue(shown.containsAll(java.util.Arrays.asList("智能手机 X1", "轻薄笔记本 A14", "纯棉男士衬衫", "碎花连衣裙")));
        // The coffee goods is in the seeded data but does not appear in this mall list.
        assertFalse(shown.contains("手冲咖啡"));

        HeaderGridView grid = ((PullToRefreshGridView) store.findViewById(R.id_2.fzt_meFragment_pulltoRefresh)).getGridView();
        ((EditText) grid.findViewById(R.id_2.fzt_meFragment_header_et_key)).setText("衬衫");
        tap(grid.findViewById(R.id_2.img_serch));
        // The search reloads asynchronously, so the test waits until the unmatched phone has gone.
        await(() -> !texts(store).contains("智能手机 X1"));
        shown = texts(store);
        assertTrue(shown.contains("纯棉男士衬衫") && shown.contains("129.5"));
        assertFalse(shown.contains("智能手机 X1"));

        tapRow(withText(store, "纯棉男士衬衫"));
        Intent goods = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsKind_DetailActivity.class.getName(), goods.getComponent().getClassName());
        // The shirt is goods id 3, the same goods whose price was changed above.
        assertEquals(3, goods.getIntExtra("id", 0));
    }

    @Test
    public void categoryMenuListsCategoriesAndOpensTheirGoods() throws Exception {
        tap(store().findViewById(R.id_2.fzt_meFragment_header_relayout_menu));
        android.view.View menu = shownTab(main);
        assertTrue(texts(menu).containsAll(java.util.Arrays.asList("数码", "服饰", "手机", "电脑", "智能手机")));

        tapRow(withText(menu, "智能手机"));
        // The class_id extra carries a query fragment built from the chosen category's number, not
        // a bare id.
        assertEquals("INSTR(`class_id`,17)", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("class_id"));
        // Tapping a top-level category shows its child categories in the same menu.
        tap(withText(menu, "服饰"));
        assertTrue(texts(menu).containsAll(java.util.Arrays.asList("男装", "女装")));
        // The type button opens the goods list for the selected category, which holds only
        // clothing.
        tap(menu.findViewById(R.id.tv_type));
        Goods_kindActivity kind = next(main);
        assertTrue(texts(kind).contains("纯棉男士衬衫"));
        assertFalse(texts(kind).contains("智能手机 X1"));
    }

    @Test
    public void cartButtonOpensTheOnlineCart() throws Exception {
        tap(store().findViewById(R.id_2.relayout_gouwuche));
        Intent cart = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GouwuCar_onlineActivity.class.getName(), cart.getComponent().getClassName());
        // The cart is opened in online mode, marked by type "online".
        assertEquals("online", cart.getStringExtra("type"));
    }
}
