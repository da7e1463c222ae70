package PelvaNia;

import MyView.HeaderGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh over a HeaderGridView. The grid is built from this view's own XML attributes,
 * so numColumns, spacing and the like given on the tag apply to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> implements EmptyViewMethodAccessor {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gridView = new HeaderGridView(context, attrs);
        // The id stays with this view.
        gridView.setId(View.NO_ID);
        return gridView;
    }

    public HeaderGridView getGridView() {
        return getRefreshableView();
    }

    public void setAdapter(ListAdapter adapter) {
        getGridView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getGridView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible(getGridView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(getGridView());
    }

    @Override
    public void setEmptyView(View emptyView) {
        getGridView().setEmptyView(emptyView);
    }

    @Override
    public void setEmptyViewInternal(View emptyView) {
        getGridView().setEmptyView(emptyView);
    }
}
