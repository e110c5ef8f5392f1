/*
 * Serializable settings of a promotion, which a Coupon holds through its promotionId field. Every
 * field is a plain int or string, including the shop, which is an int id here rather than the
 * ShopModel that Coupon keeps. The id field can only be read, while shopId and addUser can only be
 * set.
 */
package net.calralix.wisdomcampus.coupons.model;

import java.io.Serializable;

/**
 * 优惠活动。couponGrantType：0 APP端发放，1 其他方式；overlay：0 不和其他活动叠加，1 无限制；
 * couponRule：0 活动下只能领取一种优惠券，1 无限制；status：0 进行中，1 已结束。
 */
public class CouponPromotion implements Serializable {

    /**
     * Changing this value breaks reading of instances that were serialized with it.
     */
    private static final long serialVersionUID = 3215946018842937L;

    private int id;
    private String name;
    private String description;
    private int couponGrantType;
    private int overlay;
    private int couponRule;
    /**
     * There is no getter, and the value is 0 when the setter was never called.
     */
    private int shopId;
    private int status;
    private String addTime;
    private String addUser;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCouponGrantType() {
        return couponGrantType;
    }

    public void setCouponGrantType(int couponGrantType) {
        this.couponGrantType = couponGrantType;
    }

    public int getOverlay() {
        return overlay;
    }

    public void setOverlay(int overlay) {
        this.overlay = overlay;
    }

    public int getCouponRule() {
        return couponRule;
    }

    public void setCouponRule(int couponRule) {
        this.couponRule = couponRule;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }
}
