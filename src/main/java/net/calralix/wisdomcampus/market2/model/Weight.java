/*
 * Read-only weight range in kilograms with integer bounds, so fractional weights cannot be held.
 */
package net.calralix.wisdomcampus.market2.model;

/**
 * 物品重量区间（KG）
 */
public class Weight {

    private int weightMin;
    private int weightMax;

    public int getWeightMin() {
        return weightMin;
    }

    public int getWeightMax() {
        return weightMax;
    }
}
