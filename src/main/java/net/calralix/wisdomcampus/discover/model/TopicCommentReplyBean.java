/*
 * Serializable model of one reply to a topic comment, with text, a semicolon-separated picture
 * string, like data and two server-side users, addUser and replyUser. getLocalAddUser and
 * getLocalReplyUser each prefer a User set directly and otherwise convert the matching server user
 * when asked. getPicList and the like methods follow the same rules as in TopicCommentBean.
 * Pictures come back as a filtered URL list, and likes update likeCount together with the
 * semicolon-terminated likeUser id list for the user from LoginCheck.getLoginedUser, on this
 * object only.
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

public class TopicCommentReplyBean implements Serializable {
    /** 主键 */
    public int id;

    /** 评论ID */
    private TopicCommentBean commentId;

    /** 回复内容 */
    private String comment;

    /** 图片 */
    private String picture;

    /** 承接序号 */
    private int sequence;

    /** 创建用户 */
    private SchoolBaseUser addUser;

    /** 创建时间 */
    private String addTime;

    /** 回复用户 */
    private SchoolBaseUser replyUser;


    /** 点赞数 */
    private int likeCount;

    /** 是否可见 */
    private int visibility;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TopicCommentBean getCommentId() {
        return commentId;
    }

    public void setCommentId(TopicCommentBean commentId) {
        this.commentId = commentId;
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

    public void setAddUser(SchoolBaseUser addUser) {
        this.addUser = addUser;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public SchoolBaseUser getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(SchoolBaseUser replyUser) {
        this.replyUser = replyUser;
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

    /**
     * Directly set Users; when non-null they win over converting addUser or replyUser.
     */
    private User localAddUser;
    private User localReplyUser;

    /**
     * Returns localAddUser if set, else converts addUser through ConverntUtils.converntUser each
     * time it is called, else null.
     */
    public User getLocalAddUser() {
        if (localAddUser != null) {
            return localAddUser;
        }
        if (getAddUser() != null) {
            return ConverntUtils.converntUser(getAddUser(), 4);
        }
        return null;
    }

    public void setLocalAddUser(User localAddUser) {
        this.localAddUser = localAddUser;
    }

    public void setLocalReplyUser(User localReplyUser) {
        this.localReplyUser = localReplyUser;
    }

    /**
     * Same fallback order for the reply user: localReplyUser, then a conversion of replyUser, then
     * null.
     */
    public User getLocalReplyUser() {
        if (localReplyUser != null) {
            return localReplyUser;
        }
        if (getReplyUser() != null) {
            return ConverntUtils.converntUser(getReplyUser(), 4);
        }
        return null;
    }

    /**
     * Null for a null or empty picture string; otherwise only entries beginning with "http" are
     * kept, in their original order.
     */
    public ArrayList<String> getPicList() {
        ArrayList<String> list = new ArrayList<>();
        String imgs = getPicture();
        if (TextUtils.isEmpty(imgs)) {
            return null;
        }
        String[] array = imgs.split(";");
        for (String url : array) {
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                // Each single backslash becomes a slash, turning http\a\b.jpg into http/a/b.jpg.
                url = url.replaceAll("\\\\", "/");
                list.add(url);
            }
        }
        return list;
    }

    /**
     * Liking users' service ids, each ended by a semicolon, such as "7;15;".
     */
    private String likeUser;

    public String getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(String likeUser) {
        this.likeUser = likeUser;
    }

    /**
     * Requires a logged-in user and a non-empty likeUser before asking StringUtils.containsId
     * about the user's service id.
     */
    public boolean isLike() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser == null)
            return false;
        return !StringUtils.isNullOrEmpty(getLikeUser()) && StringUtils.containsId(getLikeUser(), hostUser.getServiceId());
    }

    public void addLikeCount() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser != null) {
            setLikeCount(getLikeCount() + 1);
            // A null list counts as empty: with id 7 it becomes "7;", and "7;" becomes "7;15;"
            // when id 15 is added.
            setLikeUser((getLikeUser() == null ? "" : getLikeUser()) + hostUser.getServiceId() + ";");
        }
    }

    public void deleteLikeCount() {
        User hostUser = LoginCheck.getLoginedUser();
        if (hostUser != null) {
            // Decrements but clamps at zero, so a count of 1 or 0 ends at 0.
            setLikeCount(getLikeCount() - 1 >= 1 ? getLikeCount() - 1 : 0);
            // The temporary leading semicolon makes every id, including the first, match ";id;":
            // removing 7 from "7;15;" goes ";7;15;" to ";15;" to "15;".
            setLikeUser((";" + getLikeUser()).replace(";" + hostUser.getServiceId() + ";", ";").substring(1));
        }
    }
}
