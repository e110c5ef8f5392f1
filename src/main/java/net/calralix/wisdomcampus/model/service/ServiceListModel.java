/*
 * Item for a mixed list whose type selects which payload slot applies: banner images, a grid set
 * or a group dynamic. The order value is carried for the caller.
 */
package net.calralix.wisdomcampus.model.service;

import java.util.List;

import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.group.GroupDynamic;

public class ServiceListModel {

    /**
     * Codes for the type field; the class does not check that type holds one of them or that the
     * matching slot is filled.
     */
    public static final int BANNER = 1;
    public static final int GRID = 2;
    public static final int GROUP = 3;
    /**
     * AD has no payload slot of its own in this class.
     */
    public static final int AD = 4;

    private int id;
    private int type;
    private List<AppImage> bannerImgs;
    private ServiceListItemGrids grids;
    private GroupDynamic groupDynamic;

    /**
     * Never read inside this class, so any use is up to callers.
     */
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AppImage> getBannerImgs() {
        return bannerImgs;
    }

    public void setBannerImgs(List<AppImage> bannerImgs) {
        this.bannerImgs = bannerImgs;
    }

    public ServiceListItemGrids getGrids() {
        return grids;
    }

    public void setGrids(ServiceListItemGrids grids) {
        this.grids = grids;
    }


    public GroupDynamic getGroupDynamic() {
        return groupDynamic;
    }

    public void setGroupDynamic(GroupDynamic groupDynamic) {
        this.groupDynamic = groupDynamic;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
