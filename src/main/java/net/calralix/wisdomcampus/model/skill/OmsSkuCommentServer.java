package net.calralix.wisdomcampus.model.skill;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 商品评论分页结果
 */
public class OmsSkuCommentServer extends ReturnPageModel<OmsSkuComment> {
}
