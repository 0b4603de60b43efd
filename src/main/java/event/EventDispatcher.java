/*
 * Posts device events to the SEAL_EVENT channel. The two methods differ only in payload, an
 * argument array or a text message, so observers tell events apart by type.
 */
package event;

import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;

/**
 * 把设备事件发到 LiveEventKeys.SEAL_EVENT,可在任意线程调用,观察者在主线程收到。
 */
public class EventDispatcher {

    public static void sendEvent(int type, Object[] args) {
        LiveEventBus.get(LiveEventKeys.SEAL_EVENT, LiveEvent.class).post(new LiveEvent(type, args));
    }

    public static void sendMessage(int type, String message) {
        LiveEventBus.get(LiveEventKeys.SEAL_EVENT, LiveEvent.class).post(new LiveEvent(type, message));
    }
}
