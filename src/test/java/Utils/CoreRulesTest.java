/*
 * Robolectric tests that pin down the Utils helpers the screens rely on. They cover ACache
 * lifetimes and removal, DesUtils round trips, JudgeUtils form checks, and TimeUtils conversions
 * between date labels and server seconds, including the date picker that fills a label. Every test
 * runs against the real application context, and the cache test waits in real time.
 */
package Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Utils.imagescan.JudgeUtils;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules the app core gives the screens: cache expiry, the stored password, form checks, dates. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void cacheEntriesLiveForTheirSecondsOnly() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // The third argument is a lifetime in seconds; the username entry below has none and
        // outlives the sleep.
        cache.put("code", "123456", 1);
        cache.put("gouwuche_order", new JSONObject("{\"total_money\":1500}"), 1);
        cache.put("m_username", "13800138000");
        assertEquals("123456", cache.getAsString("code"));
        assertEquals(1500, cache.getAsJSONObject("gouwuche_order").getInt("total_money"));

        // Thread.sleep rather than looper idling, because the expiry here depends on wall-clock
        // time; 1100 ms is past the 1-second lifetime of both timed entries.
        Thread.sleep(1100);
        assertNull(cache.getAsString("code"));
        assertNull(cache.getAsJSONObject("gouwuche_order"));
        assertEquals("13800138000", cache.getAsString("m_username"));

        cache.remove("m_username");
        assertNull(cache.getAsString("m_username"));
    }

    @Test
    public void rememberedPasswordIsStoredEncryptedAndComesBack() throws Exception {
        DesUtils des = new DesUtils();
        // Decrypting with the same key must return the input, and the stored text must not contain
        // the plain password.
        String stored = des.encrypt("123456789abcdefg", "pass_word1");
        assertFalse(stored.contains("pass_word1"));
        assertEquals("pass_word1", des.decrypt("123456789abcdefg", stored));
        try {
            // A different key must not give the password back; an exception is accepted as the
            // other outcome.
            assertNotEquals("pass_word1", des.decrypt("87654321", stored));
        } catch (Exception wrongKey) {
            // a wrong key may also fail outright
        }
    }

    @Test
    public void formRules() {
        // A number starting with 12 fails, 10 or 12 digits fail, and the 11-digit number starting
        // with 13 passes.
        assertTrue(JudgeUtils.isMobileNO("13800138000"));
        assertFalse(JudgeUtils.isMobileNO("12800138000"));
        assertFalse(JudgeUtils.isMobileNO("1380013800"));
        assertFalse(JudgeUtils.isMobileNO("138001380000"));

        assertTrue(JudgeUtils.isEmail("li.lei@example.com"));
        assertFalse(JudgeUtils.isEmail("li.lei@example"));
        assertFalse(JudgeUtils.isEmail("li.lei.example.com"));

        // A space, Chinese characters and the empty string each fail; letters, digits and an
        // underscore pass.
        assertTrue(JudgeUtils.isstring("abc_123"));
        assertFalse(JudgeUtils.isstring("abc 123"));
        assertFalse(JudgeUtils.isstring("密码123"));
        assertFalse(JudgeUtils.isstring(""));

        // A valid ID is recognised by 正确 in the returned message; 18-digit IDs pass with X in
        // either case, and a 15-digit one passes too.
        assertTrue(JudgeUtils.IDCardValidate("11010519491231002X").contains("正确"));
        assertTrue(JudgeUtils.IDCardValidate("11010519491231002x").contains("正确"));
        assertTrue(JudgeUtils.IDCardValidate("110105491231002").contains("正确"));
        assertFalse(JudgeUtils.IDCardValidate("110105194912310021").contains("正确")); // check digit
        assertFalse(JudgeUtils.IDCardValidate("110105194913310028").contains("正确")); // month 13
        assertFalse(JudgeUtils.IDCardValidate("99010519491231002X").contains("正确")); // region
        assertFalse(JudgeUtils.IDCardValidate("1101051949123100").contains("正确"));   // length
    }

    @Test
    public void datesConvertBetweenLabelsAndServerSeconds() {
        // Consecutive days differ by exactly 86400, so the timestamps are whole seconds, not
        // milliseconds.
        String day = TimeUtils.getTimestamp("2019-05-01", "yyyy-MM-dd");
        String next = TimeUtils.getTimestamp("2019-05-02", "yyyy-MM-dd");
        assertEquals(86400, Long.parseLong(next) - Long.parseLong(day));

        // 12·3600 + 5·60 + 9 = 43509 seconds after the day's start, so the minute formatters show
        // 12:05 and the seconds formatter 12:05:09.
        String noon = String.valueOf(Long.parseLong(day) + 12 * 3600 + 5 * 60 + 9);
        assertEquals("2019-05-01 12:05", TimeUtils.timedate(noon));
        assertEquals("2019/05/01 12:05", TimeUtils.timeslash(noon));
        assertEquals("2019/05/01 12:05:09", TimeUtils.timeslash2(noon));
        assertEquals("2019/05/01", TimeUtils.timeslashData(noon));
        // 2019-05-01 fell on a Wednesday, which the two weekday helpers spell differently.
        assertEquals("星期三", TimeUtils.changeweekOne(noon));
        assertEquals("周三", TimeUtils.getWeek(Long.parseLong(noon)));

        try {
            // The untouched placeholder label cannot be parsed, so the call must throw rather than
            // return a value.
            TimeUtils.getTimestamp("开始时间", "yyyy-MM-dd");
            fail("a label still showing its placeholder is no date");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void pickedDateIsWrittenIntoTheLabel() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(android.R.style.Theme_Material_Light);
        TextView label = new TextView(app);
        label.setText("开始时间");
        // Opens the picker for the label; the dialog is then fetched from Robolectric's
        // latest-dialog record.
        TimeUtils.initDatePicker(app, null, label);

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May and the label becomes 2019-05-01.
        dialog.updateDate(2019, 4, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2019-05-01", label.getText().toString());
    }
}
