/*
 * Shop employee record linking a user and a ShopModel, with working status, application status,
 * join time and a work image. Only applyStatus can be changed after creation, through its setter.
 * getUser turns the stored SchoolBaseUser into a User on each call.
 */
package net.calralix.wisdomcampus.model.market.v2;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.ConverntUtils;

/**
 * 店铺员工。userId 为员工的用户对象。
 */
public class ShopUser implements Serializable {

    private static final long serialVersionUID = 635483082443528L;

    private int id;
    /**
     * Holds the user object itself, not an id. It is read only through getUser.
     */
    private SchoolBaseUser userId;
    private ShopModel shopId;
    private int status;
    private int applyStatus;
    private String joinTime;
    private String workImg;

    public int getId() {
        return id;
    }

    public ShopModel getShopId() {
        return shopId;
    }

    public int getStatus() {
        return status;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    /**
     * applyStatus is the one writable field, so a local approval result can be recorded on this
     * object without rebuilding it.
     */
    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getWorkImg() {
        return workImg;
    }

    /**
     * Null in, null out: with no linked user it returns null. Otherwise it converts again on each
     * call, because the result is not stored.
     */
    public User getUser() {
        if (userId == null) {
            return null;
        }
        return ConverntUtils.converntUser(userId, 4);
    }
}
