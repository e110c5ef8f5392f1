/*
 * Serializable record of a place picked on a map: its display name, full address, province, city,
 * county and street text, plus latitude and longitude. Being Serializable, it can be passed
 * between screens in an Intent or Bundle.
 */
package net.calralix.wisdomcampus.market2.model;

import java.io.Serializable;

/**
 * 地图上选中的位置
 */
public class LocationModel implements Serializable {

    /**
     * Changing this value breaks the deserialization of copies written with the old one.
     */
    private static final long serialVersionUID = 5210479713388514L;

    private String name;
    private String address;
    private String province;
    private String city;
    private String county;
    private String street;
    /**
     * Unset coordinates read as 0.0, the same as a real point at 0, 0, so a zero cannot show
     * whether a location was chosen.
     */
    private double latitude;
    private double longitude;

    /**
     * The text fields stay null until set, so callers that display them should expect null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
