// Stand-in for the sealing cabinet (一体机) behind the serial ports: its main board (4 seal slots with RFID tags,
// safe door, ink pad, paper sensor, stepper press, stored calibration) and its power board (mains, battery).
// It answers the AA 00 LEN CMD ... frames of com.hl.staging.utils.CMDHelp from its state; the methods under
// "person" are what someone at the machine does. Replies end with the XOR of LEN..data.
package com.hl.staging.device;

import com.hl.staging.constant.DevicesConstant;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SealCabinet {
    public static final String EMPTY = "00000000";

    public String mainBoardPort = DevicesConstant.DeviceList.MECHINE1.getDevice();
    public int mainBoardBaud = DevicesConstant.DeviceList.MECHINE1.getValue();
    public String powerBoardPort = DevicesConstant.DeviceList.POWER.getDevice();
    public int powerBoardBaud = DevicesConstant.DeviceList.POWER.getValue();

    public String machineCode = "";
    public final String[] slots = {EMPTY, EMPTY, EMPTY, EMPTY};
    /** slot whose tag reader fails its reads (0: none) */
    public int unreadable;
    /** calibration strings of positions 1..5 ("a,b"); null reads as unset (all FF) */
    public final String[] positions = new String[5];
    public int stepMin = 0;
    public int stepMax = 30000;
    public int inkLeft = 100;
    public boolean paper = true;
    public boolean plugged = true;
    public int battery = 100;

    public boolean doorOpen;
    /** the lock is released by the open-door command until the door is closed again */
    public boolean unlocked;
    /** slot turned to the door (0: none) */
    public int presented;
    /** slot whose seal is inked and ready to press (0: none) */
    public int inked;
    public int presses;
    public int lastStep;
    /** reads of the door sensor so far */
    public int doorChecks;

    public synchronized String answer(String port, int baud, String frame) {
        frame = frame.toUpperCase();
        if (frame.length() < 8 || !frame.startsWith("AA00")) {
            return "";
        }
        String cmd = frame.substring(6, 8);
        String data = frame.substring(8);
        if (port.equals(powerBoardPort) && baud == powerBoardBaud) {
            return power(cmd);
        }
        if (port.equals(mainBoardPort) && baud == mainBoardBaud) {
            return main(cmd, data);
        }
        return "";
    }

    private String power(String cmd) {
        switch (cmd) {
            case "41":
                return reply(cmd, plugged ? "01" : "00");
            case "42":
                return reply(cmd, String.format("%02X", battery));
            case "01":
                return reply(cmd, "00");
        }
        return "";
    }

    private String main(String cmd, String data) {
        switch (cmd) {
            case "39": //外来物检测
                return reply(cmd, "00");
            case "05": { //印章ID
                int slot = hex(data, 2);
                String status = slot >= 1 && slot <= 4 && slot != unreadable ? "00" : "01";
                if (data.startsWith("02") && status.equals("00")) {
                    String id = data.substring(4, data.length() - 2);
                    slots[slot - 1] = id.substring(Math.max(0, id.length() - 8));
                }
                String id = status.equals("00") ? slots[slot - 1] : EMPTY;
                return reply(cmd, data.substring(0, 4) + "00000000" + id + status);
            }
            case "30": { //传感器，06 为纸张
                String type = data.substring(0, 2);
                return reply(cmd, type + (type.equals("06") && paper ? "01" : "00") + "00");
            }
            case "1D": //舱门状态
                doorChecks++;
                return reply(cmd, (doorOpen ? "01" : "00") + "00");
            case "27": //开舱门
                unlocked = true;
                return reply(cmd, "00");
            case "24": { //转章、蘸印泥
                int slot = hex(data, 0);
                String mode = data.substring(2, 4);
                String status;
                if (slot < 1 || slot > 4) {
                    status = "01";
                } else if (doorOpen) {
                    status = "02";
                } else if (mode.equals("03")) {
                    presented = slot;
                    status = "00";
                } else if (slots[slot - 1].equals(EMPTY)) {
                    status = "01";
                } else if (inkLeft <= 0) {
                    status = "03";
                } else {
                    inkLeft--;
                    inked = slot;
                    status = "00";
                }
                return reply(cmd, status + String.format("%02X", slot));
            }
            case "01": //盖章
            case "03": { //步进电机定位并盖章
                int step = cmd.equals("03") ? Integer.parseInt(data.substring(0, data.length() - 2), 16) : lastStep;
                String status;
                if (doorOpen) {
                    status = "02";
                } else if (inked == 0 || slots[inked - 1].equals(EMPTY)) {
                    status = "01";
                } else if (step < stepMin || step > stepMax) {
                    status = "04";
                } else if (!paper) {
                    status = "05";
                } else {
                    lastStep = step;
                    presses++;
                    inked = 0;
                    status = "00";
                }
                return reply(cmd, status);
            }
            case "53": //准备印泥
                inkLeft = 100;
                return reply(cmd, "00");
            case "04": //复位
                if (doorOpen) {
                    return reply(cmd, "01");
                }
                presented = 0;
                inked = 0;
                return reply(cmd, "00");
            case "26": { //仪器信息、位置
                int select = hex(data, 2);
                String payload = null;
                if (select == 1 || select == 2) {
                    byte[] code = Arrays.copyOf(machineCode.getBytes(StandardCharsets.US_ASCII), 32);
                    payload = ascii(Arrays.copyOfRange(code, (select - 1) * 16, select * 16));
                } else if (select >= 8 && select <= 12) {
                    String position = positions[select - 8];
                    payload = position == null ? "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"
                            : ascii(Arrays.copyOf(position.getBytes(StandardCharsets.US_ASCII), 16));
                }
                if (payload == null) {
                    return reply(cmd, data.substring(2, 4) + "00000000000000000000000000000000" + "01");
                }
                return reply(cmd, data.substring(2, 4) + payload + "00");
            }
            case "1B": //蜂鸣器
                return reply(cmd, data.substring(0, 2) + "00");
            case "36": //版本
                return reply(cmd, "01" + "01000000" + "01020000");
            case "55": //仪器类型
                return reply(cmd, "01" + "00");
            case "23": //章贴纸
            case "51": //音量
                return reply(cmd, "00");
        }
        return "";
    }

    // ---- person at the machine ----

    /** pulls the door; it opens only while the lock is released */
    public synchronized boolean openDoor() {
        if (unlocked) {
            doorOpen = true;
        }
        return doorOpen;
    }

    public synchronized void closeDoor() {
        doorOpen = false;
        unlocked = false;
    }

    /** takes the seal out of the slot at the door; returns its RFID */
    public synchronized String takeOut() {
        if (!doorOpen || presented == 0) {
            return null;
        }
        String rfid = slots[presented - 1];
        slots[presented - 1] = EMPTY;
        return rfid;
    }

    /** puts a seal into the empty slot at the door */
    public synchronized boolean putIn(String rfid) {
        if (!doorOpen || presented == 0 || !slots[presented - 1].equals(EMPTY)) {
            return false;
        }
        slots[presented - 1] = rfid;
        return true;
    }

    private static int hex(String data, int at) {
        return data.length() >= at + 2 ? Integer.parseInt(data.substring(at, at + 2), 16) : -1;
    }

    private static String ascii(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String reply(String cmd, String data) {
        int len = 1 + 1 + data.length() / 2 + 1;
        String body = String.format("%02X", len) + cmd + data;
        int xor = 0;
        for (int i = 0; i < body.length(); i += 2) {
            xor ^= Integer.parseInt(body.substring(i, i + 2), 16);
        }
        return "AA00" + body + String.format("%02X", xor);
    }
}
