/*
 * Comment on a society post, with getters only. It is Serializable and is filled by field-level
 * means such as deserialization.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 社团动态评论实体
 */
public class SocietyDynamicComment implements Serializable {

    private static final long serialVersionUID = 293809764426649L;

    private int id;
    /**
     * A plain int here, unlike SocietyDynamic, whose societyId holds a Society object.
     */
    private int societyId;
    private String content;
    private SchoolBaseUser addUser;
    private String addTime;

    public int getId() {
        return id;
    }

    public int getSocietyId() {
        return societyId;
    }

    public String getContent() {
        return content;
    }

    public SchoolBaseUser getAddUser() {
        return addUser;
    }

    public String getAddTime() {
        return addTime;
    }
}
