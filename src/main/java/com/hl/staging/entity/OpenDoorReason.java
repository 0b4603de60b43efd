/*
 * Serializable bean for one selectable open-door reason, holding an id, its text, a sort order and
 * an isMonitor value.
 */
package com.hl.staging.entity;

import java.io.Serializable;

/**
 * 开锁原因实体
 */
public class OpenDoorReason implements Serializable {

    private String id;
    private String reason;

    /**
     * An Integer rather than a boolean, so it can be null when unset as well as hold any number;
     * callers must check for null before unboxing.
     */
    private Integer isMonitor;

    private Integer sort;

    public String getId() {
        return id;
    }

    public Integer getIsMonitor() {
        return isMonitor;
    }

    public String getReason() {
        return reason;
    }

    public Integer getSort() {
        return sort;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMonitor(Integer isMonitor) {
        this.isMonitor = isMonitor;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
