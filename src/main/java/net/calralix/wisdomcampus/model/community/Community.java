/*
 * Serializable community shown by the interface, built by setting fields one at a time. It holds a
 * School and a list of member Users, so serializing it carries that whole graph. code and
 * affiliation can be written but have no getter here.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的社团，由 ConverntUtils 从 CommunityServer 或 Society 转换而来。
 */
public class Community implements Serializable {

    private static final long serialVersionUID = 2893499607472781L;

    private int id;
    private String code;
    private String portrait;
    private String name;
    private String desc;
    private String type;
    private String affiliation;
    private School school;
    /**
     * Starts as an empty list and has no setter. getMembers hands out this live list, so callers
     * add members to it directly rather than replacing it.
     */
    private List<User> members = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Write-only here: code has no getter in this class, and neither does affiliation.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public List<User> getMembers() {
        return members;
    }
}
