/*
 * Serializable record of one shop's share of a cart: shop identity and owner contact, the running
 * total, the minimum order amount, a pickup flag and the shop's SKU lines. Because it is
 * Serializable it can travel in an Intent or Bundle, but only if the BuyerCartSku elements are
 * serializable as well, or writing fails. Every field starts null or 0 until a setter fills it.
 */
package net.calralix.wisdomcampus.market2.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import net.calralix.wisdomcampus.model.market.BuyerCartSku;

/**
 * 购物车中一个店铺的结算信息
 */
public class CartShopModel implements Serializable {

    /**
     * Fixed so that previously serialized copies still deserialize; a new value makes them
     * unreadable.
     */
    private static final long serialVersionUID = 4081214871607884L;

    /**
     * Boxed Integer, so an unset shop id reads as null, and unboxing it then throws a
     * NullPointerException.
     */
    private Integer shopId;
    private String shopName;
    private String shopIcon;
    private String shopUserId;
    private String shopUserName;
    private String shopUserPhone;
    /**
     * BigDecimal amounts compared with equals also compare scale, so 2.0 and 2.00 differ;
     * compareTo treats them as equal.
     */
    private BigDecimal total;
    private BigDecimal limitPrice; // 起送价
    /**
     * Plain int, so an unset value reads as 0, which is not the value 1 that the comment gives for
     * pickup.
     */
    private int selfTake; // 1 支持自取
    /**
     * Stays null until setSkuList runs, and the getter returns the same list the setter received.
     */
    private List<BuyerCartSku> skuList;

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopIcon() {
        return shopIcon;
    }

    public void setShopIcon(String shopIcon) {
        this.shopIcon = shopIcon;
    }

    public String getShopUserId() {
        return shopUserId;
    }

    public void setShopUserId(String shopUserId) {
        this.shopUserId = shopUserId;
    }

    public void setShopUserName(String shopUserName) {
        this.shopUserName = shopUserName;
    }

    public String getShopUserPhone() {
        return shopUserPhone;
    }

    public void setShopUserPhone(String shopUserPhone) {
        this.shopUserPhone = shopUserPhone;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(BigDecimal limitPrice) {
        this.limitPrice = limitPrice;
    }

    public int getSelfTake() {
        return selfTake;
    }

    public void setSelfTake(int selfTake) {
        this.selfTake = selfTake;
    }

    public List<BuyerCartSku> getSkuList() {
        return skuList;
    }

    public void setSkuList(List<BuyerCartSku> skuList) {
        this.skuList = skuList;
    }
}
