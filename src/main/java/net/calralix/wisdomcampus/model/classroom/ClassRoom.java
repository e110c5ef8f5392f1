/*
 * Read-only classroom record with just its name mc; nothing here assigns it.
 */
package net.calralix.wisdomcampus.model.classroom;

/**
 * 教室
 */
public class ClassRoom {

    // 教室名称
    private String mc;

    public String getMc() {
        return mc;
    }
}
