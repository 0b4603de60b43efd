// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a notification message (title and content).
package com.igexin.sdk.message;

public class GTNotificationMessage extends PushMessage {
    private final String title;
    private final String content;

    public GTNotificationMessage(String appid, String taskId, String messageId, String title, String content, String pkgName, String clientId) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
