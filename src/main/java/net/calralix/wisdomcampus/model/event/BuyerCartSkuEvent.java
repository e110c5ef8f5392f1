/*
 * Final-field message for the cart badge; the sender supplies msg already formatted, because
 * nothing here derives it from count.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 购物车商品数量变化：count 为商品条数，msg 为角标显示的文字（超过99显示"99+"）
 */
public class BuyerCartSkuEvent {

    private final int count;
    private final String msg;

    public BuyerCartSkuEvent(int count, String msg) {
        this.count = count;
        this.msg = msg;
    }

    public int getCount() {
        return count;
    }

    public String getMsg() {
        return msg;
    }
}
