/*
 * Single-method callback with a success flag; check date for null before use.
 */
package callback;

import java.util.Date;

/**
 * 同步印章时间结果(0xA0),date 为印章回报的时间。未连接时为 null。
 */
public interface LocalTimeCallback {
    void getLocalTime(boolean success, Date date);
}
