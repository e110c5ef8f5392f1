package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 社团活动评论分页结果
 */
public class SocietyActivityCommentServer extends ReturnPageModel<SocietyActivityComment> {
}
