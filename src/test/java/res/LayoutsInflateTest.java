/*
 * Inflates every layout found by reflection on R.layout, except the library's own, which are
 * skipped by name prefix, and fails once with the list of all layouts that threw.
 */
package res;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.example.tanbo.fzt.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

// Every layout of the app inflates under the app's theme (the support library's own layouts aside).
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Layouts that use theme attributes need the app theme to resolve them.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().matches("(abc|notification|select_dialog|support_simple)_.*")) {
                continue;
            }
            try {
                // A throwaway parent supplies layout params without attaching the view.
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // The failure message names each failing layout with its exception.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
