package event;

/**
 * 盖章页观察的 LiveEventBus 键。
 */
public class LiveEventKeys {
    // 群杰印章的连接、断开和电量事件
    public static final String SEAL_EVENT = "seal_event";
}
