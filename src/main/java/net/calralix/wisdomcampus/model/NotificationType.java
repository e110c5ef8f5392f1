/*
 * Notification type holding a local key, server id, name, description, icon address, creation time
 * and a local icon resource id. The full constructor fills every field except the icon resource,
 * which also has no setter, so it reads 0 on every instance built here.
 */
package net.calralix.wisdomcampus.model;

/**
 * 通知类型
 */
public class NotificationType {

    //本地主键
    private Long id;

    //服务端id
    private int serverId;

    //名称
    private String name;

    //描述
    private String description;

    //图标地址
    private String icon;

    //创建时间
    private long createTime;

    //本地图标资源，不存库
    private int iconResource;

    /**
     * Takes six values in field order and leaves iconResource out, in line with it not being
     * stored.
     */
    public NotificationType(Long id, int serverId, String name, String description, String icon, long createTime) {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.createTime = createTime;
    }

    /**
     * Leaves the id null, the numbers 0 and the strings null.
     */
    public NotificationType() {
    }

    /**
     * Null until a local key has been assigned.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns 0 unless something outside this class sets the field.
     */
    public int getIconResource() {
        return iconResource;
    }
}
