/*
 * Serializable bean describing one seal, holding its identity and numbering, RFID, size, shape,
 * type, status, position fields, record bookkeeping and a checked flag for selection. It only
 * stores values. statusDesc and instrumentWhereEmpty are set independently of status and
 * instrumentWhere, so code that updates one must update its partner. toString prints every field.
 * Neither equals nor hashCode is overridden, so two Seal objects with the same id count as
 * different in sets and maps.
 */
package com.hl.staging.entity;

import java.io.Serializable;

/**
 * 印章的实体信息
 */

public class Seal implements Serializable {

    private String companyId;   //单位编号
    private String id;
    /**
     * A String with no format check; nothing here links it to instrumentWhere.
     */
    private String lastPosition; //最新放入退出的地址
    private String remarks;
    private String rfid;
    /**
     * Height and width are Integers that default to null; no unit or range is enforced.
     */
    private Integer sealHeight; //印章高
    /**
     * An Integer rather than a boolean, so it may be null as well as hold any number; readers must
     * check for null before unboxing.
     */
    private Integer sealMonitor; //是否是监管印章
    private String sealName;
    private String sealNumber;//印章编号
    private Integer sealPaste;
    private Integer sealType;
    private Integer sealWidth; //印章宽
    private String shape;
    private Integer status;
    /**
     * Set on its own; setStatus does not update it.
     */
    private String statusDesc; // 状态描述
    /**
     * Both dates are longs that default to 0, so an unset date cannot be told apart from time
     * zero.
     */
    private long createDate;
    /**
     * Not computed from instrumentWhere: setInstrumentWhere leaves this flag as it was, so an
     * empty location can still read false.
     */
    private boolean instrumentWhereEmpty;
    private long updateDate;
    private String instrumentWhere;
    /**
     * Read by isNewRecord() and written by setNewRecord(), so bean tools see it as the property
     * newRecord.
     */
    private boolean isNewRecord;   // 是否是新记录
    private Integer delFlag;
    /**
     * Selection state stored on the entity itself; it is not transient, so it is serialized and
     * printed along with the seal's data.
     */
    private boolean checked; // 印章是否选中

    public String getCompanyId() {
        return companyId;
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

    public String getInstrumentWhere() {
        return instrumentWhere;
    }

    public String getLastPosition() {
        return lastPosition;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRfid() {
        return rfid;
    }

    public Integer getSealHeight() {
        return sealHeight;
    }

    public Integer getSealMonitor() {
        return sealMonitor;
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealNumber() {
        return sealNumber;
    }

    public Integer getSealPaste() {
        return sealPaste;
    }

    public Integer getSealType() {
        return sealType;
    }

    public Integer getSealWidth() {
        return sealWidth;
    }

    public String getShape() {
        return shape;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isInstrumentWhereEmpty() {
        return instrumentWhereEmpty;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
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

    public void setInstrumentWhere(String instrumentWhere) {
        this.instrumentWhere = instrumentWhere;
    }

    public void setInstrumentWhereEmpty(boolean instrumentWhereEmpty) {
        this.instrumentWhereEmpty = instrumentWhereEmpty;
    }

    public void setLastPosition(String lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public void setSealHeight(Integer sealHeight) {
        this.sealHeight = sealHeight;
    }

    public void setSealMonitor(Integer sealMonitor) {
        this.sealMonitor = sealMonitor;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setSealNumber(String sealNumber) {
        this.sealNumber = sealNumber;
    }

    public void setSealPaste(Integer sealPaste) {
        this.sealPaste = sealPaste;
    }

    public void setSealType(Integer sealType) {
        this.sealType = sealType;
    }

    public void setSealWidth(Integer sealWidth) {
        this.sealWidth = sealWidth;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Lists all 22 fields, with String values wrapped in single quotes except shape.
     */
    @Override
    public String toString() {
        return "Seal{" +
                "checked=" + checked +
                ", delFlag=" + delFlag +
                ", instrumentWhereEmpty=" + instrumentWhereEmpty +
                ", isNewRecord=" + isNewRecord +
                ", sealName='" + sealName + '\'' +
                ", sealPaste=" + sealPaste +
                ", status=" + status +
                ", statusDesc='" + statusDesc + '\'' +
                ", companyId='" + companyId + '\'' +
                ", createDate=" + createDate +
                ", id='" + id + '\'' +
                ", lastPosition='" + lastPosition + '\'' +
                ", remarks='" + remarks + '\'' +
                ", rfid='" + rfid + '\'' +
                ", sealHeight=" + sealHeight +
                ", sealMonitor=" + sealMonitor +
                ", sealNumber='" + sealNumber + '\'' +
                ", sealType=" + sealType +
                ", sealWidth=" + sealWidth +
                ", shape=" + shape +
                ", updateDate=" + updateDate +
                ", instrumentWhere='" + instrumentWhere + '\'' +
                '}';
    }
}
