/*
 * Serializable community post shown by the interface, holding its author User, its Community,
 * text, image URLs and like and comment data. Counts exist both as ints and as String fields.
 * commentNo can be set but has no getter.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的社团动态，由 ConverntUtils 从 SocietyDynamic 转换而来。
 */
public class CommunityDynamic implements Serializable {

    private static final long serialVersionUID = 2609281143819948L;

    private int id;
    private User user;
    private Community community;
    private String theme;
    private String time;
    private String content;
    private int likeCount;
    private int commentCount;
    /**
     * Starts null and stays null until setImgUrls is called.
     */
    private ArrayList<String> imgUrls;
    /**
     * A value such as "12;34" split on ";" gives two ids, 12 and 34. likeCount is a separate field
     * and is not derived from this string here.
     */
    private String likeUser; // 点赞用户id，以 ";" 分隔
    /**
     * String counterparts to likeCount and commentCount. Nothing in this class keeps the two forms
     * in step.
     */
    private String likeNo;
    private String commentNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(ArrayList<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public String getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(String likeUser) {
        this.likeUser = likeUser;
    }

    public String getLikeNo() {
        return likeNo;
    }

    public void setLikeNo(String likeNo) {
        this.likeNo = likeNo;
    }

    public void setCommentNo(String commentNo) {
        this.commentNo = commentNo;
    }
}
