/*
 * A mutable holder for the hardware and software version strings, filled through its two setters.
 */
package com.hl.staging.entity;

/**
 * 一体机的硬件与软件版本
 */
public class Version {
    private String hardwareVersion;
    private String softwareVersion;

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
