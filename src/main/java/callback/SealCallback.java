/*
 * Three-method callback: first the start result, then stamp records and alarm records as the seal
 * pushes them.
 */
package callback;

import com.fenmevo.wisdomseal.zhiyin.api.AlarmRecord;
import com.fenmevo.wisdomseal.zhiyin.api.SealStatus;

/**
 * 启动盖章(0xA1)的结果,以及之后印章推送的盖章记录(0xB0)和报警(0xB1)。
 */
public interface SealCallback {
    void startSealCallback(boolean started);

    void stampCallback(SealStatus status);

    void stampWarningCallback(AlarmRecord record);
}
