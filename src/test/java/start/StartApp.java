package start;

import android.app.Activity;
import android.content.Intent;

import jobs.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: starts the backend stand-in, resolves the
 * launcher activity from the manifest, launches it and prints the texts its first screen shows;
 * it fails unless that screen shows the backend's data.
 */
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = launch.getComponent().getClassName();
        @SuppressWarnings("unchecked")
        final Activity activity = launch((Class<? extends Activity>) Class.forName(launcher), launch);
        // The first screen is the Home tab: it shows what the backend holds, e.g. its merchants.
        final String shop = backend.data().getJSONArray("shops").getJSONObject(0).getString("title");
        try {
            await(() -> texts(activity).contains(shop));
        } finally {
            System.out.println("Started " + launcher);
            for (String text : texts(activity)) {
                System.out.println(text);
            }
        }
    }
}
