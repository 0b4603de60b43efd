/*
 * Receives BLE GATT events for the seal pick-and-place screen and turns them into state changes on
 * that activity. A successful connection starts service discovery, and a successful discovery
 * schedules setNotify on the main thread one second later. After that, device notifications reach
 * onCharacteristicChanged, where each payload is hex-encoded and matched against fixed reply
 * strings. During the first connection some replies complete the handshake, and later replies move
 * the button state or finish the screen after broadcasting a result. The activity's
 * package-private fields are written directly, so Bluetooth callback threads and the UI thread
 * share them.
 */
package com.hl.staging.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.JsonObject;
import com.hl.staging.View.PermissionDialogUtil;
import com.hl.staging.utils.ByteUtil;
import com.hl.staging.utils.ProgressUtil;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SealGattCallback extends BluetoothGattCallback {
    /**
     * Owning activity: every handler here reads or writes its fields or calls its methods.
     */
    final SealPickPlaceActivity activity;

    SealGattCallback(SealPickPlaceActivity useSealActivity) {
        this.activity = useSealActivity;
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // A new single-thread executor per notification; shutdown() lets the queued task finish
        // and then ends the thread. The value is copied before the task is queued.
        final byte[] value = characteristic.getValue();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // The switch cases below compare this exact string, so a reply matches only if
            // bytes2HexStr yields the same upper-case form as the literals.
            String hexString2 = ByteUtil.bytes2HexStr(value);

            Log.i("接收到下位机通知", hexString2);
            // 特征值 获取发送的数据
            if (this.activity.isFirstConnect) {
                // While isFirstConnect is true, every notification first updates the status text
                // and then may finish the handshake.
                this.activity.runOnUiThread(() -> this.activity.connectStatusText.setText("初始化设备，请稍候"));

                // This group is one to four repeats of the same frame, or the single byte FF. The
                // order matters: isConnected is set before setDate and bluetoothConnection, so the
                // clock write is sent and bluetoothConnection takes its branch that swaps to the
                // door layout.
                switch (hexString2) {
                    case "AAAA03EEEDAAAA03EEED":
                    case "AAAA03EEEDAAAA03EEEDAAAA03EEED":
                    case "AAAA03EEEDAAAA03EEEDAAAA03EEEDAAAA03EEED":
                    case "AAAA03EEED":
                    case "FF":
                        this.activity.isConnected = true;
                        SealPickPlaceActivity.isBleConnected = true;
                        this.activity.searching = false;
                        this.activity.setDate();
                        ProgressUtil.dismiss();
                        this.activity.bluetoothConnection();

                        break;
                    // These replies only end the searching state, which unblocks the back arrow;
                    // they do not mark the link as connected.
                    case "AAAA040B010EAA00041801FF":
                    case "AAAA040B010E":
                    case "AAAA040B000F":
                    case "AAAA040B000FAA00041801FF":
                        this.activity.searching = false;
                        break;

                }
            }

            // This switch runs for every notification, including the handshake ones above.
            // setBtnState posts its work to the UI thread itself, so it can be called from this
            // worker thread.
            switch (hexString2) {
                case "AAAA0501000004":
                case "AAAA0501000105":
                    this.activity.setBtnState(3);
                    break;

                // Finishing reply: it broadcasts JSON on the "msgReceiver" action with the current
                // numberOfPulse, taskType and sealName, for example numberOfPulse 250 after a seek
                // to 250. It then closes the screen, which runs onDestroy's Bluetooth release.
                case "AAAA040E000A":
                    ProgressUtil.dismiss();
                    JsonObject json =new JsonObject();
                    json.addProperty("isFinish", Boolean.TRUE);
                    json.addProperty("type", "sealPickPlace");
                    json.addProperty("numberOfPulse",this.activity.numberOfPulse);
                    json.addProperty("taskType",this.activity.taskType);
                    json.addProperty("sealName",this.activity.sealName);
                    Intent intent = new Intent("msgReceiver");
                    intent.putExtra("data", json.toString());
                    this.activity.sendBroadcast(intent);

                    ProgressUtil.dismiss();

                    this.activity.finish();
                    break;
                case "AAAA0504010101":
                case "AAAA0504010000":

                    Log.i(this.activity.TAG, "onCharacteristicChanged----------: ");
                    this.activity.setBtnState(1);
                    break;

                case "AAAA0505000000":
                case "AAAA0505000101":
                    // With taskType "0" the seal test step is hidden (see onCreate), so the state
                    // goes straight to 3, which enables the end button. Any other taskType enables
                    // the seal test step (state 2).
                    if ("0".equals(this.activity.taskType)){
                        this.activity.setBtnState(3);
                        break;
                    }
                    this.activity.setBtnState(2);
                    break;
                default:
                    break;
            }


        });
        executorService.shutdown();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Read results are only logged; nothing here feeds them back to the activity.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("收到的数据", Arrays.toString(characteristic.getValue()));
        } else {
            Log.d("error", "接收数据失败-->" + status);
        }
    }

    /**
     * Write completion is ignored, so sendMessage callers get no confirmation through this
     * callback.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);


    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // On connect, discovery starts and this callback thread sleeps 500 ms before logging. On a
        // normal disconnect, the GATT is closed and isConnected cleared, but isBleConnected keeps
        // its value.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                gatt.discoverServices();
                SystemClock.sleep(500);
                Log.i("UseSealActivity", "蓝牙连接成功------------");

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt.close();
                this.activity.isConnected = false;
                Log.i(this.activity.TAG, "蓝牙断开连接");

            }
        } else if (status == 8) {

            // For status 8 with a disconnect, the GATT is closed. Unless isClose is set (by
            // onBackPressed or onDestroy), a dialog is shown whose dismissal finishes the
            // activity.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt.close();
                this.activity.isConnected = false;

                if (!this.activity.isClose) {
                    this.activity.runOnUiThread(() -> PermissionDialogUtil.showDialog(this.activity, "蓝牙断开连接", dialog -> this.activity.finish()));
                }
            }
        } else {

            // Any other status tears the connection down. For 133 a reconnect to chooseDevice is
            // tried; retry is set false in onCreate and true here, so that reconnect runs once per
            // screen.
            gatt.disconnect();
            gatt.close();
            Log.i("", String.valueOf(gatt.getDevice().getName()));


            if (status == 133) {
                if (!this.activity.retry) {
                    this.activity.retry = true;
                    this.activity.blueToothHelper.connect(this.activity.chooseDevice, this.activity);
                }
            }


        }


    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);


    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);


    }

    /**
     * The remaining overrides only call the superclass; MTU, PHY, RSSI and reliable-write events
     * have no effect on the activity.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {

            // Notifications are enabled on the main looper one second after discovery succeeds; a
            // failed discovery schedules nothing.
            new Handler(Looper.getMainLooper()).postDelayed(() -> this.activity.blueToothHelper.setNotify(), 1000);

        }
    }
}
