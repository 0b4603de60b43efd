/*
 * Single-method callback; time is an int count of seconds from the seal.
 */
package callback;

/**
 * 解锁过期时间设置结果(0xA3),time 为印章回报的秒数。
 */
public interface OverTimeCallback {
    void getOverTime(boolean success, int time);
}
