/*
 * Drives a seal over Bluetooth: it finds the seal by classic discovery, opens a GATT connection
 * and exchanges framed byte commands with it. connect builds a callback that delays service
 * discovery, picks the notify and write characteristics and then reports the link as up. Only
 * after that does sendFrame reach the device, since it writes nothing while the write
 * characteristic or the GATT handle is unset. Outgoing frames come from the inner FrameBuilder,
 * and each incoming notification is decoded by frame type into a ResponseData handed to the
 * caller's SealGattCallback. One shared instance holds the link, the scan receiver and the timer,
 * so a new connect or stopScan closes the link opened before it.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

public class SealBleManager {
    private BroadcastReceiver scanReceiver;
    private Context scanContext;
    private BluetoothGattCallback gattCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * One timer runs both delayed steps of connecting, the service discovery and the connected
     * report, on its own background thread.
     */
    private Timer timer = new Timer();
    /**
     * Created once by getInstance; later calls reuse it and only swap in the adapter they pass.
     */
    private static SealBleManager instance;
    private BluetoothAdapter adapter;
    private FrameBuilder frameBuilder;


    private SealBleManager(BluetoothAdapter adapter) {
        this.adapter = adapter;
        this.frameBuilder = new FrameBuilder();
    }


    /**
     * Returns the same manager after the first call, and every call leaves it using the adapter
     * passed in, so a later caller replaces the adapter an earlier caller set.
     */
    public static SealBleManager getInstance(BluetoothAdapter adapter) {
        if (instance == null) {
            synchronized (SealBleManager.class) {
                if (instance == null) {
                    instance = new SealBleManager(adapter);
                } else {
                    instance.adapter = adapter;
                }
            }
        } else {
            instance.adapter = adapter;
        }
        return instance;
    }


    /**
     * The frame becomes the characteristic's whole value, replacing the one-byte value set just
     * before it; gatt is set by connect and writeCharacteristic by onServicesDiscovered.
     */
    private void sendFrame(byte[] frame) {
        if (writeCharacteristic != null && gatt != null) {
            writeCharacteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            writeCharacteristic.setValue(frame);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }


    /**
     * The seal's reply comes back as frame type 0x81 and is decoded into a VerifyResult in the
     * connect callback.
     */
    public void verify(String secret) {
        byte[] frame = frameBuilder.verification(secret);
        sendFrame(frame);
    }

    public void connect(final Context context, final String mac, final SealGattCallback callback) {
        // Returns without calling anything when either argument is null, so the caller gets no
        // failure report in that case.
        if (mac == null || callback == null) {
            return;
        }
        // Closes any earlier link first, so only one GATT handle is open at a time.
        disconnect();
        // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
        // callback is built.
        BluetoothDevice device = this.adapter.getRemoteDevice(mac);
        // Each connect makes a new callback bound to this call's listener.
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                // Frames of four bytes or fewer are dropped. Byte 2 is the frame type and byte 3 a
                // status where zero means success, e.g. 00 gives result true and 01 gives false.
                if (data.length > 4) {
                    byte frameType = data[2];
                    Boolean result = (data[3] & 0xFF) == 0;
                    ResponseData responseData = null;
                    // Needs bytes 4 to 7: version bytes 1 and 2 become "1.2", byte 6 is the level
                    // and a nonzero byte 7 sets valid. The ResponseData result is true whatever
                    // byte 3 holds; that status goes into the VerifyResult code instead.
                    if (frameType == (byte) 0x81 && data.length >= 8) {
                        // 密钥验证：0x01(密钥错误)，0x02(印章已经失效)
                        VerifyResult verifyResult = new VerifyResult();
                        verifyResult.setCode((data[3] & 0xFF));
                        String message = "";
                        // Any status other than 1 or 2, zero included, gets the success message.
                        switch (data[3] & 0xFF) {
                            case 0x01:
                                message = "密钥错误！";
                                break;
                            case 0x02:
                                message = "印章已经失效！";
                                break;
                            default:
                                message = "验证成功";
                                break;
                        }
                        verifyResult.setMessage(message);
                        verifyResult.setVersion((data[4] & 0xFF) + "." + (data[5] & 0xFF));
                        verifyResult.setLevel((data[6] & 0xFF));
                        verifyResult.setValid((data[7] & 0xFF) != 0);
                        responseData = new ResponseData(true, frameType, verifyResult);
                    } else if (frameType == (byte) 0xA0 && data.length >= 10) {
                        // 印章本地时间
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, (data[4] & 0xFF) + 2000);
                        calendar.set(Calendar.MONTH, (data[5] & 0xFF) - 1);
                        calendar.set(Calendar.DATE, (data[6] & 0xFF));
                        calendar.set(Calendar.HOUR_OF_DAY, (data[7] & 0xFF));
                        calendar.set(Calendar.MINUTE, (data[8] & 0xFF));
                        calendar.set(Calendar.SECOND, (data[9] & 0xFF));
                        responseData = new ResponseData(result, frameType, calendar.getTime());
                    } else if (frameType == (byte) 0xA1 && data.length >= 8) {
                        // 4字节小端整数
                        int dataInt = (data[4] & 0xFF) + ((data[5] & 0xFF) << 8) + ((data[6] & 0xFF) << 16) + ((data[7] & 0xFF) << 24);
                        responseData = new ResponseData(result, frameType, dataInt);
                    } else if (frameType == (byte) 0xA2) {
                        // Only byte 4 is read, which the outer length check already guarantees, so
                        // no extra check is needed.
                        int dataInt = (data[4] & 0xFF);
                        responseData = new ResponseData(result, frameType, dataInt);
                    } else if (frameType == (byte) 0xA3) {
                        // The single byte is scaled by 30, e.g. a raw 2 is handed on as 60.
                        int dataInt = (data[4] & 0xFF) * 30;
                        responseData = new ResponseData(result, frameType, dataInt);
                    } else if (frameType == (byte) 0xB0 && data.length >= 15) {
                        // 解析印章状态，并原样回发一条回令
                        sendFrame(data);
                        // Serial is bytes 3 to 6 and count bytes 7 and 8, both little-endian, e.g.
                        // a count of 2C 01 gives 44 + 1 × 256 = 300; the time follows in bytes 9
                        // to 14 with the same layout as the 0xA0 reply.
                        int serial = (data[3] & 0xFF) + ((data[4] & 0xFF) << 8) + ((data[5] & 0xFF) << 16) + ((data[6] & 0xFF) << 24);
                        int count = (data[7] & 0xFF) + ((data[8] & 0xFF) << 8);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, (data[9] & 0xFF) + 2000);
                        calendar.set(Calendar.MONTH, (data[10] & 0xFF) - 1);
                        calendar.set(Calendar.DATE, (data[11] & 0xFF));
                        calendar.set(Calendar.HOUR_OF_DAY, (data[12] & 0xFF));
                        calendar.set(Calendar.MINUTE, (data[13] & 0xFF));
                        calendar.set(Calendar.SECOND, (data[14] & 0xFF));
                        SealStatus status = new SealStatus();
                        status.setSerialNumber(serial);
                        status.setCount(count);
                        status.setTime(calendar.getTime());
                        responseData = new ResponseData(true, frameType, status);
                    } else if (frameType == (byte) 0xB1 && data.length >= 10) {
                        // 解析报警记录
                        String type = (data[3] == (byte) 0x80) ? "PRESS_ALARM" : "DISMANTLE_ALARM";
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, (data[4] & 0xFF) + 2000);
                        calendar.set(Calendar.MONTH, (data[5] & 0xFF) - 1);
                        calendar.set(Calendar.DATE, (data[6] & 0xFF));
                        calendar.set(Calendar.HOUR_OF_DAY, (data[7] & 0xFF));
                        calendar.set(Calendar.MINUTE, (data[8] & 0xFF));
                        calendar.set(Calendar.SECOND, (data[9] & 0xFF));
                        AlarmRecord record = new AlarmRecord();
                        record.setType(type);
                        record.setTime(calendar.getTime());
                        responseData = new ResponseData(true, frameType, record);
                    } else if (frameType == (byte) 0xF1) {
                        // 解除报警
                        responseData = new ResponseData(result, frameType, null);
                    }
                    // Unknown frame types, and known ones too short for their layout, leave
                    // responseData null, and nothing is reported for them.
                    ResponseData finalResponseData = responseData;
                    if (responseData != null) {
                        // Runs on the thread Android uses for GATT callbacks, not on the main
                        // thread.
                        callback.onReceive(frameType, finalResponseData);
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Service discovery waits 1.5 seconds on the shared timer; the connected
                        // report comes later from onServicesDiscovered, not from here.
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                SealBleManager.this.gatt.discoverServices();
                            }
                        };
                        timer.schedule(timerTask, 1500);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Works on the manager's gatt field rather than the callback argument,
                        // closes it and then reports the link as down.
                        SealBleManager.this.gatt.disconnect();
                        SealBleManager.this.gatt.close();
                        callback.onConnectionStateChange(false);
                    }
                } else {
                    // Any non-success status closes the link and reports it down, whatever the new
                    // state is.
                    SealBleManager.this.gatt.disconnect();
                    SealBleManager.this.gatt.close();
                    callback.onConnectionStateChange(false);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // A failed discovery reports nothing, so the caller hears neither up nor down.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> services = SealBleManager.this.gatt.getServices();
                    if (services != null && services.size() > 0) {
                        for (BluetoothGattService bluetoothGattService : services) {
                            // Matches on a substring of the lower-cased UUID text; inside that
                            // service a characteristic containing 2af0 becomes the notify channel
                            // and one containing 2af1 the write channel.
                            if (bluetoothGattService.getUuid().toString().toLowerCase().contains("18f0")) {
                                List<BluetoothGattCharacteristic> characteristicList = bluetoothGattService.getCharacteristics();
                                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristicList) {
                                    if (bluetoothGattCharacteristic.getUuid().toString().toLowerCase().contains("2af0")) {
                                        notifyCharacteristic = bluetoothGattCharacteristic;
                                        // Notifications need both the local flag and a descriptor
                                        // write, so every descriptor of the characteristic is set
                                        // to the enable value.
                                        SealBleManager.this.gatt.setCharacteristicNotification(notifyCharacteristic, true);
                                        List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
                                        for (BluetoothGattDescriptor bluetoothGattDescriptor : descriptors) {
                                            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            SealBleManager.this.gatt.writeDescriptor(bluetoothGattDescriptor);
                                        }
                                    } else if (bluetoothGattCharacteristic.getUuid().toString().toLowerCase().contains("2af1")) {
                                        writeCharacteristic = bluetoothGattCharacteristic;
                                    }
                                }
                                // The connected report runs 500 ms later on the timer thread, once
                                // for each matching service, whether or not a write characteristic
                                // was found; without one, later commands send nothing.
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        callback.onConnectionStateChange(true);
                                    }
                                };
                                timer.schedule(timerTask, 500);
                            }
                        }
                    }
                }
            }
        };
        // autoConnect false asks for a direct connection, and connect() is then called on the new
        // handle as well.
        gatt = device.connectGatt(context, false, gattCallback);
        gatt.connect();
    }

    /**
     * Leaves the link alone when none was opened; after closing, the gatt and characteristic
     * fields keep their old references.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            Logger.log("stopDiscovery断开连接...");
        }
        gattCallback = null;
    }

    /**
     * Serial number 0 sends six zero time bytes and ignores date; 1 sends date and needs it
     * non-null; any other value, or 1 with a null date, sends nothing.
     */
    public void syncLocalTime(int serialNumber, Date date) {
        if (serialNumber == 0) {
            byte[] frame = frameBuilder.localTime(serialNumber, null);
            sendFrame(frame);
        } else if (serialNumber == 1 && date != null) {
            byte[] frame = frameBuilder.localTime(serialNumber, date);
            sendFrame(frame);
        }
    }

    /**
     * Serial number 0 sends time as given; 1 sends it only from 1 to 10; other serial numbers send
     * nothing. The value goes out as one byte, and the seal's 0xA3 reply is handed on multiplied
     * by 30.
     */
    public void setOverTime(int serialNumber, int time) {
        if (serialNumber == 0) {
            byte[] frame = frameBuilder.overTime(serialNumber, time);
            sendFrame(frame);
        } else if (serialNumber == 1 && time > 0 && time <= 10) {
            byte[] frame = frameBuilder.overTime(serialNumber, time);
            sendFrame(frame);
        }
    }

    /**
     * Same pattern with the range 1 to 255, which fits the single byte the frame carries.
     */
    public void setPressAlarm(int serialNumber, int time) {
        if (serialNumber == 0) {
            byte[] frame = frameBuilder.pressAlarm(serialNumber, time);
            sendFrame(frame);
        } else if (serialNumber == 1 && time > 0 && time <= 255) {
            byte[] frame = frameBuilder.pressAlarm(serialNumber, time);
            sendFrame(frame);
        }
    }

    /**
     * Uses classic discovery and reports only devices named BLE-ZYKJ. Each call replaces the
     * receiver of the scan before it.
     */
    public void startScan(final Context context, final DeviceFoundListener listener) {


        final BluetoothAdapter adapter = this.adapter;
        if (adapter != null) {
            // Unregisters from scanContext, the context the old receiver was registered on, not
            // the one passed now.
            if (scanReceiver != null) {
                scanContext.unregisterReceiver(scanReceiver);
            }
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice scanDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (scanDevice != null && "BLE-ZYKJ".equals(scanDevice.getName())) {
                            String mac = scanDevice.getAddress();
                            // Bundle.getShort returns 0 when the broadcast has no strength extra.
                            Short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                            ScannedDevice scannedDevice = new ScannedDevice(mac, rssi);
                            // With a null listener, matching devices are still found but dropped.
                            if (listener != null) {
                                listener.onReceive(scannedDevice);
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            context.registerReceiver(scanReceiver, intentFilter);
            // Stored so that stopScan and the next startScan unregister from the same context.
            scanContext = context;
            // Discovery starts only after the receiver is registered, so its found broadcasts have
            // somewhere to go.
            adapter.startDiscovery();
        }
    }

    /**
     * The serial number goes out as two little-endian bytes, e.g. 300 as 2C 01, followed by the
     * six time bytes; a null date sends zeros. Any exception while building or writing is
     * swallowed, so the caller gets no failure.
     */
    public void sendStartSeal(int serialNumber, Date date) {
        try {
            byte[] frame = frameBuilder.startSeal(serialNumber, date);
            sendFrame(frame);
        } catch (Exception e) {
        }
    }

    /**
     * Also unregisters the scan's receiver and closes the current GATT connection.
     */
    public void stopScan() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (scanReceiver != null) {
            scanContext.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        disconnect();
    }

    /**
     * Builds frames as head 0xFF, length byte, frame type, data bytes and a one-byte checksum.
     * Each public builder sets dataLength, frameType and dataField before calling getData, because
     * these fields carry over from the previous frame.
     */
    private class FrameBuilder {

        private byte frameHead = (byte) 0xFF;
        /**
         * Kept between calls; verification(String) replaces it when given a usable key.
         */
        private byte[] secret = new byte[16];
        private byte dataLength;
        private byte frameType;
        private byte[] dataField;

        public FrameBuilder() {
            // 默认通信密钥（占位值）
            secret[0] = (byte) 0x00;
            secret[1] = (byte) 0x00;
            secret[2] = (byte) 0x00;
            secret[3] = (byte) 0x00;
            secret[4] = (byte) 0x00;
            secret[5] = (byte) 0x00;
            secret[6] = (byte) 0x00;
            secret[7] = (byte) 0x00;
            secret[8] = (byte) 0x00;
            secret[9] = (byte) 0x00;
            secret[10] = (byte) 0x00;
            secret[11] = (byte) 0x00;
            secret[12] = (byte) 0x00;
            secret[13] = (byte) 0x00;
            secret[14] = (byte) 0x00;
            secret[15] = (byte) 0x00;
        }

        /**
         * The checksum is the low eight bits of the sum of all earlier bytes, e.g. overTime(1, 5)
         * gives FF 02 A3 01 05, and 255+2+163+1+5 = 426, whose low byte 0xAA ends the frame.
         * Summing signed bytes gives the same low byte.
         */
        private byte[] getData() {
            List<Byte> data = new ArrayList<>();
            data.add(frameHead);
            // The length byte is whatever the builder set, not dataField's size, so the two must
            // be kept equal by hand.
            data.add(dataLength);
            data.add(frameType);
            for (int i = 0; i < dataField.length; i++) {
                data.add(dataField[i]);
            }
            int sum = 0;
            for (int i = 0; i < data.size(); i++) {
                sum += data.get(i);
            }
            data.add((byte) sum);
            return listToArray(data);
        }

        /**
         * Six bytes: year minus 2000, one-based month, day, hour, minute and second, read in the
         * default time zone; a null date yields six zeros.
         */
        private byte[] getTimeData(Date date) {
            byte[] timeData = new byte[6];
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR) - 2000;
                int month = calendar.get(Calendar.MONTH) + 1;
                int dayOfMonth = calendar.get(Calendar.DATE);
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                timeData[0] = (byte) year;
                timeData[1] = (byte) month;
                timeData[2] = (byte) dayOfMonth;
                timeData[3] = (byte) hourOfDay;
                timeData[4] = (byte) minute;
                timeData[5] = (byte) second;
            }
            return timeData;
        }

        /**
         * Returns null instead of throwing on text that is not hex; values above 7F wrap, e.g.
         * "ff" gives -1.
         */
        private Byte hexTobyte(String s) {
            try {
                return ((byte) Integer.parseInt(s, 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Accepts only a 32-character string and gives 16 bytes; null, any other length, a pair
         * that is not hex or a pair written exactly "00" yields null.
         */
        private byte[] hexTobytes(String s) {
            if (s == null) {
                return null;
            }
            if (s.length() != 32) {
                return null;
            }
            byte[] result = new byte[s.length() / 2];
            int resultIndex = 0;
            for (int i = 0; i < s.length(); i += 2) {
                String temp = s.substring(i, i + 2);
                if (temp.equals("00")) {
                    return null;
                }
                Byte b = hexTobyte(temp);
                if (b == null) {
                    return null;
                }
                result[resultIndex++] = b;
            }
            return result;
        }

        private byte[] listToArray(List<Byte> data) {
            byte[] result = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                result[i] = data.get(i);
            }
            return result;
        }

        /**
         * Data field is the serial number byte followed by the six time bytes, matching the length
         * 7.
         */
        public byte[] localTime(int serialNumber, Date date) {
            dataLength = (byte) 0x07;
            frameType = (byte) 0xA0;
            List<Byte> data = new ArrayList<>();
            data.add((byte) serialNumber);
            byte[] localTimeData = getTimeData(date);
            for (int i = 0; i < localTimeData.length; i++) {
                data.add(localTimeData[i]);
            }
            dataField = listToArray(data);
            return getData();
        }

        public byte[] overTime(int serialNumber, int time) {
            dataLength = (byte) 0x02;
            frameType = (byte) 0xA3;
            dataField = new byte[2];
            dataField[0] = (byte) serialNumber;
            dataField[1] = (byte) time;
            return getData();
        }

        public byte[] pressAlarm(int serialNumber, int time) {
            dataLength = (byte) 0x02;
            frameType = (byte) 0xA2;
            dataField = new byte[2];
            dataField[0] = (byte) serialNumber;
            dataField[1] = (byte) time;
            return getData();
        }

        /**
         * Data field is a single zero byte.
         */
        public byte[] removeAlarm() {
            dataLength = (byte) 0x01;
            frameType = (byte) 0xF1;// 解除报警
            dataField = new byte[1];
            return getData();
        }

        /**
         * The low byte of the serial number goes first, then the next byte; higher bytes are
         * dropped.
         */
        public byte[] startSeal(int serialNumber, Date date) {
            dataLength = (byte) 0x08;
            frameType = (byte) 0xA1;
            List<Byte> data = new ArrayList<>();
            data.add((byte) serialNumber);
            data.add((byte) (serialNumber >> 8));
            byte[] localTimeData = getTimeData(date);
            for (int i = 0; i < localTimeData.length; i++) {
                data.add(localTimeData[i]);
            }
            dataField = listToArray(data);
            return getData();
        }

        /**
         * Sends the stored key without reading a new one.
         */
        public byte[] verification() {
            dataLength = (byte) 0x10;
            frameType = (byte) 0x81;// 密钥验证
            dataField = secret;
            return getData();
        }

        /**
         * Replaces the stored key, so a later verification() call sends this one. A key that
         * hexTobytes refuses leaves the stored key, which is sent instead.
         */
        public byte[] verification(String secret) {
            dataLength = (byte) 0x10;
            frameType = (byte) 0x81;// 密钥验证
            byte[] key = hexTobytes(secret);
            if (key != null) {
                this.secret = key;
            }
            // dataField shares the stored array rather than copying it.
            dataField = this.secret;
            return getData();
        }
    }
}
