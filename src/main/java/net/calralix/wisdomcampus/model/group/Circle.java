/*
 * Serializable circle record with read accessors. Only id has a setter, so the other fields are
 * filled by field-level means such as deserialization.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.DictItem;

/**
 * 圈子实体
 */
public class Circle implements Serializable {

    private static final long serialVersionUID = 3638722151133705L;

    private int id;
    private String name;
    private String description;
    private String logoPath;
    /**
     * The category as a DictItem object rather than a plain code.
     */
    private DictItem type;
    private int status;
    private String applyUser; // 申请加入的用户id

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public DictItem getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Named getapplyUser with a lower-case a; callers must use that exact spelling.
     */
    public String getapplyUser() {
        return applyUser;
    }
}
