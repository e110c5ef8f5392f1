/*
 * Read-only entry for a market home-page function: label, icon, the link it opens, an on/off
 * state, its sort position and an attached shop.
 */
package net.calralix.wisdomcampus.market2.model;

import net.calralix.wisdomcampus.model.market.ShopModel;

/**
 * 市场首页的功能入口
 */
public class MarketFunction {

    private String name;
    private String icon;
    private String triggerUrl;
    /**
     * An unset value reads as 0, which counts as not opened.
     */
    private int functionSwitch; // 1 开通，0 未开通，2 已暂停
    private int sequence;
    /**
     * Null unless the data supplies a shop.
     */
    private ShopModel superMarket;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getTriggerUrl() {
        return triggerUrl;
    }

    public int getFunctionSwitch() {
        return functionSwitch;
    }

    public int getSequence() {
        return sequence;
    }

    public ShopModel getSuperMarket() {
        return superMarket;
    }
}
