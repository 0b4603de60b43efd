/*
 * Holds a scan's parsed result as a type string plus a nested Metadata object of seventeen
 * free-form string fields, with plain getters and setters and no parsing or validation of its own.
 * Both the outer class and Metadata implement Serializable, so a filled bean can be serialized as
 * one object graph. Callers fill fields through setters and read them back unchanged, and nothing
 * here links the type to which Metadata fields are set.
 */
package com.example.scanlibrary.bean;

import java.io.Serializable;

public class ScanParseBean implements Serializable {
    /**
     * Starts as an empty Metadata rather than null, so getContent on a fresh bean returns an
     * object whose fields are all null; it stays non-null only until setContent is called with
     * null.
     */
    private Metadata content = new Metadata();
    /**
     * Left null until setType is called; no default or allowed set of values is enforced here.
     */
    private String type;

    public Metadata getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the given reference itself, so later changes made through the caller's Metadata
     * object show up in this bean and the other way round.
     */
    public void setContent(Metadata metadata) {
        content = metadata;
    }

    public void setType(String s) {
        type = s;
    }

    /**
     * Static, so it can be created and serialized without an outer bean; it must be Serializable
     * itself, or serializing a ScanParseBean that holds it would fail with
     * NotSerializableException.
     */
    public static class Metadata implements Serializable {

        /**
         * Every field, including those holding dates, numbers and periods, is kept as the raw
         * string supplied and is null until set, with no format checking.
         */
        private String authorizedUser;
        private String classified;
        private String confidentialityPeriod;
        private String customField;
        private String detail;
        private String emergencyDegree;
        private String fileHeader;
        private String issueNumber;
        private String mainSendUnit;
        private String number;
        private String productionDate;
        private String productionUnit;
        private String releaseLevel;
        private String serialTitle;
        private String version;
        private String workUnit;
        private String writtenDate;

        public String getAuthorizedUser() {
            return authorizedUser;
        }

        public String getClassified() {
            return classified;
        }

        public String getConfidentialityPeriod() {
            return confidentialityPeriod;
        }

        public String getCustomField() {
            return customField;
        }

        public String getDetail() {
            return detail;
        }

        public String getEmergencyDegree() {
            return emergencyDegree;
        }

        public String getFileHeader() {
            return fileHeader;
        }

        public String getIssueNumber() {
            return issueNumber;
        }

        public String getMainSendUnit() {
            return mainSendUnit;
        }

        public String getNumber() {
            return number;
        }

        public String getProductionDate() {
            return productionDate;
        }

        public String getProductionUnit() {
            return productionUnit;
        }

        public String getReleaseLevel() {
            return releaseLevel;
        }

        public String getSerialTitle() {
            return serialTitle;
        }

        public String getVersion() {
            return version;
        }

        public String getWorkUnit() {
            return workUnit;
        }

        public String getWrittenDate() {
            return writtenDate;
        }

        /**
         * Each setter stores its argument as given, without trimming, copying or null checks, and
         * each getter returns that same value.
         */
        public void setAuthorizedUser(String authorizedUser) {
            this.authorizedUser = authorizedUser;
        }

        public void setClassified(String classified) {
            this.classified = classified;
        }

        public void setConfidentialityPeriod(String confidentialityPeriod) {
            this.confidentialityPeriod = confidentialityPeriod;
        }

        public void setCustomField(String customField) {
            this.customField = customField;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setEmergencyDegree(String emergencyDegree) {
            this.emergencyDegree = emergencyDegree;
        }

        public void setFileHeader(String fileHeader) {
            this.fileHeader = fileHeader;
        }

        public void setIssueNumber(String issueNumber) {
            this.issueNumber = issueNumber;
        }

        public void setMainSendUnit(String mainSendUnit) {
            this.mainSendUnit = mainSendUnit;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setProductionDate(String productionDate) {
            this.productionDate = productionDate;
        }

        public void setProductionUnit(String productionUnit) {
            this.productionUnit = productionUnit;
        }

        public void setReleaseLevel(String releaseLevel) {
            this.releaseLevel = releaseLevel;
        }

        public void setSerialTitle(String serialTitle) {
            this.serialTitle = serialTitle;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setWorkUnit(String workUnit) {
            this.workUnit = workUnit;
        }

        public void setWrittenDate(String writtenDate) {
            this.writtenDate = writtenDate;
        }
    }
}
