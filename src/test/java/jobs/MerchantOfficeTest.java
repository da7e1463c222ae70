/*
 * Robolectric tests of the merchant back office: dashboard counts, shop profile and contract
 * signing, fund details, members, member registration, goods tabs, self-service items, offline and
 * online orders, staff, and the points-to-credit exchange. Most tests open the office with
 * meMenu(1, 2); one uses meMenu(3, 2), whose shop has no signed contract. Each test drives the
 * screens with taps, typing and choices, then checks visible texts and the records held by the
 * test backend. Three private helpers read list rows through any header wrapper, so their indexes
 * and counts cover data rows only.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.MoneyDetailActivity;
import com.example.tanbo.activity.Order_DetailActivity;
import com.example.tanbo.fzt.R;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import baidu.location.Pager_PicActivity;
import merchants.activity.Add_MembersActivity;
import merchants.activity.Commodity_ManagementActivity;
import merchants.activity.Confirm_Goods;
import merchants.activity.Mechants_MembersActivity;
import merchants.activity.MerchantsActivity;
import merchants.activity.Merchants_InformationActivity;
import merchants.activity.NewAddActivity;
import merchants.activity.Offline_DoOrderActivity;
import merchants.activity.Offline_OrderActivity;
import merchants.activity.Online_OderActivity;
import merchants.activity.Selfservice_DoOrderCodeActivity;
import merchants.activity.SignActivity;
import merchants.activity.SigningContractActivity;
import merchants.activity.Staff_ManagementActivity;
import merchants.activity.UserFaithActivity;
import pulldown.PullToRefreshListView;

/** Section 13 of JOBS.md: the merchant back office (MerchantsActivity and the screens it opens). */
public class MerchantOfficeTest extends JobTest {

    /** Row i of the list as its adapter draws it (header rows not counted). */
    private static View row(AdapterView<?> list, int i) {
        Adapter a = list.getAdapter();
        // A ListView with headers hands out a HeaderViewListAdapter. Unwrapping it makes index 0
        // the first data row instead of a header.
        if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
        return a.getView(i, null, list);
    }

