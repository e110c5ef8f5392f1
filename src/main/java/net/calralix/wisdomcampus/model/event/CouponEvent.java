/*
 * Pairs a Coupon with an int status code; both are set in the constructor and only read through
 * getters.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.coupons.model.Coupon;

public class CouponEvent {

    public static final int STATUS_SELECTED = 1;

    public static final int STATUS_ADD = 0;

    private Coupon coupon;
    private int status;

    /**
     * The arguments come status first, then coupon, which is the reverse of the field order above.
     */
    public CouponEvent(int status, Coupon coupon) {
        this.coupon = coupon;
        this.status = status;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public int getStatus() {
        return status;
    }
}
