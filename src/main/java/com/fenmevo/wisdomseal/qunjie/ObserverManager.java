/*
 * Holds a process-wide list of DeviceObserver listeners and calls each one, in registration order,
 * whenever notifyObservers is given a device.
 */
package com.fenmevo.wisdomseal.qunjie;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager {
    /**
     * Raw, unsynchronized list. Adding the same observer twice means it is called twice per
     * notification.
     */
    private final List observers = new ArrayList();

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance() call.
     */
    private static class ObserverManagerHolder {
        private static final ObserverManager sObserverManager = new ObserverManager();
    }

    public static ObserverManager getInstance() {
        return ObserverManager.ObserverManagerHolder.sObserverManager;
    }

    public void addObserver(DeviceObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(DeviceObserver observer) {
        // Removes only the first matching entry; a duplicate registration stays.
        if (observers.indexOf(observer) >= 0) {
            observers.remove(observer);
        }
    }

    public void notifyObservers(BleDevice device) {
        // Adding or removing an observer from inside onDeviceUpdated changes the ArrayList during
        // iteration and throws ConcurrentModificationException.
        for (Object observer : observers) {
            ((DeviceObserver) observer).onDeviceUpdated(device);
        }
    }
}
