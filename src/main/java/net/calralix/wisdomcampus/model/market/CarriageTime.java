/*
 * Serializable holder for one delivery-time description, read through its single getter and filled
 * by field-level means such as deserialization.
 */
package net.calralix.wisdomcampus.model.market;

import java.io.Serializable;

/**
 * 配送时段：在此时段内下单的送达时间说明
 */
public class CarriageTime implements Serializable {

    private static final long serialVersionUID = 3081915327440158L;

    private String carriageTimeDescription;

    public String getCarriageTimeDescription() {
        return carriageTimeDescription;
    }
}
