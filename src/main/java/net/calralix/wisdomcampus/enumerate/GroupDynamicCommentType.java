package net.calralix.wisdomcampus.enumerate;

/**
 * 详情界面列表的实体类型
 */
public enum GroupDynamicCommentType {
    /** 动态 */
    DYNAMIC,
    /** 评论 */
    COMMENT,
    /** 头标题 */
    TITLE;
}
