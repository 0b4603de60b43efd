/*
 * Connects to one BLE device by MAC address through BleManager, then drives it by exchanging short
 * text commands and replies. connection() arms a 15 s timeout and starts a scan, and the scan
 * callback connects to the first matching device it sees. The connect callbacks cancel the
 * timeout, set RequestConfiger.linkBlueConnection and post event-bus results; on success
 * notifyFilter starts listening for replies. A battery reply above 10 starts goTask, which chains
 * write commands chosen by the RequestConfiger.GZ_PT and GZ_QF flags. The address, the scan flags
 * and the listener are shared across these callbacks, and init must set the listener before
 * seal-type or UNUSED replies arrive.
 */
package com.fenmevo.wisdomseal.qunjie;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenmevo.wisdomseal.BleWriteLintener;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.manager.imp.BLERallBack;
import logging.Logger;
import com.fenmevo.wisdomseal.utils.Utils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

public class QunJieManager implements BLEListener {

    private static QunJieManager instance;
    private QunJieManager(){
    }
    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static QunJieManager getInstance() {
        if (instance == null) {
            synchronized (QunJieManager.class){
                if (instance == null)
                    instance = new QunJieManager();
            }
        }
        return instance;
    }


    /**
     * Resolves resources through the application object, so callbacks can build event messages
     * without holding an Activity.
     */
    public String  getString(int id){
        return WisdomApplication.getInstance().getString(id);
    }

    /**
     * Called from notifyFilter when a seal-type failure or an UNUSED reply arrives; it is set by
     * init or setListener.
     */
    private BLERallBack listener ;

    public BLERallBack getListener() {
        return listener;
    }

    public void setListener(BLERallBack listener) {
        this.listener = listener;
    }

    /**
     * Compared against scanned MACs after their colons are removed, so it must be given without
     * colons, for example "AABBCCDDEEFF".
     */
    private String address;

    private boolean isScanning = true;
    /**
     * Set by the first connection call, so the BleManager init, its timeouts and the scan rule are
     * applied only once per instance.
     */
    private boolean isSearch;

    /**
     * Registers one callback for device replies and routes each reply by its text: battery level,
     * unlock, seal-type failure or UNUSED; replies matching no case are only logged.
     */
    private void notifyFilter() {
        BleManager.getInstance().notifyindicate(new BleNotifyDataCallback() {
            @Override
            public void onIndicateSuccess() {
                Logger.e( "onNotifySuccess");
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                Logger.e( "onIndicateFailure");
            }

            @Override
            public void onDataResult(String data) {
                Logger.e( "onDataResult："+data);
                if (data.contains("batper=")){
                    int index_ = data.lastIndexOf('$');
                    if (index_>-1){
                        // The value runs from the first '=' to the last '$'; for "#batper=45$"
                        // that is "45", so batdy is 45, which is above 10 and starts goTask.
                        String power=data.substring(data.indexOf('=')+1,index_);
                        int batdy=Integer.valueOf(power);
                        Logger.e( "剩余电量："+batdy);
                        // At 10 or below only a low-battery failure event is posted and no task
                        // command is sent.
                        if (batdy<=10){
                            Common.postEventBus(8,new Object[]{false,getString(R.string.lab_low_battery_level)});
                        }else {
                            //检查加载预设的钉水模式
                            goTask();
                        }
                        // Returning here keeps a battery reply from also being tested against the
                        // later cases.
                        return;
                    }
                }

                // These replies must match exactly, so any extra character makes them fall through
                // to the next test.
                if (data.equals("#SealUnlock$")){
                    Logger.e( "可以使用印章");
                    Common.postEventBus(4,getString(R.string.lab_device_unlock));
                    return;
                }
                if (data.equals("#SEALEND=0$")){
                    return;
                }
                if (data.equals("#SetUsedSealTypeOK$")){
                    return;
                }
                if (data.equals("#SetUsedSealTypeFAIL")){
                    listener.onError(getString(R.string.lable_seal_failure));
                    return;
                }
                if (data.contains("UNUSED=")){
                    int index_ = data.lastIndexOf('$');
                    // onSuceed is called only when the reply also contains a '$'; without one the
                    // reply is dropped.
                    if (index_>-1){
                        listener.onSuceed();
                    }
                    return;
                }
            }
        });
    }
    //注册回调
    public void init(BLERallBack listener){
        setListener(listener);
    }

