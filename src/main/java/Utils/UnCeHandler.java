/*
 * Process-wide uncaught-exception handler that shows a toast, then schedules the app to reopen at
 * the login screen and calls application.exit(). It keeps the handler that was the default when it
 * was constructed. It passes the crash to that handler only when handleException declines, which
 * happens just for a null throwable. The restart is scheduled through AlarmManager because exit()
 * is called right afterwards.
 */
package Utils;

import MyView.MyToast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.example.tanbo.activity.LoginActivity;
import com.example.tanbo.activity.MainActivity;

/**
 * @描述: 捕获未捕获异常的错误，提示后重新启动到登录页
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    /**
     * TAG
     **/
    public static final String TAG = "com.example.tanbo.activity.MyApplication";

    /**
     * 系统默认UncaughtException处理类
     **/
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 要监视的Application
     **/
    com.example.tanbo.activity.MyApplication application;

    public UnCeHandler(com.example.tanbo.activity.MyApplication application) {
        // Read before MyApplication installs this object, so it holds the prior default handler,
        // not this one.
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && mDefaultHandler != null) {
            /**如果自定义的没有处理则让系统默认的异常处理器来处理 */
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The two-second pause gives the toast thread time to show its message before the
                // app exits.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            Intent intent = new Intent(application.getApplicationContext(),
                    LoginActivity.class);
            // Builds the restart back stack with MainActivity underneath and LoginActivity on top.
            PendingIntent restartIntent = PendingIntent.getActivities(
                    application.getApplicationContext(), 0, new Intent[]{new Intent(application.getApplicationContext(),
                    MainActivity.class), intent}, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) application
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake a sleeping device; the alarm fires one
            // second after it is scheduled.
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
            // 退出程序
            application.exit();
        }

    }

    /**
     * 自定义错误处理,用Toast提示用户.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }

        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on its thread, so this new thread prepares one, and loop()
                // keeps the thread alive while the toast is shown.
                Looper.prepare();
                MyToast.makeText(application.getApplicationContext(),
                        "很抱歉,程序出现异常," + "1秒后将自动重新登录.",
                        Toast.LENGTH_SHORT, 2).show();

                Looper.loop();
            }
        }.start();

        return true;
    }
}
