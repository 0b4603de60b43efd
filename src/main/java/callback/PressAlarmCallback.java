/*
 * Single-method callback pairing a success flag with the time the seal reports.
 */
package callback;

/**
 * 锁定报警时间设置结果(0xA2)。
 */
public interface PressAlarmCallback {
    void getPressAlarm(boolean success, int time);
}
