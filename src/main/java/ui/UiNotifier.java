/*
 * Posts seal connection results and prompts to the PUSH channel, with an argument array, a text
 * message, or only a type.
 */
package ui;

import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;

import event.EventKeys;

/**
 * 把印章连接结果和提示发到 EventKeys.PUSH,可在任意线程调用。
 */
public class UiNotifier {

    public static void notifyWithArgs(int type, Object[] args) {
        LiveEventBus.get(EventKeys.PUSH, LiveEvent.class).post(new LiveEvent(type, args));
    }

    public static void showMessage(int type, String message) {
        LiveEventBus.get(EventKeys.PUSH, LiveEvent.class).post(new LiveEvent(type, message));
    }

    public static void notifyCode(int type) {
        // Carries no payload, so observers rely on the type alone.
        LiveEventBus.get(EventKeys.PUSH, LiveEvent.class).post(new LiveEvent(type, null));
    }
}
