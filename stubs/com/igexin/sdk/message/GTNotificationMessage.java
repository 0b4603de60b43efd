// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a notification message (title and content).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
    private final String appid;
    private final String taskId;
    private final String messageId;
    private final String title;
    private final String content;
    private final String pkgName;
    private final String clientId;

    public GTNotificationMessage(String appid, String taskId, String messageId, String title, String content, String pkgName, String clientId) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
