/*
 * Same envelope as AndroidToJsBean, but with a list payload. Its nested DataBean is the shared
 * record type that both envelopes carry. DataBean groups its fields by feature and is filled
 * either by one of several constructors, each setting a fixed group, or by setters. Fields left
 * untouched stay null, and no getters exist.
 */
package com.fenmevo.wisdomseal.bean;

import java.util.List;

/**
 * 回传给H5的数据（data为列表）
 */
public class AndroidToJsListBean {
    private String code;
    private String message;
    private String deviceType;
    /**
     * Null when never set.
     */
    private List<DataBean> data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * 回传给H5或上传到后台的单条数据，未赋值的字段不出现在JSON里
     */
    public static class DataBean {
        //照片、文件
        private String fileNameType;
        /**
         * suffixName, fileName and file are filled by three constructors that take them in
         * different argument orders.
         */
        private String suffixName;
        private String fileName;
        private String file;
        private String annex;
        private String imgUrl;
        private String isVideo;
        //印章
        private String applyCode;
        private String replenishState;
        private String replenishCode;
        private String sealId;
        private String sealCode;
        private String sealName;
        private String electricity;
        private String countNum;
        private String useTime;
        /**
         * These two counts are boxed Integers, so an unset count stays null rather than 0.
         */
        private Integer allUsedTimes;
        private Integer batchUsedTimes;
        //定位
        private String address;
        private String longitude;
        private String latitude;
        //存储
        private String type;
        private String key;
        private String value;
        //蓝牙设备、扫码
        private String name;
        private String mac;
        private String state;
        //应用信息
        private String version_number;
        private String device_serialNumber;
        private String deviceName;
        private String osVersion;
        private String detectionDevice;
        private String appName;
        private String deviceModelName;
        private String appBundId;
        private String cid;
        private String deviceType;
        private String versionMessage;
        private String versionUrl1;
        //手势密码、登录
        private String gesturePassword;
        private String facilityId;
        private String token;
        private List<String> permissions;

        /**
         * Empty record, to be filled through setters.
         */
        public DataBean() {
        }

        /**
         * type：1-照片(后缀名,文件名,base64) 2-定位(地址,经度,纬度) 3-存储(类型,键,值)
         */
        public DataBean(int type, String a, String b, String c) {
            // Any type other than 1, 2 or 3 leaves every field null; for example, type 2 with
            // ("A", "B", "C") sets address A, longitude B and latitude C.
            if (type == 1) {
                this.suffixName = a;
                this.fileName = b;
                this.file = c;
            } else if (type == 2) {
                this.address = a;
                this.longitude = b;
                this.latitude = c;
            } else if (type == 3) {
                // Here this.type is the field, not the selector parameter; it receives the string
                // a.
                this.type = a;
                this.key = b;
                this.value = c;
            }
        }

        /**
         * fileNameType becomes "1" for true and "2" for false, through setFileNameType.
         */
        public DataBean(boolean fileNameType, String suffixName, String fileName, String file) {
            setFileNameType(fileNameType);
            this.suffixName = suffixName;
            this.fileName = fileName;
            this.file = file;
        }

        /**
         * Argument order differs from the boolean constructor: fileName comes first, and annex
         * takes the place of fileNameType.
         */
        public DataBean(String fileName, String suffixName, String file, String annex) {
            this.fileName = fileName;
            this.suffixName = suffixName;
            this.file = file;
            this.annex = annex;
        }

        /**
         * Device or scan entry; the two-argument form below leaves mac null.
         */
        public DataBean(String name, String mac, String state) {
            this.name = name;
            this.mac = mac;
            this.state = state;
        }

        public DataBean(String name, String state) {
            this.name = name;
            this.state = state;
        }

        /**
         * true-盖章前的照片("1")，false-盖章后的照片("2")
         */
        public void setFileNameType(boolean fileNameType) {
            this.fileNameType = fileNameType ? "1" : "2";
        }

        /**
         * The string overload stores the value as given, with no check for "1" or "2".
         */
        public void setFileNameType(String fileNameType) {
            this.fileNameType = fileNameType;
        }

        public void setSuffixName(String suffixName) {
            this.suffixName = suffixName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsVideo(String isVideo) {
            this.isVideo = isVideo;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public void setReplenishState(String replenishState) {
            this.replenishState = replenishState;
        }

        public void setReplenishCode(String replenishCode) {
            this.replenishCode = replenishCode;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public void setSealCode(String sealCode) {
            this.sealCode = sealCode;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setElectricity(String electricity) {
            this.electricity = electricity;
        }

        public void setCountNum(String countNum) {
            this.countNum = countNum;
        }

        public void setUseTime(String useTime) {
            this.useTime = useTime;
        }

        /**
         * The int is boxed into the Integer field, so once set it cannot be put back to null
         * through this setter.
         */
        public void setAllUsedTimes(int allUsedTimes) {
            this.allUsedTimes = allUsedTimes;
        }

        public void setBatchUsedTimes(int batchUsedTimes) {
            this.batchUsedTimes = batchUsedTimes;
        }

        /**
         * Same field that the type-3 constructor fills.
         */
        public void setType(String type) {
            this.type = type;
        }

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }

        public void setDevice_serialNumber(String device_serialNumber) {
            this.device_serialNumber = device_serialNumber;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setDetectionDevice(String detectionDevice) {
            this.detectionDevice = detectionDevice;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setDeviceModelName(String deviceModelName) {
            this.deviceModelName = deviceModelName;
        }

        public void setAppBundId(String appBundId) {
            this.appBundId = appBundId;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setVersionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
        }

        public void setVersionUrl1(String versionUrl1) {
            this.versionUrl1 = versionUrl1;
        }

        public void setGesturePassword(String gesturePassword) {
            this.gesturePassword = gesturePassword;
        }

        public void setFacilityId(String facilityId) {
            this.facilityId = facilityId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Stores the caller's list reference, not a copy.
         */
        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
