/*
 * Holds the order status text and the receiver's name, phone and address for a purchase detail
 * view, with getters and setters.
 */
package net.calralix.wisdomcampus.order.model;

/**
 * 购买详情的订单状态与收货地址；show 为 false 时不显示地址
 */
public class PurchasedDetailAddressModel {

    private String status;
    private String name;
    private String mobile;
    private String address;
    /**
     * Starts true, so the address appears unless a caller turns it off.
     */
    private boolean show = true;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
