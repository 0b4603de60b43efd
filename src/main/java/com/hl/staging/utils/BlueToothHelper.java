/*
 * Wraps the default Bluetooth adapter to scan for BLE devices, open a GATT connection and exchange
 * data over fixed service characteristics. The GATT and scan callbacks passed to the constructor
 * receive all results. init() must run before scan, cancelScan or getBondedDevices, since those
 * use the adapter without a null check, and close() clears the adapter so init() is needed again
 * afterwards. connect opens the GATT link on a background thread. setNotify then enables incoming
 * notifications, and sendMessage writes hex-encoded payloads to a write characteristic.
 */
package com.hl.staging.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenmevo.wisdomseal.ble.constant.util.UuidUtil;
import com.hl.staging.constant.ApiConstant;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BlueToothHelper {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothSocket bluetoothSocket;
    private final BluetoothGattCallback gattCallBack;
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    private final String TAG = BlueToothHelper.class.getSimpleName();
    private boolean isScaning = false;
    /**
     * Counts scan() calls so that a delayed stop scheduled by an earlier scan cannot end a later
     * one. For example, scan at t=0 s takes generation 1 and scan again at t=2 s takes generation
     * 2; at t=3 s the first timer sees 1 != 2 and does nothing, and the scan stops at t=5 s.
     */
    private int scanGeneration = 0;



    public BlueToothHelper(BluetoothGattCallback gattCallBack, BluetoothAdapter.LeScanCallback leScanCallback) {
        this.gattCallBack = gattCallBack;
        this.leScanCallback = leScanCallback;

    }

    /**
     * Clearing the flag also makes any pending timed stop from scan() skip its work.
     */
    public void cancelScan() {
        isScaning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    public boolean checkBluetooth() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Releases the socket and the GATT client and drops the adapter reference; an IOException from
     * closing the socket is printed, and in that case the adapter and GATT lines that follow it
     * are skipped.
     */
    public void close() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
            }
            bluetoothAdapter = null;
            if (bluetoothGatt != null) bluetoothGatt.close();
            bluetoothGatt = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void connect(BluetoothDevice device, Context context) {
        UUID uuid = UuidUtil.fromShortUuid("1000");
        // The socket and GATT fields are assigned on this new thread, so callers cannot rely on
        // them being set as soon as connect returns.
        new Thread(() -> {
            try {
                bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The previous GATT client is closed before it is replaced, so repeated connect calls
            // do not leave earlier clients open.
            if (bluetoothGatt != null) bluetoothGatt.close();
            bluetoothGatt = device.connectGatt(context, false, gattCallBack, BluetoothDevice.TRANSPORT_LE);
            bluetoothGatt.connect();
        }).start();
    }

    /**
     * Any exception, including the case where no GATT client exists yet, is swallowed.
     */
    public void disConnect() {
        try {
            bluetoothGatt.disconnect();
        } catch (Exception ignored) {

        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    public void init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Reports only the RFCOMM socket state, not the GATT link.
     */
    public boolean isConnect() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    public boolean isScan() {
        return isScaning;
    }

    public void scan() {
        isScaning = true;
        // Stops any scan already running with the same callback before starting, so a repeated
        // call restarts the scan.
        bluetoothAdapter.stopLeScan(leScanCallback);

        bluetoothAdapter.startLeScan(leScanCallback);
        final int generation = ++scanGeneration;
        // new Handler() binds to the calling thread's Looper, so scan must be called on a thread
        // that has one, such as the main thread. After 3000 ms the scan stops only if it is still
        // the latest one.
        new Handler().postDelayed(() -> {
            if (bluetoothAdapter != null && isScaning && generation == scanGeneration) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                isScaning = false;
            }
        }, 3000);
    }

    /**
     * message must be an even-length hex string, because ByteUtil.hexStr2bytes turns it into the
     * raw bytes that are written. The write runs on a new thread, and any failure, such as a
     * missing service or characteristic, is caught and printed.
     */
    public void sendMessage(String message) {
        if (bluetoothGatt != null) {
            new Thread(() -> {
                try {
                    if (message.equals(ApiConstant.BLE_CHECK_HOME_PAGE)){
                        Log.e(TAG, "sendMessage: " + ApiConstant.BLE_CHECK_HOME_PAGE);
                    }
                    BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"));
                    Thread.sleep(100);
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"));
                    Thread.sleep(100);
                    bluetoothGattCharacteristic.setValue(ByteUtil.hexStr2bytes(message));
                    // WRITE_TYPE_NO_RESPONSE means the peripheral sends no acknowledgement for
                    // this write.
                    bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    // 打开蓝牙接受信息的服务
    public void setNotify() {
        // Service lookup returns null until services have been discovered on the connection, so
        // this call does nothing before that. Once notification is enabled, incoming values for
        // the characteristic arrive in the GATT callback, after an enable value has been written
        // to each of its descriptors.
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UuidUtil.fromShortUuid("1000"));
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UuidUtil.fromShortUuid("1002"));
                if (bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            bluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }
    }
}
