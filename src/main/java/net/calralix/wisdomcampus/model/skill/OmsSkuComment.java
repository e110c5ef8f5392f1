/*
 * Read-only product comment with text, time, poster and ";"-separated picture paths. Unlike the
 * lazy getters in LostFind, the user and the picture list are rebuilt on every call and never
 * cached.
 */
package net.calralix.wisdomcampus.model.skill;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;

/**
 * 商品评论实体。picPaths 为以 ";" 分隔的图片路径。
 */
public class OmsSkuComment {

    private int id;
    private String content;
    private String picPaths;
    private SchoolBaseUser addUser;
    private String addTime;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }

    /**
     * Returns null without a poster record. Otherwise it converts it with argument 4 on each call.
     */
    public User getUser() {
        if (addUser == null) {
            return null;
        }
        return ConverntUtils.converntUser(addUser, 4);
    }

    /**
     * Returns a new list each call, so edits to it are not kept. Empty pieces are dropped and
     * backslashes become "/": "p\a.jpg;" gives ["p/a.jpg"]. A null picPaths gives an empty list.
     */
    public List<String> getPicList() {
        List<String> list = new ArrayList<>();
        if (picPaths == null) {
            return list;
        }
        for (String path : picPaths.split(";")) {
            if (path.length() > 0) {
                list.add(path.replaceAll("\\\\", "/"));
            }
        }
        return list;
    }
}
