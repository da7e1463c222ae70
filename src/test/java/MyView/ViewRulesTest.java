/*
 * Robolectric tests that drive the pulldown list, the PelvaNia grid, the payment dialog from
 * IntetnetState and EmptyLayout through real touch events, clicks and main-looper time, then check
 * which callbacks each one fires. Each test records callback names in the calls list and compares
 * its content or size. A fresh activity is built before each test, and show places the view under
 * test in it.
 */
package MyView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Utils.IntetnetState;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import PelvaNia.PullToRefreshGridView;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * The rules the list and form screens rest on: which refresh callback a pull or a scroll reaches,
 * what the payment-password dialog reports, and the states of the empty/error layer.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so this record starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through its whole start-up, so setContentView in show has a
        // live window to lay out in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        activity.setContentView(root);
        // Idling the main looper runs the queued measure and layout passes, so the view has its
        // size before any touch arrives.
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down at fromY and moved in steps to toY, then lifted. */
    private static void drag(View view, float fromY, float toY) {
        // All events share one down time; each move is stamped 50 ms after the one before and the
        // lift at 600 ms, so the gesture reads as one steady drag.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps: for fromY 20 and toY 420, the fifth move lands at 20 + 400·5/10 =
            // 220 and the tenth at exactly 420.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 50, toY, 0));
        // Runs whatever the release posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private PullToRefreshListView listOf(int items) {
        PullToRefreshListView list = new PullToRefreshListView(activity, null);
        // Pull-up by gesture is off, so the only "up" a list test can see comes from the
        // scroll-load path.
        list.setPullLoadEnabled(false);
        // Scroll-load adds the loading footer, so getCount() in the scroll test counts it, and the
        // last scroll target is that footer.
        list.setScrollLoadEnabled(true);
        List<String> rows = new ArrayList<>(Collections.nCopies(items, "row"));
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        return list;
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesOnceAndAShortPullDoesNot() {
        PullToRefreshListView list = listOf(3);
        show(list, 400);

        // A 40-pixel drag, expected to stay short of the distance that triggers a refresh.
        drag(list, 20, 60);
        assertEquals(Collections.emptyList(), calls);

        // A 400-pixel drag, the whole height of the 400-pixel view, is past the threshold.
        drag(list, 20, 420);
        assertEquals(Collections.singletonList("down"), calls);
        // A second pull while the first refresh runs starts nothing.
        drag(list, 20, 420);
        assertEquals(1, calls.size());

        // Only after the refresh is marked complete does the next pull count, raising the record
        // to two.
        list.onPullDownRefreshComplete();
        drag(list, 20, 420);
        assertEquals(2, calls.size());
    }

    @Test
    public void doPullRefreshingRefreshesAfterTheDelay() {
        PullToRefreshListView list = listOf(3);
        show(list, 400);

        // Asks for a refresh delayed by 500 ms: after 400 ms of looper time nothing has fired, and
        // after 600 ms in all the down callback has.
        list.doPullRefreshing(true, 500);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("down"), calls);
    }

    @Test
    public void scrollingToTheEndLoadsMoreUntilThereIsNoMoreData() {
        PullToRefreshListView list = listOf(40);
        show(list, 300);
        ListView listView = list.getRefreshableView();

        // Forty rows overflow the 300-pixel view, so scrolling to the last position brings the
        // last item into view and the scroll to rest, which reaches onPullUpToRefresh once.
        listView.smoothScrollToPosition(listView.getCount() - 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("up"), calls);

        list.onPullUpRefreshComplete();
        // With the load closed and no more data, a trip back to the top and down again must add
        // nothing.
        list.setHasMoreData(false);
        listView.smoothScrollToPosition(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        listView.smoothScrollToPosition(listView.getCount() - 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("up"), calls);
    }

    @Test
    public void theGridRefreshesOnAutoRefreshAndLoadsMoreWhenPulledUpAtItsEnd() {
        // The PelvaNia grid has its own base and listener types, distinct from the pulldown ones
        // used above.
        PullToRefreshGridView grid = new PullToRefreshGridView(activity, null);
        View header = new TextView(activity);
        grid.getGridView().addHeaderView(header);
        grid.getGridView().setNumColumns(2);
        List<String> rows = new ArrayList<>(Collections.nCopies(3, "goods"));
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Registered after autoRefresh, as CommodityManagementActivity's retry does.
        grid.autoRefresh();
        grid.setOnRefreshListener(new PelvaNia.PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PelvaNia.PullToRefreshBase<HeaderGridView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PelvaNia.PullToRefreshBase<HeaderGridView> refreshView) {
                calls.add("up");
            }
        });
        // The refresh requested before the listener existed still reaches it, but only once the
        // grid is shown and laid out.
        show(grid, 600);
        assertEquals(Collections.singletonList("down"), calls);
        // Closing this refresh lets the later pull-up start one of its own.
        grid.onRefreshComplete();

        // The header takes the whole first row: positions 0 and 1, so the goods start at 2.
        assertEquals(5, grid.getGridView().getCount());
        assertEquals("goods", grid.getGridView().getItemAtPosition(2));

        // A drag from 500 up to 100 pulls the grid upward; with only three goods its end is
        // already visible, so this counts as a pull-up and adds "up" after the earlier "down".
        drag(grid, 500, 100);
        assertEquals(2, calls.size());
        assertEquals("up", calls.get(1));
    }

    @Test
    public void payDialogReportsWhatWasTypedAndFreesTheButtonWhenClosed() {
        // The callback reads the input back through this same IntetnetState instance that built
        // the dialog.
        final IntetnetState state = new IntetnetState();
        final List<String> typed = new ArrayList<>();
        View payButton = new View(activity);
        // The pay button starts unclickable; closing the dialog must turn it back on.
        payButton.setClickable(false);
        state.showGetData_pay(0, activity, activity.getResources().getDisplayMetrics(), new Pay_Dialog.Onclick() {
            @Override
            public void OnClickLisener(View v) {
                // Each confirm is recorded as input length, a colon, then the password: typing
                // 123456 gives "6:123456".
                typed.add(state.inputLenth() + ":" + state.password());
            }
        });
        // Ties the button to the dialog's dismissal; the final assertion shows that closing makes
        // it clickable again.
        state.dismissLinsener(payButton);
        // The dialog is reached only through Robolectric's record of the latest shown dialog.
        Pay_Dialog dialog = (Pay_Dialog) ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.view_input_edit)).setText("123456");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Collections.singletonList("6:123456"), typed);
        assertTrue("confirm leaves closing to the caller", dialog.isShowing());

        dialog.findViewById(R.id.tv_cancle).performClick();
        // The close may be posted, so the looper runs before the dialog and button are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(payButton.isClickable());
    }

    @Test
    public void emptyLayoutStatesAndRetry() {
        EmptyLayout empty = new EmptyLayout(activity, null);
        final List<String> retries = new ArrayList<>();
        empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries.add("retry");
            }
        });
        // A new layer starts hidden.
        assertEquals(View.GONE, empty.getVisibility());

        // Type 2 shows the layer, yet a tap on it does not reach the listener.
        empty.setErrorType(2);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertTrue("loading takes no taps", retries.isEmpty());

        // Type 1 shows the network-error text, and a tap both calls the listener and hides the
        // layer.
        empty.setErrorType(1);
        assertTrue(texts(empty).contains("网络连接异常，点击重试"));
        empty.performClick();
        assertEquals(1, retries.size());
        assertEquals("a retry hides the layer until it fails again", View.GONE, empty.getVisibility());

        // A title set beforehand is what type 3 shows and what getTitle returns; a tap in this
        // state also reaches the listener.
        empty.changeTitle("添加银行资料");
        empty.setErrorType(3);
        assertTrue(texts(empty).contains("添加银行资料"));
        assertEquals("添加银行资料", empty.getTitle());
        empty.performClick();
        assertEquals(2, retries.size());

        // Type 4 hides the layer again.
        empty.setErrorType(4);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Collects the text of visible TextView children one level deep; text inside nested groups is
     * not seen.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }
}
