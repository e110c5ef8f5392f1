/*
 * Order record shared by buyer and seller views. It holds the parties as raw SchoolBaseUser
 * records, money amounts as BigDecimal, delivery and consignee data, and a tree shape in which a
 * main order lists its sub-orders and each order holds a set of detail lines. The buyer and seller
 * Users come from ConverntUtils.converntUser on each call. Only status, payment, courier company
 * and number, and comment status can be changed locally. These setters touch only this Order,
 * never its subOrder or orderDetail entries.
 */
package net.calralix.wisdomcampus.model.skill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.utils.ConverntUtils;

/**
 * 订单。storerCode 为卖家，purchaserCode 为买家；主订单的 subOrder 为其子订单。
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 2015358511057395L;

    private int id;
    private String orderKey;
    private int type;
    private int status;
    /**
     * Per the inline note, only a value of 1 marks a main order, so a sub-order should hold 0 and
     * have no subOrder list of its own.
     */
    private int mainOrder; // 1 主订单，0 子订单
    /**
     * Holds Order objects of this same class, so the tree can be walked recursively. It may be
     * null.
     */
    private List<Order> subOrder;
    /**
     * A Set, so detail lines have no index order unless the implementation gives one. It may be
     * null.
     */
    private Set<OrderDetail> orderDetail;
    private SchoolBaseUser storerCode;
    private SchoolBaseUser purchaserCode;
    private int qty;
    /**
     * All amount fields are BigDecimal and may be null. No total is derived here, so payPrice is
     * only what was stored.
     */
    private BigDecimal prices;
    private BigDecimal payPrice;
    private BigDecimal carriagePrice;
    private BigDecimal couponDownPrice;
    private BigDecimal platformRate;
    private int payment;
    private String description;
    private String remark;
    private String expectionDate;
    private String consigneeName;
    private String consigneePhone;
    private String consigneeAddress;
    private int oneselfTake; // 1 自取
    private int carriageType;
    private int carriageCompany;
    private String carriageNumber;
    /**
     * Typed as ShopUser, not CarriageUser, so the deliverer here is a shop employee record.
     */
    private ShopUser carriageUserId; // 配送员
    /**
     * Kept as a string. "0" means not yet reviewed, so compare it as text, not as a number.
     */
    private String commentStatus; // "0" 未评价
    private String addTime;
    private String editTime;

    public String getOrderKey() {
        return orderKey;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this object. Sub-orders and details keep their own status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getMainOrder() {
        return mainOrder;
    }

    public List<Order> getSubOrder() {
        return subOrder;
    }

    public Set<OrderDetail> getOrderDetail() {
        return orderDetail;
    }

    public SchoolBaseUser getPurchaserCode() {
        return purchaserCode;
    }

    public int getQty() {
        return qty;
    }

    public BigDecimal getPrices() {
        return prices;
    }

    public BigDecimal getPayPrice() {
        return payPrice;
    }

    public BigDecimal getCarriagePrice() {
        return carriagePrice;
    }

    public BigDecimal getCouponDownPrice() {
        return couponDownPrice;
    }

    public BigDecimal getPlatformRate() {
        return platformRate;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public String getDescription() {
        return description;
    }

    public String getRemark() {
        return remark;
    }

    public String getExpectionDate() {
        return expectionDate;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public int getOneselfTake() {
        return oneselfTake;
    }

    public int getCarriageType() {
        return carriageType;
    }

    public int getCarriageCompany() {
        return carriageCompany;
    }

    /**
     * Courier company and number are also stored on each OrderDetail, and this setter does not
     * copy them there.
     */
    public void setCarriageCompany(int carriageCompany) {
        this.carriageCompany = carriageCompany;
    }

    public String getCarriageNumber() {
        return carriageNumber;
    }

    public void setCarriageNumber(String carriageNumber) {
        this.carriageNumber = carriageNumber;
    }

    public ShopUser getCarriageUserId() {
        return carriageUserId;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getEditTime() {
        return editTime;
    }

    /**
     * 卖家
     */
    public User getUser() {
        // Seller view: a missing storerCode gives null. Otherwise it converts on every call, with
        // no caching.
        if (storerCode == null) {
            return null;
        }
        return ConverntUtils.converntUser(storerCode, 4);
    }

    /**
     * 买家
     */
    public User getUserPurchaser() {
        // Buyer view, built the same way from purchaserCode. It returns null when that is missing.
        if (purchaserCode == null) {
            return null;
        }
        return ConverntUtils.converntUser(purchaserCode, 4);
    }
}
