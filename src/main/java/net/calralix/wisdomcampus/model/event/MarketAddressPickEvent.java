/*
 * Holds the province, city and county of a picked address as strings fixed at construction. Each
 * is stored unchecked and may be null or empty.
 */
package net.calralix.wisdomcampus.model.event;

public class MarketAddressPickEvent {

    private String selectProvince;
    private String selectCity;
    private String selectCounty;

    public String getSelectProvince() {
        return selectProvince;
    }

    /**
     * The argument order is province, city, county; swapping two strings still compiles.
     */
    public MarketAddressPickEvent(String selectProvince, String selectCity, String selectCounty) {
        this.selectProvince = selectProvince;
        this.selectCity = selectCity;
        this.selectCounty = selectCounty;
    }

    public String getSelectCity() {
        return selectCity;
    }

    public String getSelectCounty() {
        return selectCounty;
    }

}
