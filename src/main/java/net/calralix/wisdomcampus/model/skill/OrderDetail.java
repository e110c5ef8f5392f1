/*
 * Single line of an order: product, quantity, price, status, remark, review state, payment and
 * courier data. Two booleans hold local display state. Several fields repeat the ones on Order,
 * including status, payment, courier company and number, and commentStatus. They are separate
 * copies, so a change on one object does not reach the other. Most server fields are read-only,
 * and only the repeated fields and the two display flags have setters.
 */
package net.calralix.wisdomcampus.model.skill;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单明细。sequence 与 hasNext 只在本地列表显示时使用。
 */
public class OrderDetail implements Serializable {

    private static final long serialVersionUID = 2881318238928785L;

    private int id;
    private String orderKey;
    /**
     * The product this line refers to, held as a full OmsSku object. It may be null.
     */
    private OmsSku sku;
    /**
     * Boxed Integer, so a missing quantity is null, not 0. Unboxing it without a check throws.
     */
    private Integer qty;
    /**
     * Line price kept as an exact BigDecimal. It may be null.
     */
    private BigDecimal prices;
    private int status;
    private String remark;
    /**
     * Stored as text, with "0" meaning not reviewed, so compare it as a string.
     */
    private String commentStatus; // "0" 未评价
    private String addTime;
    private int payment;
    private int carriageCompany;
    private String carriageNumber;
    /**
     * Despite its name this is a boolean flag, not a number. It is false until set.
     */
    private boolean sequence;
    /**
     * Defaults to false. It is kept only for list display and has no meaning from the server.
     */
    private boolean hasNext;

    public String getOrderKey() {
        return orderKey;
    }

    public OmsSku getSku() {
        return sku;
    }

    public Integer getQty() {
        return qty;
    }

    public BigDecimal getPrices() {
        return prices;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Updates only this line. The parent Order's status is not touched.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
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

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public int getCarriageCompany() {
        return carriageCompany;
    }

    public void setCarriageCompany(int carriageCompany) {
        this.carriageCompany = carriageCompany;
    }

    public String getCarriageNumber() {
        return carriageNumber;
    }

    public void setCarriageNumber(String carriageNumber) {
        this.carriageNumber = carriageNumber;
    }

    public boolean isSequence() {
        return sequence;
    }

    public void setSequence(boolean sequence) {
        this.sequence = sequence;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
