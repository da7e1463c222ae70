package MyView;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/**
 * The floating shopping-cart button: a round "购物车" button (id_2 relayout_gouwuche) at the
 * lower right of the parent, which a drag moves within the parent, above the bottom bar.
 */
public class FloatDragView_gouwu {

    /** onClickListener, when given, takes the button's taps; callers may also set their own. */
    public static RelativeLayout addFloatDragView(Activity activity, RelativeLayout parent,
                                                  View.OnClickListener onClickListener, LinearLayout bottomBar) {
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout button = new RelativeLayout(activity);
        button.setId(R.id_2.relayout_gouwuche);
        button.setBackground(ContextCompat.getDrawable(activity, R.drawable.fzt_balancce_ovalred_solid));
        TextView text = new TextView(activity);
        text.setText("购物车");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        button.addView(text, new RelativeLayout.LayoutParams(size, size));
        if (onClickListener != null) {
            button.setOnClickListener(onClickListener);
        }
        FloatDragView.drag(button, layout, bottomBar);
        layout.addView(button);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, size / 4, size);
        parent.addView(layout, lp);
        return layout;
    }
}
