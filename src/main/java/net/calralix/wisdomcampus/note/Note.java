/*
 * A mutable cloud note record with a getter and setter for each field. Being Serializable is what
 * lets it be placed in an Intent or Bundle under KEY. It carries the group's name next to groupId,
 * so the name can be shown without looking the group up. Both timestamps are long values, unlike
 * NoteGroup's string times.
 */
package net.calralix.wisdomcampus.note;

import java.io.Serializable;

/**
 * 云笔记
 */
public class Note implements Serializable {

    /**
     * A fixed version id lets serialized notes still deserialize after compatible class changes;
     * changing it breaks reading notes written with the old value.
     */
    private static final long serialVersionUID = -1840236473826542571L;

    //在Intent/Bundle中传递笔记时使用的键
    public static final String KEY = "Note.KEY";

    //编号
    private long id;

    //所属用户id
    private String userId;

    //所属分组编号
    private long groupId;

    //分组名称
    private String groupName;

    //标题
    private String title;

    //内容
    private String content;

    //类型：1 列表，2 图文
    private int type;

    //背景色
    private String bgColor;

    //加密状态
    private int encryptStatus;

    //创建时间
    private long createTime;

    //最后操作时间
    private long lastOprTime;

    /**
     * Arguments follow field order exactly. Several share a type (groupId, createTime and
     * lastOprTime are long, and userId, groupName, title, content and bgColor are String), so
     * swapped arguments still compile.
     */
    public Note(long id, String userId, long groupId, String groupName, String title, String content, int type, String bgColor, int encryptStatus, long createTime, long lastOprTime) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.title = title;
        this.content = content;
        this.type = type;
        this.bgColor = bgColor;
        this.encryptStatus = encryptStatus;
        this.createTime = createTime;
        this.lastOprTime = lastOprTime;
    }

    /**
     * Leaves numbers at 0 and strings null until setters fill them.
     */
    public Note() {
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

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getEncryptStatus() {
        return encryptStatus;
    }

    public void setEncryptStatus(int encryptStatus) {
        this.encryptStatus = encryptStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastOprTime() {
        return lastOprTime;
    }

    public void setLastOprTime(long lastOprTime) {
        this.lastOprTime = lastOprTime;
    }
}
