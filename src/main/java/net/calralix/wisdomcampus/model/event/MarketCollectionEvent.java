/*
 * Pairs a MarketGoods item with a type code: 1 for collection and 2 for cancelling it. Any other
 * int, including 0, matches neither constant.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.service.MarketGoods;

public class MarketCollectionEvent {

    public static final int COLLECTION = 1;

    public static final int COLLECTION_CANCEL = 2;

    private int type;
    private MarketGoods market;

    public MarketCollectionEvent(int type, MarketGoods market) {
        this.type = type;
        this.market = market;
    }

    public int getType() {
        return type;
    }

    public MarketGoods getMarket() {
        return market;
    }
}
