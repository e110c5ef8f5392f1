/*
 * Queries and deletes a user's Course rows through the inherited greenDAO mDao, filtering by user
 * id plus week type, weekday and period. queryHomeShow gets the week parity, the current weekday
 * and the period from DateUtils before it queries.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.dao.CourseDao;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

import org.greenrobot.greendao.AbstractDao;

public class CourseService extends BaseService {
    public CourseService(AbstractDao dao) {
        super(dao);
    }

    public List<Course> queryByWeek(String userId, Object... weekType) {

        // Each value in weekType is an accepted week type. For example, queryByWeek(id, 0, 1)
        // returns rows with week type 0 or 1.
        List<Course> list = mDao.queryBuilder().where(CourseDao.Properties.UserId.eq(userId), CourseDao.Properties.WeekType.in(weekType)).list();
        return list;
    }

    public List<Course> queryByUserId(String userId) {
        return mDao.queryBuilder().where(CourseDao.Properties.UserId.eq(userId)).list();
    }

    public void deleteByUserId(String userId) {
        // Runs a bulk SQL delete without detaching entities, so Course objects already loaded stay
        // in greenDAO's identity scope.
        mDao.queryBuilder().where(CourseDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取今天当前节次及以后的课程
     *
     * @param userId
     * @return
     */
    public List<Course> queryHomeShow(String userId, String semestartBeginDay) {
        int weekType = 0;
        //课程的周数，没有学期开始日期时按第1周算
        int courseWeeks = 1;
        if (!StringUtils.isNullOrEmpty(semestartBeginDay)) {
            courseWeeks = DateUtils.calWeeks(semestartBeginDay);
        }
        // Odd week numbers give week type 1 and even ones give 2. For example, week 3 gives 1 and
        // week 4 gives 2.
        weekType = courseWeeks % 2 == 0 ? 2 : 1;
        int day = DateUtils.getCurrentWeek();
        int period = DateUtils.getPeriod();
        // Week type 0 is always included with the computed parity. Only today's rows whose period
        // is at or after the current one are kept.
        return mDao.queryBuilder().where(CourseDao.Properties.UserId.eq(userId), CourseDao.Properties.Day.eq(day), CourseDao.Properties.Period.ge(period), CourseDao.Properties.WeekType.in(0, weekType)).list();
    }
}
