/*
 * Favourite record whose entityType selects what entityKey refers to, with display name,
 * description, picture text and add time. The owner is only set, the time only read, and the id
 * has no accessor.
 */
package net.calralix.wisdomcampus.model;

/**
 * 收藏。entityType：329 商品，330 店铺，331 社团活动；entityKey 为对应的 sku 或 id。
 */
public class Favorites {

    private int id;
    private String userId;
    /**
     * An unset value reads as 0, which matches none of the listed types.
     */
    private int entityType;
    /**
     * Kept as a String so it can hold either a sku or a numeric id.
     */
    private String entityKey;
    private String name;
    private String description;
    /**
     * A single string, so any list of pictures has to be packed into it.
     */
    private String pics;
    private String addTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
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

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    /**
     * Read-only, so the add time comes from elsewhere and is never set here.
     */
    public String getAddTime() {
        return addTime;
    }
}
