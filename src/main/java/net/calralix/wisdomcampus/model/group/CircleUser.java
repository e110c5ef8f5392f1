/*
 * Serializable record tying one SchoolBaseUser to one Circle, plus two int codes, status and post,
 * which this class stores without checking any range.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

public class CircleUser implements Serializable{

    private static final long serialVersionUID = 8332699960318653000L;
    private long id;
    /**
     * Defaults to 0 when never set, and the class gives no meaning to any value.
     */
    private int status;
    private SchoolBaseUser userId;
    /**
     * Both references hold full objects rather than ids and start null.
     */
    private Circle circleId;
    private int post;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Circle getCircleId() {
        return circleId;
    }

    public void setCircleId(Circle circleId) {
        this.circleId = circleId;
    }

    public SchoolBaseUser getUserId() {
        return userId;
    }

    public void setUserId(SchoolBaseUser userId) {
        this.userId = userId;
    }

    public int getPost() {
        return post;
    }

    public void setPost(int post) {
        this.post = post;
    }
}
