/*
 * One row of the order confirmation list. Type picks whether address or goodsModel carries the
 * row, and time and message hold extra text set alongside it. Every field has a plain getter and
 * setter, and nothing ties type to the other fields.
 */
package net.calralix.wisdomcampus.model.market;

import net.calralix.wisdomcampus.model.Address;

/**
 * 确认订单列表的一项：type 0 为收货地址，1 为商品
 */
public class OrderModel {

    private int type;
    private Address address;
    /**
     * Holds the cart item itself, so changes made to that BuyerCartSku elsewhere show here.
     */
    private BuyerCartSku goodsModel;
    private String time;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public BuyerCartSku getGoodsModel() {
        return goodsModel;
    }

    public void setGoodsModel(BuyerCartSku goodsModel) {
        this.goodsModel = goodsModel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
