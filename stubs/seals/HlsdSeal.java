// Stand-in for an HLSD portable seal: hex frames EE 00 ... FF written to 0x1001 of service 0x1000, answers EE EE ... on 0x1002.
package seals;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Commands are EE 00, length, command, data, FF (the length byte is not checked). Answers are
 * EE EE, length (its own byte to the end), command, data, and the XOR of the bytes from the length
 * on. Result byte: 01 the seal moved, 00 it already was there, 02 the mechanism is jammed.
 * <pre>
 * 04 01          extend (take out)      -> 04 01 result
 * 05 00          reposition (put back)  -> 05 00 result
 * 01 00 ss       stamp, ss seconds as two decimal digits (01 = one press) -> 01 00 result
 *                (01: back home afterwards, 00: stays extended)
 * 0B yyyy M D h m s   set the clock      -> 0B 00, or 0B 01 for a bad date
 * 0E name        GB2312 name, 1..20 bytes -> 0E 00, or 0E 01
 * 0D n           show QR code n (0..99) -> 0D 00, or 0D 01
 * </pre>
 * Enabling notifications makes it send its heartbeat EE EE 03 EE ED; shake() sends the vibration
 * alarm EE EE 04 0C 01 09.
 */
public class HlsdSeal extends GattSeal {
    private static final UUID SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");

    private boolean extended;
    private boolean jammed;
    private int stamps;
    private String sealName = "";
    private long clockOffset;
    private int qrCode = -1;

    /** name: the Bluetooth name the app looks for. */
    public HlsdSeal(String mac, String name) {
        super(mac, name);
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

    public synchronized boolean isExtended() {
        return extended;
    }

    public synchronized int stamps() {
        return stamps;
    }

    public synchronized String sealName() {
        return sealName;
    }

    /** The QR code index the seal shows, -1 for none. */
    public synchronized int qrCode() {
        return qrCode;
    }

    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void setJammed(boolean jammed) {
        this.jammed = jammed;
    }

    public static byte[] answer(int... body) {
        byte[] frame = new byte[body.length + 4];
        frame[0] = (byte) 0xEE;
        frame[1] = (byte) 0xEE;
        frame[2] = (byte) (body.length + 2);
        int xor = frame[2];
        for (int i = 0; i < body.length; i++) {
            frame[3 + i] = (byte) body[i];
            xor ^= body[i];
        }
        frame[frame.length - 1] = (byte) xor;
        return frame;
    }

    @Override
    public void notifying(boolean on) {
        if (on) {
            send(answer(0xEE));
        }
    }

    public void shake() {
        send(answer(0x0C, 0x01));
    }

    @Override
    public void write(byte[] frame) {
        int n = frame.length;
        if (n < 5 || frame[0] != (byte) 0xEE || frame[1] != 0 || frame[n - 1] != (byte) 0xFF) {
            return;
        }
        int command = frame[3] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 4, n - 1);
        byte[] reply = null;
        synchronized (this) {
            switch (command) {
                case 0x04:
                case 0x05:
                    boolean out = command == 0x04;
                    reply = answer(command, out ? 1 : 0, jammed ? 2 : extended != out ? 1 : 0);
                    if (!jammed) {
                        extended = out;
                    }
                    break;
                case 0x01:
                    if (data.length < 2 || seconds(data) <= 0) {
                        return;
                    }
                    if (!jammed) {
                        stamps++;
                    }
                    reply = answer(0x01, 0, jammed ? 2 : extended ? 0 : 1);
                    break;
                case 0x0B:
                    long time = date(data);
                    if (time != 0) {
                        clockOffset = time - System.currentTimeMillis();
                    }
                    reply = answer(0x0B, time != 0 ? 0 : 1);
                    break;
                case 0x0E:
                    boolean valid = data.length > 0 && data.length <= 20;
                    if (valid) {
                        sealName = new String(data, Charset.forName("GB2312"));
                    }
                    reply = answer(0x0E, valid ? 0 : 1);
                    break;
                case 0x0D:
                    boolean shown = data.length == 1 && (data[0] & 0xFF) < 100;
                    if (shown) {
                        qrCode = data[0] & 0xFF;
                    }
                    reply = answer(0x0D, shown ? 0 : 1);
                    break;
                default:
                    break;
            }
        }
        if (reply != null) {
            send(reply);
        }
    }

    /** The press time: the bytes after the first, read as decimal digits ("0123" is 123 s). */
    private static int seconds(byte[] data) {
        StringBuilder digits = new StringBuilder();
        for (int i = 1; i < data.length; i++) {
            digits.append(String.format("%02X", data[i] & 0xFF));
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long date(byte[] data) {
        if (data.length != 7) {
            return 0;
        }
        int year = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        int month = data[2] & 0xFF;
        int day = data[3] & 0xFF;
        if (month < 1 || month > 12 || day < 1 || day > 31 || (data[4] & 0xFF) > 23 || (data[5] & 0xFF) > 59
                || (data[6] & 0xFF) > 59) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF);
        return c.getTimeInMillis();
    }
}
