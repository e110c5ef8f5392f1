/*
 * Serializable model of one comment on a topic, holding its text, a semicolon-separated picture
 * string, like data and its replies. Besides plain field access it adds three kinds of logic.
 * getLocalUser turns the server-side author into a User when asked. getPicList splits the picture
 * string into usable URLs. The like methods keep likeCount and the likeUser id list in step for
 * the user returned by LoginCheck.getLoginedUser. They change this object only; nothing here sends
 * anything to a server.
 */
package net.calralix.wisdomcampus.discover.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;

public class TopicCommentBean implements Serializable {
    private static final long serialVersionUID = 8466830740580455725L;

    /** 主键 */
    private int id;

    /** 话题内容ID */
    private TopicContentBean contentId;

    /** 评论内容 */
    private String comment;

    /** 图片路径 */
    private String picture;

    /** 承接序号 */
    private int sequence;

    /** 创建者 */
    private SchoolBaseUser addUser;
    /**
     * Optional User set directly; when present it takes priority over converting addUser.
     */
    private User localUser;

    /** 添加时间 */
    private String addTime;

    /** 当前回复数量 */
    private int replyTotal;

    /** 点赞数 */
    private int likeCount;

    /** 是否可见 */
    private int visibility;
    /**
     * Service ids of users who liked the comment, each followed by a semicolon, for example
     * "12;34;".
     */
    private String likeUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TopicContentBean getContentId() {
        return contentId;
    }

    public void setContentId(TopicContentBean contentId) {
        this.contentId = contentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public SchoolBaseUser getAddUser() {
        return addUser;
    }

    public void setLocalUser(User localUser) {
        this.localUser = localUser;
    }

    /**
     * Returns the User set through setLocalUser if any, otherwise converts addUser with
     * ConverntUtils.converntUser on each call, and returns null when neither is set.
     */
    public User getLocalUser() {
        if (localUser != null)
            return localUser;
        if (addUser != null)
            return ConverntUtils.converntUser(addUser, 4);
        return null;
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

    public int getReplyTotal() {
        return replyTotal;
    }

    public void setReplyTotal(int replyTotal) {
        this.replyTotal = replyTotal;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(String likeUser) {
        this.likeUser = likeUser;
    }

    private List<TopicCommentReplyBean> replies;

    public List<TopicCommentReplyBean> getReplies() {
        return replies;
    }

    public void setReplies(List<TopicCommentReplyBean> replies) {
        this.replies = replies;
    }

    /**
     * Returns null, not an empty list, when picture is null or empty, so callers must check for
     * null; otherwise the list holds only the non-empty entries that start with "http".
     */
    public ArrayList<String> getPicList() {
        ArrayList<String> list = new ArrayList<>();
        String imgs = getPicture();
        if (TextUtils.isEmpty(imgs)) {
            return null;
        }
        // Entries are separated by semicolons; a trailing semicolon yields no extra entry because
        // split drops trailing empty strings.
        String[] array = imgs.split(";");
        for (String url : array) {
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                // The regex matches one backslash and replaces it with a slash, so http\img\1.jpg
                // becomes http/img/1.jpg.
                url = url.replaceAll("\\\\", "/");
                list.add(url);
            }
        }
        return list;
    }

    /**
     * False when nobody is logged in or likeUser is empty; otherwise StringUtils.containsId
     * decides whether the logged-in user's service id is in the list.
     */
    public boolean isLike() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser == null)
            return false;
        return !StringUtils.isNullOrEmpty(getLikeUser()) && StringUtils.containsId(getLikeUser(), hostUser.getServiceId());
    }

    /**
     * Does nothing without a logged-in user; otherwise raises likeCount by one and appends the
     * user's service id and a semicolon, treating a null list as empty, so "12;" becomes "12;34;"
     * for id 34.
     */
    public void addLikeCount() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser != null) {
            setLikeCount(getLikeCount() + 1);
            setLikeUser((getLikeUser() == null ? "" : getLikeUser()) + hostUser.getServiceId() + ";");
        }
    }

    public void deleteLikeCount() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser != null) {
            // The count never goes below zero: 3 becomes 2, while 1 and 0 both become 0.
            setLikeCount(getLikeCount() - 1 >= 1 ? getLikeCount() - 1 : 0);
            // Prefixing a semicolon lets the first id match the ";id;" pattern too: for id 12,
            // "12;34;" becomes ";12;34;", then ";34;", then "34;" after the added semicolon is cut
            // off.
            setLikeUser((";" + getLikeUser()).replace(";" + hostUser.getServiceId() + ";", ";").substring(1));
        }
    }
}
