/*
 * Mutable screen-side circle post that holds its author as a User, its circle as a Group, its time
 * as a long and its pictures as a list, plus a showGroup flag set by callers. Every field has a
 * getter and a setter. It is Serializable, so it can be written out whole, provided its User,
 * Group and list contents can be written too.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的圈子动态，由 ConverntUtils 从 CircleDynamic 转换而来。
 */
public class GroupDynamic implements Serializable {

    private static final long serialVersionUID = 3462045772106158L;

    private int id;
    private int type;
    private User user;
    /**
     * Holds a Group reference, so changes made to that Group elsewhere show through this post.
     */
    private Group group;
    private String content;
    /**
     * A long here, while CircleDynamic keeps addTime as text, so filling this field means
     * converting.
     */
    private long time;
    /**
     * Null until setImgs is called; readers must handle null.
     */
    private ArrayList<String> imgs;
    private int likeCount;
    private int commentCount;
    private String likeUser; // 点赞用户id，以 ";" 分隔
    /**
     * False until setShowGroup is called.
     */
    private boolean showGroup;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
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

    public String getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(String likeUser) {
        this.likeUser = likeUser;
    }

    public boolean isShowGroup() {
        return showGroup;
    }

    public void setShowGroup(boolean showGroup) {
        this.showGroup = showGroup;
    }
}
