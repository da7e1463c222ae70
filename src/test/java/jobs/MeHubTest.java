/*
 * Robolectric tests of the Me tab reached from the main screen: the quota notice it pops up, the
 * avatar zoom at the centre of the circular menu, the personal centre, the turntable-detail
 * transfer dialogs and the feedback question list. Every test goes through hub, which signs in a
 * user with a head image, launches the main activity and taps the Me tab. The tab then opens a
 * notice dialog, and tests that tap the tab's own buttons dismiss that dialog first.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MeActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.activity.ProblemFeedbackActivity;
import com.example.tanbo.fzt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import MyView.CircleMenuLayout;

/** Section 6 of JOBS.md: the [Me] hub (HomeFragment) and the personal centre. */
public class MeHubTest extends JobTest {

    /**
     * Returns the main activity with the Me tab showing for the given user id. The notice dialog
     * opened by the tab is left open for the caller.
     */
    private MainActivity hub(int uid) throws Exception {
        signInWithHead(uid);
        MainActivity main = launchMain();
        tap(main, R.id.fzt_main_tv_me);
        return main;
    }

    @Test
    public void hubShowsQuotaNoticeAndZoomsTheAvatar() throws Exception {
        MainActivity main = hub(2);
        assertEquals("李四", MyApplication.getMyData().getName());
        Dialog notice = ShadowDialog.getLatestDialog();
        String shown = String.join(" ", texts(notice.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("李四") && shown.contains("100.0 元"));
        notice.dismiss();
        CircleMenuLayout menu = (CircleMenuLayout) main.findViewById(R.id.id_menulayout);
        // A press and a release 50 ms apart at the exact centre of the circle menu act as a tap on
        // its centre, which opens the picture viewer for the avatar. The URL checked below ends in
        // the user id, 2.
        float x = menu.getWidth() / 2f, y = menu.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        PicViewActivity zoom = next(main);
        assertEquals("http://www.shop-api.example/static/head/2.png", zoom.getIntent().getStringExtra("url"));
    }

    @Test
    public void personalCentreShowsNameLevelAndBalances() throws Exception {
        MainActivity main = hub(2);
        CircleMenuLayout menu = (CircleMenuLayout) main.findViewById(R.id.id_menulayout);
        // Child 0 of the circle menu opens the personal centre, where the balance and points
        // appear as labelled texts.
        tap(menu.getChildAt(0));
        MeActivity me = next(main);
        String shown = String.join(" ", texts(me));
        assertTrue(shown, shown.contains("李四") && shown.contains("余额：100.0") && shown.contains("积分：50.0"));
    }

    /** 转盘详情 → 转入 only asks for confirmation and closes; the balance stays. */
    @Test
    public void turntableDetailTransferOnlyCloses() throws Exception {
        MainActivity main = hub(2);
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, R.id.tv_detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        tap(detail.findViewById(R.id.tv_transfer));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定将余额转入账户。"));
        tap(confirm.getWindow().findViewById(R.id.tv_confirm));
        tap(detail.findViewById(R.id.tv_confirm));
        assertFalse(confirm.isShowing() || detail.isShowing());
        // The second record of users is user 2. Its money field still holds 100000, the value the
        // personal centre shows as a 100.0 balance, so the transfer changed nothing.
        assertEquals(100000, backend.data().getJSONArray("users").getJSONObject(1).getInt("money"));
    }

    @Test
    public void feedbackListShowsTheUsersQuestions() throws Exception {
        MainActivity main = hub(1);
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, R.id.relayout_feedBack);
        ProblemFeedbackActivity faq = next(main);
        // The question list fills only after the backend replies, so the test waits for a question
        // to appear before it checks the category label.
        await(() -> texts(faq).contains("提现多久到账？"));
        assertTrue(texts(faq).contains("[使用问题]"));
    }
}
