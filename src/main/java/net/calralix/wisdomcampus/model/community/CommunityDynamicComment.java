/*
 * Serializable comment on a community post, holding author, text and a String time. The owning
 * post is referenced by the int activityId rather than by object, so a comment does not serialize
 * its post.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的社团动态评论
 */
public class CommunityDynamicComment implements Serializable {

    private static final long serialVersionUID = 3544235236673812L;

    private int id;
    private int activityId; // 所属动态id
    private String content;
    private User user;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * activityId has a setter but no getter in this class.
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
