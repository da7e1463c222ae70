/*
 * Drives the personal-centre screens under Robolectric as user 2, then checks both what the
 * screens show and what the backend stores. Each test starts from me(), which signs in, loads the
 * region tree and opens MeActivity. From there it walks screens with the inherited tap, type, next
 * and handBack helpers and reads stored values back through row("users", 2). Picture flows need
 * mediaStore() to register the fake "media" provider before the screen that reads it is launched.
 * They also need takePhoto() to answer the capture intent the screen started. A refused form is
 * detected by its toast, and an accepted one by the screen finishing and the stored row changing.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.example.tanbo.activity.BasicInformationActivity;
import com.example.tanbo.activity.BasicMainInformtionActivity;
import com.example.tanbo.activity.BingAccountActivity;
import com.example.tanbo.activity.BingdingActivity;
import com.example.tanbo.activity.CaijianActivity;
import com.example.tanbo.activity.IDcardActivity;
import com.example.tanbo.activity.MainPicActivity;
import com.example.tanbo.activity.MeActivity;
import com.example.tanbo.activity.ModifyLoginPasswordActivity;
import com.example.tanbo.activity.ModifyPayPasswordActivity;
import com.example.tanbo.activity.ModifyUserNameActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.MyErweimaActivity;
import com.example.tanbo.activity.PostUserPicActivity;
import com.example.tanbo.activity.ShowMainImageActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import Utils.imagescan.Address;

/** Section 7 of JOBS.md: profile, identity and security, from the personal centre (MeActivity). */
public class ProfileTest extends JobTest {

    /** Signed in as 李四 (user 2) with what a login leaves (head, the region tree), at MeActivity. */
    private MeActivity me() throws Exception {
        signInWithHead(2);
        Address.getAddress(RuntimeEnvironment.getApplication());
        // Settling between the sign-in, the region load and the launch lets their pending work
        // complete, so MeActivity opens with the session and region data already in place.
        settle();
        return launch(MeActivity.class, new Intent());
    }

