/*
 * Holds a shop's coupon state: a flag plus available and unavailable coupon lists.
 */
package net.calralix.wisdomcampus.coupons.model;

import java.util.List;

/**
 * 店铺优惠券领取状态
 */

public class ShopCouponModel{

    /**
     * The flag and both lists are stored and returned as given, with no checks. A list that was
     * never set stays null.
     */
    private boolean hasCoupon;
    private List<Coupon> availableList;
    private List<Coupon> unavailableList;

    public boolean isHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public List<Coupon> getAvailableList() {
        return availableList;
    }

    public void setAvailableList(List<Coupon> availableList) {
        this.availableList = availableList;
    }

    public List<Coupon> getUnavailableList() {
        return unavailableList;
    }

    public void setUnavailableList(List<Coupon> unavailableList) {
        this.unavailableList = unavailableList;
    }
}
