// Stand-in for the Bluetooth pick-and-place seal (取放印章) of com.hl.staging.activity.SealPickPlaceActivity: a BLE
// device named after its instrument code. It takes the AA 00 LEN CMD data FF frames written to characteristic
// 1001 and answers on characteristic 1002 with AA AA LEN CMD data XOR (XOR of LEN..data), from its state.
// Plain Java: a test-side adapter attaches it to the Bluetooth shadows.
package com.hl.staging.device;

import java.nio.charset.Charset;
import java.util.Arrays;

public class PickPlaceSeal {
    public final String name;
    /** seal pushed out of the device for taking or putting */
    public boolean sealOut;
    /** date and time last set: year, month, day, hour, minute, second */
    public int[] clock;
    /** pulse count of the press (set-position command) */
    public int pulses = 300;
    public int stamps;
    public String sealName = "";

    public PickPlaceSeal(String name) {
        this.name = name;
    }

    /** frame the device sends once notifications are enabled (ready) */
    public synchronized byte[] onNotificationsEnabled() {
        return reply(0xEE);
    }

    /** a written frame; returns the notification it answers with, or null */
    public synchronized byte[] receive(byte[] frame) {
        if (frame.length < 5 || (frame[0] & 0xFF) != 0xAA || frame[1] != 0) {
            return null;
        }
        int cmd = frame[3] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 4, frame.length - 1);
        switch (cmd) {
            case 0x0B: //设置时间
                if (data.length != 7) {
                    return reply(cmd, 0x00);
                }
                clock = new int[]{((data[0] & 0xFF) << 8) | (data[1] & 0xFF), data[2], data[3], data[4], data[5], data[6]};
                return reply(cmd, 0x01);
            case 0x04: { //推出
                boolean moved = !sealOut;
                sealOut = true;
                return reply(cmd, 0x01, moved ? 0x01 : 0x00);
            }
            case 0x05: { //推进
                boolean moved = sealOut;
                sealOut = false;
                return reply(cmd, 0x00, moved ? 0x01 : 0x00);
            }
            case 0x11: //设置印章位置（脉冲数）
                pulses = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                return reply(cmd, 0x01);
            case 0x01: //用印
                if (sealOut) {
                    return reply(cmd, 0x00, 0x00);
                }
                stamps++;
                return reply(cmd, 0x00, 0x01);
            case 0x0E: //设置印章名称
                sealName = new String(data, Charset.forName("GB2312"));
                return reply(cmd, 0x00);
        }
        return null;
    }

    private static byte[] reply(int cmd, int... data) {
        byte[] out = new byte[5 + data.length];
        out[0] = (byte) 0xAA;
        out[1] = (byte) 0xAA;
        out[2] = (byte) (data.length + 3);
        out[3] = (byte) cmd;
        int xor = out[2] ^ cmd;
        for (int i = 0; i < data.length; i++) {
            out[4 + i] = (byte) data[i];
            xor ^= data[i];
        }
        out[out.length - 1] = (byte) xor;
        return out;
    }
}
