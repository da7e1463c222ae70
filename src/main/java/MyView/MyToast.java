/*
 * Wraps a platform Toast whose view is inflated from eplay_toast, carrying the message text and a
 * background chosen by flag, centered on screen by default. Callers build one through makeText,
 * may move it with setGravity, then call show; the wrapped Toast is created once in the
 * constructor and reused.
 */
package MyView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

/**
 * 自定义Toast
 */
public class MyToast {
    /**
     * Created in the constructor, so it is set on every instance made through makeText.
     */
    private Toast mToast;

    private MyToast(Context context, CharSequence text, int duration, int flag) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.eplay_toast, null);
        RelativeLayout fzt_myToast_relayout = (RelativeLayout) v.findViewById(R.id.fzt_myToast_relayout);
        TextView textView = (TextView) v.findViewById(R.id.fzt_myToast_tv_content);
        textView.setText(text);

        //1:成功 2:失败 其他:普通
        if (flag == 1) {

            // flag 1 picks the success background and 2 the error one; any other value, such as 0
            // or 3, falls through to the plain one.
            fzt_myToast_relayout.setBackgroundResource(R.drawable.mytost_success_rect);

        } else if (flag == 2) {
            fzt_myToast_relayout.setBackgroundResource(R.drawable.mytost_error_rect);
        } else {
            fzt_myToast_relayout.setBackgroundResource(R.drawable.mytost_simple_rect);
        }

        mToast = new Toast(context);
        // duration goes straight to Toast.setDuration, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG
        // are the values to pass.
        mToast.setDuration(duration);
        //设置Toast显示的位置
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(v);
    }

    /**
     * 设置文本消息
     *
     * @param context  上下文
     * @param text     文本内容
     * @param duration 显示时间长度
     * @param flag     样式 (1 成功, 2 失败, 其他 普通)
     */
    public static MyToast makeText(Context context, CharSequence text, int duration, int flag) {

        return new MyToast(context, text, duration, flag);
    }

    /**
     * 显示Toast
     */
    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * 设置Toast显示到屏幕中的位置
     *
     * @param gravity 重力方向
     * @param xOffset x方向偏移
     * @param yOffset y方向偏移
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        // Overrides the centered position set in the constructor; it must be called before show to
        // take effect.
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }


}
