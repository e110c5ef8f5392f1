/*
 * Serializable model of one discover board (topic), with its titles, description, logo and cover
 * image paths and a numeric type. Fields have getters only, so they are filled in by whatever
 * builds the object from data, not by callers.
 */
package net.calralix.wisdomcampus.discover.model;

import java.io.Serializable;

/**
 * 发现板块（话题）
 */
public class TopicBean implements Serializable {

    /** 主键 */
    private int id;

    /** 标题 */
    private String title;

    /** 副标题 */
    private String subTitle;

    /** 描述 */
    private String description;

    /** 图标 */
    private String logoImage;

    /** 封面 */
    private String coverImage;

    /** 板块类型（数据字典 topicType） */
    private long type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public long getType() {
        return type;
    }
}
