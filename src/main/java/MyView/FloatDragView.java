package MyView;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

/**
 * The floating floor index of the shop page: a column at the right edge with a "楼层" handle, a
 * "顶部" button (floor 0) and one button per floor label, so the button of floor f is child f + 1.
 * A tap on a button reports its floor; a drag anywhere on the column moves it within the parent,
 * above the bottom bar.
 */
public class FloatDragView {

    public interface OnclickFloor {
        void click(View view, int f);
    }

    public static LinearLayout addFloatDragView(Activity activity, RelativeLayout parent, final OnclickFloor onclickFloor,
                                                LinearLayout bottomBar, List<String> floors) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView handle = button(activity, "楼层");
        handle.setTextColor(ContextCompat.getColor(activity, R.color.font_hei_9));
        column.addView(handle);
        drag(handle, column, bottomBar);
        for (int f = 0; f <= floors.size(); f++) {
            TextView floor = button(activity, f == 0 ? "顶部" : floors.get(f - 1));
            // Floor 0 starts as the chosen one; the page restyles the buttons on each choice.
            floor.setBackground(ContextCompat.getDrawable(activity, f == 0 ? R.drawable.fzt_balancce_ovalred_solid : R.drawable.shadow_circle));
            floor.setTextColor(ContextCompat.getColor(activity, f == 0 ? R.color.white : R.color.themeColor));
            final int position = f;
            floor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclickFloor.click(v, position);
                }
            });
            column.addView(floor);
            drag(floor, column, bottomBar);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        parent.addView(column, lp);
        return column;
    }

    private static TextView button(Activity activity, String text) {
        TextView tv = new TextView(activity);
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(0, size / 8, size / 8, 0);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    /**
     * Lets a finger on handle move the whole of moved, kept inside its parent and above the bottom
     * bar. A touch that does not move is a tap on handle.
     */
    static void drag(View handle, final View moved, final View bottomBar) {
        final int slop = ViewConfiguration.get(handle.getContext()).getScaledTouchSlop();
        handle.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = moved.getX();
                        startY = moved.getY();
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragging = dragging || Math.hypot(dx, dy) > slop;
                        if (dragging) {
                            View parent = (View) moved.getParent();
                            int bottom = parent.getHeight() - (bottomBar == null ? 0 : bottomBar.getHeight());
                            moved.setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - moved.getWidth())));
                            moved.setY(Math.max(0, Math.min(startY + dy, bottom - moved.getHeight())));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
    }
}
