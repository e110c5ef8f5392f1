/*
 * Holds the amounts of one order as BigDecimal: delivery fee, coupon reduction, goods total and
 * amount to pay. It only stores and returns them, so any rule linking the four values comes from
 * whoever fills the object.
 */
package net.calralix.wisdomcampus.market2.model;

import java.math.BigDecimal;

public class OrderPrice {

    private BigDecimal carriagePrice;//快递费
    private BigDecimal couponDownPrice;//优惠券减免
    private BigDecimal prices;//商品金额
    private BigDecimal payPrice;//付款金额

    public BigDecimal getCarriagePrice() {
        return carriagePrice;
    }

    public void setCarriagePrice(BigDecimal carriagePrice) {
        this.carriagePrice = carriagePrice;
    }

    public BigDecimal getCouponDownPrice() {
        return couponDownPrice;
    }

    public void setCouponDownPrice(BigDecimal couponDownPrice) {
        this.couponDownPrice = couponDownPrice;
    }

    public BigDecimal getPrices() {
        return prices;
    }

    public void setPrices(BigDecimal prices) {
        this.prices = prices;
    }

    public BigDecimal getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(BigDecimal payPrice) {
        this.payPrice = payPrice;
    }
}
