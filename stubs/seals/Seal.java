// Stand-in for a physical smart seal in radio range: the base of the simulated seals of the four makes.
package seals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A seal that is switched on and in range of the phone from arrive() until leave(). The stand-in
 * SDKs and the test-side GATT host reach it by MAC; at most one phone link is attached at a time.
 */
public abstract class Seal {
    private static final Map<String, Seal> PRESENT = new LinkedHashMap<>();

    /** What the phone side of a connection receives from the seal. */
    public interface Link {
        void receive(byte[] data);

        void lost();
    }

    public final String mac;
    protected String name;
    protected volatile boolean answers = true;
    protected Link link;

    protected Seal(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public static synchronized Seal at(String mac) {
        return mac == null ? null : PRESENT.get(key(mac));
    }

    /** MACs match with or without colons, in either case. */
    private static String key(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    public static synchronized List<Seal> present() {
        return new ArrayList<>(PRESENT.values());
    }

    /** Takes every seal out of range and forgets their links, without telling the phone. */
    public static void clear() {
        for (Seal seal : present()) {
            synchronized (seal) {
                seal.link = null;
            }
        }
        synchronized (Seal.class) {
            PRESENT.clear();
        }
    }

    public String name() {
        return name;
    }

    public Seal arrive() {
        synchronized (Seal.class) {
            PRESENT.put(key(mac), this);
        }
        return this;
    }

    /** Switched off or carried out of range: the link drops and it can no longer be found. */
    public void leave() {
        synchronized (Seal.class) {
            if (PRESENT.get(key(mac)) == this) {
                PRESENT.remove(key(mac));
            }
        }
        drop();
    }

    public boolean isPresent() {
        return at(mac) == this;
    }

    public boolean answers() {
        return answers;
    }

    /** false plays a seal whose radio is up but whose firmware never answers a command. */
    public void setAnswers(boolean answers) {
        this.answers = answers;
    }

    public synchronized boolean attach(Link link) {
        if (!isPresent()) {
            return false;
        }
        this.link = link;
        linked();
        return true;
    }

    /** The phone closed the link. */
    public synchronized void detach(Link link) {
        if (this.link == link) {
            this.link = null;
            unlinked();
        }
    }

    /** The link is lost on the seal's side (range, power, Bluetooth switched off). */
    public void drop() {
        Link lost;
        synchronized (this) {
            lost = link;
            link = null;
        }
        if (lost != null) {
            unlinked();
            lost.lost();
        }
    }

    public synchronized boolean isLinked() {
        return link != null;
    }

    protected void linked() {
    }

    protected void unlinked() {
    }

    /** Sends data to the phone, unless unlinked or silent. */
    protected void send(byte[] data) {
        Link target;
        synchronized (this) {
            target = answers ? link : null;
        }
        if (target != null) {
            target.receive(data);
        }
    }
}
