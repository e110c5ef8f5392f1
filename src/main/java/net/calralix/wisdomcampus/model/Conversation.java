/*
 * Holds one chat conversation record: its id, the owning id, the unread count, creation and
 * last-update times, and a delete flag with its time. Instances are filled either all at once by
 * the seven-argument constructor or field by field through setters after the empty constructor;
 * nothing is derived or checked. The delete constants pair 1 with deleted and 2 with not deleted,
 * so a deleteStatus left null matches neither.
 */
package net.calralix.wisdomcampus.model;

/**
 * 会话或消息列表
 */
public class Conversation {
    //是否是群聊
    public static final int IS_GROUP = 1;
    //不是群聊
    public static final int NOT_GROUP = 2;
    //是否已删除
    public static final int IS_DELETE = 1;
    //未删除
    public static final int NOT_DELETE = 2;
    //标识
    private Long id;
    //该会话所属对象的id
    private Integer userServiceId;
    //未读消息的条数
    private Integer unreadMsgCount;
    //最后更新时间
    private Long lastUpdateTime;
    //创建时间
    private Long createdTime;
    //删除状态
    private Integer deleteStatus;
    //删除的时间
    private Long deleteTime;

    /**
     * Copies each argument into the field of the same name unchanged; since every parameter is
     * boxed, any of them may be null and is stored as null.
     */
    public Conversation(Long id, Integer userServiceId, Integer unreadMsgCount, Long lastUpdateTime, Long createdTime, Integer deleteStatus, Long deleteTime) {
        this.id = id;
        this.userServiceId = userServiceId;
        this.unreadMsgCount = unreadMsgCount;
        this.lastUpdateTime = lastUpdateTime;
        this.createdTime = createdTime;
        this.deleteStatus = deleteStatus;
        this.deleteTime = deleteTime;
    }

    /**
     * Leaves every field null, so callers must set what they later read; unboxing a null getter
     * result, such as getUnreadMsgCount, into an int throws NullPointerException.
     */
    public Conversation() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUserServiceId() {
        return userServiceId;
    }

    public void setUserServiceId(Integer userServiceId) {
        this.userServiceId = userServiceId;
    }

    public Integer getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /**
     * Stored as given with no lower bound, so the count is only as correct as the caller keeps it.
     */
    public void setUnreadMsgCount(Integer unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getDeleteStatus() {
        return deleteStatus;
    }

    /**
     * Meant to hold IS_DELETE (1) or NOT_DELETE (2), but any Integer, including null, is accepted.
     */
    public void setDeleteStatus(Integer deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public Long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }
}
