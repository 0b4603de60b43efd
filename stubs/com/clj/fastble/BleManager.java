// Stand-in for com.clj.fastble.BleManager of the vendor's FastBle fork (not served): scans for, connects to, writes to
// and listens to the simulated Qunjie seals of stubs/seals (QunjieSeal) that are in range. Callbacks arrive on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import seals.QunjieSeal;
import seals.Seal;

public class BleManager {
    private static final int PACKET = 20;
    private static final String SERVICE = QunjieSeal.SERVICE.toString();
    private static final String CHARACTERISTIC = QunjieSeal.CHARACTERISTIC.toString();
    private static BleManager instance;

    private BleScanRuleConfig scanRule = new BleScanRuleConfig();
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private Handler handler;

    private BleScanCallback scanCallback;
    private List<BleDevice> found;
    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };

    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private BleDevice bleDevice;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    // The simulated radio needs no set-up, log or operation timeout.
    public void init(Application application) {
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /** The fork's default rule: seals that offer the ffe0 service. */
    public void setScanRule() {
        initScanRule(new BleScanRuleConfig.Builder().setServiceUuids(new UUID[]{QunjieSeal.SERVICE}).build());
    }

    private synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void scan(final BleScanCallback callback) {
        if (!bluetoothOn() || scanCallback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        scanCallback = callback;
        found = new ArrayList<>();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        for (Seal seal : Seal.present()) {
            if (seal instanceof QunjieSeal && matches()) {
                // Every found seal is reported with a fixed RSSI of -60 in this stub, whereas the
                // library reports the signal strength measured for each scan result.
                final BleDevice device = new BleDevice(seal.mac, seal.name(), -60);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback == callback) {
                            found.add(device);
                            callback.onScanning(device);
                        }
                    }
                });
            }
        }
        handler().postDelayed(scanEnd, scanRule.getScanTimeOut());
    }

    /**
     * Only the rule's service UUIDs are checked here, and only against QunjieSeal.SERVICE. The
     * library's scan also filters by the device names and MAC addresses set in the rule.
     */
    private boolean matches() {
        UUID[] uuids = scanRule.getServiceUuids();
        return uuids == null || uuids.length == 0 || Arrays.asList(uuids).contains(QunjieSeal.SERVICE);
    }

    public void cancelScan() {
        if (scanCallback != null) {
            handler().removeCallbacks(scanEnd);
            post(scanEnd);
        }
    }

    private void finishScan() {
        BleScanCallback callback = scanCallback;
        List<BleDevice> list = found;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(list);
        }
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        callback.onStartConnect();
        final Seal seal = Seal.at(device.getMac());
        if (!bluetoothOn()) {
            fail(device, callback, new BleException(BleException.ERROR_CODE_OTHER, "BlueTooth not enable!"), 0);
        } else if (!(seal instanceof QunjieSeal)) {
            // Every attempt (the first and each reconnect) waits out the connect timeout.
            long wait = connectOverTime * (reConnectCount + 1) + reConnectInterval * reConnectCount;
            fail(device, callback, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"), wait);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Connection old = connections.get(device.getMac());
                    if (old != null) {
                        old.close();
                    }
                    Connection connection = new Connection(device, callback, (QunjieSeal) seal);
                    if (seal.attach(connection)) {
                        connections.put(device.getMac(), connection);
                        // This stub passes a null BluetoothGatt and status 0, whereas the library
                        // hands over the connected gatt and its status.
                        callback.onConnectSuccess(device, null, 0);
                    } else {
                        callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status 133"));
                    }
                }
            });
        }
    }

    private void fail(final BleDevice device, final BleGattCallback callback, final BleException exception, long delay) {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onConnectFail(device, exception);
            }
        }, delay);
    }

    public boolean isConnected(BleDevice device) {
        return device != null && connections.containsKey(device.getMac());
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice device) {
        bleDevice = device;
    }

    /**
     * useCharacteristicDescriptor is ignored in this stub. The library uses it to choose which
     * descriptor it writes to turn notifications on.
     */
    public void notify(BleDevice device, String service, String characteristic, boolean useCharacteristicDescriptor,
                       final BleNotifyCallback callback) {
        final Connection connection = device == null ? null : connections.get(device.getMac());
        final BleException error = check(connection, service, characteristic, "notify");
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onNotifyFailure(error);
                } else {
                    connection.notifyCallback = callback;
                    callback.onNotifySuccess();
                }
            }
        });
    }

    /** The fork's text notifications from the device set with setBleDevice. */
    public void notifyindicate(final BleNotifyDataCallback callback) {
        final Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) {
                    callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                } else {
                    connection.dataCallback = callback;
                    callback.onIndicateSuccess();
                }
            }
        });
    }

    private BleException check(Connection connection, String service, String characteristic, String what) {
        if (connection == null) {
            return new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
        }
        if (!SERVICE.equalsIgnoreCase(service) || !CHARACTERISTIC.equalsIgnoreCase(characteristic)) {
            return new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support " + what + "!");
        }
        return null;
    }

    /** Writes in packets of 20 bytes; each written packet is reported. */
    public void write(BleDevice device, String service, String characteristic, final byte[] data,
                      final BleWriteCallback callback) {
        final Connection connection = device == null ? null : connections.get(device.getMac());
        final BleException error = check(connection, service, characteristic, "write");
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null || connections.get(connection.device.getMac()) != connection) {
                    if (callback != null) {
                        callback.onWriteFailure(error != null ? error
                                : new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                    }
                    return;
                }
                // The packets go out one after another at once, and each is reported as written
                // before it reaches the seal. The library sends the next packet only after the
                // previous write's callback has arrived.
                int total = (data.length + PACKET - 1) / PACKET;
                for (int i = 0; i < total; i++) {
                    byte[] packet = Arrays.copyOfRange(data, i * PACKET, Math.min(data.length, (i + 1) * PACKET));
                    if (callback != null) {
                        callback.onWriteSuccess(i + 1, total, packet);
                    }
                    connection.seal.write(packet);
                }
            }
        });
    }

    /** The fork's write of ASCII text to the device set with setBleDevice. */
    public void send(String text) {
        send(text, null);
    }

    public void send(String text, BleWriteCallback callback) {
        write(bleDevice, SERVICE, CHARACTERISTIC, text.getBytes(StandardCharsets.US_ASCII), callback);
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
            final Connection closed = connection;
            post(new Runnable() {
                @Override
                public void run() {
                    // The gatt argument here and in lost() is null in this stub; the library
                    // passes the BluetoothGatt of the closed link.
                    closed.callback.onDisConnected(true, closed.device, null, 0);
                }
            });
        }
    }

    /** The fork's release: scan stopped and every link closed, without callbacks. */
    public void onDestroy() {
        handler().removeCallbacks(scanEnd);
        scanCallback = null;
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
        }
        bleDevice = null;
    }

    private class Connection implements Seal.Link {
        final BleDevice device;
        final BleGattCallback callback;
        final QunjieSeal seal;
        BleNotifyCallback notifyCallback;
        BleNotifyDataCallback dataCallback;

        Connection(BleDevice device, BleGattCallback callback, QunjieSeal seal) {
            this.device = device;
            this.callback = callback;
            this.seal = seal;
        }

        void close() {
            connections.remove(device.getMac());
            seal.detach(this);
        }

        @Override
        public void receive(final byte[] data) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (connections.get(device.getMac()) != Connection.this) {
                        return;
                    }
                    if (notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(data);
                    }
                    if (dataCallback != null) {
                        dataCallback.onDataResult(new String(data, StandardCharsets.US_ASCII));
                    }
                }
            });
        }

        @Override
        public void lost() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (connections.get(device.getMac()) == Connection.this) {
                        connections.remove(device.getMac());
                        callback.onDisConnected(false, device, null, 8);
                    }
                }
            });
        }
    }
}
