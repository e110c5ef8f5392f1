/*
 * Pairs a floor label (layer) with that floor's free classrooms (cr), exposed read-only through
 * getters.
 */
package net.calralix.wisdomcampus.model.classroom;

import java.util.List;

/**
 * 一层楼的空闲教室
 */
public class EmptyRoom {

    // 楼层
    private String layer;

    // 该层的空闲教室
    private List<ClassRoom> cr;

    public String getLayer() {
        return layer;
    }

    public List<ClassRoom> getCr() {
        return cr;
    }
}
