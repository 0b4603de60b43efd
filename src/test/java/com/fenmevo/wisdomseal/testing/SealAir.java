package com.fenmevo.wisdomseal.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.fenmevo.wisdomseal.hlsd.constant.SealBleManager;
import com.shjysoft.zgj.TTCBLEManage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import seals.GattSeal;
import seals.Seal;

/**
 * Puts the stand-in seals of stubs/seals in range of a Robolectric run. ZGJ and Qunjie seals are
 * reached by their stand-in SDKs; a GATT seal (Zhiyin/Baihe, HLSD) is attached to Robolectric's
 * Bluetooth shadows: connectGatt on its MAC reaches it, written frames go to it, and what it sends
 * comes back as notifications.
 */
public final class SealAir {
    private SealAir() {
    }

    /** Switches the phone's Bluetooth on or off; off drops every link. */
    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        if (!on) {
            for (Seal seal : Seal.present()) {
                seal.drop();
            }
        }
    }

    /**
     * Takes every seal out of range and releases the stand-in SDKs, without callbacks. Call it
     * before each test: the seals and the SDKs are static and outlive a test.
     */
    public static void reset() {
        Seal.clear();
        BleManager.getInstance().onDestroy();
        TTCBLEManage.getInstance().disConnectDevice();
    }

    public static <T extends Seal> T present(T seal) {
        seal.arrive();
        if (seal instanceof GattSeal) {
            final GattSeal gattSeal = (GattSeal) seal;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(seal.mac);
            shadowOf(device).setName(seal.name());
            shadowOf(device).setGattConnectionInterceptor(gatt -> new Peer(gattSeal, gatt));
        }
        return seal;
    }

    /** Shows the GATT seals in range to a running classic discovery (ACTION_FOUND) or LE scan. */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        for (Seal seal : Seal.present()) {
            if (!(seal instanceof GattSeal)) {
                continue;
            }
            BluetoothDevice device = adapter.getRemoteDevice(seal.mac);
            if (adapter.isDiscovering()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
            }
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, new byte[0]);
            }
        }
    }

    /** The Zhiyin client's timer (discovery 1.5 s after the link, ready 0.5 s later) on the main looper's clock. */
    public static void zhiyinTimerOnLooper() throws ReflectiveOperationException {
        Field timer = com.fenmevo.wisdomseal.zhiyin.api.SealBleManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        timer.set(com.fenmevo.wisdomseal.zhiyin.api.SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter()),
                new Timer(true) {
                    @Override
                    public void schedule(TimerTask task, long delay) {
                        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
                    }
                });
    }

    /** What an HLSD seal's link tells its listener, in order: "connect true", "vibration true", ... */
    public static final class HlsdEvents extends CopyOnWriteArrayList<String> implements SealBleManager.ConnectListener {
        @Override
        public void onConnect(boolean connect) {
            add("connect " + connect);
        }

        @Override
        public void onDisConnect(boolean connect) {
            add("disconnect " + connect);
        }

        @Override
        public void onDeviceClosed(boolean closed) {
            add("closed " + closed);
        }

        @Override
        public void onNotFoundDevice(boolean connect) {
            add("not found " + connect);
        }

        @Override
        public void onVibration(boolean vibration) {
            add("vibration " + vibration);
        }
    }

    /** Sits between a gatt's shadow and the app's callback, and carries the bytes to and from the seal. */
    private static final class Peer extends BluetoothGattCallback implements Seal.Link {
        private final GattSeal seal;
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private volatile boolean up;
        private volatile boolean notifying;

        Peer(GattSeal seal, BluetoothGatt gatt) {
            this.seal = seal;
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(seal.serviceUuid(),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(seal.writeUuid(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(seal.notifyUuid(), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(GattSeal.CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            shadow.setGattCallback(this);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled() && seal.attach(this)) {
                    up = true;
                    app.onConnectionStateChange(g, status, state);
                } else {
                    app.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            } else if (up) {
                // The phone disconnected. As on a phone, the callback comes later and not at all
                // once the gatt is closed.
                up = false;
                seal.detach(this);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!shadowOf(gatt).isClosed()) {
                        app.onConnectionStateChange(g, status, state);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (up) {
                app.onServicesDiscovered(g, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            boolean config = descriptor.getCharacteristic() == notify && GattSeal.CLIENT_CONFIG.equals(descriptor.getUuid());
            if (config) {
                notifying = !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
            if (config && up) {
                seal.notifying(notifying);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            if (up && seal.writeUuid().equals(characteristic.getUuid())) {
                seal.write(value);
            }
        }

        @Override
        public void receive(byte[] data) {
            if (up && notifying && !shadowOf(gatt).isClosed()) {
                notify.setValue(data);
                app.onCharacteristicChanged(gatt, notify);
            }
        }

        @Override
        public void lost() {
            if (up) {
                up = false;
                app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }
}
