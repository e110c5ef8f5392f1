/*
 * Comment on a circle post that points at its post by int id and carries its own picture paths; it
 * has getters only and is not Serializable.
 */
package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

/**
 * 圈子动态评论实体
 */
public class CircleDynamicComment {

    private int id;
    private int circleDynamicId;
    private String content;
    private String picPaths;
    private SchoolBaseUser addUser;
    /**
     * The time as text, while GroupDynamicComment stores a long.
     */
    private String addTime;

    public int getId() {
        return id;
    }

    public int getCircleDynamicId() {
        return circleDynamicId;
    }

    public String getContent() {
        return content;
    }

    public String getPicPaths() {
        return picPaths;
    }

    public SchoolBaseUser getAddUser() {
        return addUser;
    }

    public String getAddTime() {
        return addTime;
    }
}
