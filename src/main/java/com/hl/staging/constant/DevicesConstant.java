/*
 * Lists the serial device node and baud rate for each board of the machine.
 */
package com.hl.staging.constant;

/**
 * 一体机的串口：设备节点与波特率
 */
public class DevicesConstant {

    public enum DeviceList {
        //主控板（两种机型接在不同的串口上）
        MECHINE("/dev/ttyS1", 115200),
        MECHINE1("/dev/ttyS3", 115200),
        //电源板：红外与电源检测共用一个串口
        INFRARED("/dev/ttyS4", 9600),
        /**
         * Same node and rate as INFRARED, so both names open the same port.
         */
        POWER("/dev/ttyS4", 9600);

        private final String device;
        /**
         * The baud rate, returned by getValue().
         */
        private final int value;

        DeviceList(String device, int value) {
            this.device = device;
            this.value = value;
        }

        public String getDevice() {
            return device;
        }

        public int getValue() {
            return value;
        }
    }
}
