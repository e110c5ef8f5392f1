/*
 * Request parameters pairing a shop with a user. shopId is a primitive, so it is 0 when never set.
 */
package net.calralix.wisdomcampus.coupons.model;

/**
 * 查询店铺优惠券的参数：店铺及当前用户
 */
public class TempShopCouponModel {

    private int shopId;
    private String userNo;

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
