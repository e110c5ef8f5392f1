/*
 * Holds a building's id and name and the School it belongs to, read only through getters; schoolId
 * holds a whole School object, not a number.
 */
package net.calralix.wisdomcampus.market2.model;

import net.calralix.wisdomcampus.model.School;

/**
 * 学校的楼号（收货地址用）
 */
public class Building {

    private long id;
    private String name;
    private School schoolId;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public School getSchoolId() {
        return schoolId;
    }
}
