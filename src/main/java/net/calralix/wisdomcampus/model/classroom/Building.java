/*
 * Read-only building record: its code dm and name mc, with no setter assigning either.
 */
package net.calralix.wisdomcampus.model.classroom;

/**
 * 楼号
 */
public class Building {

    // 楼号代码
    private String dm;

    // 楼名称
    private String mc;

    public String getDm() {
        return dm;
    }

    public String getMc() {
        return mc;
    }
}
