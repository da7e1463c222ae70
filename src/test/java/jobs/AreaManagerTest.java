/*
 * Robolectric tests for the area manager's screens, each reached from the dashboard that meMenu(1,
 * 1) opens for user 1. Most tests open one entry of that dashboard, then drive a list through
 * filter dialogs, pickers or search fields and count the rows shown. Rows are read back by
 * building each adapter view afresh and joining its texts, so the counts leave out header rows and
 * header cells. The tests also check the toasts for refused input, and the backend rows written
 * after a merchant is reported.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import baidu.location.MapActivity;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MyMemberActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import galmezo.activity.BusinessManagementActivity;
import galmezo.activity.CommodityManagementActivity;
import galmezo.activity.DoOderManageActivity;
import galmezo.activity.GalmeZoActivity;
import galmezo.activity.MySubsidiesActivity;
import galmezo.activity.ReportActivity;
import PelvaNia.PullToRefreshGridView;
import pulldown.PullToRefreshListView;

/** Section 14 of JOBS.md: the area manager's screens, reached from [Me] → 区管 (user 1 manages 深圳市). */
public class AreaManagerTest extends JobTest {

    /** The area screen's entry, opened. */
    private <T extends Activity> T open(int entry) throws Exception {
        // Opens the dashboard as user 1, taps the given entry and returns the screen it started,
        // so each entry test starts from the same place.
        GalmeZoActivity area = meMenu(1, 1);
        tap(area, entry);
        return next(area);
    }

