/*
 * Measures every entry as a square one quarter of the smaller side and places the entry centres on
 * a ring, starting from startAngle. dispatchTouchEvent turns the ring by the change in the
 * finger's angle around the centre and lays the entries out again. Once the turn passes a small
 * threshold, it cancels the entries' touch and keeps the rest of the gesture. Touches that no
 * entry takes reach onTouchEvent, which checks for the centre zone.
 */
package MyView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The round menu: its entries (icon over text) sit evenly on a circle, the first at the top, and
 * turn with a finger dragged around the centre. A tap on an entry reports its position, a tap on
 * the middle of the disc reports a centre click.
 */
public class CircleMenuLayout extends ViewGroup {

    /** A drag that turns the menu by more degrees than this is a rotation, not a tap. */
    private static final double ROTATION_SLOP = 5;

    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Degrees, with screen y growing downward, so -90 is straight up; with four entries they sit
     * at -90, 0, 90 and 180, which is top, right, bottom and left.
     */
    private double startAngle = -90;
    private double lastAngle;
    /**
     * The sum of absolute degrees moved since the finger went down, so a back-and-forth wiggle
     * also counts toward the slop.
     */
    private double turned;
    private boolean rotating;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * texts needs at least icons.length entries, or the loop indexes past its end; earlier entries
     * are removed, so a second call replaces the menu.
     */
    public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
        removeAllViews();
        for (int i = 0; i < icons.length; i++) {
            final int pos = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons[i]);
            icon.setAdjustViewBounds(true);
            TextView text = new TextView(getContext());
            text.setText(texts[i]);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            // Zero height with weight 1 lets the icon take whatever height the text leaves in the
            // fixed-size cell.
            item.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
            item.addView(text);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    private int diameter() {
        return Math.min(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit, as inside a scrolling parent, the view becomes square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // A 400 px diameter gives each entry an exact 100 x 100 px cell.
        int itemSpec = MeasureSpec.makeMeasureSpec(diameter() / 4, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Ring radius for the entry centres: a 400 px diameter gives 200 - 50 - 20 = 130, so an
        // entry's outer edge (half of 100 beyond its centre) stays 20 px inside the rim.
        float distance = diameter() / 2f - diameter() / 8f - diameter() / 20f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Six entries at startAngle -90: entry 2 sits at -90 + 120 = 30 degrees, below and to
            // the right of the centre.
            double angle = Math.toRadians(startAngle + 360.0 * i / count);
            int left = (int) (cx + distance * Math.cos(angle) - child.getMeasuredWidth() / 2f);
            int top = (int) (cy + distance * Math.sin(angle) - child.getMeasuredHeight() / 2f);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private double angleOf(float x, float y) {
        // Result runs from -180 to 180, 0 pointing right and 90 pointing down.
        return Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        double angle = angleOf(ev.getX(), ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angle;
                turned = 0;
                rotating = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from intercepting the circular drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double delta = angle - lastAngle;
                // Corrects the jump across the left side: going from 179 to -179 gives -358, which
                // becomes a 2 degree turn.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastAngle = angle;
                turned += Math.abs(delta);
                startAngle += delta;
                requestLayout();
                if (!rotating && turned > ROTATION_SLOP) {
                    rotating = true;
                    // The entry under the finger must not take this drag as a tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sent through super so that only the children see the cancel.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (rotating) {
                    // Consuming without super keeps later moves away from the entries.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (rotating) {
                    rotating = false;
                    // The entry under the finger never gets this up, so the drag does not end as a
                    // click.
                    return true;
                }
                break;
        }
        // Below the slop, events pass on normally, so a tap reaches an entry or, if no entry takes
        // it, onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including the down, is what makes the up arrive here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onMenuItemClickListener != null) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // The centre zone has a radius of one sixth of the diameter: about 66.7 px for 400.
            if (Math.sqrt(dx * dx + dy * dy) < diameter() / 6f) {
                onMenuItemClickListener.itemCenterClick(this);
            }
        }
        return true;
    }
}
