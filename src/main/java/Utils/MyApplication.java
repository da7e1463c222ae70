package Utils;

import android.app.Application;
import android.content.Context;

import volley_data.RequestManager;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        RequestManager.initVolley(this);

    }

    public static Context getContext() {
        return context;

    }
}
