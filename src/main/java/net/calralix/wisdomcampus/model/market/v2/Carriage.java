/*
 * Read-only record of one delivery: the order key, a numeric status, start and end time strings,
 * and the rider's income as a BigDecimal. It has no setters, so other code can only read these
 * values.
 */
package net.calralix.wisdomcampus.model.market.v2;

import java.math.BigDecimal;

/**
 * 一次派送。orderkey 为派送的订单；status：335 派送中，336 已完成（待结算），337 已结算；totalPrice 为骑手的派送收入。
 */
public class Carriage {

    private String orderkey;
    private int status;
    private String startTime;
    private String endTime;
    /**
     * A BigDecimal keeps the amount exact. It is null when no value was filled in.
     */
    private BigDecimal totalPrice;

    public String getOrderkey() {
        return orderkey;
    }

    public int getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }
}
