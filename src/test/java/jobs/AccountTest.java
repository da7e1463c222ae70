/*
 * Drives the real login, registration, password-reset and logout screens against the JobTest
 * backend, reading back the SMS codes it sent and the rows it stores. Tests reach each screen
 * through taps where they can. They then check the session in MyApplication.uid, the cached login
 * code and the stored user rows.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.LoginActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.RegisterActivity;
import com.example.tanbo.activity.ResetPassword;
import com.example.tanbo.fzt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import Utils.ACache;

/** Section 1 of JOBS.md: account and session, through the real login screens. */
public class AccountTest extends JobTest {

    /** [Me] as a guest opens the login screen. */
    private LoginActivity loginScreen() throws Exception {
        // Tapping the me tab while signed out leads to the login screen, which next returns as the
        // activity that main started.
        MainActivity main = launchMain();
        tap(main, R.id.fzt_main_tv_me);
        return next(main);
    }

    @Test
    public void logInWithPhonePasswordAndSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        // The code argument is null here, while the next test passes "" to trigger the
        // missing-code check.
        fillLogin(login, "13800000002", null);
        tap(login, R.id_2.Fzt_login_btn_login);
        await(login::isFinishing);
        // The login succeeds when the screen finishes and the session holds user 2.
        assertEquals(2, MyApplication.uid);
        assertEquals("李四", MyApplication.getMyData().getName());
    }

    @Test
    public void logInRefusesMissingOrWrongCode() throws Exception {
        LoginActivity login = loginScreen();
        fillLogin(login, "13800000002", "");
        tap(login, R.id_2.Fzt_login_btn_login);
        assertEquals("请输入验证码。", toast());
        // Picks a code sure to differ from the last one sent: 111111 if that was 000000, otherwise
        // 000000.
        type(login.getWindow().getDecorView(), R.id_2.Fzt_login_et_provingCodeInput, "000000".equals(backend.lastSmsCode("13800000002")) ? "111111" : "000000");
        tap(login, R.id_2.Fzt_login_btn_login);
        assertEquals("短信验证码错误", toast());
        // A refused login leaves no session and keeps the screen open.
        assertEquals(0, MyApplication.uid);
        assertFalse(login.isFinishing());
    }

    @Test
    public void logInAgainWithTheKeptCodeAfterAPasswordChange() throws Exception {
        logIn(launchMain(), "13800000002");
        // The first login kept a code; only the backend's stored password changes afterwards.
        row("users", 2).put("password", "abc_123");
        // Clearing the uid makes the fresh LoginActivity rely on the kept login alone.
        MyApplication.uid = 0;
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // With a kept login the code field is hidden, so the phone and the new password are
        // enough.
        assertEquals(View.GONE, login.findViewById(R.id_2.layout_code).getVisibility());
        type(login, R.id_2.Fzt_login_et_userNameInput, "13800000002");
        type(login, R.id_2.Fzt_login_et_loginPasswordInput, "abc_123");
        tap(login, R.id_2.Fzt_login_btn_login);
        await(login::isFinishing);
        assertEquals(2, MyApplication.uid);
    }

    @Test
    public void quickLoginFromGoodsWithSmsCode() throws Exception {
        GoodsKind_DetailActivity goods = launch(GoodsKind_DetailActivity.class,
                new Intent().putExtra("id", 1));
        tap(goods, R.id.tv_guwuche);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id_2.tv_phoneNumber, "13800000002");
        // The code has to be requested before lastSmsCode can return it.
        tap(dialog.findViewById(R.id_2.tv_getCode));
        type(dialog.getWindow().getDecorView(), R.id_2.tv_VerificationCode, backend.lastSmsCode("13800000002"));
        tap(dialog.findViewById(R.id_2.tv_confirm));
        // Quick login ends by finishing the goods screen with user 2 signed in.
        await(goods::isFinishing);
        assertEquals(2, MyApplication.uid);
    }

    @Test
    public void registerWithReferrerAfterAgreement() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, R.id_2.Fzt_login_tv_register);
        RegisterActivity register = next(login);
        View root = register.getWindow().getDecorView();
        type(root, R.id.Fzt_register_et_referrerID, "13800000001");
        type(root, R.id.Fzt_register_et_phoneNumber, "13900000009");
        tap(register, R.id.Fzt_register_btn_getProvingCode);
        type(root, R.id.Fzt_register_et_provingCode, backend.lastSmsCode("13900000009"));
        tap(register, R.id.Fzt_register_btn_completeRegister);
        await(register::isFinishing);
        // The new account is expected as the fourth row of users.
        JSONObject user = backend.data().getJSONArray("users").getJSONObject(3);
        assertEquals("13900000009", user.getString("mobile"));
        // The referrer number belongs to user 1, who becomes the new user's parent.
        assertEquals(1, user.getInt("parent_id"));
        // Registration signs the new user in and goes on to the main screen.
        assertEquals(user.getInt("id"), MyApplication.uid);
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetForgottenPasswordBySmsCode() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, R.id_2.Fzt_login_tv_forgetPassword);
        ResetPassword reset = next(login);
        View root = reset.getWindow().getDecorView();
        type(root, R.id.fzt_reset_registerPhone, "13800000002");
        tap(reset, R.id.Fzt_reset_btn_getProvingCode);
        type(root, R.id.Fzt_reset_et_provingCode, backend.lastSmsCode("13800000002"));
        type(root, R.id.fzt_reset_newPassword, "abc_123");
        type(root, R.id.fzt_reset_confirmPassword, "abc_124");
        // A mismatched confirmation is refused with a toast; the matching retry then goes through.
        tap(reset, R.id.Fzt_reset_btn_completeRegister);
        assertEquals("两次密码输入不一致，请确认后重新输入。", toast());
        type(root, R.id.fzt_reset_confirmPassword, "abc_123");
        tap(reset, R.id.Fzt_reset_btn_completeRegister);
        await(reset::isFinishing);
        // Row 1 of users holds user 2, whose password must now be the new one.
        assertEquals("abc_123", backend.data().getJSONArray("users").getJSONObject(1).getString("password"));
    }

    /**
     * Logging out forgets the kept login (so the login screen asks for the code again instead of
     * logging in by itself) and opens the login screen; the session in MyApplication stays.
     */
    @Test
    public void logOutForgetsTheKeptLogin() throws Exception {
        MainActivity main = launchMain();
        logIn(main, "13800000002");
        tap(main, R.id.fzt_main_tv_me);
        tap(main, R.id.fzt_homeFragment_tv_loginOut);
        // Confirms the logout dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertNull(ACache.get(main).getAsString("code"));
        LoginActivity again = next(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id_2.layout_code).getVisibility());
        assertFalse(again.isFinishing());
        assertEquals(2, MyApplication.uid);
    }
}
