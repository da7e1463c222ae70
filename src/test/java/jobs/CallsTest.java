/*
 * Robolectric tests for two kinds of call: the in-app voice call made through the Hyphenate chat
 * client, and the ordinary call through the system phone app. The chat helper registers accounts
 * named after user ids and signs one in before a test opens the member list. The After method
 * signs out, so each test starts without a chat session.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import baidu.location.VoiceCallActivity;

import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MyMemberActivity;
import com.example.tanbo.fzt.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import diamond.activity.MymemersActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import pulldown.PullToRefreshListView;

/** Section 19 of JOBS.md: the in-app voice call (chat stand-in) and the ordinary phone call. */
public class CallsTest extends JobTest {

    /** The chat state the logins leave: each user's account "fzt_<id>d" registered, the first one signed in. */
    private static void chat(int signedIn, int... others) throws Exception {
        // Every other user's account is registered first so the call has an account to ring; each
        // password is the account name.
        for (int uid : others) {
            register("fzt_" + uid + "d");
        }
        String me = "fzt_" + signedIn + "d";
        register(me);
        // A failed login throws from the callback, which fails the test.
        EMClient.getInstance().login(me, me, new EMCallBack() {
            public void onSuccess() { }
            public void onProgress(int progress, String status) { }
            public void onError(int code, String message) { throw new AssertionError(message); }
        });
    }

    private static void register(String name) {
        // createAccount throws for an account that already exists; that is ignored so the helper
        // can run in every test.
        try {
            EMClient.getInstance().createAccount(name, name);
        } catch (HyphenateException e) {
            // registered by an earlier login
        }
    }

    @After
    public void signOutOfChat() {
        // Signing out after each test keeps one test's chat session from reaching the next.
        EMClient.getInstance().logout(true);
    }

    /** 19.1: MeAct▸我的会员 → a member's menu → 拨打电话 → 流量电话 rings the member's chat account. */
    @Test
    public void inAppVoiceCall() throws Exception {
        chat(1, 2);
        signIn(1);
        MyMemberActivity members = launch(MyMemberActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.fzt_myMember_pulltoRefresh)).getRefreshableView();
        // The rows fill in after launch, so the test waits until the adapter holds more than two
        // items, header included, before reading row 1.
        await(() -> list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(texts(row).contains("李四（13800000002）"));
        tap(row.findViewById(R.id.fzt_me_layout_myMember_img_menu));
        tap(row.findViewById(R.id.fzt_me_layout_myMember_layout_call));
        choose("流量电话");

        // The call screen receives the callee's account name, fzt_2d, and shows 李四 while ringing.
        VoiceCallActivity call = next(members);
        assertEquals("fzt_2d", call.getIntent().getStringExtra("username"));
        assertTrue(texts(call).toString(), texts(call).contains("李四") && texts(call).contains("正在呼叫…"));
        assertTrue(EMClient.getInstance().callManager().isCalling());
        // Hanging up finishes the call screen.
        tap(call, R.id.tv_hangup);
        assertTrue(call.isFinishing());
    }

    /**
     * 19.2: a merchant's page → 电话 → 普通电话 places the call to the shop's number (流量电话 needs a
     * login); the diamond member list only opens the dialer, at its fixed number.
     */
    @Test
    public void ordinaryPhoneCall() throws Exception {
        // No one is signed in here, so 流量电话 is refused with a login toast.
        MerchantsFragment_DetailActivity shop = launch(MerchantsFragment_DetailActivity.class, new Intent().putExtra("id", 1));
        tap(shop, R.id.tv_call);
        choose("流量电话");
        assertEquals("请先登录,才能使用该功能。", toast());

        tap(shop, R.id.tv_call);
        choose("普通电话");
        // 普通电话 places the call at once, with ACTION_CALL to the first shop's tel.
        Intent call = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + backend.data().getJSONArray("shops").getJSONObject(0).getString("tel"), call.getDataString());

        MymemersActivity members = launch(MymemersActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.fzt_myMember_pulltoRefresh)).getRefreshableView();
        // In the diamond member list, the call button opens the dialer with ACTION_DIAL at a fixed
        // number, whichever row is tapped.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.fzt_me_layout_myMember_layout_call));
        Intent dial = Shadows.shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00000000000", dial.getDataString());
    }
}
