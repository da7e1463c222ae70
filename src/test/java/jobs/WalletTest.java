/*
 * Drives the wallet screens of signed-in user 1 under Robolectric through the JobTest helpers,
 * then checks what the screens show and what the backend's store holds. Amounts in the store are
 * thousandths of a yuan, so the seeded 500 yuan reads 500000 and a typed "100" becomes 100000.
 * Most tests sign in, fill an EditText, tap the confirm view and, where asked, enter the pay
 * password "654321". pickMember serves the screens that start a member chooser for a result.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.tanbo.activity.BalanceRechargeActivity;
import com.example.tanbo.activity.CreditActivity;
import com.example.tanbo.activity.IntegralChangeActivity;
import com.example.tanbo.activity.IntegralSendActivity;
import com.example.tanbo.activity.MeActivity;
import com.example.tanbo.activity.MoneyDetailActivity;
import com.example.tanbo.activity.MoneyTransfer_DetailActivity;
import com.example.tanbo.activity.WithdrawalActivity;
import com.example.tanbo.activity.WithdrawalRecordActivity;
import com.example.tanbo.fzt.R;

import pulldown.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Section 10: wallet and money. User 1 (张三) has 500 yuan, 200 points, 80 reward and 5 credit. */
public class WalletTest extends JobTest {

