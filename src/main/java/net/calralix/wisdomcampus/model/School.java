/*
 * Serializable school record holding an id, a name and three integer flags. Only id and name have
 * setters, so the other fields can be filled only by reflection-based means such as
 * deserialization.
 */
package net.calralix.wisdomcampus.model;

import java.io.Serializable;

/**
 * 学校
 */
public class School implements Serializable {

    /**
     * Community and Society hold a School field, so School must stay Serializable for them to
     * serialize. A fixed id keeps stored objects readable after compatible field changes.
     */
    private static final long serialVersionUID = 1246306944909618L;

    private int id;
    private String name;
    private String host;
    private int agencyStatus;
    private int lifeModelTop;
    private int tabIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public int getAgencyStatus() {
        return agencyStatus;
    }

    public int getLifeModelTop() {
        return lifeModelTop;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
