/*
 * Mutable screen-side circle with a getter and setter for every field and a members list that
 * starts empty. It is Serializable, so Java serialization can write it out whole, provided its
 * User members can be written too.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的圈子，由 ConverntUtils 从 Circle 转换而来。
 */
public class Group implements Serializable {

    /**
     * Version id checked when serialized copies are read back.
     */
    private static final long serialVersionUID = 2397954599842218L;

    private int id;
    private String name;
    private String icon;
    private String desc;
    /**
     * The type as plain text here, while Circle keeps a DictItem object.
     */
    private String type;
    private int status;
    private String applyUser;
    /**
     * Starts as an empty list, so getMembers returns null only if setMembers is given null.
     */
    private List<User> members = new ArrayList<>();

    public Group() {
    }

    /**
     * Leaves id and status at 0 and the other strings null; members still starts as an empty list.
     */
    public Group(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }

    public List<User> getMembers() {
        return members;
    }

    /**
     * Replaces the list reference, so later changes to the passed list show through getMembers.
     */
    public void setMembers(List<User> members) {
        this.members = members;
    }
}
