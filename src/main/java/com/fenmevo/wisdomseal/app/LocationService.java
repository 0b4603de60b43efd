/*
 * Listeners wait in a queue until start(), which subscribes each one to every enabled provider
 * except the passive one and then empties the queue.
 */
package com.fenmevo.wisdomseal.app;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务：start()时把登记的监听者交给系统LocationManager（每个已打开的定位源），
 * 之后位置直接报给监听者，由监听者自己removeUpdates
 */
public class LocationService {
    private final Context context;
    private final List<LocationListener> listeners = new ArrayList<>();

    public LocationService(Context context) {
        // Keeps the application context so no Activity is held.
        this.context = context.getApplicationContext();
    }

    public void registerListener(LocationListener listener) {
        // Null listeners and ones already queued are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            for (LocationListener listener : listeners) {
                // Asks for updates at most every 5000 ms or 10 m of movement, delivered on the
                // main thread; without location permission this call throws SecurityException.
                locationManager.requestLocationUpdates(provider, 5000, 10, listener, Looper.getMainLooper());
            }
        }
        // Cleared so a later start() does not subscribe the same listeners again; a listener must
        // register again before the next start().
        listeners.clear();
    }
}
