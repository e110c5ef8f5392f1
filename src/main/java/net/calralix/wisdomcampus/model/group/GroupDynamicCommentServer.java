package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 圈子动态评论分页结果
 */
public class GroupDynamicCommentServer extends ReturnPageModel<CircleDynamicComment> {
}
