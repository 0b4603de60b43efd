/*
 * Holds one decoded alarm entry: its type label and the time the seal reported.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

import java.util.Date;

public class AlarmRecord {
    private String type;
    private Date time;

    public void setTime(Date time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
