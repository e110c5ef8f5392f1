/*
 * Serializable shipping address: region text, street detail, recipient name and contact, sex code,
 * coordinates, optional school and building ids and a default flag. It can pass between screens in
 * an Intent or Bundle. The id has only a getter, so new instances carry id 0 unless it is set by
 * other means.
 */
package net.calralix.wisdomcampus.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

    /**
     * Copies written with another value fail to deserialize.
     */
    private static final long serialVersionUID = 405248448741699L;

    private long id;
    private String province;
    private String city;
    private String county;
    private String street;
    private String address;
    private String name;
    private String contact;
    /**
     * Boxed, so a missing sex reads as null; unboxing it with a plain int throws a
     * NullPointerException.
     */
    private Integer sex; // 112 男，113 女
    /**
     * Unset coordinates read as 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * School and building ids are boxed Longs, so an address without them keeps null rather than
     * 0.
     */
    private Long schoolId;
    private Long buildingId;
    /**
     * Any value other than 1, including the unset 0, means the address is not the default.
     */
    private int defaultStatus; // 1 默认地址

    public long getId() {
        return id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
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

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }
}
