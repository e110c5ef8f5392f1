/*
 * Tells listeners which cart items changed and how. The skus list is stored as passed, so later
 * changes to that list show through getSkus.
 */
package net.calralix.wisdomcampus.model.event;

import java.util.List;

import net.calralix.wisdomcampus.model.market.BuyerCartSku;

/**
 * 购物车商品的变化，type 0 为下单后移出购物车。
 */
public class CartSkuEvent {

    private int type;
    private List<BuyerCartSku> skus;

    public CartSkuEvent(int type, List<BuyerCartSku> skus) {
        this.type = type;
        this.skus = skus;
    }

    public int getType() {
        return type;
    }

    public List<BuyerCartSku> getSkus() {
        return skus;
    }
}
