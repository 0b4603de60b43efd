// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a pass-through message and its payload.
package com.igexin.sdk.message;

public class GTTransmitMessage extends PushMessage {
    private final byte[] payload;

    public GTTransmitMessage(String appid, String taskId, String messageId, byte[] payload, String pkgName, String clientId) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
