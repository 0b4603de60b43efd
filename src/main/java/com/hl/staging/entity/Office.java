/*
 * Serializable bean for one department or organization node, holding ids, names, timestamps and
 * tree links. The tree is held in three ways: as ids in pId/pIds, as ids in parentId/parentIds,
 * and as objects in parent and the chindren list. Nothing here keeps these in step, so code that
 * fills one form must also fill any other form it later reads. Every member is a plain getter or
 * setter with no checks.
 */
package com.hl.staging.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 部门机构
 */
public class Office implements Serializable {
    private String id;
    private String name;
    private String pId;  //父id
    private String pIds;   //多个父id
    private long createDate;
    private long updateDate;

    private String shortName;
    /**
     * Holds another Office, so serializing one node also writes its parent, and through chindren
     * its children, along with it.
     */
    private Office parent;
    private String parentId;
    private String parentIds;
    private boolean isNewRecord;
    private Integer levels;
    private String officeName;
    private Integer sort;
    private Integer type;
    private Integer delFlag;
    /**
     * Null until set, because the class never creates a list itself; callers must check for null
     * before iterating.
     */
    private List<Office> chindren;

    public Office() {
    }

    public List<Office> getChindren() {
        return chindren;
    }

    public long getCreateDate() {
        return createDate;
    }

    public Integer getDelFlag() {
        return delFlag;
    }

    public String getId() {
        return id;
    }

    public Integer getLevels() {
        return levels;
    }

    public String getName() {
        return name;
    }

    public String getOfficeName() {
        return officeName;
    }

    public Office getParent() {
        return parent;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentIds() {
        return parentIds;
    }

    public String getShortName() {
        return shortName;
    }

    public Integer getSort() {
        return sort;
    }

    public Integer getType() {
        return type;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    /**
     * Accessors keep the field's lowercase first letter, so the property pairs are getpId/setpId
     * and getpIds/setpIds.
     */
    public String getpId() {
        return pId;
    }

    public String getpIds() {
        return pIds;
    }

    /**
     * The field isNewRecord is read by isNewRecord() and written by setNewRecord(), so the bean
     * property is newRecord.
     */
    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setChindren(List<Office> chindren) {
        this.chindren = chindren;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevels(Integer levels) {
        this.levels = levels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setParent(Office parent) {
        this.parent = parent;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public void setpIds(String pIds) {
        this.pIds = pIds;
    }

    /**
     * Fills only id, name, pId, pIds and the two dates. Every other field keeps its default: null
     * for objects and Integers, and false for isNewRecord.
     */
    public Office(String id, String name, String pId, String pIds, long createDate, long updateDate) {
        this.id = id;
        this.name = name;
        this.pId = pId;
        this.pIds = pIds;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

}
