/*
 * Checks two app-wide behaviours of the main screen: leaving takes a second press of back within a
 * short window, and the app installs a default uncaught exception handler. The crash test calls
 * that handler directly. It then inspects the toast, the finished activity, the killed process and
 * the alarm the handler schedules. Finally it replays the alarm's saved intents to show that the
 * relaunch signs the user back in.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.example.tanbo.activity.LoginActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import Utils.UnCeHandler;

/** Section 20 of JOBS.md: leaving with two presses of back, and the crash handler's restart. */
public class MiscTest extends JobTest {

    /**
     * Sends a key-down followed by a key-up, so the activity receives the back key as one complete
     * press.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** 20.1: on the last screen the first back only warns; a second within 2 s leaves. */
    @Test
    public void leaveWithTwoPressesOfBack() throws Exception {
        MainActivity main = launchMain();
        back(main);
        assertEquals("再按一次退出应用", toast());
        assertFalse(main.isFinishing());

        // Waiting past the 2 s window makes the next press count as a first press again, so it
        // warns instead of leaving.
        Thread.sleep(2100);
        // Clears the recorded toasts, so the warning checked next must come from this press.
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出应用", toast());
        assertFalse(main.isFinishing());

        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * 20.2: the handler the app installs tells the user, closes every screen and restarts 1 s later at
     * the login over the main screen; the kept login signs in again and the main screen is left.
     */
    @Test
    public void crashHandlerRestartsTheApp() throws Exception {
        MainActivity main = launchMain();
        logIn(main, "13800000002");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof UnCeHandler);

        // before and after bracket the handler call, so the alarm must be set 1000 ms after some
        // moment inside that call.
        long before = System.currentTimeMillis();
        handler.uncaughtException(new Thread(), new IllegalStateException("crash"));
        long after = System.currentTimeMillis();

        assertEquals("很抱歉,程序出现异常,1秒后将自动重新登录.", toast());
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, restart.type);
        assertTrue(restart.triggerAtTime >= before + 1000 && restart.triggerAtTime <= after + 1000);
        assertTrue(Shadows.shadowOf(restart.operation).isActivity());
        // The pending intent holds an activity stack: index 0 is the main screen underneath and
        // index 1 is the login screen on top.
        Intent[] stack = Shadows.shadowOf(restart.operation).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), stack[1].getComponent().getClassName());

        // Clearing uid mimics a fresh process. The relaunched login must restore the user from the
        // kept login, which gives uid 2 again.
        MyApplication.uid = 0;
        main = launch(MainActivity.class, stack[0]);
        LoginActivity login = launch(LoginActivity.class, stack[1]);
        await(login::isFinishing);
        assertEquals(2, MyApplication.uid);
        tap(main, R.id.fzt_main_tv_me);
        // With the user signed back in, the me tab opens in place and starts no login screen, and
        // the logout control is present.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(find(main, R.id.fzt_homeFragment_tv_loginOut) != null);
    }
}
