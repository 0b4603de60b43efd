// Stand-in for a Qunjie seal (types QUNJIE / QUNJIE-M3): ASCII "#...$" commands on service ffe0, characteristic ffe1.
package seals;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Answers the commands the app writes and reports what the holder does with the seal:
 * <pre>
 * #batval$             -> #batper=NN$
 * #C0ULK=n$            -> #SealUnlock$ (n stamps allowed; refused at 10 % battery or less)
 * #SetUsedSealType=t$  -> #SetUsedSealTypeOK$, or #SetUsedSealTypeFAIL for a type the seal lacks
 * #SEALEND=0$          -> #SEALEND=n$ (locks, n = stamps left unused)
 * #C1GOS$              -> #sealoutsuccess$ (seal taken out)
 * #BACKWARD$           -> seal back in, locked, no answer
 * #IRDISABLE$          -> paper check off, no answer
 * stamp()              -> #UNUSED=n$ (n = stamps still allowed), battery -1 %
 * </pre>
 * Commands are collected until '$'; text not framed as '#...$' is ignored.
 */
public class QunjieSeal extends Seal {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final StringBuilder input = new StringBuilder();
    private int battery;
    private boolean crossPageSupported = true;
    private int sealType;
    private int allowed;
    private int stamps;
    private boolean out;
    private boolean paperCheck = true;
    private boolean paperPresent = true;

    public QunjieSeal(String mac, int battery) {
        super(mac, "QUNJIE");
        this.battery = battery;
    }

    public synchronized int battery() {
        return battery;
    }

    public synchronized void setBattery(int battery) {
        this.battery = battery;
    }

    public synchronized boolean isUnlocked() {
        return allowed > 0;
    }

    public synchronized int stamps() {
        return stamps;
    }

    public synchronized int sealType() {
        return sealType;
    }

    public synchronized boolean isOut() {
        return out;
    }

    /** A model without the cross-page (骑缝) type refuses #SetUsedSealType=8$. */
    public synchronized void setCrossPageSupported(boolean supported) {
        crossPageSupported = supported;
    }

    public synchronized void setPaperPresent(boolean present) {
        paperPresent = present;
    }

    @Override
    protected synchronized void unlinked() {
        input.setLength(0);
    }

    /** Bytes the phone wrote to ffe1. */
    public void write(byte[] data) {
        String text = new String(data, StandardCharsets.US_ASCII);
        for (int i = 0; i < text.length(); i++) {
            String command = null;
            synchronized (this) {
                input.append(text.charAt(i));
                if (text.charAt(i) == '$') {
                    command = input.toString();
                    input.setLength(0);
                }
            }
            if (command != null) {
                handle(command);
            }
        }
    }

    private void handle(String command) {
        if (!command.startsWith("#")) {
            return;
        }
        String body = command.substring(1, command.length() - 1);
        String name = body.contains("=") ? body.substring(0, body.indexOf('=')) : body;
        String arg = body.contains("=") ? body.substring(body.indexOf('=') + 1) : "";
        String reply = null;
        synchronized (this) {
            switch (name) {
                case "batval":
                    reply = "#batper=" + battery + "$";
                    break;
                case "C0ULK":
                    int count = number(arg);
                    if (count > 0 && battery > 10) {
                        allowed = count;
                        reply = "#SealUnlock$";
                    }
                    break;
                case "SetUsedSealType":
                    int type = number(arg);
                    if (type == 0 || (type == 8 && crossPageSupported)) {
                        sealType = type;
                        reply = "#SetUsedSealTypeOK$";
                    } else {
                        reply = "#SetUsedSealTypeFAIL";
                    }
                    break;
                case "SEALEND":
                    reply = "#SEALEND=" + allowed + "$";
                    allowed = 0;
                    sealType = 0;
                    break;
                case "C1GOS":
                    out = true;
                    reply = "#sealoutsuccess$";
                    break;
                case "BACKWARD":
                    out = false;
                    allowed = 0;
                    break;
                case "IRDISABLE":
                    paperCheck = false;
                    break;
                default:
                    break;
            }
        }
        if (reply != null) {
            send(reply.getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The holder presses the seal. It stamps only while unlocked (and, with the paper check on,
     * with paper under it); returns whether it stamped.
     */
    public boolean stamp() {
        String reply;
        synchronized (this) {
            if (allowed <= 0 || (paperCheck && !paperPresent)) {
                return false;
            }
            allowed--;
            stamps++;
            battery = Math.max(0, battery - 1);
            reply = "#UNUSED=" + allowed + "$";
            if (allowed == 0) {
                sealType = 0;
            }
        }
        send(reply.getBytes(StandardCharsets.US_ASCII));
        return true;
    }
}
