/*
 * Robolectric tests for the delivery-address and bank-card screens, run against the backend rows
 * that JobTest exposes through backend.data() and row(). Each list test signs in user 1 and
 * launches the main screen before opening its list. It then drives the list or form with taps and
 * typed text, and checks both the backend rows and the shown text. New and edited entries come
 * from a second screen that is started for a result; the result is handed back to the list, which
 * then shows the change. The last test checks that launching the main screen writes the region
 * tree to shared preferences.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.tanbo.activity.AddBankActivity;
import com.example.tanbo.activity.AddGoodsAddressActivity;
import com.example.tanbo.activity.BankInformationActivity;
import com.example.tanbo.activity.DeliveryAddressActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Section 11: delivery addresses and bank cards. The screens read the region tree that MainActivity
 * keeps, so each test starts the app first.
 */
public class AddressesTest extends JobTest {

    /**
     * Taps each region field of the form in turn and chooses from the list it opens, in the order
     * province, city, county. Both form tests expect the chosen county to be saved as 440304.
     */
    private void chooseRegion(Activity form, int province, int city, int county) throws Exception {
        tap(form, province);
        choose("广东省");
        tap(form, city);
        choose("深圳市");
        tap(form, county);
        choose("福田区");
    }

    /**
     * Signs in user 1 and launches the main screen first, since the class's screens read the
     * region tree it keeps. setup() takes the activity through create, start and resume, and
     * settle() runs before the controller is handed back.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        signIn(1);
        launchMain();
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent()).setup();
        settle();
        return controller;
    }

    @Test
    public void manageDeliveryAddresses() throws Exception {
        // Adds addresses 3 and 4 for user 1, both non-default. The list then has three rows:
        // address 1, then 3, then 4, as the row indexes below assume.
        backend.data().getJSONArray("addresses").put(new JSONObject("{id:3,uid:1,name:'张三',tel:'13800000001',"
                + "province:440000,city:440300,country:440304,address:'福田路9号',default:0}"));
        backend.data().getJSONArray("addresses").put(new JSONObject("{id:4,uid:1,name:'张三',tel:'13800000001',"
                + "province:440000,city:440300,country:440304,address:'福田路10号',default:0}"));
        ActivityController<DeliveryAddressActivity> controller = open(DeliveryAddressActivity.class);
        DeliveryAddressActivity screen = controller.get();
        assertTrue(texts(screen).contains("广东省深圳市南山区科技园1号"));
        ViewGroup rows = screen.findViewById(R.id.fzt_deliveryAddress_layout_Add);

        // Row 1 is address 3. The backend is checked only after pause() and settle(), and address
        // 1 loses its default flag at the same time.
        tap(rows.getChildAt(1).findViewById(R.id.layout_choose));
        controller.pause();
        settle();
        assertEquals(1, row("addresses", 3).getInt("default"));
        assertEquals(0, row("addresses", 1).getInt("default"));

        // The delete needs the confirm tap in the popup. Afterwards address 1 is gone and two rows
        // remain, so row 1 now holds address 4.
        tap(rows.getChildAt(0).findViewById(R.id.fzt_deliveryAddress_layout_delete));
        tapInPopup(R.id.zt_popSimple_tv_delete);
        assertEquals(null, row("addresses", 1));
        assertEquals(2, rows.getChildCount());

        // The labels swap on the tap alone. resume().pause() runs one more pause, after which the
        // backend has 4 as the default and 3 cleared.
        tap(rows.getChildAt(1).findViewById(R.id.layout_choose));
        shows(rows.getChildAt(0), "设为默认");
        shows(rows.getChildAt(1), "默认");
        controller.resume().pause();
        settle();
        assertEquals(1, row("addresses", 4).getInt("default"));
        assertEquals(0, row("addresses", 3).getInt("default"));
    }

    @Test
    public void addDeliveryAddress() throws Exception {
        DeliveryAddressActivity form = open(DeliveryAddressActivity.class).get();
        tap(form, R.id.fzt_delivery_tv_Add);
        // The add screen is started for a result, so the test takes the started intent and
        // launches the form with it.
        ShadowActivity.IntentForResult started = shadowOf((Activity) form).getNextStartedActivityForResult();
        Activity add = launch(AddGoodsAddressActivity.class, started.intent);
        // With every field blank, confirming is expected to stop at the phone check and show its
        // message.
        tap(add, R.id.fzt_addGoodsAddress_tv_confirm);
        assertEquals("手机格式不正确，请确认后重新填写。", toast());

        type(add, R.id.fzt_addGoodsAddress_et_userName, "王小二");
        type(add, R.id.fzt_addGoodsAddress_et_phoneNumber, "13900000009");
        type(add, R.id.fzt_addGoodsAddress_et_address, "华强北8号");
        chooseRegion(add, R.id.fzt_addGoodsAddress_relayout_province, R.id.fzt_addGoodsAddress_relayout_city, R.id.fzt_addGoodsAddress_relayout_county);
        tap(add, R.id.fzt_addGoodsAddress_tv_confirm);
        // The new address is expected to be stored as row 3, with 福田区 as country 440304.
        JSONObject a = row("addresses", 3);
        assertEquals("王小二", a.getString("name"));
        assertEquals(440304, a.getInt("country"));
        // handBack passes the form's result to the list, which then shows the address built from
        // the three region names and the street.
        handBack(add, form);
        assertTrue(texts(form).contains("广东省深圳市福田区华强北8号"));
    }

    @Test
    public void editDeliveryAddress() throws Exception {
        DeliveryAddressActivity list = open(DeliveryAddressActivity.class).get();
        ViewGroup rows = list.findViewById(R.id.fzt_deliveryAddress_layout_Add);
        // Editing row 0 opens the same form as adding, filled from address 1, so its county 南山区
        // already shows.
        tap(rows.getChildAt(0).findViewById(R.id.fzt_deliveryAddress_layout_edit));
        ShadowActivity.IntentForResult started = shadowOf((Activity) list).getNextStartedActivityForResult();
        Activity edit = launch(AddGoodsAddressActivity.class, started.intent);
        assertTrue(texts(edit).contains("南山区"));
        type(edit, R.id.fzt_addGoodsAddress_et_address, "科技园2号");
        tap(edit, R.id.fzt_addGoodsAddress_tv_confirm);
        assertEquals("科技园2号", row("addresses", 1).getString("address"));
        handBack(edit, list);
        assertTrue(texts(list).contains("广东省深圳市南山区科技园2号"));
    }

    @Test
    public void manageBankCards() throws Exception {
        // A second, non-default card is added, so the list has two rows: card 1, then card 2.
        backend.data().getJSONArray("cards").put(new JSONObject("{id:2,uid:1,name:'张三',type:2,title:'中国建设银行',pic:'/static/bank/2.png',"
                + "number:'6227000000000009',address:'深圳福田支行',province:440000,city:440300,country:440304,default:0}"));
        ActivityController<BankInformationActivity> controller = open(BankInformationActivity.class);
        BankInformationActivity screen = controller.get();
        assertTrue(texts(screen).contains("开户点：深圳福田支行"));
        ViewGroup rows = screen.findViewById(R.id.fzt_bankInformation_layout_Add);

        // As with addresses, the new default card is checked only after the screen pauses.
        tap(rows.getChildAt(1).findViewById(R.id.fzt_bankInformation_layout_moren));
        controller.pause();
        settle();
        assertEquals(1, row("cards", 2).getInt("default"));

        // After card 1 is deleted through the popup, only one row is left.
        tap(rows.getChildAt(0).findViewById(R.id.fzt_bankInformation_layout_delete));
        tapInPopup(R.id.zt_popSimple_tv_delete);
        assertEquals(null, row("cards", 1));
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void addBankCard() throws Exception {
        BankInformationActivity list = open(BankInformationActivity.class).get();
        tap(list, R.id.fzt_bankInformation_tv_Add);
        ShadowActivity.IntentForResult started = shadowOf((Activity) list).getNextStartedActivityForResult();
        Activity add = launch(AddBankActivity.class, started.intent);
        // With nothing filled in, the bank type is the check that fails.
        tap(add, R.id.fzt_addBank_tv_confirm);
        assertEquals("请选择银行类型。", toast());

        tap(add, R.id.bank_layout);
        choose("中国建设银行");
        chooseRegion(add, R.id.fzt_addBank_relayout_province, R.id.fzt_addBank_relayout_city, R.id.fzt_addBank_relayout_county);
        type(add, R.id.fzt_addBank_et_bankIntel, "深圳华强支行");
        type(add, R.id.fzt_addBank_et_userName, "张三");
        type(add, R.id.fzt_addBank_et_userNumber, "6227000000000123");
        tap(add, R.id.fzt_addBank_tv_confirm);
        JSONObject card = row("cards", 2);
        assertEquals("中国建设银行", card.getString("title"));
        assertEquals(440304, card.getInt("country"));
        handBack(add, list);
        assertTrue(texts(list).contains("开户点：深圳华强支行"));
    }

    @Test
    public void mainKeepsTheRegionTree() throws Exception {
        // Adds county 宝安区 under city 440300. Preference file json_allAddress is then expected to
        // hold it: allCountry maps each city id to its counties by id, and allProvence maps each
        // province id to its name.
        backend.data().getJSONArray("regions").put(new JSONObject("{id:440306,parent_id:440300,title:'宝安区'}"));
        launchMain();
        JSONObject counties = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("json_allAddress", Context.MODE_PRIVATE).getString("allCountry", "{}"));
        assertEquals("宝安区", counties.getJSONObject("440300").getJSONObject("440306").getString("title"));
        assertEquals("广东省", new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("json_allAddress", Context.MODE_PRIVATE).getString("allProvence", "{}")).getString("440000"));
    }
}
