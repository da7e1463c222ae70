/*
 * Runs a countdown on a TextView. The view is made unclickable and half transparent, shows the
 * remaining seconds on each tick, and is restored with a retry label when time runs out.
 */
package Utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class Timer {

    //获取验证码按钮的倒计时
    public static void timeCount(final TextView textView) {

        textView.setClickable(false);
        textView.setAlpha(.5f);
        // Counts 90000 ms in 1000 ms steps; integer division truncates, so 45600 ms left shows "45
        // s".
        CountDownTimer timer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//计时过程显示
                textView.setText((millisUntilFinished / 1000) + " s");
            }

            @Override
            public void onFinish() {//计时完毕时触发
                textView.setEnabled(true);
                textView.setClickable(true);
                textView.setAlpha(1);
                textView.setText("重新获取");
            }

        };
        timer.start();
    }
}
