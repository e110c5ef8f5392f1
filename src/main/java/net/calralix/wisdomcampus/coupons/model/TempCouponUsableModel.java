/*
 * Request parameters for asking which coupons can be used, filled through setters only. Every
 * field is boxed, so a setter that is never called leaves null rather than 0.
 */
package net.calralix.wisdomcampus.coupons.model;

import java.math.BigDecimal;

/**
 * 查询可用优惠券的参数，未设置的项不写入 JSON。
 */
public class TempCouponUsableModel {

    private String userNo;
    private Integer shopId;
    private BigDecimal amount;
    private Integer pageNo;
    private Integer pageSize;

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
