/*
 * Checks that the scanner, given a picture through its album button or its launch intent, decodes
 * a code and opens the matching screen. It also exercises the two screens a scan leads to: the
 * member card and the merchant payment form. scan() is the shared step: it takes the scanner the
 * caller just started, answers its album request with a picture Uri, and returns the intent the
 * scanner started before finishing. Payment tests read the backend's offline_orders and users
 * rows, where amounts are stored at 1000 units per entered unit, so 88 entered is stored as 88000.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.tanbo.activity.Erweima_ResultActivity;
import com.example.tanbo.activity.LoginActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MipcaActivityCapture;
import com.example.tanbo.activity.MyErweimaActivity;
import com.example.tanbo.activity.RegisterActivity;
import com.example.tanbo.fzt.R;

import merchants.activity.SaoMaActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import Fragments.HomeFragment;

import MyView.PhoneCode_dialog;
import MyView.Project_Dialog;

/**
 * Section 16: scanning. The scanner reads the picture handed to it from the album; member codes hold
 * "member:ID", merchant codes "merchant:UID".
 */
public class ScanningTest extends JobTest {

    /** Opens the scanner the screen started, picks the picture from the album and returns what it opened. */
    private Intent scan(Activity from, Uri picture) throws Exception {
        // This must directly follow the tap that starts the scanner, because next(from) reads the
        // activity that screen started.
        MipcaActivityCapture scanner = next(from);
        tap(scanner, R.id.tv_album);
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        // The album result carries the picture Uri as its data, which the scanner decodes.
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        assertTrue(scanner.isFinishing());
        // The scanner finishes after decoding, and the screen it started is returned for the
        // caller to check.
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void scanFromTheHomeAndMeTabs() throws Exception {
        signIn(2);
        MainActivity main = launchMain();
        tap(main, R.id.fzt_storFragment_img_erweima);
        // A merchant code for uid 1 opens SaoMaActivity with id 1.
        Intent opened = scan(main, qrPicture("merchant:1"));
        assertEquals(SaoMaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("id", 0));

        tap(main, R.id.fzt_main_tv_me);
        // The Home fragment is found among the fragments the manager holds, and its scan button is
        // tapped even after switching to the Me tab.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                tap(tab.getView().findViewById(R.id.fzt_storFragment_img_erweima));
            }
        }
        // A member code for id 3 opens the member card screen with id 3.
        opened = scan(main, qrPicture("member:3"));
        assertEquals(Erweima_ResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("id", 0));
    }

    @Test
    public void scannedMemberCardThenRegisterOrTransfer() throws Exception {
        // The main screen is launched without signing in, so the card is viewed as a guest.
        launchMain();
        Activity card = launch(Erweima_ResultActivity.class, new Intent().putExtra("id", 1));
        assertTrue(texts(card).contains("张三•二维码"));
        assertTrue(texts(card).contains("0755-88880001"));
        assertTrue(texts(card).contains("金钻商家"));
        assertTrue(texts(card).contains("广东省深圳市南山区科技园1号"));

        tap(card, R.id.tv_register);
        Intent register = shadowOf(card).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // Register carries the card's phone number as its mobile extra.
        assertEquals("0755-88880001", register.getStringExtra("mobile"));
        tap(card, R.id.tv_transfer);
        // Transfer as a guest opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    /** User 2 (balance 100) pays shop 1 (owner user 1, balance 500) 88 by balance; a second 88 is refused. */
    @Test
    public void payAMerchantByScanWithBalance() throws Exception {
        signIn(2);
        Activity pay = launch(SaoMaActivity.class, new Intent().putExtra("id", 1));
        assertTrue(texts(pay).contains("张三数码生活馆"));
        tap(pay, R.id.fzt_offline_doOrder_tv_confirm);
        assertEquals("请先选择消费项目。", toast());

        // The first pass pays 88 from the balance of 100. The second pass, on a freshly launched
        // form, is refused because only 12 remain.
        for (int i = 0; i < 2; i++) {
            if (i == 1) pay = launch(SaoMaActivity.class, new Intent().putExtra("id", 1));
            tap(pay, R.id.fzt_offline_doOder_relayout_consumptionClassify);
            Project_Dialog projects = (Project_Dialog) ShadowDialog.getLatestDialog();
            ListView list = projects.findViewById(R.id.view_project_list);
            // A real row view for position 0 is passed, because the click handler may read the row
            // view.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ((EditText) pay.findViewById(R.id.et_money)).setText("88");
            tap(pay, R.id.fzt_offline_doOrder_tv_confirm);
            payPassword("654321");
        }
        assertEquals("余额不足", toast());

        JSONObject order = last("offline_orders");
        assertEquals(2, order.getInt("uid"));
        assertEquals(1, order.getInt("shop_id"));
        assertEquals("餐饮消费", order.getString("title"));
        assertEquals(88000, order.getLong("money"));
        // User 2 goes from 100000 to 100000 − 88000 = 12000. The owner, user 1, goes from 500000
        // to 500000 + 88000 = 588000.
        assertEquals(12000, row("users", 2).getLong("money"));
        assertEquals(588000, row("users", 1).getLong("money"));
    }

    @Test
    public void guestPaysAMerchantWithAlipay() throws Exception {
        Activity pay = launch(SaoMaActivity.class, new Intent().putExtra("id", 1));
        tap(pay, R.id.fzt_offline_doOder_relayout_consumptionClassify);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.view_project_list);
        // Position 1 of the project list is the category stored as the order title below.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ((EditText) pay.findViewById(R.id.et_money)).setText("80");
        tap(pay, R.id.fzt_offline_doOrder_tv_confirm);
        // A guest must pick a third-party payment, so using the balance is refused.
        assertEquals("未登录用户必须选择第三方支付。", toast());

        tap(pay, R.id.relayout_ctPay);
        // The first child of the payment-type layout is the first third-party payment option.
        tap(((ViewGroup) pay.findViewById(R.id.layout_payType)).getChildAt(0));
        tap(pay, R.id.fzt_offline_doOrder_tv_confirm);
        Dialog verify = ShadowDialog.getLatestDialog();
        // Before a guest pays, a phone-verification dialog is shown.
        assertTrue(verify instanceof PhoneCode_dialog);
        ((EditText) verify.findViewById(R.id_2.tv_phoneNumber)).setText("13900000088");
        tap(verify.findViewById(R.id_2.tv_getCode));
        ((EditText) verify.findViewById(R.id_2.tv_VerificationCode)).setText(backend.lastSmsCode("13900000088"));
        tap(verify.findViewById(R.id.tv_confirm));
        // In the test environment the payment comes back as cancelled by the user, and the test
        // waits for that toast.
        await(() -> "用户中途取消".equals(toast()));

        JSONObject order = last("offline_orders");
        assertEquals("数码配件", order.getString("title"));
        // The order row is still written, with status 1 and 80 stored as 80000, and the form
        // finishes.
        assertEquals(1, order.getInt("status"));
        assertEquals(80000, order.getLong("money"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void myCodeScansToMyCard() throws Exception {
        signIn(1);
        MainActivity main = launchMain();
        tap(main, R.id.fzt_main_tv_me);
        MyErweimaActivity mine = launch(MyErweimaActivity.class, new Intent());
        ImageView code = mine.findViewById(R.id.fzt_myErweima_erweimaPic);
        // The code image is set asynchronously, so the test waits until it is a bitmap.
        await(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Masking with 0xFFFFFF drops the alpha byte and keeps only the RGB bits, so 0xFF000000
        // becomes 0x000000 and 0xFFFFFFFF becomes 0xFFFFFF.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }

        // Here the picture goes in as the launch intent's data instead of through the album, and
        // the scanner decodes it on launch.
        Activity scanner = launch(MipcaActivityCapture.class, new Intent().setData(picture(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Erweima_ResultActivity.class.getName(), opened.getComponent().getClassName());
        // User 1's own code scans to the member card for id 1.
        assertEquals(1, opened.getIntExtra("id", 0));
    }
}
