/*
 * Drives the real online cart screen for user 2 against the JobTest backend: ticking a row,
 * stepping its count and deleting it, then reading the selected sum from tv_AllMoney. cartNumber
 * reads the backend state back. Each asynchronous step is awaited on both the backend and the row
 * before the sum is checked.
 */
package adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tanbo.activity.GouwuCar_onlineActivity;
import com.example.tanbo.fzt.R;

import jobs.JobTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import pulldown.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The cart rows' sums: what Fzt_GouwuCar_Adapter reports to GouwuCar_onlineActivity's handler.
// User 2's online cart holds one item (seed).
public class CartRulesTest extends JobTest {
    private GouwuCar_onlineActivity activity;
    private TextView sum;

    @Before
    public void openCart() throws Exception {
        // Signs in first, so that the cart loads user 2's items.
        signIn(2);
        activity = launch(GouwuCar_onlineActivity.class, new Intent().putExtra("type", "online"));
        sum = activity.findViewById(R.id.tv_AllMoney);
        // The list fills after a network reply, so the test waits until a row's checkbox exists.
        await(() -> row(R.id.gouwuCar_ct_goods) != null);
    }

    @Test
    public void checkingAndStepsMoveTheSelectedSumAndStepsReplaceTheCartTotal() throws Exception {
        tap(row(R.id.gouwuCar_ct_goods));
        // With one unit ticked, the sum equals that item's unit price.
        double price = Double.parseDouble(sum.getText().toString());
        assertTrue(price > 0);

        row(R.id.tv_add).performClick();
        // The step goes through the backend before the screen updates, so the wait checks both the
        // stored count and the row's label.
        await(() -> cartNumber() == 2 && ((TextView) row(R.id.tv_count)).getText().toString().equals("2"));
        // Two ticked units double the sum; a delta of 0 demands the exact product.
        assertEquals(2 * price, Double.parseDouble(sum.getText().toString()), 0);

        tap(row(R.id.gouwuCar_ct_goods));
        // Unticking the only row brings the selected sum to 0.0.
        assertEquals("0.0", sum.getText().toString());
        // select-all shows the cart total, which the step's reply replaced
        tap(activity, R.id.relayout_jiesuan);
        assertEquals(2 * price, Double.parseDouble(sum.getText().toString()), 0);
    }

    @Test
    public void deletingASelectedItemTakesItOutOfTheSumAndTheShopOffTheList() throws Exception {
        tap(row(R.id.gouwuCar_ct_goods));
        row(R.id.tv_delete).performClick();
        // The list counts as empty when its adapter holds only header and footer views; the
        // backend count is checked as well.
        await(() -> cartNumber() == 0 && list().getAdapter().getCount() == list().getHeaderViewsCount() + list().getFooterViewsCount());
        assertEquals("0.0", sum.getText().toString());
    }

    private ListView list() {
        return ((PullToRefreshListView) activity.findViewById(R.id.fzt_gouwuCar_pulltoRefresh)).getRefreshableView();
    }

    private View row(int id) {
        // Looks the id up inside the list's rows; with one item in the cart there is one match.
        return find(list(), id);
    }

    /** Items in user 2's online cart, as the backend holds them. */
    private int cartNumber() {
        int n = 0;
        // Sums buy_number over the carts of user 2 with type online; two such rows holding 1 and 2
        // would give 3.
        JSONArray carts = backend.data().optJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject c = carts.optJSONObject(i);
            if (c.optInt("uid") == 2 && c.optString("type").equals("online")) n += c.optInt("buy_number");
        }
        return n;
    }
}
