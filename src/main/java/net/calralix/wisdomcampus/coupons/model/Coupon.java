/*
 * Serializable value object for one coupon that holds its promotion and its shop as whole nested
 * objects, not as ids. Amounts and discounts are BigDecimal, and dates and editor fields are plain
 * strings. The boxed Integer and Long fields can be null, whereas the int fields fall back to 0.
 * The getters and setters only store and return values, and no field is checked or converted.
 */
package net.calralix.wisdomcampus.coupons.model;

import java.io.Serializable;
import java.math.BigDecimal;

import net.calralix.wisdomcampus.model.market.ShopModel;

/**
 * 优惠券。type：0 满减（amount/conditionAmount），1 折扣（sellDiscount/sellDiscountCondition）；
 * valid：0 固定日期（validityDateStart/End），1 领取后 validityDateRelative 天内有效。
 */
public class Coupon implements Serializable {

    /**
     * Changing this value makes instances serialized with the current value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1463500050486980L;

    /**
     * There is no setter, so this stays 0 unless deserialization fills it.
     */
    private int id;
    /**
     * Holds the whole promotion object despite the Id suffix, and it can only be written because
     * there is no getter.
     */
    private CouponPromotion promotionId;
    private String name;
    private String content;
    private int status;
    private int type;
    private int actionRange; // 0 全平台，1 本店铺
    /**
     * Holds the shop object itself despite the name, while CouponPromotion keeps its shop as a
     * plain int.
     */
    private ShopModel shopId;
    /**
     * Write-only here: there is a setter but no getter.
     */
    private int schoolId;
    /**
     * BigDecimal keeps money exact, but compare values with compareTo, because equals also checks
     * scale, so 2.0 and 2.00 are not equal.
     */
    private BigDecimal amount;
    private BigDecimal conditionAmount;
    private BigDecimal sellDiscount;
    private BigDecimal sellDiscountCondition;
    /**
     * Boxed, so null means not given rather than 0, and unboxing a null total or remaining throws
     * NullPointerException.
     */
    private Integer total;
    private Integer remaining;
    private int restriction;
    private int level;
    private int valid;
    /**
     * Dates are kept as raw strings, and nothing here parses them or checks their format.
     */
    private String validityDateStart;
    private String validityDateEnd;
    /**
     * Boxed and may be null, so read it as a Long rather than unboxing it blindly.
     */
    private Long validityDateRelative;
    /**
     * Audit fields have setters only.
     */
    private String addTime;
    private String addUser;
    private String editTime;
    private String editUser;

    public int getId() {
        return id;
    }

    public void setPromotionId(CouponPromotion promotionId) {
        this.promotionId = promotionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getActionRange() {
        return actionRange;
    }

    public void setActionRange(int actionRange) {
        this.actionRange = actionRange;
    }

    public ShopModel getShopId() {
        return shopId;
    }

    public void setShopId(ShopModel shopId) {
        this.shopId = shopId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getConditionAmount() {
        return conditionAmount;
    }

    public void setConditionAmount(BigDecimal conditionAmount) {
        this.conditionAmount = conditionAmount;
    }

    public BigDecimal getSellDiscount() {
        return sellDiscount;
    }

    public void setSellDiscount(BigDecimal sellDiscount) {
        this.sellDiscount = sellDiscount;
    }

    public BigDecimal getSellDiscountCondition() {
        return sellDiscountCondition;
    }

    public void setSellDiscountCondition(BigDecimal sellDiscountCondition) {
        this.sellDiscountCondition = sellDiscountCondition;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getRemaining() {
        return remaining;
    }

    public void setRemaining(Integer remaining) {
        this.remaining = remaining;
    }

    public int getRestriction() {
        return restriction;
    }

    public void setRestriction(int restriction) {
        this.restriction = restriction;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public String getValidityDateStart() {
        return validityDateStart;
    }

    public void setValidityDateStart(String validityDateStart) {
        this.validityDateStart = validityDateStart;
    }

    public String getValidityDateEnd() {
        return validityDateEnd;
    }

    public void setValidityDateEnd(String validityDateEnd) {
        this.validityDateEnd = validityDateEnd;
    }

    public Long getValidityDateRelative() {
        return validityDateRelative;
    }

    public void setValidityDateRelative(Long validityDateRelative) {
        this.validityDateRelative = validityDateRelative;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public void setEditUser(String editUser) {
        this.editUser = editUser;
    }
}
