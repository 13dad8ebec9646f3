/*
 * Stand-in for the Tencent location SDK, for runs and tests here: the device's position is taken
 * from the default SharedPreferences, keys "stub_location_lat", "stub_location_lng" (numbers, as
 * strings or floats) and "stub_location_city"; unset keys give a fixed place. A request is
 * answered once, on the main thread, with error 0 and no nearby places, unless the listener was
 * removed before then.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TencentLocationManager {
    public static final String KEY_LAT = "stub_location_lat";
    public static final String KEY_LNG = "stub_location_lng";
    public static final String KEY_CITY = "stub_location_city";

    private static final double DEFAULT_LAT = 39.9087;
    private static final double DEFAULT_LNG = 116.3975;
    private static final String DEFAULT_CITY = "北京市";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<TencentLocationListener> listeners = new HashSet<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    /** A new manager each time, so a test's fresh Application (and its settings) is the one read. */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context.getApplicationContext());
    }

    /** Returns 0: the request was accepted. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        // onStatusUpdate is never called here, while the SDK reports changes in its GPS, Wi-Fi and
        // cell sources through it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(readLocation(), 0, "");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private TencentLocation readLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final double lat = readNumber(prefs, KEY_LAT, DEFAULT_LAT);
        final double lng = readNumber(prefs, KEY_LNG, DEFAULT_LNG);
        final String city = prefs.getString(KEY_CITY, DEFAULT_CITY);
        return new TencentLocation() {
            @Override
            public double getLatitude() {
                return lat;
            }

            @Override
            public double getLongitude() {
                return lng;
            }

            @Override
            public String getCity() {
                return city;
            }

            @Override
            public List<TencentPoi> getPoiList() {
                return Collections.emptyList();
            }

            @Override
            public String toString() {
                return "TencentLocation{" + lat + "," + lng + " " + city + "}";
            }
        };
    }

    private static double readNumber(SharedPreferences prefs, String key, double fallback) {
        Object value = prefs.getAll().get(key);
        // The SDK reads no settings; here any stored value goes through its text, so an int 30
        // gives 30.0, and a string like "abc" throws NumberFormatException in the posted callback
        // on the main thread.
        return value == null ? fallback : Double.parseDouble(String.valueOf(value));
    }
}
