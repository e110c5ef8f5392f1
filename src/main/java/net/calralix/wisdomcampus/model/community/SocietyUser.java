/*
 * Membership row linking a user to a society, with a role code and a status code; it has getters
 * only and no setters.
 */
package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 社团成员（中间表）。post 158 为社团管理员；status 179 申请中，180 已加入。
 */
public class SocietyUser {

    /**
     * Holds the SchoolBaseUser object itself.
     */
    private SchoolBaseUser userId;
    private Society societyId;
    private int post;
    private int status;

    public SchoolBaseUser getUserId() {
        return userId;
    }

    public Society getSocietyId() {
        return societyId;
    }

    public int getPost() {
        return post;
    }

    public int getStatus() {
        return status;
    }
}
