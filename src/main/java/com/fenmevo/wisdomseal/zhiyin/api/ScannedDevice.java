/*
 * Holds the address and signal strength of one device reported by a scan and passed to
 * DeviceFoundListener.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public class ScannedDevice {

    private String mac;
    /**
     * Zero when the found broadcast carried no signal strength.
     */
    private Short rssi;

    public ScannedDevice(String mac, Short rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "ZYSmartSealDevice{" +
                "mac='" + mac + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
