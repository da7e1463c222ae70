/*
 * Builds one of two popups, picked by constructor: a dropdown menu of four tappable rows shown
 * below parent, or a centered message box with two buttons whose second button shows typ. Each
 * constructor measures the screen, inflates its layout, shows the window at once and then wires
 * the handlers. Row or button taps animate the view, call dismiss and then pass the view to
 * onClickListener, and every dismissal reaches onPopupWindowDismissListener.
 */
package MyView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/***
 *    顶部菜单 popwindow
 *
 */
public class MyTopMnuePopupwindow extends PopupWindow {


    /**
     * Receives every row or button tap and every dismissal; assigned first in each constructor
     * because the handlers read it.
     */
    private Listener mListener;

    /**
     * Shows the four-row menu; parent is the dropdown anchor and must already be attached to a
     * window, since the window is shown inside this constructor.
     */
    public MyTopMnuePopupwindow(Activity context, final String title, String content, final Listener listener, View parent) {
        this.mListener = listener;

        //获取屏幕参数
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final float density = metric.density; //屏幕密度
        final int densityDpi = metric.densityDpi; //屏幕密度dpi
        final float title_Height = density * 40;
        final float content_Height = density * 12;
        final int width_windows = metric.widthPixels;

        //设置popwindow的长宽
        this.setWidth(width_windows / 3);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        final View view = LayoutInflater.from(context).inflate(R.layout.fzt_mytopmnue_pop, null);
        this.setContentView(view);

        RelativeLayout feedback = (RelativeLayout) view.findViewById(R.id.fzt_myTopPop_relayout_feedback);
        RelativeLayout message = (RelativeLayout) view.findViewById(R.id.fzt_myTopPop_relayout_message);
        RelativeLayout oder = (RelativeLayout) view.findViewById(R.id.fzt_myTopPop_relayout_oder);
        RelativeLayout useHelp = (RelativeLayout) view.findViewById(R.id.fzt_myTopPop_relayout_useHelp);

        // Shared by all four rows: animates the row, closes the menu, which also fires the dismiss
        // callback, then passes the view so the caller can tell the rows apart by id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                v.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));
                MyTopMnuePopupwindow.this.dismiss();
                mListener.onClickListener(v);
            }
        };
        message.setOnClickListener(onClickListener);
        oder.setOnClickListener(onClickListener);
        useHelp.setOnClickListener(onClickListener);
        feedback.setOnClickListener(onClickListener);
        // Focusable lets the menu take key focus while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimList);
        // PopupWindow needs a background drawable to dismiss on outside touches on older platform
        // versions; the transparent color keeps the layout's own look.
        final ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        this.setBackgroundDrawable(dw);
        // Drops below parent with an x offset equal to the full screen width in pixels and no y
        // offset.
        this.showAsDropDown(parent, width_windows, 0);

        // Forwards every dismissal, whatever caused it, to the caller.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onPopupWindowDismissListener();
            }
        });

        //控件失去焦点,popwindow消失
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drops focus before dismissing; returning true consumes the touch. Taps the rows
                // consume never arrive here.
                MyTopMnuePopupwindow.this.setFocusable(false);
                MyTopMnuePopupwindow.this.dismiss();
                return true;
            }
        });
    }

    //多传一个typ 让显示确定还是取消
    public MyTopMnuePopupwindow(Activity context, final String title, String content, final Listener listener, View parent,String typ) {
        this.mListener = listener;

        //获取屏幕参数
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final float density = metric.density; //屏幕密度
        final int densityDpi = metric.densityDpi; //屏幕密度dpi
        final float title_Height = density * 40;
        final float content_Height = density * 12;
        final int width_windows = metric.widthPixels;

        //设置popwindow的长宽
        this.setWidth(width_windows / 5 * 4);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        final View view = LayoutInflater.from(context).inflate(R.layout.pop_warning_layout, null);
        this.setContentView(view);

        TextView title_tv = (TextView) view.findViewById(R.id.fzt_popSimple_tv_title);
        TextView content_tv = (TextView) view.findViewById(R.id.fzt_popSimple_tv_content);
        TextView cancel_tv = (TextView) view.findViewById(R.id.zt_popSimple_tv_cancel);
        TextView delete_tv = (TextView) view.findViewById(R.id.zt_popSimple_tv_delete);

        title_tv.setText(title);
        content_tv.setText(content);
        // typ replaces the second button's text from the layout.
        delete_tv.setText(typ);
        // Shared by both buttons: animate, dismiss, then report the tapped view.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                v.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));
                MyTopMnuePopupwindow.this.dismiss();
                mListener.onClickListener(v);
            }
        };
        cancel_tv.setOnClickListener(onClickListener);
        delete_tv.setOnClickListener(onClickListener);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimList);
        final ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        this.setBackgroundDrawable(dw);
        // Centered over parent's window, unlike the menu constructor, which drops below its
        // anchor.
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Forwards every dismissal to the caller.
                mListener.onPopupWindowDismissListener();
            }
        });

        //控件失去焦点,popwindow消失
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drops focus before dismissing; returning true consumes the touch.
                MyTopMnuePopupwindow.this.setFocusable(false);
                MyTopMnuePopupwindow.this.dismiss();
                return true;
            }
        });
    }


    //    设置接口
    public interface Listener {
        /**
         * Gets the tapped row or button after dismiss has been invoked; the caller compares its id
         * to tell them apart.
         */
        void onClickListener(View view);

        /**
         * Called on every dismissal, including those caused by a tap.
         */
        void onPopupWindowDismissListener();
    }


}
