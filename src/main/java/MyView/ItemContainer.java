/*
 * Lays children out in a grid of five equal columns, left to right and top to bottom. onMeasure
 * forces every child to the cell width and adds the tallest child of each row to the container
 * height. onLayout walks the children in the same order, places each at its column's offset, and
 * moves down by the tallest child of each full row.
 */
package MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The menu of buttons on the home page: its children fill rows of five equal cells, from left to
 * right and top to bottom, and each row is as tall as its tallest button.
 */
public class ItemContainer extends ViewGroup {

    private static final int COLUMNS = 5;

    public ItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Integer division drops the remainder: an inner width of 483 gives cells of 96 and leaves 3
     * pixels empty at the right.
     */
    private int cellWidth(int width) {
        return (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth(width), MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The height is left unspecified so each child reports its natural height, which then
            // sets its row's height.
            child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row closes after every fifth child or at the last child, so a short final row
            // still adds its height; seven children close rows at indices 4 and 6.
            if (i % COLUMNS == COLUMNS - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * cell;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // Only a full row moves top down, since nothing is placed after the last row.
            if (i % COLUMNS == COLUMNS - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
