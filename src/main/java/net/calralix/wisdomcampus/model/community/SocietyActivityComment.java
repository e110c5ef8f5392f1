/*
 * Serializable comment on a society activity. Its societyActivityId and societyId fields hold the
 * SocietyActivity and Society objects themselves, addUser holds a SchoolBaseUser while editUser is
 * only a string, the times are strings, picPaths keeps all image paths in one string, safeRank is
 * a nullable Double and status a plain int. Everything is set through the constructor or the
 * setters and nothing is computed.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 社团活动评论实体类
 */
public class SocietyActivityComment implements Serializable {

    /**
     * Fixed serial id; changing it breaks reading comments serialized with the present value.
     */
    private static final long serialVersionUID = 3793244901268182104L;
    // ID
    private int id;

    // 社团活动对象
    private SocietyActivity societyActivityId;

    // 所属社团对象
    private Society societyId;

    // 评论内容
    private String content;

    // 图片路径
    private String picPaths;

    // 添加时间
    private String addTime;

    // 添加用户
    private SchoolBaseUser addUser;

    // 修改时间
    private String editTime;

    // 修改用户
    private String editUser;

    // 安全分
    private Double safeRank;

    // 状态
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the whole SocietyActivity object, not a numeric key.
     */
    public SocietyActivity getSocietyActivityId() {
        return societyActivityId;
    }

    public void setSocietyActivityId(SocietyActivity societyActivityId) {
        this.societyActivityId = societyActivityId;
    }

    public Society getSocietyId() {
        return societyId;
    }

    public void setSocietyId(Society societyId) {
        this.societyId = societyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicPaths() {
        return picPaths;
    }

    public void setPicPaths(String picPaths) {
        this.picPaths = picPaths;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Unlike getEditUser, returns a user object, so the adding and editing users are kept in
     * different forms.
     */
    public SchoolBaseUser getAddUser() {
        return addUser;
    }

    public void setAddUser(SchoolBaseUser addUser) {
        this.addUser = addUser;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public String getEditUser() {
        return editUser;
    }

    public void setEditUser(String editUser) {
        this.editUser = editUser;
    }

    /**
     * Boxed and possibly null; unboxing it into a double then throws NullPointerException.
     */
    public Double getSafeRank() {
        return safeRank;
    }

    public void setSafeRank(Double safeRank) {
        this.safeRank = safeRank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Leaves id and status at 0 and every reference, safeRank included, null.
     */
    public SocietyActivityComment() {

    }

    /**
     * Copies all eleven arguments into their fields unchanged, with no check on content, times or
     * status.
     */
    public SocietyActivityComment(int id, SocietyActivity societyActivityId, Society societyId, String content, String picPaths, String addTime, SchoolBaseUser addUser, String editTime, String editUser, Double safeRank, int status) {
        this.id = id;
        this.societyActivityId = societyActivityId;
        this.societyId = societyId;
        this.content = content;
        this.picPaths = picPaths;
        this.addTime = addTime;
        this.addUser = addUser;
        this.editTime = editTime;
        this.editUser = editUser;
        this.safeRank = safeRank;
        this.status = status;
    }
}
