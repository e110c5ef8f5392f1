/*
 * A coupon that a user has claimed, wrapping the Coupon object, with read-only fields and no
 * setters.
 */
package net.calralix.wisdomcampus.coupons.model;

import java.io.Serializable;

/**
 * 用户领取的优惠券
 */
public class CouponUser implements Serializable {

    private static final long serialVersionUID = 1286411436222731L;

    private int id;
    private Coupon couponId;
    private int usable; // 1 当前订单可用

    public Coupon getCouponId() {
        return couponId;
    }

    public int getUsable() {
        return usable;
    }
}
