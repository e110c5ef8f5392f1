/*
 * Holds the four price figures of a purchase detail as ready-to-show strings. No arithmetic
 * happens here, so total is whatever the caller sets and is not derived from price, fare and
 * couponPrice.
 */
package net.calralix.wisdomcampus.order.model;

/**
 * 购买详情的价格：商品金额、运费、优惠券减免、实付款
 */
public class PurchasedDetailPriceModel {

    private String price;
    private String fare;
    private String couponPrice;
    private String total;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
