/*
 * Holds a seal-list response: a string code, a msg, an optional resId and a list of SealData
 * entries. getMsg follows the same rule as the other response holders, returning the text that
 * WisdomApplication gives for resId while needLockCheck is on and msg otherwise. Each SealData
 * keeps one seal's counts and identifiers. It can test a device serial number against its
 * platformVos entries, and it normalises the manufacturer code on read, which isZGJAuto then
 * relies on.
 */
package com.fenmevo.wisdomseal.bean;

import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.WisdomApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 印章列表实体类
 */
public class SealBean implements Serializable {
    /**
     * code : 200
     * msg : 获取成功！
     * data : [{"applyCode":"96688af670f4438c86606d85a65592a4","imgPath":"http://203.0.113.10:8280/SESecSign/mSecurityImageController/dlSEAL.do/msSeal/2022-05-31/582137413268111360.png","usedTimes":1,"sealId":"582137413268111360","fileId":"52138112886567060",
     * "applyTimes":6,"surplusTimes":5,"sealName":"测试时间印章hlsd","crossUsedTimes":"0","normalUsedTimes":"1","applyMsg":"经科创中心审核同意","batchUsedTimes":"0","manufacturerCode":"HLSD_SEEKOUT_MANUFACTURER","deviceSeq":null,"orgName":"测试部"}]
     */

    private String code;
    private String msg;

    /**
     * Looked up through WisdomApplication.getStringByName by getMsg, but only while needLockCheck
     * is true.
     */
    private String  resId;
    /**
     * applyCode : 96688af670f4438c86606d85a65592a4
     * imgPath : http://203.0.113.10:8280/SESecSign/mSecurityImageController/dlSEAL.do/msSeal/2022-05-31/582137413268111360.png
     * usedTimes : 1
     * sealId : 582137413268111360
     * fileId : 52138112886567060
     * applyTimes : 6
     * surplusTimes : 5
     * sealName : 测试时间印章hlsd
     * crossUsedTimes : 0
     * normalUsedTimes : 1
     * applyMsg:该印章所拥有的权限
     * batchUsedTimes : 0
     * manufacturerCode : HLSD_SEEKOUT_MANUFACTURER
     * deviceSeq : null
     * orgName : 测试部
     */

    private List<SealData> data;

    public String getCode() {
        return code;
    }

    public List<SealData> getData() {
        return data;
    }

    /**
     * The application flag is read on every call, and the stored msg field is left unchanged
     * whether or not the lookup is used.
     */
    public String getMsg() {
        if (WisdomApplication.getInstance().needLockCheck) {
            // A null or empty resId falls back to msg. The lookup runs only while needLockCheck is
            // true.
            if (getResId() != null && !getResId().isEmpty())
                return  WisdomApplication.getInstance().getStringByName(getResId());
        }
        return msg;
    }

    public String getResId() {
        return resId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<SealData> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * A non-static inner class, so each SealData instance holds a reference to an enclosing
     * SealBean.
     */
    public class SealData {
        private String applyCode;
        private String imgPath;
        /**
         * usedTimes, applyTimes and surplusTimes are stored separately as given. No method here
         * computes one count from the others or checks that they agree.
         */
        private int usedTimes;
        private String sealId;
        private String fileId;
        private int applyTimes;
        private int surplusTimes;
        private String sealName;
        private String crossUsedTimes;
        private String normalUsedTimes;
        private String batchUsedTimes;
        private String manufacturerCode;
        private String orgName;
        /**
         * Public with no accessor. checkSerialNumber is the only method here that reads it.
         */
        public ArrayList<PlatformVos> platformVos;
        private String instrumentSn;

        /**
         * Returns false for a null or empty list and skips null entries. Otherwise it compares
         * each entry's serial number with the argument, ignoring case, and returns true on the
         * first match. For example, with entries whose serial numbers are "ab12" and "CD34", an
         * argument of "cd34" matches the second entry and returns true, while a null argument
         * returns false.
         */
        public boolean checkSerialNumber(String serialNumber) {
            if (platformVos != null && platformVos.size() > 0) {
                for (PlatformVos vos:platformVos) {
                    if (vos != null) {
                        if (vos.getSerialNumber().equalsIgnoreCase(serialNumber)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        public String getApplyCode() {
            return applyCode;
        }

        public int getApplyTimes() {
            return applyTimes;
        }

        public String getBatchUsedTimes() {
            return batchUsedTimes;
        }

        public String getCrossUsedTimes() {
            return crossUsedTimes;
        }

        public String getFileId() {
            return fileId;
        }

        public String getImgPath() {
            return imgPath;
        }

        public String getInstrumentSn() {
            return instrumentSn;
        }

        /**
         * Normalises on read: a stored code equal to WisConfg.ZGJSJ2, ignoring case, comes back as
         * WisConfg.ZGJ. A null code, or any other code, is returned unchanged.
         */
        public String getManufacturerCode() {
            if (manufacturerCode != null && manufacturerCode.equalsIgnoreCase(WisConfg.ZGJSJ2)) {
                return WisConfg.ZGJ;
            }
            return manufacturerCode;
        }

        public String getNormalUsedTimes() {
            return normalUsedTimes;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getSealId() {
            return sealId;
        }

        public String getSealName() {
            return sealName;
        }

        public int getSurplusTimes() {
            return surplusTimes;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        /**
         * Goes through getManufacturerCode, so it tests the normalised code, and the comparison
         * with WisConfg.ZGJ_MS is case-sensitive.
         */
        public boolean isZGJAuto() {
            if (getManufacturerCode() != null) {
                if (getManufacturerCode().equals(WisConfg.ZGJ_MS)) {
                   return true;
                }
            }
            return  false;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public void setApplyTimes(int applyTimes) {
            this.applyTimes = applyTimes;
        }

        public void setBatchUsedTimes(String batchUsedTimes) {
            this.batchUsedTimes = batchUsedTimes;
        }

        public void setCrossUsedTimes(String crossUsedTimes) {
            this.crossUsedTimes = crossUsedTimes;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public void setInstrumentSn(String instrumentSn) {
            this.instrumentSn = instrumentSn;
        }

        /**
         * Stores the raw value. Because of the mapping in getManufacturerCode, reading the value
         * back may return WisConfg.ZGJ instead of what was set.
         */
        public void setManufacturerCode(String manufacturerCode) {
            this.manufacturerCode = manufacturerCode;
        }

        public void setNormalUsedTimes(String normalUsedTimes) {
            this.normalUsedTimes = normalUsedTimes;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setSurplusTimes(int surplusTimes) {
            this.surplusTimes = surplusTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }
        /**
         * A non-static inner class of SealData. Its serialNumber starts null until set.
         */
        public class PlatformVos{
            private String serialNumber;

            public String getSerialNumber() {
                return serialNumber;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }
        }

    }
}
