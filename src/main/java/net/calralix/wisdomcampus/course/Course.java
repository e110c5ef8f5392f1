/*
 * Serializable record of one timetable entry: which weekday a course falls on, which section it
 * starts at and how many sections it occupies, plus display text and the weeks it runs.
 * CourseTableView reads day, period and spanNum to place the course in its grid. The full
 * constructor sets every field in declaration order.
 */
package net.calralix.wisdomcampus.course;

import java.io.Serializable;

/**
 * 课程
 */
public class Course implements Serializable {

    /**
     * Changing this value makes previously serialized courses unreadable.
     */
    private static final long serialVersionUID = 2694133839826893317L;

    //本地主键
    private Long id;

    //所属用户id
    private String userId;

    //课程名称
    private String name;

    //教师
    private String teacher;

    //教室
    private String classRoomName;

    //课表中显示的文字
    private String des;

    //星期几（1-7）
    private int day;

    //开始节次
    private int period;

    //持续节数
    private int spanNum;

    //单双周：0 每周，1 单周，2 双周
    private int weekType;

    //上课周次，如 "01,02,03"
    private String workWeek;

    /**
     * Arguments follow field order, and nothing checks their ranges. A day outside 1-7 or a period
     * outside 1-12 is stored, but CourseTableView never draws it.
     */
    public Course(Long id, String userId, String name, String teacher, String classRoomName, String des, int day, int period, int spanNum, int weekType, String workWeek) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.teacher = teacher;
        this.classRoomName = classRoomName;
        this.des = des;
        this.day = day;
        this.period = period;
        this.spanNum = spanNum;
        this.weekType = weekType;
        this.workWeek = workWeek;
    }

    /**
     * Leaves id and the strings null and the ints 0 for the setters to fill.
     */
    public Course() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassRoomName() {
        return classRoomName;
    }

    public void setClassRoomName(String classRoomName) {
        this.classRoomName = classRoomName;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getSpanNum() {
        return spanNum;
    }

    public void setSpanNum(int spanNum) {
        this.spanNum = spanNum;
    }

    public int getWeekType() {
        return weekType;
    }

    public void setWeekType(int weekType) {
        this.weekType = weekType;
    }

    public String getWorkWeek() {
        return workWeek;
    }

    public void setWorkWeek(String workWeek) {
        this.workWeek = workWeek;
    }
}
