/*
 * Notification message holding a local key, server id, type id, title, summary, body, read state
 * and creation time, all readable and writable. The full constructor and the no-argument one both
 * build it, and the id is a boxed Long so it can be null.
 */
package net.calralix.wisdomcampus.model;

/**
 * 通知消息
 */
public class Notification {

    //本地主键
    private Long id;

    //服务端id
    private int serverId;

    //通知类型id
    private int typeId;

    //标题
    private String title;

    //摘要
    private String summary;

    //内容
    private String content;

    //阅读状态：0 未读
    private int readStatus;

    //创建时间
    private long createTime;

    /**
     * Arguments must come in field order: id, serverId, typeId, title, summary, content,
     * readStatus, createTime.
     */
    public Notification(Long id, int serverId, int typeId, String title, String summary, String content, int readStatus, long createTime) {
        this.id = id;
        this.serverId = serverId;
        this.typeId = typeId;
        this.title = title;
        this.summary = summary;
        this.content = content;
        this.readStatus = readStatus;
        this.createTime = createTime;
    }

    /**
     * Leaves the id null, the numbers 0 and the strings null; readStatus 0 makes a blank
     * notification unread.
     */
    public Notification() {
    }

    /**
     * Returns null until a local key has been assigned.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 0 means unread; no other value is defined here.
     */
    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * A plain long, so an unset time reads as 0.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
