/*
 * Keeps one process-wide list of open activities so they can be finished by class or all at once,
 * optionally followed by killing the process.
 */
package Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的界面（BaseActivity 在 onCreate/onDestroy 中登记），用于整体退出。
 */
public class ActivityManager {

    private static final ActivityManager manager = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getActivityManager(Activity activity) {
        return manager;
    }

    public void putActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public int length() {
        return activities.size();
    }

    // 关闭某一类的所有界面
    public void finishSingleActivity(Class clazz) {
        // Iterates a copy so removing from the live list inside the loop is allowed; matching is
        // on the exact class, so subclasses are left open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(clazz)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    // 关闭所有界面并结束进程
    public void exit() {
        exit2();
        // Every listed activity has been told to finish before the process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 关闭所有界面
    public void exit2() {
        // The copy keeps the loop independent of removeActivity calls that finishing may trigger.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
