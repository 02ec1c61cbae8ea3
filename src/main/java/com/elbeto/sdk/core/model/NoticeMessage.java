/*
 * A plain data holder with public fields and no behaviour; other code fills and reads the fields
 * directly.
 */
package com.elbeto.sdk.core.model;

/**
 * 服务器推送的公告或升级消息
 */
public class NoticeMessage {
    public String msgType;
    public String msgId;
    public int showType;
    public String title;
    public String content;
    public int isForce;
    public String packageName;
    public String downloadUrl;
}
