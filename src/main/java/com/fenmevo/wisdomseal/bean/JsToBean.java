/*
 * Holds a request made of a callback string, a methods string and a ParamObjBean of parameters,
 * and answers yes/no questions about that parameter object. Each is* predicate reads paramObj
 * through getParamObj on every call and compares one field, deviceType or project, with constants
 * from WisConfg, so nothing is cached and a later setter call changes the next answer.
 * ParamObjBean is a flat, mutable holder whose field initializers give a newly constructed object
 * its starting values. Three small nested holders, Zhiyin, Lefty and WhiteCrane, hang off
 * ParamObjBean and carry an appKey, with a secret in WhiteCrane only.
 */
package com.fenmevo.wisdomseal.bean;

import com.fenmevo.wisdomseal.app.WisConfg;
import com.blankj.utilcode.util.StringUtils;

import java.io.Serializable;

public class JsToBean implements Serializable {

    /**
     * callback and methods are stored and returned unchanged; no method in this class reads them.
     */
    private String callback;
    private String methods;
    /**
     * May be null. Every predicate below tests it first and returns false in that case, so none of
     * them throws for a missing parameter object.
     */
    private ParamObjBean paramObj;


    public String getCallback() {
        return callback;
    }

    public String getMethods() {
        return methods;
    }

    public ParamObjBean getParamObj() {
        return paramObj;
    }

