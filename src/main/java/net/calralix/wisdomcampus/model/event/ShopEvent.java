/*
 * Pairs a ShopModel with a status of add (1) or update (2). Both are set in the constructor and
 * only read afterwards.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.market.ShopModel;

public class ShopEvent {

    public final static int STATUS_ADD = 1;
    public final static int STATUS_UPDATE = 2;

    private int status;
    private ShopModel shop;

    public ShopEvent(int status, ShopModel shop) {
        this.status = status;
        this.shop = shop;
    }

    public int getStatus() {
        return status;
    }

    public ShopModel getShop() {
        return shop;
    }
}
