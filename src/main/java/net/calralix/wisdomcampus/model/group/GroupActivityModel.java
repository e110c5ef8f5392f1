/*
 * Mutable screen-side circle activity whose fields are set one by one through setters. The author
 * is a User, pictures are a list of strings, and participants sit in members, which starts empty.
 * It is Serializable, so an instance can be written out whole, provided its User and list contents
 * can be written too.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的圈子活动，由 ConverntUtils 从 CircleActivity 转换而来。
 */
public class GroupActivityModel implements Serializable {

    /**
     * Version id checked when serialized copies are read back; changing it breaks reading of older
     * copies.
     */
    private static final long serialVersionUID = 2866363786065561L;

    private int id;
    /**
     * Plain int id of the owning circle, unlike CircleActivity, which holds the Circle itself.
     */
    private int groupId;
    private User user;
    private String title;
    private String content;
    /**
     * The picture list is null until setImgs is called, so readers must allow for null.
     */
    private ArrayList<String> imgs;
    private int likeNum;
    private int forwardNum;
    private String fee;
    private String address;
    private int status;
    private String startTime;
    private String likeUser;
    /**
     * Starts empty, so getMembers returns a list even before setMembers is called.
     */
    private List<User> members = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    /**
     * Stores the reference, so the caller's list and this object share later changes.
     */
    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setForwardNum(int forwardNum) {
        this.forwardNum = forwardNum;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(String likeUser) {
        this.likeUser = likeUser;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }
}
