/*
 * Holds an event number and an optional payload. It has no setters, so both keep their constructed
 * values.
 */
package com.fenmevo.wisdomseal.livedata;

/**
 * LiveEventBus 上的设备事件:type 为事件号,object 为附带数据(可为 null)。
 */
public class LiveEvent {
    private int type;
    private Object object;

    public LiveEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
