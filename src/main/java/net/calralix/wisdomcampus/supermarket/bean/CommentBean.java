package net.calralix.wisdomcampus.supermarket.bean;

/**
 * 商品评论（示例数据用）
 */
public class CommentBean {
}
