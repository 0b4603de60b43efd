/*
 * Builds an encrypted update request and reads the server's reply. getUpdateInfo makes a fresh
 * random key, puts it in the request, stores it in uuidRand and encrypts the request with the
 * built-in key. parsingUpdateData decrypts the reply's DETAIL with that stored key, so it must
 * follow the getUpdateInfo call whose request produced the reply.
 */
package com.fenmevo.wisdomseal.utils.update;

import android.content.Context;

import com.fenmevo.wisdomseal.bean.UpdateBean;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.VersionTool;

import logging.Logger;

/**
 * Update  工具类
 */
public class UpdateUtil {


    /**
     * Shared by both methods and overwritten on each getUpdateInfo call. The nine-character prefix
     * plus seven requested characters form a 16-character AES key.
     */
    static String uuidRand;

    /**
     * 获取更新信息
     */
    public static String getUpdateInfo(Context context) {

        //随机秘钥
        uuidRand = "KEYPREFIX" + RandomUntil.getNumLargeSmallLetter(7);

        try {

            StringBuilder sb = new StringBuilder();
            sb.append("<information>");
            sb.append("<projectNo>");
            sb.append("YOUR_PROJECT_NO");
            sb.append("</projectNo>");
            sb.append("<productNo>");
            sb.append("30005");
            sb.append("</productNo>");
            sb.append("<versionNo>");
            sb.append(VersionTool.getVersionName());
            sb.append("</versionNo>");
            sb.append("</information>");
            sb.append("<randCode>");
            sb.append(uuidRand);
            sb.append("</randCode>");
            // The random key is masked before logging.
            Logger.debug("update："+sb.toString().replace(uuidRand, "***"));
            String jiamiBase = AES.updateJiami(sb.toString(), "AES_KEY_16_CHARS");
            // The tags mark the ciphertext, and its Base64 line breaks are kept inside them.
            String identityStr = "<EasysignBegin>" +jiamiBase+ "<EasysignEnd>";

            return identityStr;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * 解析返回的更新数据
     */

    public static UpdateBean parsingUpdateData(String rtn) {
        // Any exception, such as a missing tag or a null decryption result, is caught, and the
        // bean is returned with only the fields set so far.
        UpdateBean updateBean = new UpdateBean();
        try {

            // Each field is the text between the first opening tag and the first closing tag.
            updateBean.code = rtn.substring(rtn.indexOf("<CODE>")+"<CODE>".length(), rtn.indexOf("</CODE>"));
            if (!updateBean.code.equals("0")) {
                updateBean.msg = Base64Utils.getFromBASE64gbkString(rtn.substring(rtn.indexOf("<MSG>")+"<MSG>".length(), rtn.indexOf("</MSG>")));
            } else {
                String tt = rtn.substring(rtn.indexOf("<DETAIL>")+"<DETAIL>".length(), rtn.indexOf("</DETAIL>"));
                // Needs the uuidRand of the request this reply answers, or decryption yields
                // unusable text or null.
                String updateStr = AES.updateJiemi(tt, uuidRand);

                Logger.error(updateStr);
                updateBean.version = updateStr.substring(updateStr.indexOf("<version>")+"<version>".length(), updateStr.indexOf("</version>"));
                Logger.debug("version--->"+updateBean.version);
                // Only "1" fills the upgrade fields, and other values leave them unset.
                if (updateBean.version.equals("1")) {  //1代表升级
                    //升级公告有Base64转码，所以，需要进行反转处理
                    updateBean.versionMessage = Base64Utils.getFromBASE64StringUtf(updateStr.substring(updateStr.indexOf("<versionMessage>")+"<versionMessage>".length(), updateStr.indexOf("</versionMessage>")));
                    updateBean.versionUrl1 = updateStr.substring(updateStr.indexOf("<versionUrl1>")+"<versionUrl1>".length(), updateStr.indexOf("</versionUrl1>"));
                    updateBean.newVersion = updateStr.substring(updateStr.indexOf("<newVersion>")+"<newVersion>".length(), updateStr.indexOf("</newVersion>"));
                    updateBean.versionMessage = updateBean.versionMessage.replaceAll("\n", "");
                    updateBean.versionMessage = updateBean.versionMessage.replaceAll("\r", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateBean;
    }


}
