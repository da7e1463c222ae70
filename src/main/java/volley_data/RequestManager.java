/*
 * Keeps one static Volley request queue; only the first initVolley call builds it, from the
 * application context rather than the passed one, and later calls do nothing.
 */
package volley_data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列（MyApplication 启动时创建）。
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    public static void initVolley(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
