/*
 * Serializable link record joining one SchoolBaseUser to one SocietyActivity, holding both as
 * object references next to its own id. Values come from the three-argument constructor or the
 * setters.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 社团活动用户信息  中间表
 */
public class SocietyActivityUser implements Serializable {
    /**
     * Fixed serial id; changing it breaks reading link records serialized with the present value.
     */
    private static final long serialVersionUID = 729855652530113481L;
    // ID
    private long id;

    // 用户ID
    private SchoolBaseUser userId;

    // 社团活动ID
    private SocietyActivity societyActivityId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SchoolBaseUser getUserId() {
        return userId;
    }

    public void setUserId(SchoolBaseUser userId) {
        this.userId = userId;
    }

    public SocietyActivity getSocietyActivityId() {
        return societyActivityId;
    }

    public void setSocietyActivityId(SocietyActivity societyActivityId) {
        this.societyActivityId = societyActivityId;
    }

    /**
     * Leaves id at 0 and both references null until set.
     */
    public SocietyActivityUser() {

    }

    /**
     * Stores both references as given; null is accepted for either.
     */
    public SocietyActivityUser(long id, SchoolBaseUser userId, SocietyActivity societyActivityId) {
        this.id = id;
        this.userId = userId;
        this.societyActivityId = societyActivityId;
    }
}
