/*
 * Groups a campus area's name and id with the list of its buildings, all set and read through
 * plain accessors.
 */
package net.calralix.wisdomcampus.model.classroom;

import java.util.List;

/**
 * 校区实体类
 */
public class SchoolAreaAndBuilding {

    // 校区名称
    private String schoolAreaName;

    // 校区的ID
    private String schoolAreaId;

    // 楼房的集合
    private List<Building> buildings;

    public String getSchoolAreaName() {
        return schoolAreaName;
    }

    public void setSchoolAreaName(String schoolAreaName) {
        this.schoolAreaName = schoolAreaName;
    }

    public String getSchoolAreaId() {
        return schoolAreaId;
    }

    public void setSchoolAreaId(String schoolAreaId) {
        this.schoolAreaId = schoolAreaId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this object;
     * null until setBuildings is called.
     */
    public List<Building> getBuildings() {
        return buildings;
    }

    public void setBuildings(List<Building> buildings) {
        this.buildings = buildings;
    }
}
