/*
 * Single-method callback; null-check verifyResult before reading it.
 */
package callback;

import com.fenmevo.wisdomseal.zhiyin.api.VerifyResult;

/**
 * 印章密钥校验结果(0x81)。未连接时 verifyResult 为 null。
 */
public interface SecretCallback {
    void checkSecret(boolean verified, VerifyResult verifyResult);
}
