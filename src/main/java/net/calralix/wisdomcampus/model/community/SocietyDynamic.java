/*
 * Society post record whose fields all have getters and no setters or constructor arguments.
 * Values can therefore only be filled by means that set fields directly, such as deserialization.
 * The class is Serializable, so an instance can be written out as a whole.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 社团动态实体
 */
public class SocietyDynamic implements Serializable {

    /**
     * Version id checked when a serialized instance is read back; changing it makes older
     * serialized copies unreadable.
     */
    private static final long serialVersionUID = 2163531548575174L;

    private long id;
    /**
     * Holds the whole Society object, not a numeric id.
     */
    private Society societyId;
    private String title;
    private String content;
    private String picPaths;
    private SchoolBaseUser addUser;
    private String addTime;
    private int likeNum;
    private int commentNum;
    private String likeUser;

    public long getId() {
        return id;
    }

    public Society getSocietyId() {
        return societyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicPaths() {
        return picPaths;
    }

    public SchoolBaseUser getAddUser() {
        return addUser;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getLikeUser() {
        return likeUser;
    }
}
