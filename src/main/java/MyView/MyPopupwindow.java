/*
 * Builds two kinds of popup from one PopupWindow subclass, picked by constructor: a centered
 * single-choice list whose visible height is capped at six rows, and a top-right panel listing
 * goods with a running count and total plus three action buttons. Each constructor measures the
 * screen, inflates its layout, sizes the list, installs an adapter, shows the window at once and
 * then wires the handlers, so the caller gets back a window that is already visible. Item or
 * button taps, key presses on the list and touches on the content all call dismiss, which fires
 * the dismiss callback of the Listener or Listener2 passed in. Only one of the two listener fields
 * is set per instance, matching the constructor used.
 */
package MyView;

import adapter.ListPopupWindowAdapter;
import adapter.Offline_Goods_Pop_Adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 限制自定义list长度popwindow
 */
public class MyPopupwindow extends PopupWindow {

    /**
     * Adapter of the list constructor; the goods-panel constructor uses a local
     * Offline_Goods_Pop_Adapter instead and leaves this field null.
     */
    private ListPopupWindowAdapter mListPopupWindowAdapter;

    /**
     * Set only by the list constructor and read by its item-click and dismiss handlers; null in an
     * instance built by the other constructor.
     */
    private Listener mListener;
    /**
     * Set only by the goods-panel constructor and read by its button and dismiss handlers; null in
     * an instance built by the list constructor.
     */
    private Listener2 mListener2;

    /**
     * Shows stringList centered with s_name as its heading; s_name and color_int are also handed
     * to ListPopupWindowAdapter. parent must already be attached to a window, because
     * showAtLocation runs inside this constructor.
     */
    public MyPopupwindow(final Activity context, final List<String> stringList, String s_name, final Listener listener, View parent, int color_int) {
        super(context);
        this.mListener = listener;

        //获取屏幕参数
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final float density = metric.density; //屏幕密度
        final int densityDpi = metric.densityDpi; //屏幕密度dpi
        // Row height of 50dp in pixels: at density 2.0 this is 100 px. It sizes the list below and
        // is also passed to the adapter.
        final float itemTitle_Height = density * 50;
        final float item_Height = density * 12;
        final int width_windows = metric.widthPixels;

        //设置popwindow的长宽
        int oneItem_height = 0;
        // Caps the list at six rows, so longer lists scroll. The cast truncates the row height
        // before multiplying: at density 2.0, ten items give 100*6 = 600 px and three items 300
        // px; at density 2.625, 131.25 becomes 131 and six rows 786 px. An empty list gives height
        // 0.
        if (stringList.size() > 6) {
            oneItem_height = (int) itemTitle_Height * 6;
        } else {
            oneItem_height = (int) itemTitle_Height * stringList.size();
        }
        // Wrap-content lets the window follow the list size set through the layout params below.
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        final View view = LayoutInflater.from(context).inflate(R.layout.address_popwindow, null);
        this.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.pop_tv);
        final ListView listView = (ListView) view.findViewById(R.id.lv_ranking_classify);

        //这里是初始化值
        tv.setText(s_name);
        //更新listView控件的长和宽
        android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
        linearParams.height = oneItem_height;
        // Four fifths of the screen, with integer division first: 1080 px gives 1080/5 = 216,
        // times 4 = 864 px.
        linearParams.width = width_windows / 5 * 4;
        listView.setLayoutParams(linearParams);

