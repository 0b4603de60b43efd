/*
 * Finds the device position, turns it into an address with Geocoder and reports the result to a
 * LocationResult listener under the callback name "getGPSCallback". Creating the instance through
 * getInstance starts the work: getLocation checks permissions and enabled providers, uses the last
 * known fix or falls back to network updates, and registers for updates on the main thread. Each
 * fix goes through showLocation to getAddress, which stores the bean, reports success with type
 * "0", then removes updates and clears the singleton so the next getInstance starts over. The
 * static location is shared by the listener and showLocation. Failures report type "1".
 */
package com.fenmevo.wisdomseal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;

import logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocationUtils {
    /**
     * This field is public, so callers can also set it directly; while it is null, every report is
     * dropped.
     */
    public LocationResult locationResult;//回调监听
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MyLocationUtils uniqueInstance = null;
    private boolean isInit = false;
    private Context mContext;
    /**
     * Static and shared: the listener writes it, showLocation reads it, and it outlives the
     * singleton being cleared.
     */
    private static Location location = null;
    private AndroidToJsListBean.DataBean locationBean;

    /**
     * The whole lookup runs here, before any LocationResult can be attached, so anything reported
     * during construction reaches no listener; setAddressCallback later resends a stored success
     * or tries again.
     */
    private MyLocationUtils(Context context) {
        mContext = context;

        getLocation();
    }

    /**
     * context is used only when a new instance is created; later calls ignore it until
     * removeLocationUpdatesListener clears the instance.
     */
    public static MyLocationUtils getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (MyLocationUtils.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MyLocationUtils(context);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 没有实例时用应用的Context新建一个（开始定位）
     */
    public static MyLocationUtils getInstance() {
        return getInstance(WisdomApplication.getInstance());
    }

    private LocationManager locationManager;
    /**
     * Only onLocationChanged acts: each new fix replaces the static location and is turned into an
     * address.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            Logger.info("==onLocationChanged==");
            location = newLocation;
            showLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private void getLocation() {
        Logger.info("=====getLocation====");
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // This fails only when both fine and coarse permissions are missing; either one is enough
        // to go on.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {
            locationError("未打开GPS");
            return;
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationError("未打开GPS");
            return;
        }
        String provider;

        List<String> providers = locationManager.getProviders(true);

        // GPS is preferred over network when both are enabled.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;

        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            Logger.info("=====NETWORK_PROVIDER=====");
            provider = LocationManager.NETWORK_PROVIDER;

        } else {
            Logger.info("=====NO_PROVIDER=====");
            locationError("未打开GPS");
            return;
        }
        // The last known fix may be null; in that case the code switches to network updates below.
        location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            Logger.info("==显示当前设备的位置信息==");
            showLocation();

        } else {
            Logger.info("==Google服务被墙的解决办法==");
            getLngAndLatWithNetwork();
        }

        // Registration is posted to the main executor so the listener runs on the main looper even
        // when getLocation is called from another thread.
        ContextCompat.getMainExecutor(mContext).execute(new Runnable() {
            @Override
            public void run() {
                // Updates arrive at most every 5000 ms or 10 m; the listener geocodes each one.
                locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);

            }
        });
    }

    /**
     * @Description: 错误信息
     */
    private void locationError(String msg) {
        // Every error goes out with type "1", the same fixed message, and the reason passed as the
        // address string.
        sendCallbackMethods("1", "定位失败", msg, "getGPSCallback");
    }

    /**
     * 获取地址信息
     *
     * @param latitude
     * @param longitude
     */
    private void getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // getFromLocation blocks while it queries the geocoding backend; an IOException is
            // reported as an error carrying the exception text.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude,
                    1);
            // An empty result reports nothing and leaves updates running, so the next fix tries
            // again.
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                String addressLine = "";
                // Reads address lines until getAddressLine returns null and keeps only the last
                // one, so lines "Street 1" and "City" give "City".
                for (int i = 0; address.getAddressLine(i) != null; i++) {
                    addressLine = address.getAddressLine(i);
                }

                Logger.info("经度：" + longitude + " 纬度：" + latitude);
                Logger.info("addressLine=====" + addressLine);
                // The coordinates become decimal strings by concatenation, so a longitude of 116.4
                // becomes "116.4".
                locationBean = new AndroidToJsListBean.DataBean(2, addressLine, longitude + "", latitude + "");
                sendCallbackMethods("0", "success", locationBean, "getGPSCallback");
                // After a success, updates stop and the singleton is cleared, so each instance
                // reports at most one address.
                destoryLocation();
            }
        } catch (IOException e) {
            e.printStackTrace();
            locationError(e + "");
        }

    }

    private void getLngAndLatWithNetwork() {
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {
            locationError("未打开GPS");
            return;
        }
        try {
            // 获取定位服务
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // This registration uses the calling thread's Looper; on a thread without one it
            // throws, and the catch below reports an error.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
            // 获取坐标信息
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // 没有位置时等监听者收到位置，再查一遍会无限递归
            if (location != null) {
                showLocation();
            }

        } catch (Exception e) {
            locationError("google不稳定");
        }
    }

    public void destoryLocation() {
        removeLocationUpdatesListener();

    }

    /**
     * 移除定位请求
     */
    private void removeLocationUpdatesListener() {
        // The instance is dropped before updates are removed, so the next getInstance builds a new
        // instance and starts a new lookup.
        if (locationManager != null) {
            //移除定位请求
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);

        }
    }

    public LocationListener getListener() {
        return locationListener;
    }

    public AndroidToJsListBean.DataBean getLocationBean() {
        return locationBean;
    }

    /**
     * True once any address has been stored; nothing on this instance resets it.
     */
    public boolean isLocation() {
        if (locationBean == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Attaching a listener resends a stored success at once; otherwise showLocation geocodes the
     * current fix or, when there is none, runs getLocation again.
     */
    public void setAddressCallback(LocationResult listener) {
        locationResult = listener;
        if (isLocation()) {
            sendCallbackMethods("0", "success", locationBean, "getGPSCallback");
        } else {
            showLocation();
        }

    }

    public void setLocationResult(LocationResult locationResult) {
        // Unlike setAddressCallback, this only stores the listener and resends nothing.
        this.locationResult = locationResult;
    }

    /**
     * The String overload carries error reasons and the DataBean overload carries a successful
     * address.
     */
    public interface LocationResult {
        /**
         * 地址回调方法
         *
         * @param address
         */
        void getLocation(String type, String msg, String address, String callBackName);

        /**
         * 地址回调方法 2
         *
         * @param type
         * @param msg
         * @param address
         * @param callBackName
         */
        void getLocation(String type, String msg, AndroidToJsListBean.DataBean address, String callBackName);
    }

    /**
     * Both overloads drop the report when no listener is attached.
     */
    private void sendCallbackMethods(String type, String msg, AndroidToJsListBean.DataBean callBack, String callBackName) {
        if (locationResult != null) {
            //回调监听
            locationResult.getLocation(type, msg, callBack, callBackName);
        }
    }

    private void sendCallbackMethods(String type, String msg, String callBack, String callBackName) {
        if (locationResult != null) {
            //回调监听
            locationResult.getLocation(type, msg, callBack, callBackName);
        }
    }

    /**
     * Synchronized on the instance; with no fix it restarts the whole lookup through getLocation,
     * otherwise it geocodes the current fix.
     */
    private synchronized void showLocation() {
        if (location == null) {
            getLocation();
        } else {

            getAddress(location.getLatitude(), location.getLongitude());
        }

    }

}
