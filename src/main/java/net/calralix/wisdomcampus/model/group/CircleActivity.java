/*
 * Serializable circle activity record as received. Fee, address and start time are kept as strings
 * and likes and forwards as counters; only id can be set after creation.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 圈子活动实体。picPaths 为以 ";" 分隔的图片路径。
 */
public class CircleActivity implements Serializable {

    private static final long serialVersionUID = 1361012438025065L;

    private int id;
    /**
     * Holds the parent Circle object itself.
     */
    private Circle circleId;
    private String title;
    private String content;
    private String picPaths;
    private SchoolBaseUser addUser;
    private int likeNum;
    private int forwardNum;
    /**
     * Kept as text, so any arithmetic needs parsing first, in the way BuyerCartSku.getPrice parses
     * its price string.
     */
    private String fee;
    private String address;
    private int status;
    /**
     * The start time is kept as text exactly as received; nothing here parses it.
     */
    private String startTime;
    /**
     * Free-form text for the users who liked the activity; this class does not parse its format.
     */
    private String likeUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Circle getCircleId() {
        return circleId;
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

    public int getLikeNum() {
        return likeNum;
    }

    public int getForwardNum() {
        return forwardNum;
    }

    public String getFee() {
        return fee;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getLikeUser() {
        return likeUser;
    }
}
