// Stand-in for the vendor's hardware-scanner SDK (com.aztinterface.AZTScanningInterface, not served).
// The scanner head of the device sends each code it reads as a broadcast (ACTION_SCAN, extra
// EXTRA_DATA); scan() plays that head. The receiver registered by the app types the text into the
// focused view of that activity, as the keyboard-wedge mode of such a scanner does, ending with Enter.
package com.aztinterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class AZTScanningInterface {
    public static final String ACTION_SCAN = "com.aztinterface.scanner.RESULT";
    public static final String EXTRA_DATA = "scan_data";

    public static AztScanBroadcastReceiver registerScanReceiver(Context context) {
        AztScanBroadcastReceiver receiver = new AztScanBroadcastReceiver(context);
        context.registerReceiver(receiver, new IntentFilter(ACTION_SCAN));
        return receiver;
    }

    public static void unregisterScanReceiver(Context context, AztScanBroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /** The scanner head read a code. */
    public static void scan(Context context, String text) {
        context.sendBroadcast(new Intent(ACTION_SCAN).putExtra(EXTRA_DATA, text));
    }

    public static class AztScanBroadcastReceiver extends BroadcastReceiver {
        private final Context owner;

        AztScanBroadcastReceiver(Context owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(EXTRA_DATA);
            if (text == null || !(owner instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) owner;
            KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
            if (events != null) {
                for (KeyEvent event : events) {
                    activity.dispatchKeyEvent(event);
                }
            }
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }
}
