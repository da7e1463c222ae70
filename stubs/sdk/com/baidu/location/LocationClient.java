// Stand-in for the Baidu location SDK's LocationClient: a positioning device can't be had here, so the
// fixes report the position set by the system properties location.latitude, location.longitude,
// location.address and location.district (read at each fix; defaults below), on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    /**
     * Every fix reports this fixed 30 m radius, where the SDK reports each fix's own estimated
     * accuracy.
     */
    private static final float RADIUS = 30f;

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            boolean withAddress = "all".equals(option.addrType);
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("location.latitude", "39.915")),
                    Double.parseDouble(System.getProperty("location.longitude", "116.404")),
                    RADIUS,
                    withAddress ? System.getProperty("location.address", "北京市东城区东长安街") : null,
                    withAddress ? System.getProperty("location.district", "东城区") : null);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    /**
     * The context is ignored; no positioning service is bound to it.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }
}
