/*
 * Carries a list of ShopSkuType with a status, and only success (0) is declared. The list is
 * stored by reference, so later changes to it are visible through getTypeList.
 */
package net.calralix.wisdomcampus.model.event;

import java.util.List;

import net.calralix.wisdomcampus.market2.model.ShopSkuType;

public class ShopSkuTypeEvent {

    public final static int STATUS_SUCCESS = 0;

    private int status;
    private List<ShopSkuType> typeList;

    public ShopSkuTypeEvent(int status, List<ShopSkuType> typeList) {
        this.status = status;
        this.typeList = typeList;
    }

    public int getStatus() {
        return status;
    }

    public List<ShopSkuType> getTypeList() {
        return typeList;
    }
}
