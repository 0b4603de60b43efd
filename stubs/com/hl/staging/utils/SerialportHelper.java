// Stand-in for the serial-port helper (a native serial-port library on the machine): instead of writing the hex
// frame to the device node and reading the reply, it hands the frame to the sealing cabinet wired to the ports,
// one exchange at a time. A port with nothing on it answers "" (never null).
package com.hl.staging.utils;

import com.hl.staging.device.SealCabinet;

public class SerialportHelper {
    public static SealCabinet cabinet = new SealCabinet();

    public static String sendMessageAndRceieve(String device, int baudrate, String message) {
        SealCabinet c = cabinet;
        synchronized (c) {
            return c.answer(device, baudrate, message);
        }
    }

    /**
     * waitMs is how long the port waits for the reply; the cabinet answers at once
     */
    public static String sendMessageAndRceieve(String device, int baudrate, String message, int waitMs) {
        return sendMessageAndRceieve(device, baudrate, message);
    }
}
