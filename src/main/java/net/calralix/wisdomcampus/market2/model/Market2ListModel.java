/*
 * Holds one row of a mixed market list: type says whether the row carries the banner images, the
 * grid of functions or a single shop, and the fields for the other kinds are left as they are.
 */
package net.calralix.wisdomcampus.market2.model;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.service.AppFunction;

public class Market2ListModel {

    /**
     * The three row kinds. A row whose type is never set keeps the int default 0, which is
     * TYPE_BANNER.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_SHOP = 2;

    private int type;

    /**
     * Both lists start empty, so their getters return null only if a setter was given null.
     */
    private List<AppImage> bannerList = new ArrayList<>();
    private List<AppFunction> gridList = new ArrayList<>();

    private ShopModel shop;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AppImage> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<AppImage> bannerList) {
        this.bannerList = bannerList;
    }

    public List<AppFunction> getGridList() {
        return gridList;
    }

    public void setGridList(List<AppFunction> gridList) {
        this.gridList = gridList;
    }

    public ShopModel getShop() {
        return shop;
    }

    public void setShop(ShopModel shop) {
        this.shop = shop;
    }
}
