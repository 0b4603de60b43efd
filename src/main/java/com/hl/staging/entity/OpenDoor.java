/*
 * Serializable bean for one request to open the door. It carries who applied, who submitted and
 * who opened, plus the office, the seal concerned, the reasons, the status and the process ids. It
 * has no logic beyond getters, setters and toString. Some facts are stored twice without being
 * linked, such as applyUser beside applyUserName and seal beside sealId, so code that sets one
 * must set the other when both are read. Primitive fields start at 0 or false, and all others
 * start at null.
 */
package com.hl.staging.entity;

import java.io.Serializable;

/**
 * 申请流程实体
 */
public class OpenDoor implements Serializable {

    private String applySealSerialNumber;// 申请开门编号
    private String applySourceDesc;// 申请来源信息
    /**
     * Kept as a String, so any arithmetic on the duration must parse it first; no unit is fixed
     * here.
     */
    private String durrTimes; // 时长
    private Office office; //  机构

    private String id;//  id

    /**
     * A long that defaults to 0, so an unset request reads as time zero rather than as missing.
     */
    private long createDate; // 申请开门时间
    private User openMaintainUser; // 开门用户


    private String imagePath;//  图片地址

    private String remarks; //  备注

    /**
     * submitUser, applyUser and openMaintainUser are separate references; none of them is filled
     * from another.
     */
    private User submitUser; // 提交用户
    private User applyUser; // 申请人
    private String applyUserName;// 申请人名字

    /**
     * Nothing here derives sealId from seal or the reverse; setSeal leaves sealId unchanged.
     */
    private Seal seal; // 申请要操作的印章
    private String sealId; // 申请要操作的印章ID

    private String status; // 状态
    /**
     * A plain String; nothing here limits it to the OpenDoorReasonConstant keys.
     */
    private String reason; // 开门原因

    private String useSealReason; // 使用印章原因
    /**
     * A primitive boolean, so a request that was never decided and one that was refused both read
     * false.
     */
    private boolean submitYn; //  是否通过
    private String processId; //  流程id
    private String dwClassProcessId; //  配置id
    /**
     * An Integer, unlike submitYn, so it is null when unset; callers that unbox it must check for
     * null first.
     */
    private Integer isAllow;



    public String getApplySealSerialNumber() {
        return applySealSerialNumber;
    }

    public String getApplySourceDesc() {
        return applySourceDesc;
    }

    public User getApplyUser() {
        return applyUser;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getDurrTimes() {
        return durrTimes;
    }

    public String getDwClassProcessId() {
        return dwClassProcessId;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Integer getIsAllow() {
        return isAllow;
    }

    public Office getOffice() {
        return office;
    }

    public User getOpenMaintainUser() {
        return openMaintainUser;
    }

    public String getProcessId() {
        return processId;
    }

    public String getReason() {
        return reason;
    }

    public String getRemarks() {
        return remarks;
    }

    public Seal getSeal() {
        return seal;
    }

    public String getSealId() {
        return sealId;
    }

    public String getStatus() {
        return status;
    }

    public User getSubmitUser() {
        return submitUser;
    }

    public String getUseSealReason() {
        return useSealReason;
    }

    public boolean isSubmitYn() {
        return submitYn;
    }

    public void setApplySealSerialNumber(String applySealSerialNumber) {
        this.applySealSerialNumber = applySealSerialNumber;
    }

    public void setApplySourceDesc(String applySourceDesc) {
        this.applySourceDesc = applySourceDesc;
    }

    public void setApplyUser(User applyUser) {
        this.applyUser = applyUser;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDurrTimes(String durrTimes) {
        this.durrTimes = durrTimes;
    }

    public void setDwClassProcessId(String dwClassProcessId) {
        this.dwClassProcessId = dwClassProcessId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsAllow(Integer isAllow) {
        this.isAllow = isAllow;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

    public void setOpenMaintainUser(User openMaintainUser) {
        this.openMaintainUser = openMaintainUser;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSeal(Seal seal) {
        this.seal = seal;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmitUser(User submitUser) {
        this.submitUser = submitUser;
    }

    public void setSubmitYn(boolean submitYn) {
        this.submitYn = submitYn;
    }

    public void setUseSealReason(String useSealReason) {
        this.useSealReason = useSealReason;
    }

    /**
     * Leaves out imagePath, remarks, seal, sealId and reason. The nested applyUser,
     * openMaintainUser, submitUser and office values are printed through their own toString;
     * Office defines none, so it appears in the default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "OpenDoor{" +
                ", applySealSerialNumber='" + applySealSerialNumber + '\'' +
                ", applyUser=" + applyUser +
                ", applySourceDesc='" + applySourceDesc + '\'' +
                ", durrTimes='" + durrTimes + '\'' +
                ", submitYn=" + submitYn +
                ", status='" + status + '\'' +
                ", applyUserName='" + applyUserName + '\'' +
                ", id='" + id + '\'' +
                ", useSealReason='" + useSealReason + '\'' +
                ", openMaintainUser=" + openMaintainUser +
                ", office=" + office +
                ", submitUser=" + submitUser +
                ", createDate=" + createDate +
                ", processId='" + processId + '\'' +
                ", dwClassProcessId='" + dwClassProcessId + '\'' +
                ", isAllow=" + isAllow +
                '}';
    }
}
