package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.tanbo.activity.BalanceRechargeActivity;
import com.example.tanbo.activity.CreditActivity;
import com.example.tanbo.activity.IntegralChangeActivity;
import com.example.tanbo.activity.IntegralSendActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MeActivity;
import com.example.tanbo.activity.MoneyDetailActivity;
import com.example.tanbo.activity.MoneyTransfer_DetailActivity;
import com.example.tanbo.activity.WithdrawalActivity;
import com.example.tanbo.activity.WithdrawalRecordActivity;
import com.example.tanbo.fzt.R;

import MyView.Pay_Dialog;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Section 10: wallet and money. User 1 (张三) has 500 yuan, 200 points, 80 reward and 5 credit. */
public class WalletTest extends JobTest {

    private JSONObject user(int id) throws Exception {
        JSONArray users = backend.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** Types the pay password into the dialog the screen opened and confirms. */
    static void payPassword(JobTest test, String password) throws Exception {
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Pay_Dialog) {
                dialog = d;
            }
        }
        ((EditText) dialog.findViewById(R.id.view_input_edit)).setText(password);
        test.tap(dialog.findViewById(R.id.tv_confirm));
    }

    /** Picks row N in the member chooser the screen started for a result, and hands the pick back. */
    static void pickMember(JobTest test, Activity from, int row) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity chooser = test.launch((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent);
        ListView list = ((PullToRefreshListView) chooser.findViewById(R.id.fzt_chooseSa_pulltoRefresh)).getRefreshableView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(from).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        test.settle();
    }

    /** The texts of every row the list's adapter holds, drawn or not (headers included). */
    static List<String> rowTexts(Activity activity, int pullToRefreshId) {
        ListView list = ((PullToRefreshListView) activity.findViewById(pullToRefreshId)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    @Test
    public void topUpWithAlipayLeavesAnUnpaidRecharge() throws Exception {
        signIn(1);
        BalanceRechargeActivity recharge = launch(BalanceRechargeActivity.class, new Intent());
        tap(recharge, R.id.fzt_balanceRecharge_tv_confirm);
        assertEquals("请输入充值金额。", toast());

        ((EditText) recharge.findViewById(R.id.fzt_balance_et_inputMoney)).setText("100");
        tap(recharge, R.id.fzt_balanceRecharge_tv_confirm);
        await(() -> "用户中途取消".equals(toast()));
        JSONObject order = backend.data().getJSONArray("recharges").getJSONObject(0);
        assertEquals(1, order.getInt("uid"));
        assertEquals(100000, order.getLong("money"));
        assertEquals(500000, user(1).getLong("money"));
    }

    @Test
    public void withdrawToTheDefaultCardFromTheMeTab() throws Exception {
        signIn(1);
        MainActivity main = launchMain();
        tap(main, R.id.fzt_main_tv_me);
        tap(((ViewGroup) main.findViewById(R.id.id_menulayout)).getChildAt(0));
        Activity me = next(main);
        tap(me, R.id.fzt_me_layout_postMoney);
        WithdrawalActivity withdraw = next(me);
        assertTrue(texts(withdraw).contains("张三（6222000000000001）"));

        tap(withdraw, R.id.fzt_withdrawal_tv_withdrawal);
        assertEquals("请输入提现金额。", toast());
        ((EditText) withdraw.findViewById(R.id.fzt_withdraw_et_money)).setText("100");
        tap(withdraw, R.id.fzt_withdrawal_tv_withdrawal);
        payPassword(this, "111111");
        assertEquals("支付密码错误", toast());
        payPassword(this, "654321");

        JSONArray rows = backend.data().getJSONArray("withdrawals");
        JSONObject w = rows.getJSONObject(rows.length() - 1);
        assertEquals(100000, w.getLong("money"));
        assertEquals(2000, w.getLong("fee"));
        assertEquals(1, w.getInt("bank_id"));
        assertEquals(400000, user(1).getLong("money"));
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawalRecordsShowWhatTheBackendHolds() throws Exception {
        signIn(1);
        WithdrawalRecordActivity records = launch(WithdrawalRecordActivity.class, new Intent());
        assertTrue(rowTexts(records, R.id.fzt_withdrawalRecord_pulltoRefresh).contains("提现到银行卡"));
        assertTrue(texts(records).contains("100.0元"));
    }

    @Test
    public void transferBalanceToAChosenMember() throws Exception {
        signIn(1);
        MoneyTransfer_DetailActivity transfer = launch(MoneyTransfer_DetailActivity.class, new Intent());
        tap(transfer, R.id.fzt_moneyTransfer_tv_moneyTransfer);
        assertEquals("请选择转增会员。", toast());

        tap(transfer, R.id.relayout_moneyTransfer_member);
        pickMember(this, transfer, 0);
        assertTrue(texts(transfer).contains("李四（13800000002）"));
        ((EditText) transfer.findViewById(R.id.fzt_moneyTransfer_et_money)).setText("50");
        tap(transfer, R.id.fzt_moneyTransfer_tv_moneyTransfer);
        payPassword(this, "654321");
        assertEquals(450000, user(1).getLong("money"));
        assertEquals(150000, user(2).getLong("money"));
    }

    @Test
    public void fundDetailsByType() throws Exception {
        signIn(1);
        MoneyDetailActivity detail = launch(MoneyDetailActivity.class, new Intent());
        assertTrue(rowTexts(detail, R.id.fzt_moneyDetail_pulltoRefresh).contains("推荐奖励"));
        android.widget.GridView grid = detail.findViewById(R.id.fzt_moneydetail_header2_gridView);
        int points = 0;
        while (!"积分".equals(grid.getAdapter().getItem(points))) {
            points++;
        }
        grid.performItemClick(grid.getAdapter().getView(points, null, grid), points, points);
        settle();
        assertTrue(rowTexts(detail, R.id.fzt_moneyDetail_pulltoRefresh).contains("消费奖励"));
        assertTrue(texts(detail).contains("200"));
    }

    @Test
    public void exchangePointsIntoMoney() throws Exception {
        signIn(1);
        IntegralChangeActivity change = launch(IntegralChangeActivity.class, new Intent());
        ((EditText) change.findViewById(R.id.fzt_balance_et_inputMoney)).setText("10");
        tap(change, R.id.fzt_integral_tv_confirm);
        payPassword(this, "654321");
        assertEquals(190000, user(1).getLong("interal"));
        assertEquals(510000, user(1).getLong("money"));
        assertEquals("interal", shadowOf(change).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void givePointsToTheChosenMember() throws Exception {
        signIn(1);
        IntegralSendActivity send = launch(IntegralSendActivity.class, new Intent());
        tap(send, R.id.relayout_integralSend_member);
        pickMember(this, send, 1);
        ((EditText) send.findViewById(R.id.et_integralSend_money)).setText("5");
        tap(send, R.id.fzt_integralSend_confirm);
        payPassword(this, "654321");
        assertEquals(5000, user(3).getLong("interal"));
        assertEquals(195000, user(1).getLong("interal"));
    }

    @Test
    public void creditAndShoppingRecords() throws Exception {
        signIn(1);
        CreditActivity credit = launch(CreditActivity.class, new Intent());
        assertTrue(texts(credit).contains("5"));
        assertTrue(texts(credit).contains("总消费：1200.0"));
    }

    @Test
    public void headerShowsBalancePointsAndReward() throws Exception {
        signIn(1);
        user(1).put("money", 123450).put("interal", 7000).put("money1", 2500);
        MeActivity me = launch(MeActivity.class, new Intent());
        assertTrue(texts(me).contains("余额：123.45"));
        assertTrue(texts(me).contains("积分：7.0"));
        assertTrue(texts(me).contains("奖励：2.5"));
    }
}
