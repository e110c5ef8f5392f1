/*
 * Tagged row for a service detail list. Its type, order number, service and comment are all set
 * through setters. Nothing ties type to which of omsSku or comment is set, so the code that builds
 * rows must keep them consistent.
 */
package net.calralix.wisdomcampus.model.skill;

/**
 * 服务详情列表的一行：type 1 为服务本身（omsSku），type 2 为一条评论（comment）。
 */
public class SkillServiceItemModel {

    private int type;
    /**
     * Set through setOrder. The class itself never reads it.
     */
    private int order;
    private OmsSku omsSku;
    private OmsSkuComment comment;

    public int getType() {
        return type;
    }

    /**
     * Rows read by type alone should have the matching object set: omsSku for 1, comment for 2.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public OmsSku getOmsSku() {
        return omsSku;
    }

    public void setOmsSku(OmsSku omsSku) {
        this.omsSku = omsSku;
    }

    public OmsSkuComment getComment() {
        return comment;
    }

    public void setComment(OmsSkuComment comment) {
        this.comment = comment;
    }
}