        if (mListPopupWindowAdapter != null) {
            mListPopupWindowAdapter = null;
        }
        // Receives the same row height that sized the list above.
        mListPopupWindowAdapter = new ListPopupWindowAdapter(context, stringList, s_name, itemTitle_Height, color_int);
        listView.setAdapter(mListPopupWindowAdapter);
        // Focusable lets the popup take key events, which the list's key listener below depends
        // on.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimList);
        // PopupWindow needs a background drawable to dismiss on outside touches on older platform
        // versions; a transparent color leaves the layout's own look unchanged.
        final ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        this.setBackgroundDrawable(dw);
        // The window is shown before the handlers below are attached; they still apply because
        // they are only read when events arrive.
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plays the fade animation on the tapped row, closes the window, which also fires
                // the dismiss callback, then reports the position.
                AnimationUtils animationUtils = new AnimationUtils();
                view.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));
                MyPopupwindow.this.dismiss();
                mListener.onItemClickListener(position);
            }
        });
        // Any key event reaching the list, down or up and of any key, closes the window and is
        // consumed.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                MyPopupwindow.this.dismiss();
                return true;
            }
        });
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
                // Drops focus before dismissing; returning true consumes the touch. Touches that
                // the list rows consume never arrive here.
                MyPopupwindow.this.setFocusable(false);
                MyPopupwindow.this.dismiss();
                return true;
            }
        });
    }


    /**
     * Shows the goods panel at the top right: name and price are the starting texts of the count
     * and money fields, infoList feeds the goods adapter, and bottom's height trims the window
     * height.
     */
    public MyPopupwindow(final Activity context, String name, String price, List<JSONObject> infoList, final Listener2 listener, View parent, View bottom) {
        super(context);
        this.mListener2 = listener;

        //获取屏幕参数
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;
        final int height = metric.heightPixels;
        //设置popwindow的长宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Screen height minus half of bottom's height: a 1920 px screen and a 120 px bottom give
        // 1860 px. If bottom has not been laid out yet, getHeight returns 0 and the window spans
        // the full screen height.
        this.setHeight(height-bottom.getHeight()/2);

        final View view = LayoutInflater.from(context).inflate(R.layout.offline_fragment_popwindow, null);
        this.setContentView(view);
        //获取控件
        final android.widget.ListView offlie_fragment_popwindow_listView = (android.widget.ListView) view.findViewById(R.id.offlie_fragment_popwindow_listView);
        final TextView offlie_fragment_popwindow_tv_count = (TextView) view.findViewById(R.id.offlie_fragment_popwindow_tv_count);
        final TextView offlie_fragment_popwindow_tv_money = (TextView) view.findViewById(R.id.offlie_fragment_popwindow_tv_money);
        TextView offlie_fragment_popwindow_tv_reservation = (TextView) view.findViewById(R.id.offlie_fragment_popwindow_tv_reservation);
        TextView offlie_fragment_popwindow_tv_pay = (TextView) view.findViewById(R.id.offlie_fragment_popwindow_tv_pay);
        TextView offlie_fragment_tv_shouqi = (TextView) view.findViewById(R.id.offlie_fragment_tv_shouqi);

        //更新listView控件的长和宽
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) offlie_fragment_popwindow_listView.getLayoutParams();
        // Sizes the list to the full screen width and height in pixels.
        relativeParams.height = height;
        relativeParams.width = width;
        offlie_fragment_popwindow_listView.setLayoutParams(relativeParams);

        if (mListPopupWindowAdapter != null) {
            mListPopupWindowAdapter = null;
        }
        // Callback the adapter receives for quantity changes; it rewrites both totals through
        // string concatenation, so a money of 12.5 shows as 12.5 and a count of 3 as 3.
        Offline_Goods_Pop_Adapter.countChange change = new Offline_Goods_Pop_Adapter.countChange() {
            @Override
            public void change(int count, Double money) {
                offlie_fragment_popwindow_tv_money.setText("" + money);
                offlie_fragment_popwindow_tv_count.setText("" + count);
            }
        };
        Offline_Goods_Pop_Adapter offline_goods_pop_adapter = new Offline_Goods_Pop_Adapter(infoList, context, offlie_fragment_popwindow_tv_count, offlie_fragment_popwindow_tv_money, change);
        offlie_fragment_popwindow_listView.setAdapter(offline_goods_pop_adapter);
        //初始化总价 与 总数
        offlie_fragment_popwindow_tv_count.setText(name);
        offlie_fragment_popwindow_tv_money.setText(price);

        // Shared by the collapse, pay and reservation buttons; the caller tells them apart by the
        // view it receives. Unlike the list constructor, the caller is notified before dismiss
        // runs.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                v.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));

                mListener2.onClickListener(v);

                MyPopupwindow.this.dismiss();
            }
        };
        //收起监听
        offlie_fragment_tv_shouqi.setOnClickListener(onClickListener);
        //支付监听
        offlie_fragment_popwindow_tv_pay.setOnClickListener(onClickListener);
        //预定监听
        offlie_fragment_popwindow_tv_reservation.setOnClickListener(onClickListener);


        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimList);
        final ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        this.setBackgroundDrawable(dw);
        // Anchored to the top right corner of parent's window with no offset.
        this.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, 0);

        // Any key event reaching the list, of any key, closes the panel and is consumed.
        offlie_fragment_popwindow_listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                MyPopupwindow.this.dismiss();
                return true;
            }
        });
        // Forwards every dismissal, including those from the three buttons, to the caller.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener2.onPopupWindowDismissListener();
            }
        });

        //控件失去焦点,popwindow消失
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drops focus before dismissing; returning true consumes the touch.
                MyPopupwindow.this.setFocusable(false);
                MyPopupwindow.this.dismiss();
                return true;
            }
        });
    }

    //    设置接口
    public interface Listener {
        /**
         * Gets the tapped row's index into the list given to the constructor; called after dismiss
         * has been invoked.
         */
        void onItemClickListener(int position);

        /**
         * Called on every dismissal of a list popup, including those caused by a row tap.
         */
        void onPopupWindowDismissListener();
    }

    //    设置接口
    public interface Listener2 {
        /**
         * Gets the tapped button view, before the panel is dismissed.
         */
        void onClickListener(View v);

        /**
         * Called on every dismissal of a goods panel, including those caused by a button tap.
         */
        void onPopupWindowDismissListener();
    }


}
