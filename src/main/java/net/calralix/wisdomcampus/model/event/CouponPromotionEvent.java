/*
 * Carries only an int status, add (1) or update (2), with no object attached to say which item
 * changed.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 商家、团队等优惠卷事件
 */
public class CouponPromotionEvent {

    public static final int STATUS_ADD = 1;

    public static final int STATUS_UPDATE = 2;

    public CouponPromotionEvent(int status) {
        this.status = status;
    }

    private int status;

    public int getStatus() {
        return status;
    }
}
