// Stand-in for a Zhiyin/Baihe seal (advertised as "BLE-ZYKJ"): frames FF, length, type, payload, checksum on service 18f0.
package seals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Frames are FF, payload length, type, payload, and the low byte of the sum of all bytes before
 * it; a frame with a wrong head, length or checksum is dropped. Answers carry a status byte first
 * (0 = done):
 * <pre>
 * 81 key(16)            -> 81 status(0 ok, 1 wrong key, 2 seal expired) version(2) level valid
 * A0 serial time(6)     -> A0 status time(6)   serial 1 sets the clock, 0 reads it
 * A1 count(2) until(6)  -> A1 status count(4)  unlocks count stamps until the time given
 * A2 serial seconds     -> A2 status seconds   a press held longer raises a press alarm
 * A3 serial n           -> A3 status n         an unlock lapses n x 30 s after A1
 * F1 00                 -> F1 status           clears a dismantle alarm
 * B0 ...                   the phone's echo of a stamp report: acknowledged
 * </pre>
 * Status 3: key not yet verified on this link; A1 status 4: time already past, 5: count 0,
 * 6: a dismantle alarm is not cleared. The seal pushes B0 serial(4) count(2) time(6) for each
 * stamp and B1 kind(80 press, 81 dismantle) time(6) for each alarm.
 */
public class ZhiyinSeal extends GattSeal {
    public static final String NAME = "BLE-ZYKJ";
    private static final UUID SERVICE = UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb");

    private final byte[] key;
    private boolean expired;
    private boolean verified;
    private long clockOffset;
    private int pressAlarm;
    private int overTime;
    private int allowed;
    private long until;
    private long unlockedAt;
    private boolean dismantled;
    private int stamps;
    private int serial;
    private int acked;

    /** keyHex: the 32 hex digits of the seal's 16-byte key. */
    public ZhiyinSeal(String mac, String keyHex) {
        super(mac, NAME);
        key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(keyHex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    @Override
    public UUID serviceUuid() {
        return SERVICE;
    }

    @Override
    public UUID writeUuid() {
        return WRITE;
    }

    @Override
    public UUID notifyUuid() {
        return NOTIFY;
    }

    /** An expired seal answers the key check with status 2. */
    public synchronized void setExpired(boolean expired) {
        this.expired = expired;
    }

    public synchronized int stamps() {
        return stamps;
    }

    public synchronized int allowed() {
        return allowed;
    }

    public synchronized boolean isVerified() {
        return verified;
    }

    /** Stamp reports the phone has echoed back. */
    public synchronized int acked() {
        return acked;
    }

    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    @Override
    protected synchronized void unlinked() {
        verified = false;
    }

    public static byte[] frame(int type, byte... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = sum(frame, frame.length - 1);
        return frame;
    }

    private static byte sum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i];
        }
        return (byte) sum;
    }

    private static byte[] time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DATE), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)};
    }

    /** Six time bytes from offset; 0 when they are all zero. */
    private static long time(byte[] data, int offset) {
        boolean zero = true;
        for (int i = 0; i < 6; i++) {
            zero &= data[offset + i] == 0;
        }
        if (zero) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((data[offset] & 0xFF) + 2000, (data[offset + 1] & 0xFF) - 1, data[offset + 2] & 0xFF,
                data[offset + 3] & 0xFF, data[offset + 4] & 0xFF, data[offset + 5] & 0xFF);
        return c.getTimeInMillis();
    }

    private static byte[] join(byte status, byte[] rest) {
        byte[] payload = new byte[rest.length + 1];
        payload[0] = status;
        System.arraycopy(rest, 0, payload, 1, rest.length);
        return payload;
    }

    @Override
    public void write(byte[] frame) {
        if (frame.length < 4 || frame[0] != (byte) 0xFF || frame.length != (frame[1] & 0xFF) + 4
                || frame[frame.length - 1] != sum(frame, frame.length - 1)) {
            return;
        }
        int type = frame[2] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 1);
        byte[] reply = null;
        synchronized (this) {
            if (type == 0x81 && payload.length == 16) {
                byte status = (byte) (!Arrays.equals(payload, key) ? 1 : expired ? 2 : 0);
                verified = status == 0;
                reply = frame(0x81, status, (byte) 1, (byte) 0, (byte) 1, (byte) (expired ? 0 : 1));
            } else if (type == 0xB0) {
                acked++;
            } else if (type == 0xA0 && payload.length == 7) {
                if (verified && payload[0] == 1) {
                    clockOffset = time(payload, 1) - System.currentTimeMillis();
                }
                reply = frame(0xA0, join((byte) (verified ? 0 : 3), time(clock())));
            } else if (type == 0xA1 && payload.length == 8) {
                int count = (payload[0] & 0xFF) + ((payload[1] & 0xFF) << 8);
                long deadline = time(payload, 2);
                byte status = (byte) (!verified ? 3 : dismantled ? 6 : count == 0 ? 5 : deadline <= clock() ? 4 : 0);
                if (status == 0) {
                    allowed = count;
                    until = deadline;
                    unlockedAt = clock();
                }
                reply = frame(0xA1, status, (byte) allowed, (byte) (allowed >> 8), (byte) 0, (byte) 0);
            } else if ((type == 0xA2 || type == 0xA3) && payload.length == 2) {
                if (verified && type == 0xA2) {
                    pressAlarm = payload[1] & 0xFF;
                } else if (verified) {
                    overTime = payload[1] & 0xFF;
                }
                reply = frame(type, (byte) (verified ? 0 : 3), payload[1]);
            } else if (type == 0xF1) {
                if (verified) {
                    dismantled = false;
                }
                reply = frame(0xF1, (byte) (verified ? 0 : 3));
            }
        }
        if (reply != null) {
            send(reply);
        }
    }

    public synchronized boolean isUnlocked() {
        return open();
    }

    private synchronized boolean open() {
        long now = clock();
        return allowed > 0 && now <= until && (overTime == 0 || now <= unlockedAt + overTime * 30000L);
    }

    /**
     * The holder presses the seal for the given seconds. Unlocked, it stamps and reports B0 (and a
     * press alarm if held longer than the A2 time); locked, it reports a press alarm. Returns
     * whether it stamped.
     */
    public boolean press(int seconds) {
        byte[] report;
        boolean stamped;
        boolean longPress;
        synchronized (this) {
            stamped = open();
            longPress = stamped && pressAlarm > 0 && seconds > pressAlarm;
            if (stamped) {
                allowed--;
                stamps++;
                serial++;
                byte[] payload = new byte[12];
                for (int i = 0; i < 4; i++) {
                    payload[i] = (byte) (serial >> (8 * i));
                }
                payload[4] = (byte) stamps;
                payload[5] = (byte) (stamps >> 8);
                System.arraycopy(time(clock()), 0, payload, 6, 6);
                report = frame(0xB0, payload);
            } else {
                report = alarm(0x80);
            }
        }
        send(report);
        if (longPress) {
            send(alarm(0x80));
        }
        return stamped;
    }

    /** Someone opens the seal's case: a dismantle alarm, and no unlock until F1 clears it. */
    public void dismantle() {
        byte[] report;
        synchronized (this) {
            dismantled = true;
            report = alarm(0x81);
        }
        send(report);
    }

    private byte[] alarm(int kind) {
        return frame(0xB1, join((byte) kind, time(clock())));
    }
}
