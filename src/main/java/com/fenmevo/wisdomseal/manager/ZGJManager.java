/*
 * Drives one kind of Bluetooth seal device as a lazily created singleton. Each operation sends an
 * integer command code through AsyncTaskUtils.toZGJControl, usually picked by
 * RequestConfiger.isAuto, and receives the outcome in a ResultCallback that may pass it on to the
 * SealCallback given to init. Connecting goes through BLEManager and stores the outcome in
 * RequestConfiger.linkBlueConnection, which closeBle clears. toQifen runs several commands in a
 * fixed order, starting each step only from the previous step's callback.
 */
package com.fenmevo.wisdomseal.manager;

import app.ResultCallback;

import android.app.Activity;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.manager.Seal.SealCallback;
import com.fenmevo.wisdomseal.manager.Seal.SealListener;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.BLEManager;
import com.ble.utils.ToastUtil;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;

public class ZGJManager extends SealSource implements SealListener {

    private static ZGJManager instance;

    private UseSealListen mUseSealListen;

    /**
     * Only the first call's activity, callback and address are kept; later calls ignore their
     * arguments and return the same instance, and getInstance returns null until init has run.
     */
    public static ZGJManager init(Activity activity, SealCallback sealCallback, String address) {
        if (instance == null) {
            synchronized (ZGJManager.class) {
                if (instance == null) {
                    instance = new ZGJManager(activity, sealCallback, address);
                }
            }
        }
        return instance;
    }

    public static ZGJManager getInstance() {
        return instance;
    }

    private ZGJManager(Activity activity, SealCallback sealCallback, String address) {
        super(activity, sealCallback, address);
        // mUseSealListen is still null during construction, so this does nothing; the listener
        // reaches TTCBLEManage only through setUseSealListen followed by initDevice.
        initSealDevice();
    }

    @Override
    public void initDevice() {
        initSealDevice();
    }

    @Override
    public void SealCrdinary() {
        // Sends code 4 in auto mode and 23 otherwise; the result goes straight to connBlueResult.
        int type;
        if (RequestConfiger.isAuto){
            type = 4;
        } else {
            type = 23;
        }
        AsyncTaskUtils.toZGJControl(type, new ResultCallback() {
            public void getResult(boolean flag, ZGJBean zgjBean) {
                getSealCallback().connBlueResult(flag, zgjBean);
            }
        });
    }

    @Override
    public void SealStraddle() {
        // The result of code 12 is ignored.
        AsyncTaskUtils.toZGJControl(12, new ResultCallback() {
            public void getResult(boolean flag, ZGJBean zgjBean) {
            }
        });
    }

    @Override
    public void SealBatch() {

    }

    @Override
    public void closeBLE() {
        closeBle();
    }

    @Override
    public void connectionBLE() {
        // Both connect paths share connBle and differ only in isResetConn: false here, true in
        // resetConnectionBLE.
        isResetConn = false;
        connBle();
    }

    @Override
    public void resetConnectionBLE() {
        isResetConn = true;
        connBle();
    }

    @Override
    public void destoryBLE() {
        // Sends the same close command as closeBLE.
        closeBle();
    }

    //骑缝章
    public void toQifen(ResultCallback getZGJResult) {
        // Auto mode: sign time 7, then code 6. Manual mode: code 25; on success, sign time 7 and
        // code 26; on success, code 23. A failure at 25 reports its flag, a failure at 26 reports
        // false, each with that step's bean.
        if (RequestConfiger.isAuto) {
            AsyncTaskUtils.setSignTime(7);

            AsyncTaskUtils.toZGJControl(6, new ResultCallback() {
                public void getResult(boolean flag, ZGJBean zgjBean) {
                    // In auto mode the caller always gets true, whatever flag code 6 returned.
                    getZGJResult.getResult(true, zgjBean);
                }
            });
        } else {
            AsyncTaskUtils.toZGJControl(25, new ResultCallback() {
                @Override
                public void getResult(boolean flag, ZGJBean zgjBean) {
                    if (flag) {
                        AsyncTaskUtils.setSignTime(7);
                        AsyncTaskUtils.toZGJControl(26, new ResultCallback() {
                            @Override
                            public void getResult(boolean flag, ZGJBean zgjBean) {
                                if (flag)
                                    AsyncTaskUtils.toZGJControl(23,
                                            new ResultCallback() {
                                                @Override
                                                public void getResult(boolean flag, ZGJBean zgjBean) {
                                                    // The last step reports true even when code 23's own
                                                    // flag is false.
                                                    getZGJResult.getResult(true, zgjBean);
                                                }
                                            });
                                else
                                    getZGJResult.getResult(false, zgjBean);
                            }
                        });
                    } else
                        getZGJResult.getResult(flag, zgjBean);
                }
            });
        }

    }

    private void connBle() {
        BLEManager.BLEconnection(mActivity, new ResultCallback() {
            public void getResult(boolean flag, ZGJBean zgjBean) {
                // The dialog is dismissed first, so it closes on both success and failure; the
                // toast needs a non-null bean.
                ProgressDialogDismiss();
                RequestConfiger.linkBlueConnection = flag;
                ToastUtil.show(mActivity, zgjBean.getContent());
                getSealCallback().connBlueResult(flag, zgjBean);
            }
        });
    }

    private void closeBle() {
        AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
            public void getResult(boolean flag, ZGJBean zgjBean) {
                // The link flag is cleared whatever flag the close command returns.
                RequestConfiger.linkBlueConnection = false;
            }
        });
    }

    public void lock() {
        // Auto mode sends code 2 and ignores the result; manual mode sends 20 and posts event 4
        // with the lock text on success or the bean's content on failure.
        AsyncTaskUtils.toZGJControl(RequestConfiger.isAuto ? 2 : 20, new ResultCallback() {
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (!RequestConfiger.isAuto) {
                    Common.postEventBus(4, flag ? getString(R.string.lab_device_lock) : zgjBean.getContent());
                }
            }
        });
    }

    public String getString(int resID) {
        // Resolves the string through the application, so no activity is needed.
        return WisdomApplication.getInstance().getString(resID);
    }

    public UseSealListen getUseSealListen() {
        return mUseSealListen;
    }

    public void setUseSealListen(UseSealListen useSealListen) {
        mUseSealListen = useSealListen;
    }

    private void initSealDevice() {
        // Only a non-null listener is passed on, so clearing the field later leaves TTCBLEManage
        // with the one registered before.
        if (null != mUseSealListen)
            TTCBLEManage.getInstance().setUseSealListen(mUseSealListen);
    }

}
