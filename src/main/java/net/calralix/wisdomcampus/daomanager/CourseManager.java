/*
 * A single process-wide facade over CourseService, created through a holder class. It forwards
 * saves, queries and deletes. The only additions are null checks on the save methods and a week
 * filter in queryByWeek. Each save method returns false for a null argument without calling the
 * service, and true once the service call returns.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.CourseService;

public class CourseManager {
    private static CourseService courseService;

    private CourseManager() {
        if (courseService == null) {
            courseService = DatabaseUtil.getCourseService();
        }
    }

    public static CourseManager getInstance() {
        return CourseManager.SingleHolder.instance;
    }

    /**
     * A null course is rejected here rather than passed to the service.
     */
    public boolean saveOrUpdate(Course course) {
        if (course != null) {
            courseService.saveOrUpdate(course);
            return true;
        }
        return false;
    }

    public boolean save(Course course) {
        if (course != null) {
            courseService.save(course);
            return true;
        }
        return false;
    }

    /**
     * Only a null list is rejected; an empty list is still handed to the service and reported as
     * true.
     */
    public boolean save(List<Course> courses) {
        if (courses != null) {
            courseService.save(courses);
            return true;
        }
        return false;
    }

    public boolean saveOrUpdate(List<Course> courses) {
        if (courses != null) {
            courseService.saveOrUpdate(courses);
            return true;
        }
        return false;
    }

    public List<Course> queryAll() {
        return courseService.queryAll();
    }

    /**
     * Takes the service's rows for the user (the week itself is not passed to it) and keeps those
     * whose workWeek is null or contains the two-digit week text. A null workWeek counts as every
     * week. Matching is by substring, so "03" matches any workWeek text that contains those two
     * characters.
     */
    public List<Course> queryByWeek(String userId, int week, Object... args) {
        List<Course> tempCourseList = courseService.queryByWeek(userId, args);
        // Pads a single digit to two. For example, week 3 becomes "03" and week 12 stays "12".
        String strWeek = week < 10 ? "0" + week : "" + week;
        List<Course> courseList = new ArrayList<>();
        for (int i = 0; i < tempCourseList.size(); i++) {
            if (tempCourseList.get(i).getWorkWeek() == null || tempCourseList.get(i).getWorkWeek().contains(strWeek)) {
                courseList.add(tempCourseList.get(i));
            }
        }
        return courseList;
    }

    public void delete(Course course) {
        courseService.delete(course);
    }

    public void deleteAll() {
        courseService.deleteAll();
    }

    public List<Course> queryByUserId(String userId) {
        return courseService.queryByUserId(userId);
    }

    public void deleteByUserId(String userId) {
        courseService.deleteByUserId(userId);
    }

    public List<Course> queryHomeShow(String userId, String date) {
        return courseService.queryHomeShow(userId, date);
    }

    /**
     * The JVM creates the instance on the first getInstance call, and only once.
     */
    static class SingleHolder {
        private static final CourseManager instance = new CourseManager();
    }
}
