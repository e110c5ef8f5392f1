/*
 * Serializable comment on a community activity, linking its author User, the Community and the
 * CommunityActivity. Serializing one comment serializes that whole graph. id, community and
 * communityActivity can be written but have no getter here.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的社团活动评论
 */
public class CommunityActivityComment implements Serializable {

    private static final long serialVersionUID = 2236620643841802L;

    private int id;
    private String content;
    private String time;
    private User user;
    private Community community;
    /**
     * Holds the full activity, not its id. Each comment therefore carries a reference to the
     * activity and, through it, its members.
     */
    private CommunityActivity communityActivity;
    /**
     * Null until setPicPaths is called; no empty default.
     */
    private ArrayList<String> picPaths;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public void setCommunityActivity(CommunityActivity communityActivity) {
        this.communityActivity = communityActivity;
    }

    public ArrayList<String> getPicPaths() {
        return picPaths;
    }

    public void setPicPaths(ArrayList<String> picPaths) {
        this.picPaths = picPaths;
    }
}
