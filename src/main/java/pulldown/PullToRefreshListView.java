/*
 * Wraps a plain ListView in the pull-to-refresh base. Reaching the top of the list permits the
 * pull-down gesture, reaching the bottom permits pull-up, and the list's own scroll events feed
 * the end-of-list check. Toggling scroll-load adds or drops a non-selectable footer held in
 * mLoadMoreLayout.
 */
package pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh. With scroll-load enabled, the list gets a loading footer, and
 * a scroll that comes to rest at the end of the list loads more through onPullUpToRefresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The wrapper listens to its own list; without this onScrollStateChanged never fires, and
        // scroll-load never triggers.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        // The null checks make a repeated call with the same value a no-op, so the footer is never
        // added twice or removed when it is absent.
        if (scrollLoadEnabled && mLoadMoreLayout == null) {
            mLoadMoreLayout = new LoadingLayout(getContext(), false);
            getRefreshableView().addFooterView(mLoadMoreLayout, null, false);
        } else if (!scrollLoadEnabled && mLoadMoreLayout != null) {
            getRefreshableView().removeFooterView(mLoadMoreLayout);
            mLoadMoreLayout = null;
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(getRefreshableView());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both a scroll coming to rest and a fling starting count here, as long as the last item
        // is already visible.
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && isReadyForPullUp()) {
            onScrollToEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