    //开启连接
    public void connection(Activity activity, String address) {
        this.address = address;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.e( "searchBlue");
                isScanning = true;
                // These flags are reset on every attempt so a new scan may connect again and
                // onScanFinished can tell whether this scan saw any device.
                isScanStarted=false;
                isScanOk = false;
                if (!isSearch) {
                    isSearch = true;
                    BleManager.getInstance().init(activity.getApplication());
                    BleManager.getInstance()
                            .enableLog(true)
                           .setReConnectCount(1, 5000)
                            .setConnectOverTime(10000)
                            .setOperateTimeout(5000);

                    BleManager.getInstance().setScanRule();
                }
                //设置全局超时时间 蓝牙连接扫描处理
                mHandler.postDelayed(mConnTimeOutRunnable, 15*1000);
                // The 15 s timeout is armed before scanning. Every connect result removes it, and
                // if it fires, BLE is torn down and a failure event is posted.
                BleManager.getInstance().scan(mLeScanCallback);
            }
        });
    }
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whatever thread later removes
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };
    /**
     * Tears down all of BleManager and posts the same failure event used by the connect callback.
     */
    private Runnable mConnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            //超时 释放蓝牙
            BleManager.getInstance().onDestroy();
            Common.postEventBus(8,new Object[]{false,getString(R.string.lable_conn_failure)});
        }
    };
    /**
     * Makes a scan connect at most once, even when the matching device is reported many times.
     */
    boolean isScanOk=false;
    /**
     * Set when any device is reported, not only the wanted one.
     */
    private boolean isScanStarted =false;
    public BleScanCallback mLeScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            Logger.e("onScanning");
            isScanStarted= true;
            // Scanned MACs such as "AA:BB:CC:DD:EE:FF" become "AABBCCDDEEFF" before the compare.
            if (bleDevice.getMac().replaceAll(":","").equals(address)){
                if (!isScanOk && !BleManager.getInstance().isConnected(bleDevice)){
                    isScanOk = true;
                    connectScan(bleDevice);
                }
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            Logger.e("onScanFinished");
            // If the scan ended without reporting any device, failure is posted at once and the
            // timeout is removed, so it cannot post a second failure later.
            if (!isScanStarted){
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(8,new Object[]{false,getString(R.string.lable_conn_failure)});
            }
        }
    };


    /**
     * Each outcome removes the pending timeout, so only one of the timeout or a connect result
     * reports the attempt.
     */
    private void connectScan(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Logger.e("====开始连接onStartConnect====");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.e("====连接失败onConnectFail====："+exception.toString());
                RequestConfiger.linkBlueConnection=false;
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(8,new Object[]{false,getString(R.string.lable_conn_failure)});
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.e("====连接成功onConnectSuccess====");
               // 标记连接成功
                BleManager.getInstance().setBleDevice(bleDevice);
                RequestConfiger.linkBlueConnection=true;
                //开启收听
                notifyFilter();
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(8,new Object[]{true,getString(R.string.lable_conn_success)});
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                //取消连接
                RequestConfiger.linkBlueConnection=false;
                Logger.e("====onDisConnected====");
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(7,new Object[]{true,getString(R.string.lable_conn_close)});
            }
        });
    }

    //进入任务  1、关灯   2、加载预设钉水模式
   private void goTask() {
       // GZ_PT is tested first, so when both flags are set only the PT chain runs; with neither
       // set nothing is sent.
       if (RequestConfiger.GZ_PT){
           BleManager.getInstance().send("#IRDISABLE$", new BleWriteCallback() {
               @Override
               public void onWriteSuccess(int current, int total, byte[] justWrite) {
                   Logger.e("关闭成功:"+ Utils.Decode(justWrite));
                   //加载预设
                   toPutong();
               }
               @Override
               public void onWriteFailure(BleException exception) {
                   Common.postEventBus(7,new Object[]{false,exception.getDescription()});
               }
           });
       }
       else if (RequestConfiger.GZ_QF){
           // With GZ_QF, "#IRDISABLE$" goes out three times: once here, once at the start of
           // toQifen and once at the start of toPutong.
           BleManager.getInstance().send("#IRDISABLE$", new BleWriteCallback() {
               @Override
               public void onWriteSuccess(int current, int total, byte[] justWrite) {
                   Logger.e("关闭成功:"+ Utils.Decode(justWrite));
                   //加载预设
                   toQifen();
               }
               @Override
               public void onWriteFailure(BleException exception) {
                   Common.postEventBus(7,new Object[]{false,exception.getDescription()});
               }
           });
       }
    }

    /**
     * Returns true when any one of the three mode flags is set.
     */
    private boolean checkDps() {
        if (RequestConfiger.GZ_PT || RequestConfiger.GZ_QF || RequestConfiger.GZ_PL){
                return true;
        }
        return  false;
    }

    /**
     * The callback receives the written bytes decoded as text, not a reply from the device.
     */
    public void clsoeFs(BleWriteLintener callback) {
        BleManager.getInstance().send("#IRDISABLE$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.e("关闭成功:"+ Utils.Decode(justWrite));
                callback.onWriteSuccess(Utils.Decode(justWrite));
            }
            @Override
            public void onWriteFailure(BleException exception) {
                callback.onWriteFailure(exception);
            }
        });
    }

    /**
     * Sends "#IRDISABLE$" and, once that write succeeds, waits 1000 ms and sends "#C0ULK=1$"; if
     * the first write fails, nothing more is sent and no event is posted.
     */
    public void toPutong() {
        clsoeFs(new BleWriteLintener() {
            @Override
            public void onWriteSuccess(String data) {
                // new Handler() binds to the Looper of the thread running this write callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance().send("#C0ULK=1$", new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Logger.e("发送成功:"+ Utils.Decode(justWrite));
                            }
                            @Override
                            public void onWriteFailure(BleException exception) {
                                Common.postEventBus(7,new Object[]{false,exception.getDescription()});
                            }
                        });
                    }
                }, 1000);
            }
            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }

    /**
     * Order is "#IRDISABLE$", then "#SetUsedSealType=8$", then all of toPutong, with each step
     * starting only after the previous write succeeds.
     */
    public void toQifen() {
        clsoeFs(new BleWriteLintener() {
            @Override
            public void onWriteSuccess(String data) {
                //发送
                BleManager.getInstance().send("#SetUsedSealType=8$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.e("发送骑缝成功:"+Utils.Decode(justWrite));
                        toPutong();
                    }
                    @Override
                    public void onWriteFailure(BleException exception) {
                        Common.postEventBus(7,new Object[]{false,exception.getDescription()});
                    }
                });
            }
            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }

    //关闭连接
    @Override
    public void disConnect() {
        BleManager.getInstance().onDestroy();
    }

    @Override
    public void scanSuccess() {
    }

    @Override
    public void connectScan() {
    }


    /**
     * Sends "#BACKWARD$" after 500 ms on the caller's Looper; the write result is discarded.
     */
    public void lock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#BACKWARD$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }
                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                });
            }
        }, 500);
    }

    /**
     * Sends "#C1GOS$" after 500 ms on the caller's Looper; the write result is discarded.
     */
    public void unLock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#C1GOS$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }
                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                });
            }
        }, 500);
    }
}
