/*
 * Serializable pickup-point record with a name and coordinates. It has getters only and is filled
 * by field-level means such as deserialization.
 */
package net.calralix.wisdomcampus.model.market;

import java.io.Serializable;

/**
 * 学校的快递取件点
 */
public class SchoolExpressAddress implements Serializable {

    private static final long serialVersionUID = 6614320581970047L;

    private String addressName;
    /**
     * Doubles default to 0.0 when absent, which cannot be told apart from a real zero coordinate.
     */
    private double latitude;
    private double longitude;

    public String getAddressName() {
        return addressName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
