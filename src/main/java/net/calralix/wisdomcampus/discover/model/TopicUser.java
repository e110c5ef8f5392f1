/*
 * Serializable record with a long id that pairs a topic with a school user; it has only field
 * access, and its topicId and userId fields hold whole objects rather than numeric keys.
 */
package net.calralix.wisdomcampus.discover.model;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

public class TopicUser implements Serializable{
    /** 主键 */
    private long id;

    /** 话题ID */
    private TopicBean topicId;

    /** 用户ID */
    private SchoolBaseUser userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TopicBean getTopicId() {
        return topicId;
    }

    public void setTopicId(TopicBean topicId) {
        this.topicId = topicId;
    }

    public SchoolBaseUser getUserId() {
        return userId;
    }

    public void setUserId(SchoolBaseUser userId) {
        this.userId = userId;
    }
}
