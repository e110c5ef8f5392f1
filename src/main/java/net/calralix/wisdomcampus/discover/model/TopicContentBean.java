/*
 * Serializable model of one post in a discover board: text, attached picture and document paths, a
 * link, the publisher, and like and comment counts. Besides plain accessors, it splits the
 * ';'-separated path strings into lists of http URLs and converts the publisher into the app's
 * local User. It also keeps likeCount and the likeUser id string in step when the logged-in user
 * likes or unlikes the post.
 */
package net.calralix.wisdomcampus.discover.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 话题内容（发现帖子）
 */
public class TopicContentBean implements Serializable {

    /** 主键 */
    private int id;

    /** 所属话题 */
    private TopicBean topicId;

    /** 文字内容 */
    private String content;

    /** 图片路径，";"分隔 */
    private String picture;

    /** 文档路径，";"分隔 */
    private String file;

    /** 链接 */
    private String url;

    /** 内容类型 421图片 422视频 423文档 424链接 */
    private int type;

    /** 发布者 */
    private SchoolBaseUser addUser;

    /** 发布时间 */
    private String addTime;

    /** 点赞数 */
    private int likeCount;

    /** 点赞用户ID，";"结尾 */
    private String likeUser;

    /** 评论数 */
    private int commentCount;

    /** 积分 */
    private int integral;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TopicBean getTopicId() {
        return topicId;
    }

    public void setTopicId(TopicBean topicId) {
        this.topicId = topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAddUser(SchoolBaseUser addUser) {
        this.addUser = addUser;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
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

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /** 发布者（本地User） */
    public User getUser() {
        if (addUser != null) {
            // Converts the server-side publisher into a local User through ConverntUtils with the
            // fixed argument 4; returns null when no publisher is set.
            return ConverntUtils.converntUser(addUser, 4);
        }
        return null;
    }

    public ArrayList<String> getPictureList() {
        return urlList(picture);
    }

    public ArrayList<String> getFileList() {
        return urlList(file);
    }

    private static ArrayList<String> urlList(String paths) {
        if (TextUtils.isEmpty(paths)) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String url : paths.split(";")) {
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                list.add(url.replaceAll("\\\\", "/"));
            }
        }
        return list;
    }

    public boolean isLike() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser == null)
            return false;
        // The post counts as not liked when nobody is logged in or likeUser is empty; otherwise
        // the id check is left to StringUtils.containsId.
        return !StringUtils.isNullOrEmpty(likeUser) && StringUtils.containsId(likeUser, hostUser.getServiceId());
    }

    public void addLikeCount() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser != null) {
            likeCount = likeCount + 1;
            // Appends the user's id plus ';', so likeUser keeps its trailing-';' form; a null
            // string starts from empty.
            likeUser = (likeUser == null ? "" : likeUser) + hostUser.getServiceId() + ";";
        }
    }

    public void deleteLikeCount() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser != null) {
            // Lowers the count by one but never below zero.
            likeCount = likeCount - 1 >= 1 ? likeCount - 1 : 0;
            if (likeUser != null) {
                // A leading ';' is added so that the first id also matches ";id;". For example,
                // "12;34;" with user 34 becomes ";12;34;", then ";12;", then "12;" once the added
                // ';' is dropped.
                likeUser = (";" + likeUser).replace(";" + hostUser.getServiceId() + ";", ";").substring(1);
            }
        }
    }
}
