package callback;

/**
 * 印章连接状态:true 已连接(服务已发现),false 连接失败或断开。
 */
public interface ConnectionCallback {
    void connection(boolean connected);
}
