// Stand-in for FastBle's com.clj.fastble.data.BleDevice (the vendor fork the app uses is not served): a device found by a scan.
package com.clj.fastble.data;

public class BleDevice {
    private final String mac;
    private final String name;
    private final int rssi;

    public BleDevice(String mac, String name, int rssi) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "BleDevice{" + name + ", " + mac + ", rssi=" + rssi + "}";
    }
}
