/*
 * Wraps the caller's adapter in HeaderAdapter whenever there are headers, putting headers.size() ×
 * column-count cells before the items. The first cell of each header row returns that header's
 * HeaderCell, measured at the grid's inner width, and the rest return Filler views of matching
 * height. The wrapper forwards the inner adapter's change notices, and adding a header or changing
 * the column count rebuilds or refreshes it.
 */
package MyView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views each take a whole row above the items. A header fills the first
 * cell of its row at the grid's full width, and the other cells of that row stay empty, so item
 * positions count every cell of the header rows (two columns and one header: items start at 2).
 */
public class HeaderGridView extends GridView {

    /**
     * Kept in the order they are added; header i occupies row i.
     */
    private final List<HeaderCell> headers = new ArrayList<>();
    /**
     * The caller's adapter; wrapper is non-null only while both an adapter and at least one header
     * exist.
     */
    private ListAdapter original;
    private HeaderAdapter wrapper;
    /**
     * The last value passed to setNumColumns, which may be non-positive, such as auto-fit.
     */
    private int columns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * data is what getItem returns for the header's first cell, and isSelectable decides whether
     * that cell is enabled.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderCell cell = new HeaderCell(getContext());
        cell.addView(v);
        cell.data = data;
        cell.selectable = isSelectable;
        headers.add(cell);
        // Setting the same adapter again rebuilds the wrapper so the new header row appears.
        if (original != null) {
            setAdapter(original);
        }
    }

    /** GridView's constructor calls this too, before the fields below are in use. */
    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
        // Recomputes the header cell count for the new column number.
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    private int columnCount() {
        // Falls back to the grid's current count when no positive number was set, and never goes
        // below 1, since positions are divided and taken modulo this value.
        return columns > 0 ? columns : Math.max(1, getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            // original still holds the previous adapter here, so its observer is detached before
            // the wrapper is dropped.
            original.unregisterDataSetObserver(wrapper.observer);
        }
        original = adapter;
        wrapper = null;
        // Without headers the plain adapter is used, and positions are not shifted.
        if (adapter != null && !headers.isEmpty()) {
            wrapper = new HeaderAdapter();
            // Changes in the caller's adapter reach the grid through this observer and the
            // wrapper's own notifications.
            adapter.registerDataSetObserver(wrapper.observer);
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Holds one header view and measures it across every column of the grid. */
    private class HeaderCell extends FrameLayout {
        Object data;
        boolean selectable;

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Spans every column instead of one cell; before the grid has been measured the width
            // is 0, and the spec the grid passed is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as tall as the header so the next row starts below it. */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the header's height as last measured; the width is whatever the cell spec
            // gives.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        private int headerCells() {
            // Two headers in three columns reserve 6 cells, so item 0 is at grid position 6.
            return headers.size() * columnCount();
        }

        @Override
        public int getCount() {
            return headerCells() + original.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Only a header row's first cell carries data: with three columns, position 3
                // gives header 1's data, and position 4 is a filler and gives null.
                return position % columnCount() == 0 ? headers.get(position / columnCount()).data : null;
            }
            return original.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Every header and filler cell reports -1.
            return position < headerCells() ? -1 : original.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return original.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because filler cells, and headers added as unselectable, are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Filler cells are never enabled, whatever the header's selectable setting.
                return position % columnCount() == 0 && headers.get(position / columnCount()).selectable;
            }
            return original.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header and filler cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which is negative, so
            // AbsListView does not recycle them and the type count needs no extra slot.
            return original.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return original.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                HeaderCell cell = headers.get(position / columnCount());
                // The same HeaderCell instance is returned each time; a new Filler is made on
                // every call, and convertView is ignored for header cells.
                return position % columnCount() == 0 ? cell : new Filler(getContext(), cell);
            }
            // Item positions are shifted back by the header cells before reaching the caller's
            // adapter.
            return original.getView(position - headerCells(), convertView, parent);
        }
    }
}
