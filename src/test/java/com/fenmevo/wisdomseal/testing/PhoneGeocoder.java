/*
 * Answers reverse geocoding under Robolectric from the static addressLine: one Address placed at
 * the asked coordinates, or an empty list while addressLine is null.
 */
package com.fenmevo.wisdomseal.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoding service for Robolectric: every Geocoder the app makes knows the address set here.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    public static String addressLine;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        // maxResults is not consulted; the list never holds more than one address.
        if (addressLine != null) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, addressLine);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            list.add(address);
        }
        return list;
    }
}
