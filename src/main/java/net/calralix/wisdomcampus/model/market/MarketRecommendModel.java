/*
 * One row of a mixed recommendation list. Type says whether title, shop or goods carries the row's
 * data, and every field has a plain getter and setter with no checks.
 */
package net.calralix.wisdomcampus.model.market;

import java.util.List;

import net.calralix.wisdomcampus.model.skill.OmsSku;

/**
 * 推荐列表的一项：type 为标题、店铺或商品行
 */
public class MarketRecommendModel {

    private int type;
    private String title;
    private ShopModel shop;
    /**
     * Null until setGoods is called, so readers must allow for null.
     */
    private List<OmsSku> goods;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ShopModel getShop() {
        return shop;
    }

    public void setShop(ShopModel shop) {
        this.shop = shop;
    }

    public List<OmsSku> getGoods() {
        return goods;
    }

    public void setGoods(List<OmsSku> goods) {
        this.goods = goods;
    }
}
