package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 社团动态评论分页结果
 */
public class SocietyDynamicCommentServer extends ReturnPageModel<SocietyDynamicComment> {
}
