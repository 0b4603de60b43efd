package event;

/**
 * 通知页面的 LiveEventBus 键。
 */
public class EventKeys {
    // 智印/百合印章的连接结果和提示
    public static final String PUSH = "push";
}
