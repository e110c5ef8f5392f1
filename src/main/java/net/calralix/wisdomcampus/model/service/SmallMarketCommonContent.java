/*
 * One tagged row of a mixed list. type says whether the row carries the goods item, a comment or a
 * title, and only that field is meant to be read.
 */
package net.calralix.wisdomcampus.model.service;

/**
 * 跳蚤市场详情列表的一行：type 1 商品，2 评论，3 标题。
 */
public class SmallMarketCommonContent {

    private int type;
    private MarketGoods market;
    private SmallMarketComment comment;
    private String title;

    public int getType() {
        return type;
    }

    public MarketGoods getMarket() {
        return market;
    }

    public SmallMarketComment getComment() {
        return comment;
    }

    public String getTitle() {
        return title;
    }
}
