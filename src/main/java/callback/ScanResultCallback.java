/*
 * Callback for seal scanning: each found device arrives through bluetoothConnection, and failures
 * arrive as a text message.
 */
package callback;

import com.fenmevo.wisdomseal.zhiyin.api.ScannedDevice;

/**
 * 扫描到的印章;蓝牙不可用时只回调 connectionError。
 */
public interface ScanResultCallback {
    void bluetoothConnection(ScannedDevice device);

    void connectionError(String message);
}
