/*
 * Circle post record with getters only and no Serializable marker, unlike Circle and
 * CircleActivity. Fields are filled by field-level means such as deserialization.
 */
package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 圈子动态实体
 */
public class CircleDynamic {

    private int id;
    /**
     * Holds the whole parent Circle, so a post carries its circle's name, logo and type with it.
     */
    private Circle circleId;
    private String content;
    private String picPaths;
    private SchoolBaseUser addUser;
    /**
     * The time as text; GroupDynamic keeps a long instead, so moving data between the two needs a
     * conversion.
     */
    private String addTime;
    private int likeNum;
    private int commentNum;
    private String likeUser;

    public int getId() {
        return id;
    }

    public Circle getCircleId() {
        return circleId;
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
