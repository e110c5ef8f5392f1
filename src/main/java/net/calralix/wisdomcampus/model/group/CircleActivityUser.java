/*
 * Serializable record linking one SchoolBaseUser to one CircleActivity under a long id, with plain
 * getters and setters and no checks, so any field may stay null or zero until set.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

public class CircleActivityUser implements Serializable{
    private static final long serialVersionUID = -1734142989778472942L;
    private long id;
    /**
     * Holds the whole user object rather than a numeric key, despite the name.
     */
    private SchoolBaseUser userId;
    private CircleActivity circleActivityId;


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

    public CircleActivity getCircleActivityId() {
        return circleActivityId;
    }

    public void setCircleActivityId(CircleActivity circleActivityId) {
        this.circleActivityId = circleActivityId;
    }
}
