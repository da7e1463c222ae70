package pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A scrolling view with a loading strip above it and one below it. Dragging down while the view
 * is at its top opens the header; released past the header's height it refreshes and calls
 * onPullDownToRefresh. With pull-load enabled, dragging up at the end does the same with the
 * footer and onPullUpToRefresh. With scroll-load enabled, a subclass calls onScrollToEnd when the
 * user has scrolled to the last item, which loads more through onPullUpToRefresh. Each refresh
 * stays on until the caller reports it complete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The strip follows the finger at this fraction of the drag. */
    private static final float FRICTION = 2.5f;

    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    /** The strip at the end of the content that shows scroll-loading, if a subclass has one. */
    protected LoadingLayout mLoadMoreLayout;
    private final T mRefreshableView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private final int mTouchSlop;
    private float mLastY;
    /** 1 while the header is dragged, -1 while the footer is, 0 otherwise. */
    private int mDragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its very top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content is scrolled to its very end. */
    protected abstract boolean isReadyForPullUp();

    /** True when list is empty or shows its first item with that item's top edge in view. */
    protected static boolean isFirstItemVisible(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /** True when list is empty or shows its last item with that item's bottom edge in view. */
    protected static boolean isLastItemVisible(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int count = list.getChildCount();
        return list.getLastVisiblePosition() >= adapter.getCount() - 1
                && (count == 0 || list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    /** False shows "no more data" at the end and stops loading more until it is set true again. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (!isPullLoading()) {
            resetFooters();
        }
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    /** The header strip, which also takes PelvaNia's label setters. */
    protected LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    /** Starts a pull-down refresh after delayMillis, as if the user had pulled and released. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPullRefreshing()) {
                    startRefreshing(mHeaderLayout);
                }
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        setStripHeight(mHeaderLayout, 0);
        mHeaderLayout.setState(ILoadingLayout.State.RESET);
    }

    public void onPullUpRefreshComplete() {
        setStripHeight(mFooterLayout, 0);
        resetFooters();
    }

    private void resetFooters() {
        ILoadingLayout.State state = mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA;
        mFooterLayout.setState(state);
        if (mLoadMoreLayout != null) {
            mLoadMoreLayout.setState(state);
        }
    }

    private boolean isPullRefreshing() {
        return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    private boolean isPullLoading() {
        return mFooterLayout.getState() == ILoadingLayout.State.REFRESHING
                || (mLoadMoreLayout != null && mLoadMoreLayout.getState() == ILoadingLayout.State.REFRESHING);
    }

    /** Called by subclasses once the user has scrolled to the end: loads more if scroll-load is on. */
    protected void onScrollToEnd() {
        if (mScrollLoadEnabled && mHasMoreData && !isPullLoading() && !isPullRefreshing() && mLoadMoreLayout != null) {
            mLoadMoreLayout.setState(ILoadingLayout.State.REFRESHING);
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void startRefreshing(LoadingLayout strip) {
        setStripHeight(strip, strip.getContentSize());
        strip.setState(ILoadingLayout.State.REFRESHING);
        if (mRefreshListener != null) {
            if (strip == mHeaderLayout) {
                mRefreshListener.onPullDownToRefresh(this);
            } else {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setStripHeight(LoadingLayout strip, int height) {
        LayoutParams params = (LayoutParams) strip.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            strip.setLayoutParams(params);
        }
    }

    /** Decides on a move whether this drag opens the header or the footer. */
    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - mLastY;
        if (mDragging != 0 || Math.abs(dy) <= mTouchSlop || isPullRefreshing() || isPullLoading()) {
            return;
        }
        if (dy > 0 && isReadyForPullDown()) {
            mDragging = 1;
        } else if (dy < 0 && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
            mDragging = -1;
        }
        if (mDragging != 0) {
            mLastY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
        }
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    checkDragStart(ev);
                    return true;
                }
                LoadingLayout strip = mDragging > 0 ? mHeaderLayout : mFooterLayout;
                int height = strip.getLayoutParams().height + (int) (mDragging * (ev.getY() - mLastY) / FRICTION);
                mLastY = ev.getY();
                setStripHeight(strip, Math.max(0, height));
                strip.onPull((float) height / strip.getContentSize());
                strip.setState(height > strip.getContentSize()
                        ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0) {
                    LoadingLayout released = mDragging > 0 ? mHeaderLayout : mFooterLayout;
                    mDragging = 0;
                    if (released.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startRefreshing(released);
                    } else {
                        setStripHeight(released, 0);
                        released.setState(released == mHeaderLayout || mHasMoreData
                                ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
