/*
 * Plain, non-serializable holder pairing a CircleActivity with a SchoolBaseUser under an int id.
 */
package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

public class GroupActivityMemberServer {
    /**
     * The fields are package-private, so classes in this package can read or write them directly
     * and bypass the accessors.
     */
    int id;
    CircleActivity circleActivityId;
    SchoolBaseUser userId;

    public GroupActivityMemberServer() {
    }


    public CircleActivity getCircleActivityId() {
        return circleActivityId;
    }

    public void setCircleActivityId(CircleActivity circleActivityId) {
        this.circleActivityId = circleActivityId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SchoolBaseUser getUserId() {
        return userId;
    }

    public void setUserId(SchoolBaseUser userId) {
        this.userId = userId;
    }
}
