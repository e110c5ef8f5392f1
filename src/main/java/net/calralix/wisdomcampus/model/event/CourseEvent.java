/*
 * Carries a course change code with the Course it concerns; both values are set once in the
 * constructor and read through getters.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.course.Course;

/**
 * 课程事件：status 1 表示添加了课程 course。
 */
public class CourseEvent {

    private int status;
    private Course course;

    public CourseEvent(int status, Course course) {
        this.status = status;
        this.course = course;
    }

    public int getStatus() {
        return status;
    }

    public Course getCourse() {
        return course;
    }
}
