// Stand-in for the Baidu location SDK (the device): a started client delivers fixes to its registered
// listeners on the main thread, at once and then every scan span. The position comes from the settings
// below (public statics, first read from the system properties baidu.location.latitude / .longitude /
// .address); the default is the point the app itself names, 23.141442, 113.334813, with no address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static volatile double latitude = doubleProperty("baidu.location.latitude", 23.141442);
    public static volatile double longitude = doubleProperty("baidu.location.longitude", 113.334813);
    public static volatile String address = System.getProperty("baidu.location.address");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // The radius is always 0 here, and coorType is never applied. The real SDK reports the
            // fix's accuracy and gives coordinates in the system that was asked for.
            BDLocation location = new BDLocation(latitude, longitude, 0f,
                    "all".equals(option.addrType) ? address : null);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here; the real client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts (or, when running, restarts) the fixes: the first one is posted at once. */
    public void start() {
        started = true;
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private static double doubleProperty(String key, double def) {
        String value = System.getProperty(key);
        return value == null ? def : Double.parseDouble(value);
    }
}