    /** Picks row N in the member chooser the screen started for a result, and hands the pick back. */
    private void pickMember(Activity from, int row) throws Exception {
        // The screen under test started the chooser for a result, so its intent comes from the
        // shadow's queue of such starts, not from getNextStartedActivity.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The chooser's class is read from the intent's component, so one helper serves both the
        // transfer and the points-gift screens; the intent is passed on so the chooser gets the
        // extras it was started with.
        Activity chooser = launch((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent);
        ListView list = ((PullToRefreshListView) chooser.findViewById(R.id.fzt_chooseSa_pulltoRefresh)).getRefreshableView();
        // A fresh row view is built from the adapter, with no view to reuse, and clicked with the
        // row as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // handBack returns the chooser's result to the starting screen, which then must show the
        // picked member.
        handBack(chooser, from);
    }

    @Test
    public void topUpWithAlipayLeavesAnUnpaidRecharge() throws Exception {
        signIn(1);
        BalanceRechargeActivity recharge = launch(BalanceRechargeActivity.class, new Intent());
        // Confirming with the amount empty must only toast a prompt.
        tap(recharge, R.id.fzt_balanceRecharge_tv_confirm);
        assertEquals("请输入充值金额。", toast());

        ((EditText) recharge.findViewById(R.id.fzt_balance_et_inputMoney)).setText("100");
        tap(recharge, R.id.fzt_balanceRecharge_tv_confirm);
        // The test waits for the cancelled-payment toast; the recharge row is written anyway, with
        // 100 yuan stored as 100000, while the balance stays at the seeded 500000 because nothing
        // was paid.
        await(() -> "用户中途取消".equals(toast()));
        JSONObject order = backend.data().getJSONArray("recharges").getJSONObject(0);
        assertEquals(1, order.getInt("uid"));
        assertEquals(100000, order.getLong("money"));
        assertEquals(500000, row("users", 1).getLong("money"));
    }

    @Test
    public void withdrawToTheDefaultCardFromTheMeTab() throws Exception {
        // meMenu(1, 0) gives user 1's Me tab; its withdraw entry opens a screen that preselects
        // the default card, shown as holder name and card number.
        Activity me = meMenu(1, 0);
        tap(me, R.id.fzt_me_layout_postMoney);
        WithdrawalActivity withdraw = next(me);
        assertTrue(texts(withdraw).contains("张三（6222000000000001）"));

        // An empty amount is refused with a prompt before any pay password is asked.
        tap(withdraw, R.id.fzt_withdrawal_tv_withdrawal);
        assertEquals("请输入提现金额。", toast());
        ((EditText) withdraw.findViewById(R.id.fzt_withdraw_et_money)).setText("100");
        tap(withdraw, R.id.fzt_withdrawal_tv_withdrawal);
        // A wrong pay password only toasts an error; the second, correct entry completes the
        // withdrawal.
        payPassword("111111");
        assertEquals("支付密码错误", toast());
        payPassword("654321");

        JSONObject w = last("withdrawals");
        assertEquals(100000, w.getLong("money"));
        // For 100 yuan the row holds money 100000 and fee 2000, yet the balance drops by the
        // amount alone, 500000 to 400000.
        assertEquals(2000, w.getLong("fee"));
        assertEquals(1, w.getInt("bank_id"));
        assertEquals(400000, row("users", 1).getLong("money"));
        // A successful withdrawal closes the screen.
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawAnAmountWithCents() throws Exception {
        Activity me = meMenu(1, 0);
        tap(me, R.id.fzt_me_layout_postMoney);
        WithdrawalActivity withdraw = next(me);
        ((EditText) withdraw.findViewById(R.id.fzt_withdraw_et_money)).setText("100.5");
        tap(withdraw, R.id.fzt_withdrawal_tv_withdrawal);
        payPassword("654321");
        // Cents survive the conversion: 100.5 yuan becomes 100500, and 500000 − 100500 leaves
        // 399500.
        assertEquals(100500, last("withdrawals").getLong("money"));
        assertEquals(399500, row("users", 1).getLong("money"));
    }

    @Test
    public void withdrawalRecordsShowWhatTheBackendHolds() throws Exception {
        signIn(1);
        WithdrawalRecordActivity records = launch(WithdrawalRecordActivity.class, new Intent());
        // The seeded withdrawal appears with its type text and its amount as yuan with one
        // decimal.
        assertTrue(rowTexts(records, R.id.fzt_withdrawalRecord_pulltoRefresh).contains("提现到银行卡"));
        assertTrue(texts(records).contains("100.0元"));
    }

    @Test
    public void transferBalanceToAChosenMember() throws Exception {
        signIn(1);
        MoneyTransfer_DetailActivity transfer = launch(MoneyTransfer_DetailActivity.class, new Intent());
        // Confirming before choosing a member is refused with a prompt.
        tap(transfer, R.id.fzt_moneyTransfer_tv_moneyTransfer);
        assertEquals("请选择转增会员。", toast());

        tap(transfer, R.id.relayout_moneyTransfer_member);
        // Row 0 of the chooser is user 2 (李四), as the label check below proves.
        pickMember(transfer, 0);
        assertTrue(texts(transfer).contains("李四（13800000002）"));
        ((EditText) transfer.findViewById(R.id.fzt_moneyTransfer_et_money)).setText("50");
        tap(transfer, R.id.fzt_moneyTransfer_tv_moneyTransfer);
        payPassword("654321");
        assertEquals(450000, row("users", 1).getLong("money"));
        // 50 yuan moves 50000: user 1 goes from 500000 to 450000, and user 2 ends at 150000, so it
        // started at 100000.
        assertEquals(150000, row("users", 2).getLong("money"));
    }

    @Test
    public void fundDetailsByType() throws Exception {
        signIn(1);
        MoneyDetailActivity detail = launch(MoneyDetailActivity.class, new Intent());
        // The screen opens on the balance type, whose seeded rows include a referral reward.
        assertTrue(rowTexts(detail, R.id.fzt_moneyDetail_pulltoRefresh).contains("推荐奖励"));
        android.widget.GridView grid = detail.findViewById(R.id.fzt_moneydetail_header2_gridView);
        // The points cell is found by scanning the grid's items for its text, not by a fixed
        // index, so a reordered grid still works.
        int points = 0;
        while (!"积分".equals(grid.getAdapter().getItem(points))) {
            points++;
        }
        grid.performItemClick(grid.getAdapter().getView(points, null, grid), points, points);
        // settle() runs before the checks; the points rows then include a consumption reward, and
        // user 1's 200 points must be shown.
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
        payPassword("654321");
        // 10 points convert one to one: points go from 200000 to 190000 and the balance from
        // 500000 to 510000.
        assertEquals(190000, row("users", 1).getLong("interal"));
        assertEquals(510000, row("users", 1).getLong("money"));
        // Afterwards the screen starts another activity with type "interal".
        assertEquals("interal", shadowOf(change).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void givePointsToTheChosenMember() throws Exception {
        signIn(1);
        IntegralSendActivity send = launch(IntegralSendActivity.class, new Intent());
        tap(send, R.id.relayout_integralSend_member);
        // Row 1 of the chooser is user 3, whose points are checked below.
        pickMember(send, 1);
        ((EditText) send.findViewById(R.id.et_integralSend_money)).setText("5");
        tap(send, R.id.fzt_integralSend_confirm);
        payPassword("654321");
        // Giving 5 points moves 5000: user 3 ends at 5000 and user 1 drops from 200000 to 195000.
        assertEquals(5000, row("users", 3).getLong("interal"));
        assertEquals(195000, row("users", 1).getLong("interal"));
    }

    @Test
    public void creditAndShoppingRecords() throws Exception {
        signIn(1);
        CreditActivity credit = launch(CreditActivity.class, new Intent());
        // The seeded credit of 5 and the total spending of 1200.0 must both appear.
        assertTrue(texts(credit).contains("5"));
        assertTrue(texts(credit).contains("总消费：1200.0"));
    }

    @Test
    public void headerShowsBalancePointsAndReward() throws Exception {
        signIn(1);
        // The row is changed before MeActivity launches, so its header must show these values, not
        // the seeded ones, each divided by 1000: 123450 reads 123.45, 7000 reads 7.0 and 2500
        // reads 2.5.
        row("users", 1).put("money", 123450).put("interal", 7000).put("money1", 2500);
        MeActivity me = launch(MeActivity.class, new Intent());
        assertTrue(texts(me).contains("余额：123.45"));
        assertTrue(texts(me).contains("积分：7.0"));
        assertTrue(texts(me).contains("奖励：2.5"));
    }
}
