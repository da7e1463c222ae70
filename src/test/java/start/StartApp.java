package start;

import android.app.Activity;
import android.content.Intent;

import jobs.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: starts the backend stand-in, resolves the
 * launcher activity from the manifest, launches it and prints the texts its first screen shows.
 */
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = launch.getComponent().getClassName();
        @SuppressWarnings("unchecked")
        Activity activity = launch((Class<? extends Activity>) Class.forName(launcher), launch);
        settle();
        System.out.println("Started " + launcher);
        for (String text : texts(activity)) {
            System.out.println(text);
        }
    }
}
