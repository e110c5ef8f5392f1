/*
 * Serializable product category of a shop, with id, owning shop, label, active flag, order,
 * creator and whether the user may drag or delete it. Several fields only have setters, so they
 * are written here but read elsewhere.
 */
package net.calralix.wisdomcampus.market2.model;

import java.io.Serializable;

/**
 * 店铺商品分类
 */
public class ShopSkuType implements Serializable {

    /**
     * A different value stops copies written with this one from deserializing.
     */
    private static final long serialVersionUID = 1689165555481464L;

    private int id;
    private int shopId;
    private String description;
    private int active;
    private int sequence;
    private String addUser;
    /**
     * Starts true on every new instance, and nothing in this class sets it false.
     */
    private boolean draggable = true; // 可拖动、可删除

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The shop id, active flag, order and creator have setters but no getters in this class.
     */
    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
