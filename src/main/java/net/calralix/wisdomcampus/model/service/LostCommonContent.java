/*
 * One tagged row of a mixed list. type says which of lost, comment or title the row carries, and
 * the other fields are not meant for that row.
 */
package net.calralix.wisdomcampus.model.service;

/**
 * 失物详情列表的一行：type 1 失物招领，2 评论，3 标题。
 */
public class LostCommonContent {

    private int type;
    private LostFind lost;
    private LostFindComment comment;
    private String title;

    public int getType() {
        return type;
    }

    public LostFind getLost() {
        return lost;
    }

    public LostFindComment getComment() {
        return comment;
    }

    public String getTitle() {
        return title;
    }
}
