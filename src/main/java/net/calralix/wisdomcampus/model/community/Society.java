/*
 * Read-only serializable society record. It is Serializable because SocietyActivity holds one.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.School;

/**
 * 社团实体
 */
public class Society implements Serializable {

    private static final long serialVersionUID = 835668582998228L;

    private int id;
    private String name;
    private String logo;
    private String description;
    /**
     * Despite the name, this holds a whole School object rather than an id, so it may be null when
     * no school came with the data.
     */
    private School schoolId;
    private String departmentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public School getSchoolId() {
        return schoolId;
    }

    public String getDepartmentId() {
        return departmentId;
    }
}
