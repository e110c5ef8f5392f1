/*
 * Building record with only a name, read through its single getter.
 */
package net.calralix.wisdomcampus.model;

/**
 * 教学楼
 */
public class SchoolBuilding {

    private String name;

    public String getName() {
        return name;
    }
}
