/*
 * Lets Bluetooth code under Robolectric find and talk to a PickPlaceSeal object as if it were a
 * BLE peripheral. The constructor turns the shadow adapter on, names the remote device after the
 * seal and registers serve as its GATT connection interceptor. After that, a test may call
 * advertise as often as it likes to reach the scans registered at that moment. serve builds the
 * service on each GATT handed to the interceptor and swaps in a callback that passes events on to
 * the app's callback and then feeds the seal, whose non-null replies return as notifications.
 */
package com.hl.staging.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.hl.staging.device.PickPlaceSeal;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Puts a PickPlaceSeal on Robolectric's Bluetooth: it advertises under its name to the LE scans running, serves
 * service 1000 (write 1001, notify 1002) to a GATT client, and answers each write with a notification.
 */
public class SealOnShadows {
    /**
     * Short Bluetooth ids 0x1000, 0x1001 and 0x1002, written out on the Bluetooth base UUID.
     */
    private static final UUID SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; the app turns notifications on
     * by writing ENABLE_NOTIFICATION_VALUE to it.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final PickPlaceSeal seal;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    public SealOnShadows(PickPlaceSeal seal, String address) {
        this.seal = seal;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled first, so code that checks the adapter's state before scanning or connecting
        // sees it on.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(seal.name);
        // From here on, serve runs for each GATT connection the app opens to this device.
        shadowOf(device).setGattConnectionInterceptor(this::serve);
    }

    /** one advertisement (flags and complete local name), seen by every LE scan running */
    public void advertise() {
        // String.getBytes with US_ASCII turns any character outside ASCII into '?'.
        byte[] name = seal.name.getBytes(StandardCharsets.US_ASCII);
        // Two advertising structures, each laid out as length, type, data: flags (length 2, type
        // 0x01) and the complete local name (type 0x09, length name+1 to count the type byte); for
        // the name "AB" the record is 02 01 06 03 09 41 42, seven bytes.
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        // Walks a copy, so a callback that stops its own scan while being called does not change
        // the list under the loop.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Every scan sees the same fixed signal strength of -60 dBm.
            callback.onLeScan(device, -60, record);
        }
    }

    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        // Registered on the shadow so the app's service discovery on this GATT finds the service;
        // notification is allowed on the notify characteristic only.
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The app's callback, set when it connected, is kept and replaced with a wrapper; the
        // wrapper overrides four events only, so any other event (reads, MTU changes and so on)
        // falls to BluetoothGattCallback's empty defaults and never reaches the app.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                // The app hears of the descriptor write first; only a write of
                // ENABLE_NOTIFICATION_VALUE, not a disable, then asks the seal for its opening
                // message.
                app.onDescriptorWrite(g, descriptor, status);
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifyApp(g, app, seal.onNotificationsEnabled());
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // The write is acknowledged to the app before the seal's answer to the written
                // bytes arrives as a notification.
                app.onCharacteristicWrite(g, characteristic, status);
                notifyApp(g, app, seal.receive(characteristic.getValue()));
            }
        });
    }

    // each notification on its own characteristic object: the app reads the value later, on another thread
    private static void notifyApp(BluetoothGatt gatt, BluetoothGattCallback app, byte[] value) {
        // A null reply from the seal means nothing is sent.
        if (value != null) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
