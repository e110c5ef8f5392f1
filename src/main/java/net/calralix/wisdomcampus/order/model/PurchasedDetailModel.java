/*
 * One row of a purchase detail list: a type code plus three optional payloads (an address block,
 * an order line and a price block).
 */
package net.calralix.wisdomcampus.order.model;

import net.calralix.wisdomcampus.model.skill.OrderDetail;

/**
 * 购买详情列表中的一行。type：0 地址，1 商品，2 价格
 */
public class PurchasedDetailModel {

    /**
     * Nothing here ties type to the payload fields; any of them can be set or left null regardless
     * of type, so readers must pick the field that matches the code.
     */
    private int type;
    private PurchasedDetailAddressModel address;
    private OrderDetail orderDetail;
    private PurchasedDetailPriceModel price;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PurchasedDetailAddressModel getAddress() {
        return address;
    }

    public void setAddress(PurchasedDetailAddressModel address) {
        this.address = address;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    public PurchasedDetailPriceModel getPrice() {
        return price;
    }

    public void setPrice(PurchasedDetailPriceModel price) {
        this.price = price;
    }
}
