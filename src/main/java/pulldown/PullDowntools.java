/*
 * Writes the current time, formatted as month-day hour:minute, into the last-updated label of a
 * pull-to-refresh list. The three overloads differ only in the list view type they accept, and all
 * share one formatter.
 */
package pulldown;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullDowntools {
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public static void setLastUpdateTime(PullToRefreshListView mPullToRefreshListView) {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    public static void setLastUpdateTime(PullToRefreshMyListView mPullToRefreshListView) {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private static String formatDateTime(long time) {
        // A time of 0 gives an empty label instead of a formatted epoch time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    public static void setLastUpdateTime(PullToRefreshSwipeListView mPullToRefreshListView) {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }
}
