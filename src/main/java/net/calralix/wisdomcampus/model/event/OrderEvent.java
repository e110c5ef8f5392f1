/*
 * Pairs an order with the side whose view it concerns; the constructor sets both values and the
 * getters read them, with no further logic.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.skill.Order;

/**
 * 订单变动事件。type：1 卖方，2 买方（与 MyOrderDetailActivity.USER_SELLER / USER_PURCHASER 相同）
 */
public class OrderEvent {

    private int type;
    private Order order;

    public OrderEvent(int type, Order order) {
        this.type = type;
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public Order getOrder() {
        return order;
    }
}
