/*
 * Drives device commands through AsyncTaskUtils. checkInfraredArea stores its callback in a static
 * field and polls command 11 every 600 ms while the status stays true, then reports once on a
 * false status. showQR sends the QR command with the stored showInfo and reschedules itself every
 * 6 s while confirmShowQR is true. Calling confirmShowQR(false) stops that loop and silences its
 * callback. All state is static, so a second checkInfraredArea call replaces the callback of one
 * already polling.
 */
package com.fenmevo.wisdomseal.utils;

import app.ResultCallback;

import callback.FileCallback;

import android.os.Handler;

import com.fenmevo.wisdomseal.bean.ZGJBean;

public class ZGJInterfaceUtils {
    private static FileCallback resultInterface;
    private static boolean confirmShowQR=true;
    private static int showInfo;

    /**
     * 判断是否进去红外区域
     */
    public static void checkInfraredArea(boolean isbegin, FileCallback result) {
        resultInterface = result;
        checkInfraredAreaResult(isbegin);
    }

    private static void checkInfraredAreaResult(final boolean isin) {
        AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
            @Override
            public void getResult(boolean status, ZGJBean data) {
                // With isin true the command is sent once and the reply is ignored, so no polling
                // happens and the callback never fires.
                if (isin) {
                    return;
                }
                if (!status){
                    // Error code "2901" is reported as true and any other error as false, each
                    // with the device status.
                    if (data.getErrorCode().equals("2901")) {
                        resultInterface.getResult(true,data.getStatus());
                    }else {
                        resultInterface.getResult(false,data.getStatus());
                    }
                }else {
                    // A true status means the check is not yet settled, so command 11 is sent
                    // again after 600 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkInfraredAreaResult(isin);
                        }
                    }, 600);
                }
            }
        });
    }

    public static void confirmShowQR(boolean is){
        confirmShowQR=is;
    }
    public static boolean isShowQR(){
        return confirmShowQR;
    }
    public static void setShowQRInfo(int str){
        showInfo=str;
    }

    /**
     * 显示链接出示
     */
    public static void showQR(int delaymillis, FileCallback cb) {
        // If display is off when called, nothing is scheduled.
        if (confirmShowQR) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskUtils.toZGJControlWithShowQR(showInfo, new ResultCallback() {
                        @Override
                        public void getResult(boolean status, ZGJBean data) {
                            if (status) {
                                if (confirmShowQR) {
                                    // The repeat passes a null callback, so only the first round's
                                    // reply reaches cb.
                                    showQR(6*1000,null);
                                }
                                // confirmShowQR is checked again because it may have been switched
                                // off while the command was in flight.
                                if (cb != null && confirmShowQR) {
                                    cb.getResult(status, data.getContent());
                                }
                            } else {
                                if (cb != null && confirmShowQR) {
                                    cb.getResult(false, data.getContent());
                                }
                            }
                        }
                    });
                }
            }, delaymillis);
        }
    }


}
