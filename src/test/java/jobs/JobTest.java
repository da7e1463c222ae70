package jobs;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.ShopBackend;

import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import Utils.ActivityManager;

/**
 * Base of the job tests: a fresh backend stand-in per test, the app's static state as at a new
 * start, and the few moves a user makes (launch, tap, wait for the backend, follow to the next screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected ShopBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = ShopBackend.start();
        MyApplication.uid = 0;
        MyApplication.head = "";
        MyApplication.myData = null;
        MyApplication.merchants_online = MyApplication.merchants_offline = MyApplication.merchants_appointment = -1;
        MyApplication.spe = MyApplication.online = -1;
        MyApplication.area_online = MyApplication.area_offline = MyApplication.area_spe = -1;
    }

    @After
    public void stopBackend() {
        ActivityManager.getActivityManager(null).exit2();
        backend.stop();
    }

    /** The state a login leaves: the user's id (see the seeded users in backend/seed.json). */
    protected void signIn(int uid) {
        MyApplication.uid = uid;
    }

    protected MainActivity launchMain() throws Exception {
        return launch(MainActivity.class, new Intent());
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the main looper run until the backend's replies have arrived (about a second); its clock
     * moves on with the time slept, so delayed posts (a list's first refresh) run as on a device.
     */
    protected void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the main looper run until the condition holds, for at most 10 s. */
    protected void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    protected void tap(Activity activity, int id) throws Exception {
        tap(activity.findViewById(id));
    }

    protected void tap(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** The screen the activity started last, launched as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started from " + from.getClass().getSimpleName());
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** The text of the latest toast; for a toast with a view of its own (MyToast), the texts it shows. */
    protected String toast() {
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast().toString();
        }
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null : String.join(" ", texts(t.getView()));
    }

    /** The texts the screen shows, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first shown TextView whose text is this one, or null. */
    protected static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row (list or grid cell) that holds this view, as a finger on the row would. */
    protected void tapRow(View inRow) throws Exception {
        View row = inRow;
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Taps the row of the list (e.g. in a pop-up) that shows this text. */
    protected void pickRow(android.widget.ListView list, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        fail(text + " is not listed");
    }

    /** The view of the fragment MainActivity shows now (a tab, or what a tab put over itself). */
    protected static View shownTab(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    /** The content of the pop-up window shown last. */
    protected static View popup() {
        return Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits until the screen shows each of these texts (trimmed); fails naming those it doesn't show. */
    protected void shows(View screen, String... expected) throws Exception {
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            List<String> shown = new ArrayList<>();
            for (String t : texts(screen)) {
                shown.add(t.trim());
            }
            missing = new ArrayList<>(java.util.Arrays.asList(expected));
            missing.removeAll(shown);
            if (missing.isEmpty()) {
                return;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        fail("not shown: " + missing + " in " + texts(screen));
    }

    protected void shows(Activity screen, String... expected) throws Exception {
        shows(screen.getWindow().getDecorView(), expected);
    }

    /** Waits until the latest toast says this text; fails naming what it says. */
    protected void toasted(String text) throws Exception {
        for (int i = 0; i < 100 && !text.equals(toast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertEquals(text, toast());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
