package app;

/**
 * 扫码预览的结果回调
 */
public interface ScanResultListener {
}
