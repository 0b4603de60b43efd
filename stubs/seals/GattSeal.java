// Stand-in for a seal that speaks raw GATT (Zhiyin/Baihe, HLSD): one service with a write and a notify characteristic.
package seals;

import java.util.UUID;

/**
 * The phone writes frames to {@link #writeUuid()} and receives notifications from
 * {@link #notifyUuid()} once it has enabled them; a host (the test-side adapter on Robolectric's
 * Bluetooth shadows) carries the bytes.
 */
public abstract class GattSeal extends Seal {
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected GattSeal(String mac, String name) {
        super(mac, name);
    }

    public abstract UUID serviceUuid();

    public abstract UUID writeUuid();

    public abstract UUID notifyUuid();

    /** A frame the phone wrote. */
    public abstract void write(byte[] frame);

    /** The phone switched notifications on or off. */
    public void notifying(boolean on) {
    }
}
