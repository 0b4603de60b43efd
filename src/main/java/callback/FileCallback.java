/*
 * Single-method callback for asynchronous file work; check success before using data.
 */
package callback;

/**
 * 文件保存、读取等异步操作的结果：success为false时data是错误说明
 */
public interface FileCallback {
    void getResult(boolean success, String data);
}
