/*
 * Lost-and-found post, read from server data or built locally. Poster and pictures arrive in raw
 * form (addUser, picPaths) and are turned lazily into a cached User and picture list the first
 * time they are asked for. setUser and setPics fill those caches directly, which skips the
 * conversion. Only content, connection, type, address, status and edit time can be changed through
 * setters.
 */
package net.calralix.wisdomcampus.model.service;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;

/**
 * 失物招领。服务端给出 addUser 与 picPaths（以 ";" 分隔）；本地新建时用 setUser/setPics 填写。
 * type 为 "招领" 或 "寻物"；findStatus 0 未认领/未找回，1 已认领/已找回。
 */
public class LostFind implements Serializable {

    private static final long serialVersionUID = 6219468232716017L;

    private long id;
    private String title;
    private String content;
    private String connection;
    private String type;
    private String address;
    private int findStatus;
    private String addTime;
    private String editTime;
    /**
     * Raw poster record. It is read only by getUser, and only while user is still null.
     */
    private SchoolBaseUser addUser;
    /**
     * Raw ";"-separated path string. It is parsed once by getPics.
     */
    private String picPaths;
    private User user;
    private ArrayList<String> pics;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFindStatus() {
        return findStatus;
    }

    public void setFindStatus(int findStatus) {
        this.findStatus = findStatus;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    /**
     * Converts addUser only when no User is cached, then keeps the result. After setUser(null) the
     * next call converts addUser again. With both fields null it returns null.
     */
    public User getUser() {
        if (user == null && addUser != null) {
            user = ConverntUtils.converntUser(addUser, 4);
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Builds the list once and then returns the same instance, so callers' edits to it stay. Each
     * piece is kept only if it is non-empty, and each backslash becomes "/". For example
     * ";a\b.jpg;;c.png" gives ["a/b.jpg", "c.png"]. A null picPaths gives an empty list.
     */
    public ArrayList<String> getPics() {
        if (pics == null) {
            pics = new ArrayList<>();
            if (picPaths != null) {
                for (String path : picPaths.split(";")) {
                    if (path.length() > 0) {
                        pics.add(path.replaceAll("\\\\", "/"));
                    }
                }
            }
        }
        return pics;
    }

    /**
     * Setting a list replaces the cache, so picPaths is no longer parsed. Setting null makes the
     * next getPics parse picPaths again.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }
}