    /**
     * True only for an exact, case-sensitive match of deviceType with WisConfg.DEV_HLSD. A null
     * paramObj or null deviceType returns false rather than throwing. The other deviceType checks
     * below follow the same pattern.
     */
    public boolean isHLSD(){
        if (getParamObj() != null  && getParamObj().getDeviceType() != null) {
            if (getParamObj().getDeviceType().equals(WisConfg.DEV_HLSD)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Accepts only WisConfg.DEV_HLSD_MS. It does not also accept WisConfg.DEV_HLSD, which isHLSD
     * tests on its own.
     */
    public boolean isHLSDMS(){
        if (getParamObj() != null  && getParamObj().getDeviceType() != null) {
            if (getParamObj().getDeviceType().equals(WisConfg.DEV_HLSD_MS)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Case-sensitive match against WisConfg.ZGJ_MS alone. isZGJ also accepts ZGJ_MS, so whenever
     * this returns true isZGJ returns true as well, but not the other way round.
     */
    public boolean isZGJAuto(){
        if (getParamObj() != null  && getParamObj().getDeviceType() != null) {
            if (getParamObj().getDeviceType().equals(WisConfg.ZGJ_MS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any of three constants, tried in order with case-sensitive equals, and returns on
     * the first match. For example, a deviceType equal to WisConfg.ZGJSJ2 makes this true, while
     * isZGJAuto is true for it only if that value also equals ZGJ_MS.
     */
    public boolean isZGJ(){
        if (getParamObj() != null  && getParamObj().getDeviceType() != null) {
            if (getParamObj().getDeviceType().equals(WisConfg.ZGJ_MS)
                    ||getParamObj().getDeviceType().equals(WisConfg.ZGJ)
                    ||getParamObj().getDeviceType().equals(WisConfg.ZGJSJ2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-constant check against WisConfg.ZY, with the same null guards as the other device
     * checks.
     */
    public boolean isZY(){
        if (getParamObj() != null  && getParamObj().getDeviceType() != null) {
            if (getParamObj().getDeviceType().equals(WisConfg.ZY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts either of two constants, DEV_QUNJIE or DEV_QUNJIE_M3. A deviceType that matches
     * neither, or is null, gives false.
     */
    public boolean isQunjie(){
        if (getParamObj() != null  && getParamObj().getDeviceType() != null) {
            if (getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE)||getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE_M3)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the device checks, this one reads project instead of deviceType and uses
     * equalsIgnoreCase. A project that differs from WisConfg.PROJECT only in letter case still
     * returns true, and a null project returns false.
     */
    public boolean isShuZi() {
        if (getParamObj() != null  && getParamObj().getProject() != null) {
            if (getParamObj().getProject().equalsIgnoreCase(WisConfg.PROJECT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The setters store their argument as given with no checks. Replacing paramObj, or setting it
     * to null, changes the result of every predicate above on its next call.
     */
    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    public void setParamObj(ParamObjBean paramObj) {
        this.paramObj = paramObj;
    }

    /**
     * Mutable parameter holder. Some fields are public and also have accessors; the setters do
     * nothing but assign, so writing a public field directly and calling its setter give the same
     * state.
     */
    public static class ParamObjBean implements Serializable {

        private String appId;
        private String key;
        private String value;
        private String UUIDString;
        private String number;
        private String name;
        private String language;
        private String scope;
        private String sealName;
        private String ownerCode;
        private String sealId;
        private String fileName;
        private String file;
        private String state;
        /**
         * id and url start as empty strings, so their getters return "" instead of null until set.
         * Fields such as appId, key and fileName have no initializer and start as null.
         */
        private String id = "";
        private String annex = "0";
        private String replenishCode;
        /**
         * validTime and type are public and start null. The getters return whatever was last
         * written, either directly or through the setter.
         */
        public String validTime;
        public String type;
        private String url = "";
        /**
         * maxSize is kept as the String "10", not as a number, so any caller that needs a numeric
         * limit has to parse it.
         */
        private String maxSize = "10";
        /**
         * Both counters start at 0. The setters take any int, and nothing here ties usedTimes to
         * useTimes or stops usedTimes from exceeding useTimes.
         */
        public int useTimes;
        public int usedTimes;
        private String remotePush = "2";//	是否推送免密签待办 1是 2否
        private String photoGraph = "2";//	是否抓拍 1是 2否
        private String defaultCamera = "1";//	默认摄像头：1前置 2后置
        private String cameraSwicth = "1";//	前置摄像头是否允许切换：1允许 2不允许
        /**
         * Has no initializer, so getFileType returns null until setFileType is called.
         */
        private String[] fileType;//	抓拍图片格式：0不启用 1纯证据  2合成证据
        private String longRangeSign = "2";//	是否远距离抓拍: 1是 2否
        /**
         * setLongRangeNum accepts any int with no range check, so values other than the default
         * and -1 are stored unchanged.
         */
        private int longRangeNum = 10;//	远距离错拍第N张:  -1无限次
        private String ifCross = "0";//	是否跨行会签    0不跨行 1跨行
        private String infraredCrossSign = "2";//	接口跨行标示:1是 2否
        private String sealQrcodeDiscern = "0";//	签署时印章二维码识别： 0 不识别 1 识别
        /**
         * Starts as an empty string instead of null, so a check on it sees "" until a result has
         * been stored.
         */
        private String success = "";//上一次是否请求成功
        private String callbackType = "0";//	 回调类型： 0无 1回调
        /**
         * The int starts at 0, and setCrossTime stores any value, including negative ones,
         * unchanged.
         */
        private int crossTime = 0;//接口跨行超时时间

        /**
         * This is the field that isHLSD, isHLSDMS, isZGJAuto, isZGJ, isZY and isQunjie in the
         * outer class compare. It starts null, so all six return false for a newly constructed
         * object.
         */
        private  String deviceType;//	设备型号
        public String deviceFirm;//	设备名称 0：默认
        private String device_serialNumber; //设备序列号
        /**
         * The three nested holders start null, and getZhiyin, getLefty and getWhiteCrane return
         * null until set. Callers must check before reading appKey.
         */
        private Zhiyin zhiyin;
        private Lefty lefty;
        private WhiteCrane whiteCrane;
        public String startTime;
        private String macAddress = ""; //目标mac地址
        private String onSealType; //用印形式 -- 0-免密签 1-审批
        private String useSealType;//	 用印方式 0个人 1审批
        /**
         * Read by the outer isShuZi, which compares it ignoring case. It starts null.
         */
        private String project;

        private String applyCode = "";//印章apply code
        /**
         * The int starts at 0, so a new object reads as recording switched off under the meaning
         * given in its comment.
         */
        private int ifVideo;//	是否开启录像 0不开启  1开启
        private String token = "";
        private String uploadUrl = "";
        private String uploadPhotoUrl = "";
        private String uploadVideo = "";
        private String replenishState = "2";

        private String interfaceType = "1";//  接口类型: 0-新接口  1-老接口
        /**
         * Starts at 0. Nothing in this class increments it; the value changes only through
         * setPickupPhotoNum.
         */
        private int pickupPhotoNum = 0;// 第几次抓拍照片
        /**
         * Read only by isOneSeal, which returns false while this is null or empty.
         */
        private String codeSeal;//是否为暗码签
        private String redirectUrl;// 重定向
        public String sealCode;
        private int sealCount;
        public String result;
        /**
         * isUpdate and isSecret start false. Their accessors are isUpdate/setUpdate and
         * isSecret/setSecret.
         */
        private boolean isUpdate;
        private boolean isSecret;
        private String versionUrl1;
        private String versionMessage;
        /**
         * The only boolean here that starts true. The other three booleans, isUpdate, isSecret and
         * isStopBatch, start false.
         */
        private boolean isFallback = true;
        /**
         * Public and also reachable through isStopBatch/setStopBatch, so both routes read and
         * write the same flag.
         */
        public boolean isStopBatch = false;// 是否停止批量解锁
        private String webSocketUrl = "";
        private String remoteUserName = "";
        /**
         * Starts as "2", which its comment marks as no pause.
         */
        private String ifPause = "2"; // 是否暂定待办

        public String getAnnex() {
            return annex;
        }

        public String getAppId() {
            return appId;
        }

        public String getApplyCode() {
            return applyCode;
        }

        public String getCallbackType() {
            return callbackType;
        }

        public String getCameraSwicth() {
            return cameraSwicth;
        }

        public int getCrossTime() {
            return crossTime;
        }

        public String getDefaultCamera() {
            return defaultCamera;
        }

        public String getDeviceFirm() {
            return deviceFirm;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDevice_serialNumber() {
            return device_serialNumber;
        }

        public String getFile() {
            return file;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Returns the stored array itself, not a copy. Changing its elements changes this object's
         * state.
         */
        public String[] getFileType() {
            return fileType;
        }

        public String getId() {
            return id;
        }

        public String getIfCross() {
            return ifCross;
        }

        public String getIfPause() {
            return ifPause;
        }

        public int getIfVideo() {
            return ifVideo;
        }

        public String getInfraredCrossSign() {
            return infraredCrossSign;
        }

        public String getInterfaceType() {
            return interfaceType;
        }

        public String getKey() {
            return key;
        }

        public String getLanguage() {
            return language;
        }

        public Lefty getLefty() {
            return lefty;
        }

        public int getLongRangeNum() {
            return longRangeNum;
        }

        public String getLongRangeSign() {
            return longRangeSign;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getMaxSize() {
            return maxSize;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getOnSealType() {
            return onSealType;
        }

        public String getOwnerCode() {
            return ownerCode;
        }

        public String getPhotoGraph() {
            return photoGraph;
        }

        public int getPickupPhotoNum() {
            return pickupPhotoNum;
        }

        public String getProject() {
            return project;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public String getRemotePush() {
            return remotePush;
        }

        public String getRemoteUserName() {
            return remoteUserName;
        }

        public String getReplenishCode() {
            return replenishCode;
        }

        public String getReplenishState() {
            return replenishState;
        }

        public String getResult() {
            return result;
        }

        public String getScope() {
            return scope;
        }

        public String getSealCode() {
            return sealCode;
        }

        public int getSealCount() {
            return sealCount;
        }

        public String getSealId() {
            return sealId;
        }

        public String getSealName() {
            return sealName;
        }

        public String getSealQrcodeDiscern() {
            return sealQrcodeDiscern;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getState() {
            return state;
        }

        public String getSuccess() {
            return success;
        }

        public String getToken() {
            return token;
        }

        public String getType() {
            return type;
        }

        public String getUUIDString() {
            return UUIDString;
        }

        public String getUploadPhotoUrl() {
            return uploadPhotoUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getUploadVideo() {
            return uploadVideo;
        }

        public String getUrl() {
            return url;
        }

        public String getUseSealType() {
            return useSealType;
        }

        public int getUseTimes() {
            return useTimes;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public String getValidTime() {
            return validTime;
        }

        public String getValue() {
            return value;
        }

        public String getVersionMessage() {
            return versionMessage;
        }

        public String getVersionUrl1() {
            return versionUrl1;
        }

        public String getWebSocketUrl() {
            return webSocketUrl;
        }

        public WhiteCrane getWhiteCrane() {
            return whiteCrane;
        }

        public Zhiyin getZhiyin() {
            return zhiyin;
        }

        public boolean isFallback() {
            return isFallback;
        }

        /**
         * True only when codeSeal is not empty and holds "1". Any other value,
         * including "0", gives false.
         */
        public boolean isOneSeal(){
            return !StringUtils.isEmpty(codeSeal) &&(codeSeal.equals("1")||codeSeal=="1");
        }

        public boolean isSecret() {
            return isSecret;
        }

        public boolean isStopBatch() {
            return isStopBatch;
        }

        public boolean isUpdate() {
            return isUpdate;
        }

        public void setAnnex(String annex) {
            this.annex = annex;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public void setCallbackType(String callbackType) {
            this.callbackType = callbackType;
        }

        public void setCameraSwicth(String cameraSwicth) {
            this.cameraSwicth = cameraSwicth;
        }

        public void setCrossTime(int crossTime) {
            this.crossTime = crossTime;
        }

        public void setDefaultCamera(String defaultCamera) {
            this.defaultCamera = defaultCamera;
        }

        public void setDeviceFirm(String deviceFirm) {
            this.deviceFirm = deviceFirm;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDevice_serialNumber(String device_serialNumber) {
            this.device_serialNumber = device_serialNumber;
        }

        /**
         * Assigns isFallback. Passing false turns off the only flag that starts true.
         */
        public void setFallback(boolean fallback) {
            isFallback = fallback;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Stores the caller's array reference. Later changes the caller makes to its elements show
         * up through getFileType.
         */
        public void setFileType(String[] fileType) {
            this.fileType = fileType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIfCross(String ifCross) {
            this.ifCross = ifCross;
        }

        public void setIfPause(String ifPause) {
            this.ifPause = ifPause;
        }

        public void setInfraredCrossSign(String infraredCrossSign) {
            this.infraredCrossSign = infraredCrossSign;
        }

        public void setInterfaceType(String interfaceType) {
            this.interfaceType = interfaceType;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setLefty(Lefty lefty) {
            this.lefty = lefty;
        }

        public void setLongRangeNum(int longRangeNum) {
            this.longRangeNum = longRangeNum;
        }

        public void setLongRangeSign(String longRangeSign) {
            this.longRangeSign = longRangeSign;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setMaxSize(String maxSize) {
            this.maxSize = maxSize;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setOnSealType(String onSealType) {
            this.onSealType = onSealType;
        }

        public void setOwnerCode(String ownerCode) {
            this.ownerCode = ownerCode;
        }

        public void setPhotoGraph(String photoGraph) {
            this.photoGraph = photoGraph;
        }

        public void setPickupPhotoNum(int pickupPhotoNum) {
            this.pickupPhotoNum = pickupPhotoNum;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public void setRemotePush(String remotePush) {
            this.remotePush = remotePush;
        }

        public void setRemoteUserName(String remoteUserName) {
            this.remoteUserName = remoteUserName;
        }

        public void setReplenishCode(String replenishCode) {
            this.replenishCode = replenishCode;
        }

        public void setReplenishState(String replenishState) {
            this.replenishState = replenishState;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setSealCode(String sealCode) {
            this.sealCode = sealCode;
        }

        public void setSealCount(int sealCount) {
            this.sealCount = sealCount;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setSealQrcodeDiscern(String sealQrcodeDiscern) {
            this.sealQrcodeDiscern = sealQrcodeDiscern;
        }

        public void setSecret(boolean secret) {
            isSecret = secret;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStopBatch(boolean stopBatch) {
            isStopBatch = stopBatch;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUUIDString(String UUIDString) {
            this.UUIDString = UUIDString;
        }

        public void setUpdate(boolean update) {
            isUpdate = update;
        }

        public void setUploadPhotoUrl(String uploadPhotoUrl) {
            this.uploadPhotoUrl = uploadPhotoUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public void setUploadVideo(String uploadVideo) {
            this.uploadVideo = uploadVideo;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUseSealType(String useSealType) {
            this.useSealType = useSealType;
        }

        public void setUseTimes(int useTimes) {
            this.useTimes = useTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVersionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
        }

        public void setVersionUrl1(String versionUrl1) {
            this.versionUrl1 = versionUrl1;
        }

        public void setWebSocketUrl(String webSocketUrl) {
            this.webSocketUrl = webSocketUrl;
        }

        public void setWhiteCrane(WhiteCrane whiteCrane) {
            this.whiteCrane = whiteCrane;
        }

        public void setZhiyin(Zhiyin zhiyin) {
            this.zhiyin = zhiyin;
        }

        /**
         * Holds only an appKey, which stays null until setAppKey is called.
         */
        public static class Zhiyin implements Serializable {
            private String appKey;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }
        }

        /**
         * Same shape as Zhiyin: one appKey string, null until set.
         */
        public static class Lefty implements Serializable {
            private String appKey;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }
        }

        /**
         * Holds two strings, appKey and secret, and both stay null until their setters run.
         */
        public static class WhiteCrane implements Serializable {

            private String appKey;
            private String secret;

            public String getAppKey() {
                return appKey;
            }

            public String getSecret() {
                return secret;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }

            public void setSecret(String secret) {
                this.secret = secret;
            }
        }


    }
}
