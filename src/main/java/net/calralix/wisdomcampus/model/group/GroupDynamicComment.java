/*
 * Mutable screen-side comment on a circle post, with the author as a User, the time as a long and
 * the pictures as a list. It is Serializable, so it can be written out as a whole.
 */
package net.calralix.wisdomcampus.model.group;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的圈子动态评论
 */
public class GroupDynamicComment implements Serializable {

    private static final long serialVersionUID = 769265979791016L;

    private int id;
    /**
     * Int id of the post the comment belongs to, like CircleDynamicComment's circleDynamicId.
     */
    private int dynamicId;
    private User user;
    private String content;
    /**
     * A long rather than the text addTime that CircleDynamicComment uses, so copying between them
     * requires a conversion.
     */
    private long time;
    /**
     * Null until setImgs is called.
     */
    private ArrayList<String> imgs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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
}
