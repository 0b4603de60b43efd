package com.fenmevo.wisdomseal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's "getGPS" as the bridge runs it: the location listener registered with
 * WisdomApplication.locationService, started, and the address of the first fix sent back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class MyLocationUtilsTest {
    private final List<Object[]> results = new ArrayList<>();
    private LocationManager locationManager;

    @Before
    public void setUp() {
        WisdomApplication app = WisdomApplication.getInstance();
        app.initAll();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PhoneGeocoder.addressLine = "湖南省长沙市岳麓区麓谷街道";
    }

    @After
    public void tearDown() {
        MyLocationUtils.getInstance().destoryLocation();
    }

    private void askForTheLocation() {
        // JSBean.getLocation, after the permissions are granted
        assertFalse(MyLocationUtils.getInstance().isLocation());
        WisdomApplication.locationService.registerListener(MyLocationUtils.getInstance().getListener());
        MyLocationUtils.getInstance().setLocationResult(new MyLocationUtils.LocationResult() {
            @Override
            public void getLocation(String type, String msg, String address, String callBackName) {
                results.add(new Object[]{type, msg, address, callBackName});
            }

            @Override
            public void getLocation(String type, String msg, AndroidToJsListBean.DataBean address, String callBackName) {
                results.add(new Object[]{type, msg, address, callBackName});
            }
        });
        WisdomApplication.locationService.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstFixIsSentWithItsAddress() {
        askForTheLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.216263);
        fix.setLongitude(112.897255);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("0", results.get(0)[0]);
        assertEquals("getGPSCallback", results.get(0)[3]);
        String json = GsonHelper.getInstance().toJson(results.get(0)[2]);
        assertTrue(json, json.contains("\"address\":\"湖南省长沙市岳麓区麓谷街道\",\"longitude\":\"112.897255\",\"latitude\":\"28.216263\""));
        // the lookup ends: no more updates
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutAFixNothingIsSentAndTheBridgeTimerAnswers() {
        askForTheLocation();
        assertTrue(results.isEmpty());
        assertFalse(MyLocationUtils.getInstance().isLocation());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
