package pulldown;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list under the name that PullDowntools also accepts; it adds nothing to
 * PullToRefreshListView.
 */
public class PullToRefreshMyListView extends PullToRefreshListView {

    public PullToRefreshMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
