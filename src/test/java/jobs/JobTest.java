package jobs;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.ShopBackend;

import com.example.tanbo.activity.LoginActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import MyView.Pay_Dialog;
import Utils.ActivityManager;
import pulldown.PullToRefreshListView;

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
        MyApplication.merchants_online = MyApplication.merchants_offline = -1;
        MyApplication.merchants_appointment = 0;
        MyApplication.spe = -1;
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

    /** signIn, and the user's avatar path a login also keeps (MyApplication.head). */
    protected void signInWithHead(int uid) throws Exception {
        signIn(uid);
        MyApplication.head = row("users", uid).getString("head");
    }

    /** The row of the backend's table with this id, or null. */
    protected JSONObject row(String table, int id) throws Exception {
        JSONArray rows = backend.data().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The row added last to the backend's table. */
    protected JSONObject last(String table) throws Exception {
        JSONArray rows = backend.data().getJSONArray(table);
        return rows.getJSONObject(rows.length() - 1);
    }

    /** Fills phone and password, asks for the SMS code and types the one the backend sent. */
    protected void fillLogin(LoginActivity login, String phone, String code) throws Exception {
        View root = login.getWindow().getDecorView();
        type(root, R.id_2.Fzt_login_et_userNameInput, phone);
        type(root, R.id_2.Fzt_login_et_loginPasswordInput, "123456");
        tap(login, R.id_2.Fzt_login_img_provingCode);
        type(root, R.id_2.Fzt_login_et_provingCodeInput, code == null ? backend.lastSmsCode(phone) : code);
    }

    /** From the main screen: [Me] opens the login, which logs in with the code sent and closes. */
    protected void logIn(MainActivity main, String phone) throws Exception {
        tap(main, R.id.fzt_main_tv_me);
        LoginActivity login = next(main);
        fillLogin(login, phone, null);
        tap(login, R.id_2.Fzt_login_btn_login);
        await(login::isFinishing);
    }

    protected MainActivity launchMain() throws Exception {
        return launch(MainActivity.class, new Intent());
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Signed in as uid: [Me] tab, then the circle menu's entry (0 个人中心, 1 区管, 2 商家, 3 金钻); the screen it opens. */
    protected <T extends Activity> T meMenu(int uid, int entry) throws Exception {
        signIn(uid);
        MainActivity main = launchMain();
        tap(main, R.id.fzt_main_tv_me);
        tap(((ViewGroup) main.findViewById(R.id.id_menulayout)).getChildAt(entry));
        return next(main);
    }

    /** Taps a tab of MainActivity and waits until the fragment it shows holds the text; that fragment's view. */
    protected View openTab(MainActivity main, int tab, String text) throws Exception {
        tap(main, tab);
        final View shown = shownTab(main);
        await(() -> texts(shown).contains(text));
        return shown;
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

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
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

    /** Hands the result the finished screen set back to the screen that started it. */
    protected void handBack(Activity from, Activity to) throws Exception {
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        settle();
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

    /** The first shown view with this id. */
    protected static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View find(Activity screen, int id) {
        return find(screen.getWindow().getDecorView(), id);
    }

    /** The first view of the type in the tree, or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (or grid cell) that holds the view. */
    protected static View rowOf(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The texts of every row the pull-to-refresh list's adapter holds, drawn or not (headers included). */
    protected static List<String> rowTexts(Activity activity, int pullToRefreshId) {
        ListView list = ((PullToRefreshListView) activity.findViewById(pullToRefreshId)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Taps the row (list or grid cell) that holds this view, as a finger on the row would. */
    protected void tapRow(View inRow) throws Exception {
        View row = rowOf(inRow);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Taps the row of the list (e.g. in a pop-up) that shows this text. */
    protected void pickRow(ListView list, String text) throws Exception {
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
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected void tapInPopup(int id) throws Exception {
        tap(popup().findViewById(id));
    }

    /** Taps the first entry of the list pop-up on screen (MyPopupwindow) whose label holds the text. */
    protected void choose(String label) throws Exception {
        ListView list = (ListView) popup().findViewById(R.id.lv_ranking_classify);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        fail(label + " is not offered");
    }

    /** Types the pay password into the payment dialog on screen (Pay_Dialog) and confirms. */
    protected void payPassword(String password) throws Exception {
        Dialog pay = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Pay_Dialog && d.isShowing()) {
                pay = d;
            }
        }
        type(pay.getWindow().getDecorView(), R.id.view_input_edit, password);
        tap(pay.findViewById(R.id.tv_confirm));
    }

    /** Picks a date (month 1 to 12) in the date dialog on screen and confirms it. */
    protected void pickDate(int year, int month, int day) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A picture in the phone's gallery: a PNG file that the media store lists; its path. */
    protected static String galleryPicture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final String path = file.getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                gallery.addRow(new Object[]{path});
                return gallery;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return path;
    }

    /** In the picture picker the screen started: ticks the first picture and confirms; the picker. */
    protected <T extends Activity> T pickPicture(Activity from) throws Exception {
        T picker = next(from);
        GridView grid = (GridView) picker.findViewById(R.id.child_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        tap(picker, R.id.show_img_confirm);
        return picker;
    }

    /** A picture file of the pixels (0xRRGGBB, row by row), as the album hands one over. */
    protected static Uri picture(int width, int height, int[] pixels) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** A picture of the QR code of the text. */
    protected static Uri qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                pixels[y * 240 + x] = m.get(x, y) ? 0 : 0xFFFFFF;
            }
        }
        return picture(240, 240, pixels);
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
