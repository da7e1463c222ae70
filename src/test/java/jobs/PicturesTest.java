/*
 * Covers the picture features: picking gallery photos for a review, choosing and cropping an
 * avatar, and taking a camera shot. It also covers uploading a compressed ID photo, and viewing
 * pictures full screen or swiping through them. Media registers itself as the provider for the
 * media store authority. The app's gallery queries therefore return the blank PNGs that gallery()
 * writes under DCIM/Camera, and its scan call reports where the camera is to write. Uploads are
 * checked by fetching the image back from the backend host and comparing its size. tick() clicks
 * grid cells through the adapter.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import baidu.location.PLActivity;
import baidu.location.Pager_PicActivity;

import com.example.tanbo.activity.BasicMainInformtionActivity;
import com.example.tanbo.activity.CaijianActivity;
import com.example.tanbo.activity.IDcardActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MainPicActivity;
import com.example.tanbo.activity.MeActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.activity.PostUserPicActivity;
import com.example.tanbo.activity.ShowMainImageActivity;
import com.example.tanbo.activity.ShowMainImageActivity2;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Section 18 of JOBS.md: picking, cropping, taking, uploading and viewing pictures. */
public class PicturesTest extends JobTest {

    /** The phone's media store: lists the gallery's photos, and scans the files a camera is to write. */
    private static class Media extends ContentProvider {
        /**
         * Absolute paths, returned in order as the DATA column of every query.
         */
        final String[] gallery;
        /**
         * The argument of the last call(); null until the app asks for one. The camera test writes
         * its photo at this path.
         */
        String scanned;

        Media(String... gallery) {
            this.gallery = gallery;
            // Storage is marked mounted for the pickers. The first test later sets it to removed
            // to get the no-storage toast.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            // attachInfo gives the provider its context and authority before it is registered with
            // the resolver.
            attachInfo(RuntimeEnvironment.getApplication(), info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this);
        }

        /**
         * Ignores the uri, projection, selection and sort order. Every query returns all gallery
         * paths, one row each, so each picker sees the same photos whatever it asks for.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : gallery) c.addRow(new Object[]{path});
            return c;
        }

        /**
         * Whatever method is named, its argument is kept in scanned, and a fixed content URI is
         * returned under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Photos of w×h pixels in the phone's DCIM/Camera folder, listed by the media store. */
    private static String[] gallery(int w, int h, String... names) throws Exception {
        // Uses the external storage root, so the files sit where a phone's camera folder would be.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each name becomes a blank w×h PNG, so all photos from one call share one size.
            paths[i] = photo(new File(dir, names[i]), w, h);
        }
        // Building the provider registers it as a side effect, so the instance need not be kept.
        new Media(paths);
        return paths;
    }

