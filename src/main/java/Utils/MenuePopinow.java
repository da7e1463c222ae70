/*
 * Shows the top menu popup anchored to a given view and answers taps on its items with a short
 * toast.
 */
package Utils;

import MyView.MyTopMnuePopupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

/**
 * 顶部菜单弹窗
 */

public class MenuePopinow {

    /**
     * Builds a fresh popup on each call, passing two empty strings, an inline listener and the
     * anchor view; dismissing it does nothing extra.
     */
    public static void pop(final Activity context, View view, MyTopMnuePopupwindow popupwindow, MyTopMnuePopupwindow.Listener listener) {

        new MyTopMnuePopupwindow(context, "", "", new MyTopMnuePopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {

            }

            /**
             * 菜单项点击
             *
             * @param v
             */
            @Override
            public void onClickListener(View v) {
                // Dispatches on the tapped item's id: message, order, usage help and feedback each
                // toast their own label, and any other id is ignored.
                switch (v.getId()) {
                    case R.id.fzt_myTopPop_relayout_message:

                        Toast.makeText(context, "消息", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.fzt_myTopPop_relayout_oder:

                        Toast.makeText(context, "订单", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.fzt_myTopPop_relayout_useHelp:
                        Toast.makeText(context, "使用帮助", Toast.LENGTH_SHORT).show();

                        break;
                    case R.id.fzt_myTopPop_relayout_feedback:

                        Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();
                        break;

                }


            }
        }, view);


    }
}
