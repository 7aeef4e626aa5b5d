/*
 * Plain serializable holder of one push message, with a getter and setter for each field and no
 * other logic. Every field is a String or an int, so default Java serialization carries all of
 * them. A bean built field by field may be only partly filled, since nothing checks that any value
 * was set.
 */
package com.sylerel.model;

import java.io.Serializable;

/**
 * 一条推送消息（轮询、离线、小米、华为），随通知的点击广播传递
 */
public class PushBean implements Serializable {
    /**
     * Until set, every int field reads 0 and every String field reads null, so callers cannot tell
     * an unset flag or id from a real 0.
     */
    private int messageID;
    private String title;
    private String content;
    private int type;
    private String h5GameUrl;
    private String h5NoticeUrl;
    private String packageName;
    private String gameDownLoadUrl;
    private int gameDownLoadType;
    private int gameDownLoadShow;
    private int gameDownLoadClick;
    private int size;
    private String gameDownLoadTitle;
    private int isBrowser;

    /**
     * Setters store the value as given, with no range check, trimming or null check; getters
     * return it unchanged.
     */
    public int getMessageID() { return messageID; }
    public void setMessageID(int messageID) { this.messageID = messageID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getH5GameUrl() { return h5GameUrl; }
    public void setH5GameUrl(String h5GameUrl) { this.h5GameUrl = h5GameUrl; }
    public String getH5NoticeUrl() { return h5NoticeUrl; }
    public void setH5NoticeUrl(String h5NoticeUrl) { this.h5NoticeUrl = h5NoticeUrl; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getGameDownLoadUrl() { return gameDownLoadUrl; }
    public void setGameDownLoadUrl(String gameDownLoadUrl) { this.gameDownLoadUrl = gameDownLoadUrl; }
    public int getGameDownLoadType() { return gameDownLoadType; }
    public void setGameDownLoadType(int gameDownLoadType) { this.gameDownLoadType = gameDownLoadType; }
    public int getGameDownLoadShow() { return gameDownLoadShow; }
    public void setGameDownLoadShow(int gameDownLoadShow) { this.gameDownLoadShow = gameDownLoadShow; }
    public int getGameDownLoadClick() { return gameDownLoadClick; }
    public void setGameDownLoadClick(int gameDownLoadClick) { this.gameDownLoadClick = gameDownLoadClick; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getGameDownLoadTitle() { return gameDownLoadTitle; }
    public void setGameDownLoadTitle(String gameDownLoadTitle) { this.gameDownLoadTitle = gameDownLoadTitle; }
    public int getIsBrowser() { return isBrowser; }
    public void setIsBrowser(int isBrowser) { this.isBrowser = isBrowser; }

    /**
     * Lists every field in declaration order, which makes it useful for logging a whole message.
     */
    @Override
    public String toString() {
        // Built by plain concatenation, so a null string prints as the text null and ints print in
        // decimal.
        return "PushBean{messageID=" + messageID + ", title=" + title + ", content=" + content + ", type=" + type
                + ", h5GameUrl=" + h5GameUrl + ", h5NoticeUrl=" + h5NoticeUrl + ", packageName=" + packageName
                + ", gameDownLoadUrl=" + gameDownLoadUrl + ", gameDownLoadType=" + gameDownLoadType
                + ", gameDownLoadShow=" + gameDownLoadShow + ", gameDownLoadClick=" + gameDownLoadClick
                + ", size=" + size + ", gameDownLoadTitle=" + gameDownLoadTitle + ", isBrowser=" + isBrowser + "}";
    }
}
