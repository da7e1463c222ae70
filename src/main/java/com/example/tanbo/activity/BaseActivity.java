/*
 * Base for the app's screens. Each instance registers with an ActivityManager when created and
 * unregisters when destroyed, and the exit helpers forward to that manager. When only one screen
 * is registered, the back key needs a second press within two seconds to finish it.
 */
package com.example.tanbo.activity;

import MyView.MyTopMnuePopupwindow;

import Utils.ActivityManager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {
    private ActivityManager manager = ActivityManager.getActivityManager(this);
    private long exitTime = 0L;
    private MyTopMnuePopupwindow.Listener listener;
    private MyTopMnuePopupwindow popupwindow;

    public void buttonClickHandle(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager.putActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.removeActivity(this);
    }

    public void exit() {
        manager.exit();
    }

    public void exit2() {
        manager.exit2();
    }

    public void finishActivity(Class clazz) {
        manager.finishSingleActivity(clazz);
    }

    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press shows the toast, and a press within 2000 ms of
        // it finishes. With more than one registered screen, back finishes at once.
        if (manager.length() == 1 && System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
