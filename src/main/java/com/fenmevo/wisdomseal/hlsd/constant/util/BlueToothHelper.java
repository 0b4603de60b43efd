/*
 * Wraps the default Bluetooth adapter to run a 10-second LE scan, open a GATT link to one device,
 * write hex-encoded commands and switch notifications on or off. Scan results and GATT events go
 * to the two callbacks given to the constructor. init() must run first, because checkBluetooth,
 * scan and getBondedDevices use the adapter with no null check. connect() replaces any earlier
 * GATT handle, sendMessage and setNotify work on the current one, and disConnect or close release
 * it; close also drops the adapter, so init() is needed again after it.
 */
package com.fenmevo.wisdomseal.hlsd.constant.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenmevo.wisdomseal.ble.constant.util.HexUtil;
import com.fenmevo.wisdomseal.ble.constant.util.UuidUtil;

import logging.Logger;

import java.io.IOException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BlueToothHelper {

    // 蓝牙
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCallback mgattCallBack;
    /**
     * Set by scan and cleared by cancelScan or the scan timer; the timer stops the scan only while
     * this is still true, so an earlier cancelScan is not followed by a second stopLeScan.
     */
    private boolean isScaning = false;

    // 通知描述符
    private final static String CHARACTERISTIC_NOTIFICATION_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public BlueToothHelper(BluetoothGattCallback mgattCallBack, BluetoothAdapter.LeScanCallback leScanCallback) {
        this.mgattCallBack = mgattCallBack;
        this.leScanCallback = leScanCallback;
    }

    //初始化蓝牙
    public void init() {
        // getDefaultAdapter gives null on a device without Bluetooth, and the methods that use
        // this field without a null check then fail.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    // 检查是否打开蓝牙
    public boolean checkBluetooth() {
        return bluetoothAdapter.isEnabled();
    }

    // 扫描
    public void scan() {
        isScaning = true;
        // Devices found are reported to the leScanCallback passed to the constructor.
        bluetoothAdapter.startLeScan(leScanCallback);
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer inside its only task ends the timer thread once this single
                // run finishes.
                timer.cancel();
                // Counts timer runs across all scans; it feeds only the log line.
                i = i + 1;
                Logger.e("timerTask:" + i);
                if (bluetoothAdapter != null) {
                    if (isScaning) {
                        isScaning = false;
                        Logger.e("isScaning:" + isScaning);
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    }
                }
            }
        };
        // One-shot stop after 10000 ms; each scan() call makes its own timer, so overlapping calls
        // each schedule a stop.
        timer.schedule(timerTask, 10000);
    }

    private int i = 0;

    public boolean isScan() {
        return isScaning;
    }

    //取消扫描
    public void cancelScan() {
        isScaning = false;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    //拿到所有已配对设备
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    //蓝牙连接
    public void connect(final BluetoothDevice device, final Context context) {
        // The same short UUID "1000" names the GATT service that sendMessage and setNotify look
        // up.
        final UUID uuid = UuidUtil.fromShortUuid("1000");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The socket is only created here; isConnect needs it to be non-null before it
                    // can return true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                    } else {
                        bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    }
                } catch (IOException e1) {
                    // On failure the socket keeps its previous value and the GATT connection below
                    // is still attempted.
                    e1.printStackTrace();
                }
                // The old handle is closed before the field is overwritten, so it is not left
                // open.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on
                // dual-mode devices; connection and discovery events arrive on mgattCallBack.
                bluetoothGatt = device.connectGatt(context, false, mgattCallBack, BluetoothDevice.TRANSPORT_LE);
                bluetoothGatt.connect();
                Log.i("", "");
            }
        }).start();
    }

    //断开连接
    public void disConnect() {
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                // Nulling the handle makes isConnect false and turns sendMessage and setNotify
                // into no-ops.
                bluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭蓝牙
    public void close() {
        try {
            if (bluetoothSocket != null) {
                // An IOException here skips the rest of the block, so the adapter and GATT handle
                // are kept.
                bluetoothSocket.close();
                bluetoothSocket = null;
            }
            // After this, scan and checkBluetooth need init() again; cancelScan checks for null
            // itself.
            bluetoothAdapter = null;
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            bluetoothGatt = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // 判断蓝牙是否已经连接
    public boolean isConnect() {
        // Only checks that both objects exist; it does not read the link state that mgattCallBack
        // reports.
        if (bluetoothSocket != null && bluetoothGatt != null) {
            if (bluetoothGatt.getDevice() != null) {
                return true;
            }
        }
        return false;
    }


    // 发送蓝牙数据
    public void sendMessage(final String msg) {
        if (bluetoothGatt != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getService returns null until service discovery has finished for this
                    // connection, and then nothing is sent.
                    BluetoothGattService service = bluetoothGatt.getService(UuidUtil.fromShortUuid("1000"));
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UuidUtil.fromShortUuid("1001"));
                        // msg is hex text, turned into bytes by HexUtil before writing to
                        // characteristic "1001".
                        characteristic.setValue(HexUtil.toBytes(msg));
                        bluetoothGatt.writeCharacteristic(characteristic);
                        // Enables local notification on the write characteristic after every send;
                        // the descriptor write for "1002" happens only in setNotify.
                        bluetoothGatt.setCharacteristicNotification(characteristic, true);
                    }
                }
            }).start();
        }
    }


    // 开启或关闭蓝牙接收通知
    public void setNotify(boolean notify) {
        if (bluetoothGatt != null) {
            // Unlike sendMessage, this runs on the caller's thread.
            BluetoothGattService service = bluetoothGatt.getService(UuidUtil.fromShortUuid("1000"));
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UuidUtil.fromShortUuid("1002"));
            bluetoothGatt.setCharacteristicNotification(characteristic, notify);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UuidUtil.fromShortUuid(CHARACTERISTIC_NOTIFICATION_CONFIG));
            // Notify wins when both properties are set; if neither is set, the descriptor is
            // written with whatever value it already holds.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            // The outcome arrives through onDescriptorWrite on mgattCallBack.
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

}
