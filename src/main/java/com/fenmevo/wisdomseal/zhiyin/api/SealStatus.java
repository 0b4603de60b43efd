/*
 * Holds a seal status report: a serial number and a count, both read little-endian from the frame,
 * plus the time the seal reported.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

import java.util.Date;

public class SealStatus {
    private Integer serialNumber;
    private Integer count;
    private Date time;

    public Integer getCount() {
        return count;
    }

    public Date getTime() {
        return time;
    }


    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }
}