    /** A picture file, as the camera or the gallery leaves one. */
    private static File photo(String name) throws Exception {
        // The file goes under the app's cache directory, and a second call with the same name
        // overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is a 60x40 image filled with one solid colour, which is enough to decode
            // as a valid picture. The quality argument of 100 has no effect on PNG output, because
            // PNG is lossless.
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's media store: lists the pictures; a file scanned for the camera keeps its file Uri. */
    private static void mediaStore(final File... pictures) {
        // The provider ignores the Uri, projection and selection, so every query returns one DATA
        // column with one row per given file. Called with no files, it makes the album empty.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (File f : pictures) c.addRow(new Object[]{f.getPath()});
                return c;
            }
            // The method name is ignored, and arg is always taken as a file path.
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return scanned;
            }
            // The write operations do nothing: getType and insert return null, and delete and
            // update return 0.
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Attaching the ProviderInfo gives the provider a context and runs its onCreate.
        // Registering under "media", the MediaStore authority, routes the screens' MediaStore
        // resolver calls here.
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    /** The camera app: writes a photo where the capture intent asks and returns RESULT_OK. */
    private void takePhoto(Activity activity) throws Exception {
        // This consumes the next unread start-for-result. It must follow the tap that opens the
        // camera, because any earlier unconsumed start would be read instead and the action check
        // would fail.
        Intent capture = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is moved to the path of the output Uri the screen chose, which is where the
        // screen looks for the shot.
        photo("shot.png").renameTo(new File(out.getPath()));
        // The result carries no data Intent, so the screen must find the photo through the output
        // Uri it passed.
        Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void completenessAndNickname() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_myData);
        BasicMainInformtionActivity basic = next(me);
        // User 2's seeded profile gives 40% completeness. The basic-information test shows it
        // rising to 70% after editing.
        assertTrue(texts(basic).contains("资料完整度 40%"));
        tap(basic, R.id.fzt_basicMainInformation_relayout_userName);
        ModifyUserNameActivity name = next(basic);
        // A nickname containing a space is refused with a toast even though it has enough
        // characters.
        type(name, R.id.fzt_modifyUserName_et_userName, "小 李");
        tap(name, R.id.fzt_modifyUserName_tv_confirm);
        assertEquals("请至少填写2个字符并且不能含有空格.", toast());
        type(name, R.id.fzt_modifyUserName_et_userName, "小李子");
        tap(name, R.id.fzt_modifyUserName_tv_confirm);
        assertTrue(name.isFinishing());
        // The accepted nickname is stored in the nickname column, not the name column that the
        // basic-information form writes.
        assertEquals("小李子", row("users", 2).getString("nickname"));
        handBack(name, basic);
        assertTrue(texts(basic).contains("小李子"));
    }

    @Test
    public void avatarFromAlbumCropped() throws Exception {
        // The provider must hold exactly one picture before the launch, so the album list awaited
        // below has one entry.
        mediaStore(photo("album.png"));
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_myData);
        BasicMainInformtionActivity basic = next(me);
        tap(basic, R.id.fzt_basicMainInformation_relayout_userPic);
        PostUserPicActivity avatar = next(basic);
        tap(avatar, R.id.fzt_postUserPic_relayout_postPic);
        tapInPopup(R.id.me_install_item_popupwindows_tvPhoto);
        MainPicActivity albums = next(avatar);
        ListView list = (ListView) albums.findViewById(R.id.list_album);
        // Albums are filled asynchronously, so the test waits for the single entry before clicking
        // position 0.
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ShowMainImageActivity grid = pickPicture(albums);
        CaijianActivity crop = next(grid);
        // Confirming the crop starts the upload. The stored head then changes to a server path
        // beginning with "/upload/".
        tap(crop, R.id.btn);
        await(() -> row("users", 2).getString("head").startsWith("/upload/"));
        // The head kept in MyApplication must begin with the stored path, which shows that the
        // in-memory session took the new avatar.
        assertTrue(MyApplication.head.startsWith(row("users", 2).getString("head")));
    }

    @Test
    public void avatarFromCamera() throws Exception {
        // The provider is registered with no pictures, because the camera path needs no album
        // entries.
        mediaStore();
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_myData);
        BasicMainInformtionActivity basic = next(me);
        tap(basic, R.id.fzt_basicMainInformation_relayout_userPic);
        PostUserPicActivity avatar = next(basic);
        tap(avatar, R.id.fzt_postUserPic_relayout_postPic);
        tapInPopup(R.id.me_install_item_popupwindows_tvCamera);
        takePhoto(avatar);
        await(() -> row("users", 2).getString("head").startsWith("/upload/"));
    }

    @Test
    public void editBasicInformation() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_myData);
        BasicMainInformtionActivity basic = next(me);
        tap(basic, R.id.fzt_basicMainInformation_relayout_basicInformation);
        BasicInformationActivity info = next(basic);
        // These are user 2's seeded name, gender, province, city, county and street, shown before
        // any edit.
        assertTrue(texts(info).containsAll(Arrays.asList("李四", "女", "广东省", "深圳市", "福田区", "福田路2号")));
        // A one-character name is refused before anything is sent.
        type(info, R.id_2.fzt_basicinformatin_tv_name, "李");
        tap(info, R.id_2.fzt_basicinformation_postExit);
        assertEquals("姓名最少两个字符,请修改后重新提交.", toast());
        type(info, R.id_2.fzt_basicinformatin_tv_name, "李思思");
        type(info, R.id_2.fzt_basicinformatin_et_QQ, "20002");
        type(info, R.id_2.fzt_basicinformatin_tv_zipCode, "518000");
        tap(info, R.id_2.fzt_basicinformatin_relayout_birthday);
        // The date is shown back as 1985/05/05, so the screen displays month and day as picked,
        // zero-padded.
        pickDate(1985, 5, 5);
        tap(info, R.id_2.fzt_basicinformation_postExit);
        assertTrue(info.isFinishing());
        assertEquals("李思思", row("users", 2).getString("name"));
        assertEquals("20002", row("users", 2).getString("qq"));
        // The country column receives the same county value that the identity test expects after
        // choosing the same county.
        assertEquals(440304, row("users", 2).getInt("country"));
        handBack(info, basic);
        // After the edit the completeness on the parent screen rises from 40% to 70%.
        assertTrue(texts(basic).contains("70%"));
        tap(basic, R.id.fzt_basicMainInformation_relayout_basicInformation);
        assertTrue(texts(next(basic)).contains("1985/05/05"));
    }

    @Test
    public void verifyRealNameWithIdPhotos() throws Exception {
        mediaStore();
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_bingdingData);
        BingdingActivity binding = next(me);
        assertTrue(texts(binding).contains("证件认证"));
        tap(binding, R.id.fzt_bingding_layout_sfrz);
        IDcardActivity id = next(binding);
        // Confirming the empty form checks the real name first, so its toast is the one shown.
        tap(id, R.id.fzt_idCard_tv_confirm);
        assertEquals("请填写真实姓名。", toast());
        submitIdentity(id, "福田区");
        assertTrue(id.isFinishing());
        JSONObject iden = row("users", 2).getJSONObject("iden");
        // A submitted identity is stored with id_state 2, together with the number and both
        // uploaded photo paths.
        assertEquals(2, iden.getInt("id_state"));
        assertEquals("440304199001010022", iden.getString("id_code"));
        assertTrue(iden.getString("cert_pic1").startsWith("/upload/") && iden.getString("cert_pic2").startsWith("/upload/"));
        assertEquals(440304, iden.getInt("country"));
    }

    @Test
    public void verifyRealNameWithoutCounty() throws Exception {
        mediaStore();
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_bingdingData);
        BingdingActivity binding = next(me);
        tap(binding, R.id.fzt_bingding_layout_sfrz);
        IDcardActivity id = next(binding);
        // Passing null leaves the county unchosen. The form is still accepted, and the city value
        // is stored instead.
        submitIdentity(id, null);
        assertTrue(id.isFinishing());
        JSONObject iden = row("users", 2).getJSONObject("iden");
        assertEquals(2, iden.getInt("id_state"));
        assertEquals(440300, iden.getInt("city"));
    }

    /**
     * Fills the identity form with a name, a number, 广东省 深圳市, the county if one is given and
     * both photos, then confirms.
     */
    private void submitIdentity(IDcardActivity id, String county) throws Exception {
        type(id, R.id.fzt_idCard_et_name, "李四");
        type(id, R.id.fzt_idCard_et_number, "440304199001010022");
        tap(id, R.id.fzt_basicinformatin_relayout_province);
        choose("广东省");
        tap(id, R.id.fzt_basicinformatin_relayout_city);
        choose("深圳市");
        // Only the county step is optional. Province and city are always chosen, in that order,
        // because the city list depends on the province.
        if (county != null) {
            tap(id, R.id.fzt_basicinformatin_relayout_county);
            choose(county);
        }
        // Each side is photographed right after its own tap, so each takePhoto call consumes the
        // capture that tap started.
        for (int side : new int[]{R.id.fzt_idCard_img_zm, R.id.fzt_idCard_img_bm}) {
            tap(id, side);
            tapInPopup(R.id.me_install_item_popupwindows_tvCamera);
            takePhoto(id);
        }
        tap(id, R.id.fzt_idCard_tv_confirm);
    }

    /** A stub: no request; the tick is set from the result code the binding screen returns. */
    @Test
    public void bindQqAccountTicksLocally() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_bingdingData);
        BingdingActivity binding = next(me);
        tap(binding, R.id.fzt_bingding_layout_QQ);
        BingAccountActivity qq = next(binding);
        type(qq, R.id.fzt_bingAccount_et_bankType, "10002");
        tap(qq, R.id.fzt_bingAccount_tv_confirm);
        // The binding screen finishes, and its result code is delivered to BingdingActivity, which
        // sets the QQ tick and shows the toast.
        handBack(qq, binding);
        assertTrue(((CheckedTextView) binding.findViewById(R.id.fzt_bingding_ct_QQ)).isChecked());
        assertEquals("QQ账号已绑定成功", toast());
    }

    @Test
    public void changeLoginPassword() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_loginPassword);
        ModifyLoginPasswordActivity login = next(me);
        // Submitting with no original password is refused locally.
        tap(login, R.id.fzt_modifyLoginPassword_tv_exitModify);
        assertEquals("请输入原密码。", toast());
        type(login, R.id.fzt_modifyLoginPassword_et_originalPassword, "654321");
        type(login, R.id.fzt_modifyLoginPassword_et_newPassword, "abc_456");
        type(login, R.id.fzt_modifyLoginPassword_et_confirmPassword, "abc_456");
        tap(login, R.id.fzt_modifyLoginPassword_tv_exitModify);
        // The new passwords match, so the refusal here comes from the wrong original password.
        assertEquals("原密码错误", toast());
        type(login, R.id.fzt_modifyLoginPassword_et_originalPassword, "123456");
        type(login, R.id.fzt_modifyLoginPassword_et_confirmPassword, "abc_465");
        tap(login, R.id.fzt_modifyLoginPassword_tv_exitModify);
        // With the correct original password but different confirmations, the form is refused
        // again. The stored password is still unchanged.
        assertEquals("两次输入的新密码不一致。", toast());
        assertEquals("123456", row("users", 2).getString("password"));
        type(login, R.id.fzt_modifyLoginPassword_et_confirmPassword, "abc_456");
        tap(login, R.id.fzt_modifyLoginPassword_tv_exitModify);
        assertTrue(login.isFinishing());
        // Only the final, fully valid submission replaces the stored login password.
        assertEquals("abc_456", row("users", 2).getString("password"));
    }

    @Test
    public void changePayPasswordWithTheCodeThisScreenSent() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_payPassword);
        ModifyPayPasswordActivity pay = next(me);
        type(pay, R.id.fzt_modifyPayPassword_et_originalPassword, "13900000009");
        tap(pay, R.id.fzt_modifyPayPassword_tv_getVerificationCode);
        // A number with no account is refused when a code is requested, so no code is sent to it.
        assertEquals("该手机号未注册", toast());
        type(pay, R.id.fzt_modifyPayPassword_et_originalPassword, "13800000002");
        tap(pay, R.id.fzt_modifyPayPassword_tv_getVerificationCode);
        // The fake backend records every code it sends, so the test reads the one issued to user
        // 2's number.
        String code = backend.lastSmsCode("13800000002");
        // A five-digit code is refused by the length check before the real code is tried.
        type(pay, R.id.fzt_modifyPayPassword_et_verificationCode, "12345");
        type(pay, R.id.fzt_modifyPayPassword_et_newPassword, "112233");
        type(pay, R.id.fzt_modifyPayPassword_et_confirmPassword, "112233");
        tap(pay, R.id.fzt_modifyPayPassword_tv_exitModify);
        assertEquals("验证码是为6位长度的数字，请检查后重新输入。", toast());
        type(pay, R.id.fzt_modifyPayPassword_et_verificationCode, code);
        tap(pay, R.id.fzt_modifyPayPassword_tv_exitModify);
        assertTrue(pay.isFinishing());
        assertEquals("112233", row("users", 2).getString("pay_password"));
    }

    @Test
    public void showAndRegenerateMyQrCode() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_myErweima);
        MyErweimaActivity qr = next(me);
        assertTrue(texts(qr).containsAll(Arrays.asList("李四", "电话：13800000002")));
        tap(qr, R.id.fzt_myErweima_tv_getErweima);
        // Tapping regenerate stores 1 in the user's qr column.
        assertEquals(1, row("users", 2).getInt("qr"));
    }

    /** A stub: each entry of the top-right menu only shows its name. */
    @Test
    public void topRightMenuEntryShowsItsName() throws Exception {
        MeActivity me = me();
        tap(me, R.id.fzt_me_layout_share);
        tapInPopup(R.id.fzt_myTopPop_relayout_message);
        // Tapping the message entry shows only its name as a toast and opens nothing.
        assertEquals("消息", toast());
    }
}