    private static int count(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // Counts data rows the same way, leaving header and footer views out of the total.
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    private static ListView list(Activity a, int pullToRefreshId) {
        // The pull-to-refresh widget wraps the real ListView, which is what the row and count
        // helpers need.
        return ((PullToRefreshListView) a.findViewById(pullToRefreshId)).getRefreshableView();
    }

    @Test
    public void dashboardShowsCountsAndSignState() throws Exception {
        // The result of meMenu is cast so that the texts overload for an Activity is chosen.
        List<String> t = texts((Activity) meMenu(1, 2));
        // shop 1 holds online goods 1, 2 and in-store goods 6, 7; its contract is signed
        assertTrue(t.toString(), t.contains("线上：2") && t.contains("线下：2") && t.contains("预约：0") && t.contains("已签约"));
    }

    @Test
    public void profileShowsTheShopAndLeadsToTheContract() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_myData);
        Merchants_InformationActivity info = next(office);
        List<String> t = texts(info);
        // Each expected string must match a whole text view, because contains is checked on the
        // list of texts, not on a joined string.
        for (String s : new String[]{"13800000001", "张三数码生活馆", "数码零售", "90%", "广东省 深圳市 南山区", "6222000000000001", "已签约"})
            assertTrue(s + " in " + t, t.contains(s));
        // On a signed shop, the sign link opens the contract screen with its button already
        // reading as signed.
        tap(info, R.id_2.tv_sing);
        SigningContractActivity contract = next(info);
        assertEquals("已签约", ((TextView) contract.findViewById(R.id.tv_confirm)).getText().toString());
    }

    @Test
    public void unsignedMerchantSignsTheContract() throws Exception {
        MerchantsActivity office = meMenu(3, 2);
        tap(office, R.id.fzt_merchants_layout_singContract);
        SigningContractActivity form = next(office);
        tap(form, R.id.tv_confirm);
        // With every field empty, the first complaint is about the merchant name.
        assertEquals("请输入商户名称。", toast());
        int[] ids = {R.id.et_merchantsName, R.id.et_registerAddress, R.id.et_manageAddress, R.id.et_licenseNumber, R.id.et_legalName,
                R.id.et_legalPhone, R.id.et_businessScope, R.id.et_contactName, R.id.et_contactPhone, R.id.et_signYear};
        String[] values = {"王五服饰有限公司", "福田区华强北3号", "福田区华强北3号", "91440300MA000003", "王五", "13800000003", "服装零售",
                "王五", "13800000003", "3"};
        // Fills the ten text fields pairwise from the two arrays, so both arrays must keep the
        // same length and order.
        for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
        tap(form, R.id.tv_signTime);
        pickDate(2024, 1, 15);
        tap(form, R.id.tv_confirm);
        // All fields and the sign date are now set, so the only refusal left is the unchecked
        // agreement.
        assertEquals("同意签约协议才能进行签约。", toast());
        tap(form, R.id.relayout_check);
        tap(form, R.id.tv_confirm);
        SignActivity pad = next(form);
        tap(pad, R.id.save1);
        assertEquals("您还没有签名~", toast());
        View view = pad.findViewById(R.id.view);
        long t0 = SystemClock.uptimeMillis();
        // A press, two moves and a release draw one stroke on the pad, which is enough for the
        // next save to go through.
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, 140, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30, MotionEvent.ACTION_UP, 140, 30, 0));
        tap(pad, R.id.save1);
        // The pad closes only after saving, so the test waits for it to finish before it reads
        // shop 2's sign record.
        await(pad::isFinishing);
        JSONObject sign = row("shops", 2).getJSONObject("sign");
        assertEquals(1, sign.getInt("status"));
        assertEquals("王五服饰有限公司", sign.getJSONObject("rs").getString("title"));
        // The picked date is stored as a zero-padded year-month-day string.
        assertEquals("2024-01-15", sign.getJSONObject("rs").getString("date"));
    }

    @Test
    public void contractPagesShowInTheViewer() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_singContract);
        SigningContractActivity contract = next(office);
        tap(contract, R.id.tv_agreement);
        Pager_PicActivity pages = next(contract);
        // The viewer's counter reads current page over page total, so one contract image gives
        // 1/1.
        assertTrue(texts(pages).contains("1/1"));
    }

    @Test
    public void fundDetailsOpenAndPcOnlyEntriesSaySo() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_bingdingData);
        // The binding entry opens no screen and only shows a toast saying the action works on a
        // computer only.
        assertEquals("此操作只能在电脑上操作", toast());
        tap(office, R.id.fzt_merchants_layout_moneyDetail);
        MoneyDetailActivity detail = next(office);
        ListView ledger = list(detail, R.id.fzt_moneyDetail_pulltoRefresh);
        // The first ledger row is expected to be a referral reward entry.
        assertTrue(texts(row(ledger, 0)).toString(), texts(row(ledger, 0)).contains("推荐奖励"));
    }

    @Test
    public void membersListAndVoiceCall() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_myMember);
        Mechants_MembersActivity members = next(office);
        ListView list = list(members, R.id.fzt_mechantsMembers_pulltoRefresh);
        View li = row(list, 0);
        assertTrue(texts(li).toString(), texts(li).contains("李四"));
        // Calling the first member with the data-call option starts a screen whose username extra
        // carries that member's id, 2.
        tap(li.findViewById(R.id_2.fzt_me_layout_mechantsMember_layout_call));
        choose("流量电话");
        assertEquals("fzt_2d", shadowOf(members).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void merchantRegistersAMember() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_lockMember);
        Add_MembersActivity add = next(office);
        tap(add, R.id.fzt_addMembers_tv_erweima);
        // Tapping the QR tab must put a drawable into the image view, which shows that the code
        // was generated.
        assertNotNull(((android.widget.ImageView) add.findViewById(R.id.fzt_addMembers_img_erweima)).getDrawable());
        tap(add, R.id.fzt_addMembers_tv_register);
        tap(add, R.id.fzt_addMembers_tv_add);
        // With nothing typed, the phone-format message is what comes back.
        assertEquals("手机格式有误，请重新编辑。", toast());
        type(add, R.id.fzt_addMembers_et_phone, "13900000009");
        tap(add, R.id.fzt_addMembers_tv_getCode);
        // The SMS code sent by the getCode tap is read back from the test backend and typed in.
        type(add, R.id.fzt_addMembers_et_Code, backend.lastSmsCode("13900000009"));
        type(add, R.id.fzt_addMembers_et_loginPassword, "abc123");
        type(add, R.id.fzt_addMembers_payPasswprd, "112233");
        type(add, R.id.fzt_addMembers_et_userName, "赵七");
        type(add, R.id.fzt_addMembers_et_idCard, "440305199001010022");
        type(add, R.id.fzt_addMembers_et_nickName, "小赵");
        type(add, R.id.fzt_addMembers_et_email, "zhao@example.com");
        tap(add, R.id.fzt_basicinformatin_relayout_province);
        choose("广东省");
        tap(add, R.id.fzt_basicinformatin_relayout_city);
        choose("深圳市");
        tap(add, R.id.fzt_basicinformatin_relayout_county);
        choose("南山区");
        type(add, R.id.fzt_addMembers_et_addressDetail, "科技园9号");
        tap(add, R.id.fzt_addMembers_tv_add);
        assertTrue(add.isFinishing());
        JSONObject u = row("users", 4);
        assertEquals("13900000009", u.getString("mobile"));
        // The new user gets id 4 and records the registering merchant, user 1, as seller_uid.
        assertEquals(1, u.getInt("seller_uid"));
        assertEquals(440305, u.getInt("country"));
    }

    @Test
    public void merchantGoodsByTab() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_myAddress);
        Commodity_ManagementActivity goods = next(office);
        // Tab labels carry the goods count in brackets; this shop has two online goods and one
        // specialty item.
        assertEquals("线上（2）", ((TextView) goods.findViewById(R.id.fzt_commodityManager_online_tv_goods)).getText().toString());
        assertEquals("特产（1）", ((TextView) goods.findViewById(R.id.fzt_commodityManager_tc_tv_goods)).getText().toString());
        AdapterView<?> grid = ((PelvaNia.PullToRefreshGridView) goods.findViewById(R.id.fzt_commodityManage_pulltoRefresh)).getRefreshableView();
        // the header takes the two cells of the first row
        assertTrue(texts(grid.getAdapter().getView(2, null, grid)).contains("轻薄笔记本 A14"));
        tap(goods, R.id.fzt_commodityManager_offline_tv_goods);
        // After the switch to the in-store tab, position 3 is the second goods cell, past the two
        // header cells.
        View coffee = grid.getAdapter().getView(3, null, grid);
        assertTrue(texts(coffee).toString(), texts(coffee).contains("手冲咖啡"));
        // Clicking that cell must open the goods detail screen with the item's JSON passed as the
        // json extra.
        grid.performItemClick(coffee, 3, 3);
        Intent detail = shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsKind_DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("json").contains("手冲咖啡"));
    }

    @Test
    public void selfServiceItemsAreEditedSavedAndDeleted() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_postMoney);
        Selfservice_DoOrderCodeActivity self = next(office);
        android.view.ViewGroup rows = self.findViewById(R.id_2.fzt_selfService_layout_add);
        // The shop's two existing items are drawn as rows, one of them showing its discount as a
        // percentage with one decimal.
        assertTrue(texts(rows).toString(), texts(rows).contains("餐饮消费") && texts(rows).contains("95.0%"));
        SwitchButton diy = self.findViewById(R.id_2.switch_button2);
        assertTrue(diy.isChecked());
        tap(self, R.id_2.fzt_selfService_tv_add);
        // The add button appends a third row at index 2, after the two existing ones.
        View added = rows.getChildAt(2);
        tap(added.findViewById(R.id_2.fzt_self_child_project_tv_edit_delete));
        // The popup's text field takes the new title, and its confirm layout applies it to the
        // row.
        type(popup(), R.id.popwindow_dialog_et_key, "茶饮");
        tapInPopup(R.id.popwindow_dialog_relayout_serch);
        tap(added.findViewById(R.id_2.project_layout_discount_delete));
        choose("85%");
        // Switching the diy option off must be saved as the string 0.
        diy.toggle();
        settle();
        tap(self, R.id_2.fzt_selfService_tv_exit);
        JSONObject shop = row("shops", 1);
        // The chosen 85% is stored as the bare number string 85, and the new item is the third
        // entry of the shop's xf array.
        assertEquals("0", shop.getJSONObject("self").getString("diy"));
        assertEquals(3, shop.getJSONArray("xf").length());
        assertEquals("茶饮", shop.getJSONArray("xf").getJSONObject(2).getString("title"));
        assertEquals("85", shop.getJSONArray("xf").getJSONObject(2).getString("disc"));
        // Deleting the first row asks for confirmation in a popup. After the confirmation, the
        // backend array and the row container each hold two entries.
        tap(rows.getChildAt(0).findViewById(R.id_2.project_tv_delete));
        tapInPopup(R.id.zt_popSimple_tv_delete);
        assertEquals(2, shop.getJSONArray("xf").length());
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void offlineOrderForAMember() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_loginPassword);
        Offline_DoOrderActivity order = next(office);
        // Opening the order screen shows a notice dialog about merchant order entry.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("商家录单须知"));
        tap(order, R.id.fzt_offline_doOrder_tv_confirm);
        assertEquals("请先选择转赠会员。", toast());
        tap(order, R.id.fzt_offline_doOder_relayout_consumptionClassify);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.view_project_list);
        // Picks the first consumption category in the dialog's list, which the stored order later
        // carries as its title.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        tap(order, R.id.fzt_offline_doOrder__relayout_payCount);
        choose("份");
        tap(order, R.id.fzt_offline_doOrder_relayout_payMethod);
        choose("消费会员[现金支付]");
        tap(order, R.id.fzt_offline_doOrder_relayout_buyMembers);
        // Robolectric only records a for-result start, so the member chooser is launched by hand
        // from that intent. handBack then passes its result back to the order screen.
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        Activity chooser = launch((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent);
        ListView members = list(chooser, R.id.fzt_chooseSa_pulltoRefresh);
        // Clicks every row whose texts mention the wanted member's name, which in this data
        // selects user 2.
        for (int i = 0; i < count(members); i++)
            if (texts(row(members, i)).toString().contains("李四")) members.performItemClick(row(members, i), i, i);
        handBack(chooser, order);
        assertTrue(texts(order).toString(), texts(order).contains("电话：13800000002"));
        type(order, R.id.et_count, "2");
        type(order, R.id.et_money, "300");
        tap(order, R.id.fzt_offline_doOrder_tv_confirm);
        payPassword("654321");
        assertEquals("录单成功", toast());
        JSONObject o = row("offline_orders", 2);
        assertEquals(2, o.getInt("uid"));
        assertEquals("餐饮消费", o.getString("title"));
        // The typed 300 is stored as 300000, so money fields hold a thousand times the typed
        // amount.
        assertEquals(300000, o.getLong("money"));
        assertEquals("商家让利", o.getString("type"));
    }

    @Test
    public void offlineOrdersByTypeKeywordAndDates() throws Exception {
        org.json.JSONArray table = backend.data().getJSONArray("offline_orders");
        // Both extra rows are copies of the first order with some ids and fields changed, so every
        // other column stays valid.
        table.put(new JSONObject(table.getJSONObject(0).toString()).put("id", 2).put("uid", 3).put("title", "数码配件")
                .put("number", "L20231205100000002").put("addtime", 1701750000)); // 王五 at shop 1 on 2023-12-05
        table.put(new JSONObject(table.getJSONObject(0).toString()).put("id", 3).put("uid", 1).put("shop_id", 2).put("shop_uid", 3)
                .put("title", "熨烫服务").put("number", "L20231206100000003")); // 张三 himself at shop 2
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_payPassword);
        Offline_OrderActivity orders = next(office);
        ListView list = list(orders, R.id.fzt_offLine_oder_pulltoRefresh);
        // The default type lists the two orders taken at shop 1. The copy placed by user 1 at shop
        // 2 appears only under the merchant-entry type chosen next.
        assertEquals(2, count(list));
        tap(orders, R.id.offline_order_tv_type);
        choose("线下商家录单");
        assertEquals(1, count(list));
        assertTrue(texts(row(list, 0)).contains("熨烫服务"));
        tap(orders, R.id.offline_order_tv_type);
        choose("线下会员消费");
        assertEquals(2, count(list));
        tap(orders, R.id.fzt_offlineOder_beginTime);
        pickDate(2023, 11, 30);
        tap(orders, R.id.fzt_offlineOder_endTime);
        pickDate(2023, 11, 1);
        tap(orders, R.id.fzt_moneydetail_item_img_serch);
        // An end date earlier than the begin date stops the search with a toast.
        assertEquals("结束时间不能小于开始时间，请重新选择.", toast());
        tap(orders, R.id.fzt_offlineOder_beginTime);
        pickDate(2023, 11, 1);
        tap(orders, R.id.fzt_offlineOder_endTime);
        pickDate(2023, 12, 31);
        type(orders, R.id.offline_order_header_et_key, "李四");
        tap(orders, R.id.fzt_moneydetail_item_img_serch);
        // With a valid range and the keyword, only the original order of user 2 is left.
        assertEquals(1, count(list));
        assertTrue(texts(row(list, 0)).contains("会员：李四（13800000002）"));
    }

    @Test
    public void onlineOrdersShipConfirmPaymentAndDetail() throws Exception {
        // Order 2 becomes a special order with status 2. It is therefore missing from the default
        // list and appears under the specialty type with a confirm-payment button.
        row("orders", 2).put("status", 2).put("type", "spe"); // a luxury order paid by transfer
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_myOrder);
        Online_OderActivity orders = next(office);
        ListView list = list(orders, R.id.fzt_onLine_order_pulltoRefresh);
        assertEquals(1, count(list));
        assertEquals("确认发货", ((TextView) row(list, 0).findViewById(R.id.fzt_online_oder_check)).getText().toString());
        tap(row(list, 0).findViewById(R.id.fzt_online_oder_check));
        ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
        // The shipping form is launched by hand from the recorded for-result intent and already
        // shows the buyer's name.
        Confirm_Goods send = launch(Confirm_Goods.class, started.intent);
        assertEquals("李四", ((TextView) send.findViewById(R.id.et_name)).getText().toString());
        tap(send, R.id.tv_confirm);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Confirming in the dialog without an express company is refused. The option starting with
        // "1," later sets courier_id to 1.
        assertEquals("请选择快递类型。", toast());
        tap(send, R.id.tv_express);
        choose("1,");
        type(send, R.id.et_expressNumber, "SF1234567890");
        tap(send, R.id.tv_confirm);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        JSONObject shipped = row("orders", 1);
        // Shipping moves order 1 to status 4 and stores the tracking number.
        assertEquals(4, shipped.getInt("status"));
        assertEquals("SF1234567890", shipped.getString("courier_number"));
        assertEquals(1, shipped.getInt("courier_id"));
        tap(row(list, 0).findViewById(R.id.fzt_online_oder_pay));
        Order_DetailActivity detail = next(orders);
        assertTrue(texts(detail).toString(), texts(detail).contains("会员：李四（13800000002）"));
        tap(orders, R.id.online_tv_type);
        choose("特产订单");
        assertEquals("确认收款", ((TextView) row(list, 0).findViewById(R.id.fzt_online_oder_check)).getText().toString());
        tap(row(list, 0).findViewById(R.id.fzt_online_oder_check));
        // Confirming payment moves order 2 from status 2 to 3, after which its button turns into
        // the ship action.
        assertEquals(3, row("orders", 2).getInt("status"));
        assertEquals("确认发货", ((TextView) row(list, 0).findViewById(R.id.fzt_online_oder_check)).getText().toString());
    }

    @Test
    public void staffListAddEditCallAndDelete() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_transferMoney);
        Staff_ManagementActivity staff = next(office);
        ListView list = staff.findViewById(R.id.list_staff);
        assertTrue(texts(row(list, 0)).contains("赵六"));
        tap(staff, R.id.tv_add);
        // The add form is started for a result and launched by hand. handBack delivers its result
        // so that the list shows the new staff member as row 1.
        ShadowActivity.IntentForResult started = shadowOf(staff).getNextStartedActivityForResult();
        NewAddActivity add = launch(NewAddActivity.class, started.intent);
        tap(add, R.id.fzt_newAdd_tv_confirm);
        assertEquals("请输入员工姓名。", toast());
        type(add, R.id.fzt_newAdd_et_name, "钱八");
        type(add, R.id.fzt_newAdd_et_phone, "13800000012");
        type(add, R.id.fzt_newAdd_et_account, "qianba");
        type(add, R.id.fzt_newAdd_et_password, "888888");
        type(add, R.id.fzt_newAdd_et_job, "收银");
        tap(add, R.id.fzt_newAdd_tv_confirm);
        handBack(add, staff);
        assertTrue(texts(row(list, 1)).contains("钱八"));
        // The modify button of row 0 reopens the add form for that staff member.
        tap(row(list, 0).findViewById(R.id_2.fzt_me_layout_staff_modify));
        NewAddActivity edit = next(staff);
        type(edit, R.id.fzt_newAdd_et_job, "经理");
        type(edit, R.id.fzt_newAdd_et_password, "123456");
        tap(edit, R.id.fzt_newAdd_tv_confirm);
        // Editing the first row updates staff record 1, and the row shows the new job in brackets.
        assertEquals("经理", row("staff", 1).getString("job"));
        assertTrue(texts(row(list, 0)).contains("（经理）"));
        tap(row(list, 0).findViewById(R.id_2.fzt_me_layout_staff_call));
        choose("流量电话");
        // The call option starts a screen whose username extra carries staff id 1.
        assertEquals("fzt_1d", shadowOf(staff).getNextStartedActivity().getStringExtra("username"));
        tap(row(list, 1).findViewById(R.id_2.fzt_me_layout_staff_delete));
        tapInPopup(R.id.zt_popSimple_tv_delete);
        // Deleting row 1, the staff member just added with id 2, removes the record and leaves one
        // row in the adapter.
        assertNull(row("staff", 2));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void pointsIntoCredit() throws Exception {
        MerchantsActivity office = meMenu(1, 2);
        tap(office, R.id.fzt_merchants_layout_myCredit);
        UserFaithActivity faith = next(office);
        assertTrue(texts(faith).toString(), texts(faith).contains("总消费：1200.0"));
        type(faith, R.id.et_changeCount, "200");
        tap(faith, R.id.tv_confirm);
        // Confirming before the exchange terms are accepted is refused. Checking the terms opens a
        // dialog that must be confirmed before the next attempt.
        assertEquals("请先同意兑换说明。", toast());
        tap(faith, R.id.relayout_check);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        tap(faith, R.id.tv_confirm);
        payPassword("654321");
        assertEquals(7000, row("users", 1).getLong("credit"));
        // After the pay password, user 1's credit field holds 7000 and a screen is started with
        // the type extra set to credit.
        assertEquals("credit", shadowOf(faith).getNextStartedActivity().getStringExtra("type"));
    }
}
