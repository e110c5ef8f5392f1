/*
 * Read-only serializable server activity record, exposed through getters only. It carries the
 * owning Society and the creating SchoolBaseUser as objects, so serializing an activity serializes
 * both.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 社团活动实体。picPaths 为以 ";" 分隔的图片路径。
 */
public class SocietyActivity implements Serializable {

    private static final long serialVersionUID = 366577383728852L;

    private int id;
    /**
     * Holds the full Society object despite the Id suffix.
     */
    private Society societyId;
    private String title;
    private String content;
    /**
     * "a.jpg;b.jpg" split on ";" gives two paths. An empty string split the same way gives one
     * empty entry rather than none, and null must be checked first.
     */
    private String picPaths;
    private SchoolBaseUser addUser;
    private String addTime;
    private int status;
    /**
     * Named startTime here, while CommunityActivity names the same kind of value start_time.
     */
    private String startTime;
    private String fee;
    private String address;
    private int commentNum;
    private String likeUser;
    private int type;
    private String qrCode;
    private String qrCodePass;
    /**
     * double, matching CommunityActivity.score, so it can be copied across without conversion.
     */
    private double score;
    private int checkInActive;

    public int getId() {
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

    public int getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFee() {
        return fee;
    }

    public String getAddress() {
        return address;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getLikeUser() {
        return likeUser;
    }

    public int getType() {
        return type;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getQrCodePass() {
        return qrCodePass;
    }

    public double getScore() {
        return score;
    }

    public int getCheckInActive() {
        return checkInActive;
    }
}
