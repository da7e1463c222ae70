/*
 * Lays tags out in flowing lines. setTextViews replaces the children with padded, framed
 * TextViews. onMeasure walks them left to right and wraps to a new line when the next tag would
 * pass the right padding, and onLayout repeats the same walk with the measured sizes to place
 * them. Both walks use the same wrap rule and gap, so a change to one must be made to the other.
 */
package MyView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

/**
 * A cloud of tags: one framed text per entry, placed left to right and wrapping onto a new line
 * when the next tag does not fit.
 */
public class MultipleTextViewGroup extends RelativeLayout {

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows exactly the given texts, replacing the tags shown before. */
    public void setTextViews(List<String> texts) {
        removeAllViews();
        // Gives 6dp of vertical and 12dp of horizontal padding, scaled by screen density.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (String text : texts) {
            TextView tv = new TextView(getContext());
            tv.setText(text);
            tv.setTextColor(Color.DKGRAY);
            tv.setBackgroundResource(R.drawable.biaoqian_rect);
            tv.setPadding(padding * 2, padding, padding * 2, padding);
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Unspecified in both directions so each tag takes its text's natural size, not the
            // container's width.
            child.measure(unspecified, unspecified);
            // The check x > left padding keeps a tag wider than the line on a line of its own,
            // instead of starting an empty line before it. With no padding, width 300 and gap 16,
            // widths 120, 120 and 100 put x at 136 and then 272, and 272 + 100 > 300 wraps the
            // third tag.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The content height is the bottom of the last line plus the bottom padding; the gap after
        // the last line is not counted.
        setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