    /** One line of text per data row of the list (header rows left out). */
    private static List<String> rows(AbsListView list) {
        // The ListView wraps its adapter in a header adapter. Unwrapping it makes index 0 the
        // first data row and leaves the header out of the count.
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // With a null convertView, getView builds a new row from the adapter's data instead of
            // reading what is on screen. A row with the texts A and B becomes "A B".
            rows.add(String.join(" ", texts(a.getView(i, null, list))));
        }
        return rows;
    }

    @Test
    public void areaMerchantsWithFilters() throws Exception {
        GalmeZoActivity area = meMenu(1, 1);
        // The dashboard is expected to show the user's name and the count 4; if it fails, the
        // message lists all of its texts.
        assertTrue(texts(area).toString(), texts(area).contains("张三") && texts(area).contains("4"));
        tap(area, R.id_2.fzt_galmeZo_layout_loginPassword);
        assertEquals("此操作只能在电脑上操作", toast());
        tap(area, R.id_2.fzt_galmeZo_tv_delete);
        // This entry starts the map screen, checked through the class of the next started intent.
        assertEquals(MapActivity.class.getName(), Shadows.shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        tap(area, R.id_2.fzt_galmeZo_layout_myData);
        BusinessManagementActivity screen = next(area);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.fzt_businessManage_pulltoRefresh)).getRefreshableView();
        assertEquals(2, rows(list).size());

        // In the area dialog, tv_add is tapped before 福田区 can be chosen. Choosing it narrows the
        // two merchants to one, 王五服饰.
        tap(screen, R.id.fzt_businessManage_tv_address);
        View areas = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(areas.findViewById(R.id.tv_add));
        tap(withText(areas, "福田区"));
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("王五服饰"));

        // Position 1 is the first data row, because the ListView's position 0 is its header. The
        // click starts the shop page with that merchant's id, 2.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent shop = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MerchantsFragment_DetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("id", 0));
    }

    @Test
    public void areaMerchantsByDiscountAndKeyword() throws Exception {
        BusinessManagementActivity screen = open(R.id_2.fzt_galmeZo_layout_myData);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.fzt_businessManage_pulltoRefresh)).getRefreshableView();
        // The 九折 discount filter alone leaves 张三数码生活馆; tapping the search icon applies it.
        tap(screen, R.id.fzt_businessManage_tv_type);
        choose("九折");
        tap(screen, R.id.fzt_businessManage_img_imgSerch);
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("张三数码生活馆"));

        // The keyword 服饰 is combined with the 九折 filter that is still set. No merchant matches, so
        // the list empties and the 没有数据了 toast shows.
        type(screen, R.id.fzt_businessManage_et_key, "服饰");
        tap(screen, R.id.fzt_businessManage_img_imgSerch);
        assertEquals(0, rows(list).size());
        assertEquals("没有数据了", toast());
    }

    @Test
    public void reportANewMerchantWithItsPhotos() throws Exception {
        // The picture has to be in the gallery before any picker is used; each pickPicture call
        // below takes it.
        galleryPicture("shop.png");
        ReportActivity form = open(R.id_2.fzt_galmeZo_layout_myMember);
        // Confirming with nothing given stops at the logo.
        tap(form, R.id.report_fragment_confirm);
        assertEquals("请上传logo图片。", toast());

        tap(form, R.id.report_fragment_log);
        pickPicture(form);
        tap(form, R.id.report_fragment_businessLicense);
        pickPicture(form);
        tap(form, R.id.fzt_basicinformatin_relayout_province);
        choose("广东省");
        tap(form, R.id.fzt_basicinformatin_relayout_city);
        choose("深圳市");
        tap(form, R.id.fzt_basicinformatin_relayout_county);
        choose("福田区");
        type(form, R.id.et_merchantsName, "赵六茶馆");
        type(form, R.id.et_merchantsAddress, "福田区茶街8号");
        type(form, R.id.et_contactPerson, "赵六");
        type(form, R.id.et_phone, "13800000011");
        // The shop count is taken first, so the test can show that the next refused confirm adds
        // no shop row.
        int shops = backend.data().getJSONArray("shops").length();
        tap(form, R.id.report_fragment_confirm);
        assertEquals("请上传形象图。", toast());
        assertEquals(shops, backend.data().getJSONArray("shops").length());

        // Item 0 of each picture grid opens the picker. Filling both grids clears the last
        // missing-photo check.
        for (int grid : new int[]{R.id.report_fragment_figure, R.id.report_fragment_signing}) {
            GridView g = (GridView) form.findViewById(grid);
            g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
            pickPicture(form);
        }
        tap(form, R.id.report_fragment_confirm);

        assertEquals("上报成功，请等待审核", toast());
        JSONObject shop = last("shops");
        assertEquals("赵六茶馆", shop.getString("title"));
        assertEquals(440304, shop.getInt("country"));
        // All four photo fields are expected to hold an upload URL, so each picked picture must
        // have been uploaded before the shop row was written.
        for (String photo : new String[]{"logo", "buex", "pics", "pact"}) {
            assertTrue(photo + ": " + shop.getString(photo), shop.getString(photo).matches("http://www.shop-api.example/upload/\\d+\\.png"));
        }
    }

    @Test
    public void reportAuditIsLeftToThePc() throws Exception {
        ReportActivity form = open(R.id_2.fzt_galmeZo_layout_myMember);
        tap(form, R.id.fzt_report_tv_audit);
        assertEquals("此操作只能在电脑端上进行。", toast());
    }

    @Test
    public void areaOrderStatisticsByRegionAndType() throws Exception {
        DoOderManageActivity stats = open(R.id_2.fzt_galmeZo_layout_lockMember);
        ListView list = ((PullToRefreshListView) stats.findViewById(R.id.fzt_doOrder_manage_pulltoRefresh)).getRefreshableView();
        // Before any filter, the total reads 200 and one order is listed.
        assertEquals("200", ((TextView) stats.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).contains("会员：李四（13800000002）") && rows(list).get(0).contains("交易完成"));

        tap(stats, R.id.fzt_doOrder_relayout_serch);
        Dialog filter = ShadowDialog.getLatestDialog();
        // tv_members chooses the 会员消费 type. An upper amount of 50 below the lower amount of 100 is
        // refused with a toast, and the dialog stays open for the next try.
        tap(filter.findViewById(R.id.tv_members));
        ((EditText) filter.findViewById(R.id.et_moneyUp)).setText("50");
        ((EditText) filter.findViewById(R.id.et_moneyDown)).setText("100");
        tap(filter.findViewById(R.id.tv_confirm));
        assertEquals("上限金额应该大于下限金额。", toast());

        ((EditText) filter.findViewById(R.id.et_moneyUp)).setText("500");
        ((EditText) filter.findViewById(R.id.et_key)).setText("李四");
        // With the upper limit raised to 500, the range is 100-500. The screen echoes that range
        // above the list, together with the type and the keyword.
        area(filter, "南山区");
        tap(filter.findViewById(R.id.tv_confirm));
        assertEquals(1, rows(list).size());
        String shown = String.join(" ", texts(stats));
        assertTrue(shown, shown.contains("类型：会员消费") && shown.contains("金额：100-500") && shown.contains("关键字：李四"));

        // The test keeps using the earlier Dialog reference, so the amounts and keyword stay set.
        // Only the district changes, to 福田区, which no order matches, and the total drops to 0.
        tap(stats, R.id.fzt_doOrder_relayout_serch);
        area(filter, "福田区");
        tap(filter.findViewById(R.id.tv_confirm));
        assertEquals(0, rows(list).size());
        assertEquals("0", ((TextView) stats.findViewById(R.id.tv_total)).getText().toString());
    }

    /** In the order filter: 地址 → the area manager's city → the district. */
    private void area(Dialog filter, String district) throws Exception {
        // tv_add is tapped only when the district isn't listed yet. This lets the same helper
        // serve the first opening of the filter and a later one.
        tap(filter.findViewById(R.id.tv_address));
        View areas = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (withText(areas, district) == null) {
            tap(areas.findViewById(R.id.tv_add));
        }
        tap(withText(areas, district));
    }

    @Test
    public void areaMembersOpenTheMemberList() throws Exception {
        MyMemberActivity members = open(R.id_2.fzt_galmeZo_layout_myAddress);
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.fzt_myMember_pulltoRefresh)).getRefreshableView();
        assertEquals(rows(list).toString(), 2, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).toString().contains("李四"));
    }

    @Test
    public void mySubsidiesByDates() throws Exception {
        // Adds a subsidy of 30000 for user 1, dated 2024-01-10 and stored as epoch seconds. The
        // date is parsed in the default time zone.
        backend.data().getJSONArray("ledger").put(new JSONObject().put("id", 9).put("uid", 1).put("money_type", "company_tc")
                .put("money", 30000).put("content", "区域补贴").put("addtime", new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-10").getTime() / 1000));
        MySubsidiesActivity subsidies = open(R.id_2.fzt_galmeZo_layout_bankData);
        ListView list = ((PullToRefreshListView) subsidies.findViewById(R.id.fzt_moneyDetail_pulltoRefresh)).getRefreshableView();
        assertEquals(2, rows(list).size());
        // Money shows in units of 1000, so this row's 30000 shows as 30. The two rows total 110.
        assertEquals("110", ((TextView) subsidies.findViewById(R.id.fzt_moneyetail_tv_sum_s)).getText().toString());

        // An end date can't be picked before a begin date.
        tap(subsidies, R.id.tv_timeEnd);
        assertEquals("请先选择开始时间。", toast());
        tap(subsidies, R.id.tv_timeBegin);
        pickDate(2024, 2, 1);
        // A begin date of 2024-02-01 after an end date of 2024-01-31 is refused on search, not
        // when the dates are picked.
        tap(subsidies, R.id.tv_timeEnd);
        pickDate(2024, 1, 31);
        tap(subsidies, R.id.fzt_moneydetail_item_img_serch);
        assertEquals("开始时间应该小于结束时间。", toast());

        // With the range 2024-01-01 to 2024-01-31, only the added subsidy is left and the search
        // sum reads 30.
        tap(subsidies, R.id.tv_timeBegin);
        pickDate(2024, 1, 1);
        tap(subsidies, R.id.fzt_moneydetail_item_img_serch);
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).contains("区域补贴"));
        assertEquals("30", ((TextView) subsidies.findViewById(R.id.fzt_moneyetail_tv_serch_s)).getText().toString());
    }

    /** The goods cards of the grid (the header row's cells left out). */
    private static List<String> goods(GridView grid) {
        // Positions 0 and 1 hold the header row's cells, so counting starts at 2. An adapter with
        // six items gives four cards.
        List<String> cards = new ArrayList<>();
        for (int i = 2; i < grid.getAdapter().getCount(); i++) {
            cards.add(String.join(" ", texts(grid.getAdapter().getView(i, null, grid))));
        }
        return cards;
    }

    @Test
    public void areaGoodsOnlineOfflineAndSpecialty() throws Exception {
        CommodityManagementActivity goods = open(R.id_2.fzt_galmeZo_layout_bingdingData);
        GridView grid = ((PullToRefreshGridView) goods.findViewById(R.id.fzt_commodityManage_pulltoRefresh)).getGridView();
        // The online tab lists four goods, and its label shows the count that
        // MyApplication.area_online holds.
        assertEquals(4, goods(grid).size());
        assertEquals("线上（" + com.example.tanbo.activity.MyApplication.area_online + "）",
                ((TextView) goods.findViewById(R.id.fzt_commodityManager_online_tv_goods)).getText().toString());
        // The offline tab lists three goods, and the specialty tab lists one, 瑞士机械腕表.
        tap(goods, R.id.fzt_commodityManager_offline_tv_goods);
        assertEquals(3, goods(grid).size());
        tap(goods, R.id.fzt_commodityManager_tc_tv_goods);
        assertEquals(1, goods(grid).size());
        assertTrue(goods(grid).get(0), goods(grid).get(0).contains("瑞士机械腕表"));

        // Position 2 is the first card after the header cells. Its detail screen receives the
        // goods as a JSON string extra.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent detail = Shadows.shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsKind_DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("瑞士机械腕表", new JSONObject(detail.getStringExtra("json")).getString("title"));
    }
}
