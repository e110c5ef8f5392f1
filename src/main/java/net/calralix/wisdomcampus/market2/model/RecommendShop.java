/*
 * Gson target for the recommended-shop response: two ShopModel lists, the school's shops and the
 * nearby shops, filled from JSON keys with the same names; a missing key leaves its list null.
 */
package net.calralix.wisdomcampus.market2.model;

import java.util.List;

import net.calralix.wisdomcampus.model.market.ShopModel;

public class RecommendShop {

    private List<ShopModel> schoolShop;
    private List<ShopModel> aroundShop;

    public List<ShopModel> getSchoolShop() {
        return schoolShop;
    }

    public void setSchoolShop(List<ShopModel> schoolShop) {
        this.schoolShop = schoolShop;
    }

    public List<ShopModel> getAroundShop() {
        return aroundShop;
    }

    public void setAroundShop(List<ShopModel> aroundShop) {
        this.aroundShop = aroundShop;
    }
}
