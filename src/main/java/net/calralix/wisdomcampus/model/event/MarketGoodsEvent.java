/*
 * Names which field of a MarketGoods changed and carries the goods object. UPDATE_COUNT (1) is the
 * only field code declared, and the constructor accepts any int.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.service.MarketGoods;

public class MarketGoodsEvent {

    public final static int UPDATE_COUNT = 1;

    private int field;
    private MarketGoods market;

    public MarketGoodsEvent(int field, MarketGoods market) {
        this.field = field;
        this.market = market;
    }

    public int getField() {
        return field;
    }

    public MarketGoods getMarket() {
        return market;
    }
}