    /** What a camera leaves: a PNG picture of w×h pixels in the file. */
    private static String photo(File file, int w, int h) throws Exception {
        // A blank RGB image is enough, because the tests check only sizes and ratios.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** The picture the backend stand-in serves at a path (an upload). */
    private static BufferedImage served(String path) throws Exception {
        // Fetches the upload by URL from the backend host and decodes it, so a test can check the
        // stored picture's size.
        return ImageIO.read(new URL("http://www.shop-api.example" + path));
    }

    /** Ticks the picture cells of the picker's grid. */
    private void tick(Activity picker, int... cells) throws Exception {
        GridView grid = (GridView) picker.findViewById(R.id.child_grid);
        for (int cell : cells) {
            // Each cell is built fresh through the adapter, with no recycled view, and clicked;
            // settle() then lets the resulting updates run.
            grid.getAdapter().getView(cell, null, grid).performClick();
        }
        settle();
    }

    /** 18.1: the review form picks up to four photos at once from the gallery. */
    @Test
    public void pickPhotosFromTheGallery() throws Exception {
        // Three 400×300 photos; cells 0 and 2 are ticked below.
        String[] paths = gallery(400, 300, "a.png", "b.png", "c.png");
        signIn(2);
        JSONObject order = backend.data().getJSONArray("orders").getJSONObject(1);
        // The review form gets the second seeded order: its first goods entry as JSON, its id and
        // its add time.
        PLActivity form = launch(PLActivity.class, new Intent().putExtra("type", "online")
                .putExtra("order", order.getJSONArray("goods").getJSONObject(0).toString())
                .putExtra("order_id", order.getInt("id")).putExtra("time", order.getString("addtime")));
        tap(form, R.id.relayout_add);
        ShowMainImageActivity2 picker = next(form);
        // The limit label starts at four, the form's maximum.
        assertTrue(texts(picker).contains("最多4张"));
        tap(picker, R.id.show_img_confirm);
        assertEquals("请选择图片后，再提交。", toast());
        tick(picker, 0, 2);
        assertTrue(texts(picker).contains("已选2张"));
        tap(picker, R.id.show_img_confirm);
        assertTrue(picker.isFinishing());

        ViewGroup added = (ViewGroup) form.findViewById(R.id.layout_add);
        // Two picks plus the add control make 3 children. Tapping child 1 opens the viewer on both
        // picked paths, at index 1.
        assertEquals(3, added.getChildCount());
        tap(added.getChildAt(1).findViewById(R.id.report_fragment_log));
        Intent viewer = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(Arrays.asList(paths[0], paths[2]), viewer.getStringArrayListExtra("list"));
        assertEquals(1, viewer.getIntExtra("index", -1));

        tap(form, R.id.relayout_add);
        picker = next(form);
        // With two photos already added, the next picker allows only 4 − 2 = 2. Ticking three
        // cells therefore stops at two and shows a toast.
        assertTrue(texts(picker).contains("最多2张"));
        tick(picker, 0, 1, 2);
        assertEquals("最多只能选择2张图片。", toast());
        assertTrue(texts(picker).contains("已选2张"));

        // With storage removed, the picker opens but only toasts, and confirming with nothing
        // ticked is refused. Back then closes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(form, R.id.relayout_add);
        picker = next(form);
        assertEquals("暂无外部存储", toast());
        tap(picker, R.id.show_img_confirm);
        assertEquals("请选择图片后，再提交。", toast());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    /** 18.2: the avatar from an album, cropped, then uploaded as the user's head. */
    @Test
    public void pickFromAnAlbumAndCrop() throws Exception {
        // Portrait 1200×1600 photos, to be cropped for the avatar.
        gallery(1200, 1600, "a.png", "b.png");
        signIn(2);
        MainActivity main = launchMain();
        tap(main, R.id.fzt_main_tv_me);
        // Dismisses the dialog the me tab shows, so the menu underneath can be tapped.
        ShadowDialog.getLatestDialog().dismiss();
        tap(((ViewGroup) main.findViewById(R.id.id_menulayout)).getChildAt(0));
        MeActivity me = next(main);
        tap(me, R.id.fzt_me_layout_myData);
        BasicMainInformtionActivity info = next(me);
        tap(info, R.id.fzt_basicMainInformation_relayout_userPic);
        PostUserPicActivity avatar = next(info);
        tap(avatar, R.id.fzt_postUserPic_relayout_postPic);
        tapInPopup(R.id.me_install_item_popupwindows_tvPhoto);

        MainPicActivity albums = next(avatar);
        // The album list loads asynchronously. Its Camera album shows a count of 2, matching the
        // two files.
        await(() -> texts(albums).contains("2张"));
        assertTrue(texts(albums).contains("Camera"));
        tapRow(withText(albums, "Camera"));
        ShowMainImageActivity picker = next(albums);
        tick(picker, 1);
        tap(picker, R.id.show_img_confirm);
        CaijianActivity crop = next(picker);
        tap(crop, R.id.btn);

        // Confirming the crop finishes the crop, picker and album screens together.
        assertTrue(crop.isFinishing() && picker.isFinishing() && albums.isFinishing());
        // The upload is stored at /upload/1.png and user 2's head is set to it, while
        // MyApplication.head keeps that path plus a time query.
        await(() -> "/upload/1.png".equals(backend.data().getJSONArray("users").getJSONObject(1).getString("head")));
        assertTrue(MyApplication.head.startsWith("/upload/1.png?time="));
        // The upload is the cut-out: the crop frame's proportions (screen width : 3/5 of its height).
        int w = crop.getResources().getDisplayMetrics().widthPixels, h = crop.getResources().getDisplayMetrics().heightPixels / 5 * 3;
        BufferedImage up = served("/upload/1.png");
        assertEquals((double) w / h, (double) up.getWidth() / up.getHeight(), 0.02);
    }

    /** 18.3: a camera shot for the avatar is shown on the avatar screen. */
    @Test
    public void takeAPhotoWithTheCamera() throws Exception {
        // No gallery photos here: this Media only records the scan path the camera flow asks for.
        Media media = new Media();
        signIn(2);
        PostUserPicActivity avatar = launch(PostUserPicActivity.class, new Intent());
        tap(avatar, R.id.fzt_postUserPic_relayout_postPic);
        tapInPopup(R.id.me_install_item_popupwindows_tvCamera);

        // The camera is asked for a capture with EXTRA_OUTPUT set. The file path was sent to the
        // media store first and must lie under a myCamera folder.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(media.scanned, media.scanned.contains("/myCamera/"));
        // Writes the photo the camera would have left at that path, before delivering the OK
        // result.
        photo(new File(media.scanned), 960, 1280);
        Shadows.shadowOf(avatar).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) avatar.findViewById(R.id.fzt_postUserPic_img_postPic)).getDrawable()).getBitmap();
        int side = (int) avatar.getResources().getDimension(R.dimen.height_240_8);
        // 3·height = 4·width means the shown bitmap keeps the 960×1280 photo's 3:4 shape. Its
        // width, at least the 240 dimension and under 960, shows it was scaled down but not below
        // the view size.
        assertEquals(3 * shown.getHeight(), 4 * shown.getWidth());
        assertTrue(shown.getWidth() + " for " + side, shown.getWidth() >= side && shown.getWidth() < 960);
    }

    /** 18.4: an ID photo from the album is compressed and uploaded (/common/upimg). */
    @Test
    public void uploadAPhoto() throws Exception {
        // A landscape 1600×1200 ID photo for the front-side slot.
        gallery(1600, 1200, "id.png");
        signIn(2);
        IDcardActivity id = launch(IDcardActivity.class, new Intent().putExtra("activity_bing", 3));
        tap(id, R.id.fzt_idCard_img_zm);
        tapInPopup(R.id.me_install_item_popupwindows_tvPhoto);
        MainPicActivity albums = next(id);
        await(() -> texts(albums).contains("1张"));
        tapRow(withText(albums, "Camera"));
        ShowMainImageActivity picker = next(albums);
        tick(picker, 0);
        tap(picker, R.id.show_img_confirm);

        // The upload runs in the background. When it finishes, the delete control becomes visible
        // and the progress bar is hidden.
        await(() -> id.findViewById(R.id.fzt_idCard_tv_zmDelete).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, id.findViewById(R.id.fzt_idCard_progress_zm).getVisibility());
        // Compressed to fit 612×816: 1600×1200 arrives as 612×459.
        BufferedImage up = served("/upload/1.png");
        assertEquals(612, up.getWidth());
        assertEquals(459, up.getHeight());
        // Tapping the filled slot opens the uploaded image by its full URL.
        tap(id, R.id.fzt_idCard_img_zm);
        assertEquals("http://www.shop-api.example/upload/1.png",
                Shadows.shadowOf(id).getNextStartedActivity().getStringExtra("url"));
    }

    /** 18.5: the avatar full screen, and a set of server pictures swiped through. */
    @Test
    public void viewPicturesFullScreenAndSwipe() throws Exception {
        // Signs in with a head picture set. The viewer loads that picture, and the check expects
        // its 64 px width.
        signInWithHead(2);
        PostUserPicActivity avatar = launch(PostUserPicActivity.class, new Intent());
        tap(avatar, R.id.fzt_postUserPic_img_postPic);
        PicViewActivity zoom = next(avatar);
        ImageView full = (ImageView) zoom.findViewById(R.id.img_pic);
        await(() -> full.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        // A tap on the full-screen image closes the viewer.
        tap(full);
        assertTrue(zoom.isFinishing());

        ArrayList<String> pages = new ArrayList<>(Arrays.asList("/contract/1/p1.png", "/contract/1/p2.png", "/contract/1/p3.png"));
        Pager_PicActivity pager = launch(Pager_PicActivity.class, new Intent()
                .putStringArrayListExtra("list", pages).putExtra("index", 0).putExtra("internet", "1"));
        // The list holds server paths and internet is set to 1. Index 0 opens the first of three
        // pages, labelled 1/3.
        assertTrue(texts(pager).contains("1/3"));
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewPager);
        // The drag runs at half height and starts at 90% of the pager's width.
        float y = viewPager.getHeight() / 2f, x = viewPager.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Each move steps left by a fifth of x, giving 0.8x, 0.6x, 0.4x and 0.2x at 20 ms
            // spacing. The lift at 0.1x after 100 ms completes a fast leftward swipe to the next
            // page, labelled 2/3.
            viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - x * 0.2f * i, y, 0));
        }
        viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x * 0.1f, y, 0));
        settle();
        assertTrue(texts(pager).contains("2/3"));
        // The pager's second child holds the next page's image, which loads asynchronously.
        ImageView page = (ImageView) viewPager.getChildAt(1);
        await(() -> page.getDrawable() != null);
    }
}
