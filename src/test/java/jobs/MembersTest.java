/*
 * Robolectric tests of the member screens for user 1. They cover the member list with its level
 * filter and call button, and the form that registers a new member under the signed-in user with
 * an SMS code. List rows are read as name-and-phone strings, and the new member is checked in the
 * test backend's users table after submission.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.tanbo.activity.LockingRemermberActivity;
import com.example.tanbo.activity.MyMemberActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;

import pulldown.PullToRefreshListView;

/** Section 12: members and referrals (the scanned member's card is in ScanningTest). */
public class MembersTest extends JobTest {

    @Test
    public void myMembersFilteredByLevelAndCalled() throws Exception {
        signIn(1);
        MyMemberActivity screen = launch(MyMemberActivity.class, new Intent());
        assertTrue(rowTexts(screen, R.id.fzt_myMember_pulltoRefresh).contains("李四（13800000002）"));
        assertTrue(rowTexts(screen, R.id.fzt_myMember_pulltoRefresh).contains("王五（13800000003）"));

        // Filtering by the merchant-member level drops user 2 and keeps user 3, so only user 3 is
        // left in the list.
        tap(screen, R.id.fzt_myMember_tv_level);
        choose("商家会员");
        assertFalse(rowTexts(screen, R.id.fzt_myMember_pulltoRefresh).contains("李四（13800000002）"));
        assertTrue(rowTexts(screen, R.id.fzt_myMember_pulltoRefresh).contains("王五（13800000003）"));

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.fzt_myMember_pulltoRefresh)).getRefreshableView();
        // The ListView's adapter includes header views, so position getHeaderViewsCount() is the
        // first data row, which here is user 3.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        tap(row.findViewById(R.id.fzt_me_layout_myMember_layout_call));
        choose("流量电话");
        Intent call = shadowOf(screen).getNextStartedActivity();
        // The call choice starts another screen whose username extra carries the member's id, 3 in
        // this case.
        assertEquals("fzt_3d", call.getStringExtra("username"));
    }

    @Test
    public void lockANewMemberBySmsCode() throws Exception {
        signIn(1);
        launchMain();
        Activity form = launch(LockingRemermberActivity.class, new Intent());
        // Submitting the form before any field is filled only shows the all-fields-required toast.
        tap(form, R.id.fzt_lockingRemermber_postExit);
        assertEquals("所有数据必须全部填写，请确认后重新提交。", toast());

        type(form, R.id.fzt_lockingRemerber_et_phoneNumber, "13900000077");
        tap(form, R.id.fzt_lockingRemerber_et_getCode);
        // The code is read back from the test backend. This proves a code was sent to that number
        // before the test types it in.
        assertNotNull(backend.lastSmsCode("13900000077"));
        type(form, R.id.fzt_lockingRemerber_et_verificationCode, backend.lastSmsCode("13900000077"));
        type(form, R.id.fzt_lockingRemerber_et_loginPasseord, "abc123");
        type(form, R.id.fzt_lockingRemerber_et_payPassword, "654321");
        type(form, R.id.fzt_lockingRemerber_et_name, "赵七");
        type(form, R.id.fzt_lockingRemerber_et_ID, "110105199003071239");
        type(form, R.id.fzt_lockingRemerber_et_nickName, "小赵");
        type(form, R.id.fzt_lockingRemerber_et_email, "zhao@example.com");
        type(form, R.id.fzt_lockingRemerber_et_detailAddress, "建国路1号");
        tap(form, R.id.fzt_lockingRember_relayout_province);
        choose("北京市");
        tap(form, R.id.fzt_lockingRember_relayout_city);
        choose("北京市");
        tap(form, R.id.fzt_lockingRember_relayout_county);
        choose("朝阳区");
        tap(form, R.id.fzt_lockingRemermber_postExit);

        JSONObject member = last("users");
        assertEquals("13900000077", member.getString("mobile"));
        // parent_id equals 1, the signed-in user, and the form closes once the backend has stored
        // the record.
        assertEquals(1, member.getInt("parent_id"));
        assertEquals("赵七", member.getString("name"));
        assertEquals(110105, member.getInt("country"));
        assertTrue(form.isFinishing());
    }
}
