/*
 * A mutable note group record (id, owning user, name, and creation and update times) with a getter
 * and setter for each. Times are kept as strings here, while Note stores its own times as long
 * values.
 */
package net.calralix.wisdomcampus.note;

/**
 * 笔记分组
 */
public class NoteGroup {

    //编号
    private long id;

    //所属用户id
    private String userId;

    //分组名称
    private String name;

    //创建时间
    private String createTime;

    //更新时间
    private String updateTime;

    /**
     * Arguments follow field order, and the last four are all String, so swapping user, name or
     * either time still compiles.
     */
    public NoteGroup(long id, String userId, String name, String createTime, String updateTime) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public NoteGroup() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
