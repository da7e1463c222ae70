/*
 * Robolectric test of Timer.timeCount: the button is disabled at once and re-enabled with a new
 * label once ninety seconds of looper time have passed.
 */
package Utils;

import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The SMS-code button: locked while the count runs, offered again when it ends.
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Test
    public void codeButtonIsLockedForNinetySecondsThenOfferedAgain() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        // Locks the button immediately, before any time passes.
        Timer.timeCount(button);
        assertFalse(button.isClickable());

        // After 30 s the count is still running, and the label shows the seconds left, ending in "
        // s".
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(button.isClickable());
        assertTrue(button.getText().toString().endsWith(" s"));

        // 61 more seconds make 91, one past the count, so the button is free again and labelled
        // 重新获取.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(button.isClickable());
        assertEquals("重新获取", button.getText().toString());
    }
}
