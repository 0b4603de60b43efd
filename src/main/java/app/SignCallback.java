/*
 * Two-outcome write callback: a text message on success, the BLE library's exception on failure.
 */
package app;

import com.clj.fastble.exception.BleException;

/**
 * 群杰印章一条指令的写入结果
 */
public interface SignCallback {
    void onWriteSuccess(String msg);

    void onWriteFailure(BleException exception);
}
