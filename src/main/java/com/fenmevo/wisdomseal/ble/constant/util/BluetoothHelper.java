/*
 * Wraps Android's legacy LE scan API and a GATT client for one device. init() must run first,
 * because startScan() uses the adapter without a null check. A scan ends through stopScan() or a
 * one-shot 10-second timer. connect() opens the GATT client on a background thread. Only after
 * that can sendCommand() write to characteristic 1001 of service 1000, and
 * setNotificationEnabled() configure characteristic 1002. The adapter, gatt and socket fields are
 * shared by the caller's thread and the worker threads, and close() resets them.
 */
package com.fenmevo.wisdomseal.ble.constant.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import logging.Logger;

/**
 * 蓝牙操作辅助类
 */

public class BluetoothHelper {
    /**
     * Null until init() and again after close(). stopScan() and isBluetoothEnabled() tolerate null
     * here; startScan() does not.
     */
    private BluetoothAdapter adapter;
    /**
     * Replaced by each connect() on its worker thread. sendCommand() and setNotificationEnabled()
     * do nothing while it is null.
     */
    private BluetoothGatt gatt;
    private BluetoothSocket socket;
    private BluetoothGattCallback gattCallback;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private boolean scanning = false;
    /**
     * Counts timer firings across every scan for the lifetime of this helper; it is only logged.
     */
    private int timerCount = 0;
    /**
     * The most recent scan timer, kept so the next startScan() can cancel it before scheduling a
     * new one.
     */
    private Timer scanTimer;

    /**
     * The same scanCallback instance is passed to both startLeScan and stopLeScan, because Android
     * stops only the scan registered with that exact callback.
     */
    public BluetoothHelper(BluetoothGattCallback gattCallback, BluetoothAdapter.LeScanCallback scanCallback) {
        this.gattCallback = gattCallback;
        this.scanCallback = scanCallback;
    }

    /**
     * 停止蓝牙搜索
     */
    public void stopScan() {
        scanning = false;
        // Before init() or after close(), only the flag is cleared.
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
    }

    /**
     * 判断蓝牙是否打开
     *
     * @return boolean
     */
    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 关闭蓝牙
     */
    public void close() {
        // The RFCOMM socket and the GATT client are both closed here. disconnect() also closes
        // the GATT client.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            // After close(), init() has to run again before startScan() can be used.
            adapter = null;
            if (gatt != null) {
                gatt.close();
            }
            gatt = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立连接
     *
     * @param device  BluetoothDevice
     * @param context Context
     */
    public void connect(final BluetoothDevice device, final Context context) {
        // The short form "1000" expands to 00001000-0000-1000-8000-00805f9b34fb, the same service
        // UUID that sendCommand() looks up.
        final UUID uuid = UuidUtil.fromShortUuid("1000");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure here is only printed; the GATT connection below is still
                    // attempted.
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any earlier GATT client is released before the field is overwritten, so only one
                // client is held at a time.
                if (gatt != null) {
                    gatt.close();
                }
                // autoConnect is false and the transport is forced to LE. Connection and service
                // events go to the callback given to the constructor.
                gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                gatt.connect();
                Log.i("","");
            }
        }).start();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        try {
            if (gatt != null) {
                // disconnect() ends the link and close() releases the client. Any exception is
                // printed, not thrown.
                gatt.disconnect();
                gatt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化蓝牙
     */
    public void init() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 是否正在搜索
     *
     * @return boolean
     */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * 开始搜索
     */
    public void startScan() {
        scanning = true;
        // Throws NullPointerException if init() has not set the adapter.
        adapter.startLeScan(scanCallback);

        // Stops the scan after 10000 ms unless stopScan() has already cleared scanning. Each call
        // cancels the previous call's Timer and schedules its own, and timerCount counts firings
        // across all calls.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        // The task captures this local Timer, so it cancels exactly the Timer that ran it, and
        // that Timer's thread ends after the single firing.
        final Timer timer = new Timer();
        scanTimer = timer;
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timerCount++;
                Logger.log("timerTask:" + timerCount);
                // Null-checked because close() may have cleared the adapter during the 10 seconds.
                if (adapter != null && scanning) {
                    scanning = false;
                    Logger.log("isScaning:" + scanning);
                    adapter.stopLeScan(scanCallback);
                }
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 10000L);
    }

    /**
     * 发送数据
     *
     * @param msg 发送内容
     */
    public void sendCommand(final String msg) {
        // Before connect() has produced a GATT client, the call is silently dropped.
        if (gatt != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getService returns null until service discovery has completed, and then
                    // nothing is written.
                    BluetoothGattService service = gatt.getService(UuidUtil.fromShortUuid("1000"));
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UuidUtil.fromShortUuid("1001"));
                        byte[] values = HexUtil.toBytes(msg);
                        System.out.println("发送指令:" + msg);
                        characteristic.setValue(values);
                        // The write result is not checked. Notification is turned on locally for
                        // the same characteristic right after the write is issued.
                        gatt.writeCharacteristic(characteristic);
                        gatt.setCharacteristicNotification(characteristic, true);
                    }

                }
            }).start();

        }
    }

    /**
     * 订阅通知
     */
    public void setNotificationEnabled(boolean enable) {
        // Runs on the caller's thread, unlike sendCommand(), which uses its own thread.
        if (gatt != null) {
            //声明通道
            BluetoothGattService service = gatt.getService(UuidUtil.fromShortUuid("1000"));
            if (service != null) {

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UuidUtil.fromShortUuid("1002"));
                //显示通道上数据通知
                gatt.setCharacteristicNotification(characteristic, enable);
                // The full 36-character string is not length 4, so fromShortUuid passes it through
                // unchanged. It is the standard Client Characteristic Configuration descriptor.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UuidUtil.fromShortUuid("00002902-0000-1000-8000-00805f9b34fb"));
                // When the characteristic supports both notify and indicate, notify is chosen.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                }
                gatt.writeDescriptor(descriptor);
            }

        }
    }
}
