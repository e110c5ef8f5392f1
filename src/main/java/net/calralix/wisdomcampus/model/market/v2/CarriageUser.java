/*
 * Read-only profile of a delivery rider: application state, working state, a work image, a
 * finished-count and the linked user record. The two status codes are separate numbers, so a rider
 * can be approved yet busy. The linked record is turned into a User each time it is asked for.
 */
package net.calralix.wisdomcampus.model.market.v2;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;

/**
 * 小骑手（配送员）。userId 为骑手的用户对象；applyStatus：338 申请中，339 已通过，340 未通过，460 已离职；
 * status：332 空闲（正在接单），334 忙碌（停止接单）。
 */
public class CarriageUser implements Serializable {

    private static final long serialVersionUID = 4407611802639213L;

    private int id;
    /**
     * Holds a whole SchoolBaseUser object, not a numeric id, despite its name.
     */
    private SchoolBaseUser userId;
    private int applyStatus;
    private String applyRefuseReason;
    private int status;
    private String workImg;
    private int finishTotal;

    public int getId() {
        return id;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getApplyRefuseReason() {
        return applyRefuseReason;
    }

    public int getStatus() {
        return status;
    }

    public String getWorkImg() {
        return workImg;
    }

    public int getFinishTotal() {
        return finishTotal;
    }

    /**
     * Returns null when no linked record is set. Otherwise it calls ConverntUtils.converntUser
     * with 4 on every call, because nothing is cached here.
     */
    public User getUser() {
        if (userId == null) {
            return null;
        }
        return ConverntUtils.converntUser(userId, 4);
    }
}
