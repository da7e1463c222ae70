package PelvaNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The grid screens' pull-to-refresh: pulling down at the top refreshes, pulling up at the end
 * loads more, both reported to one OnRefreshListener2, and onRefreshComplete ends either. The
 * pulling itself is pulldown.PullToRefreshBase's.
 */
public abstract class PullToRefreshBase<T extends View> extends pulldown.PullToRefreshBase<T> {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullLoadEnabled(true);
    }

    public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
        setOnRefreshListener(new OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(pulldown.PullToRefreshBase<T> refreshView) {
                listener.onPullDownToRefresh(PullToRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(pulldown.PullToRefreshBase<T> refreshView) {
                listener.onPullUpToRefresh(PullToRefreshBase.this);
            }
        });
    }

    /** The labels of the header strip, e.g. its last-updated time. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return getHeaderLayout();
    }

    /** Refreshes as if pulled down, once the pending work of the main thread is done. */
    public void autoRefresh() {
        doPullRefreshing(true, 0);
    }

    public void onRefreshComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }
}
