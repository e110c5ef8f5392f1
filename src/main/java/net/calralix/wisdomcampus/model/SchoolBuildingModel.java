/*
 * List row for a classroom screen where type picks which field is shown. All three fields are
 * mutable, so one list can mix floor-title rows and classroom rows.
 */
package net.calralix.wisdomcampus.model;

import java.util.List;

import net.calralix.wisdomcampus.model.classroom.ClassRoom;

/**
 * 教室列表的一项：type 1 为楼层标题（title），type 2 为该层的教室（classroom）
 */
public class SchoolBuildingModel {

    private int type;
    private String title;
    /**
     * Left null on title rows; only rows of type 2 are meant to fill it.
     */
    private List<ClassRoom> classroom;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ClassRoom> getClassroom() {
        return classroom;
    }

    public void setClassroom(List<ClassRoom> classroom) {
        this.classroom = classroom;
    }
}
