/*
 * Robolectric test of the diamond dashboard that meMenu(1, 3) opens for user 1. It checks the name
 * shown, the entry that only shows a toast, and that each of four entries starts its own screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.tanbo.activity.LockingRemermberActivity;
import com.example.tanbo.activity.MyMemberActivity;
import com.example.tanbo.fzt.R;

import org.junit.Test;
import org.robolectric.Shadows;

import diamond.activity.GoldenDiamondActivity;
import diamond.activity.ReportMerchantsActivity;
import galmezo.activity.BusinessManagementActivity;

/** Section 15 of JOBS.md: the diamond dashboard, reached from [Me] → 金钻. */
public class DiamondTest extends JobTest {

    @Test
    public void dashboardShowsTheMemberAndOpensItsEntries() throws Exception {
        GoldenDiamondActivity diamond = meMenu(1, 3);
        assertTrue(texts(diamond).toString(), texts(diamond).contains("张三"));

        tap(diamond, R.id.fzt_diamond_tv_newAdd);
        assertEquals("暂时不支持跳转。", toast());

        // entries and screens are parallel arrays: index i of one must match index i of the other.
        int[] entries = {R.id.fzt_diamond_layout_myMerchats, R.id.fzt_diamond_layout_reportMerchats,
                R.id.fzt_diamond_layout_myMember, R.id.fzt_diamond_layout_lockMember};
        Class<?>[] screens = {BusinessManagementActivity.class, ReportMerchantsActivity.class,
                MyMemberActivity.class, LockingRemermberActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(diamond, entries[i]);
            // peekNextStartedActivity leaves the intent queued. It is taken off below, so the next
            // loop pass peeks at its own intent.
            assertEquals(screens[i].getName(), Shadows.shadowOf(diamond).peekNextStartedActivity().getComponent().getClassName());
            if (i != 1) {
                Shadows.shadowOf(diamond).getNextStartedActivity();
            } else {
                // 报备商家 is the area manager's report form (section 14) without its salesman/upline rows.
                ReportMerchantsActivity report = next(diamond);
                // The report screen is really opened, to check that the layout_choose row is
                // hidden while the name field still shows.
                assertEquals(View.GONE, report.findViewById(R.id.layout_choose).getVisibility());
                assertEquals(View.VISIBLE, report.findViewById(R.id.et_merchantsName).getVisibility());
            }
        }
    }
}
