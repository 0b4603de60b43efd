package com.hl.staging.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waiting on the screens' worker threads, and what they sent to the page. */
public class Screens {

    /** frames only as the test advances the clock (a screen's endless animation would otherwise run it on) */
    public static void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** runs the main looper, its clock going on about as fast as real time, until the condition holds (at most 20 s) */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** runs the main looper over a few frames (a click handed on through a handler waits for the next frame) */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** the "data" of every "msgReceiver" broadcast so far */
    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("msgReceiver".equals(intent.getAction())) {
                out.add(intent.getStringExtra("data"));
            }
        }
        return out;
    }
}
