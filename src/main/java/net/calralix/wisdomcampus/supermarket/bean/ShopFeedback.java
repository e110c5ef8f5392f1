/*
 * Holds the platform code, shop id and user id of one shop visit, each filled in through its own
 * setter.
 */
package net.calralix.wisdomcampus.supermarket.bean;

/**
 * 店铺访问反馈：哪个平台的哪个用户打开了哪个店铺
 */
public class ShopFeedback {

    private int platform;
    private int shopId;
    private String userId;

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
