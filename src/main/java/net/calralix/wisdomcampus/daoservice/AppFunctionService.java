/*
 * Reads AppFunction rows through the inherited greenDAO mDao. Each method builds one QueryBuilder,
 * joins its where() conditions with AND, and runs list() or unique(). The status value 8 is fixed
 * in queryShow and queryByType, while both query overloads take status from the caller. Only
 * queryByType sets a sort order.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.AppFunctionDao;
import net.calralix.wisdomcampus.model.service.AppFunction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class AppFunctionService extends BaseService {

    public AppFunctionService(AbstractDao dao) {
        super(dao);
    }

    public List<AppFunction> queryShow() {
        QueryBuilder qb = mDao.queryBuilder();
        // Returns every row with status 8 for any school or type, in database order, because no
        // order is set.
        QueryBuilder where = qb.where(AppFunctionDao.Properties.Status.eq(8));
        List<AppFunction> appFunctions = where.list();
        return appFunctions;
    }

    /**
     * 根据学校id type获取
     *
     * @param schoolId
     * @param status   是否显示（0 1 2 8）
     * @return
     */
    public List<AppFunction> query(int schoolId, int type, int status) {
        QueryBuilder qb = mDao.queryBuilder();
        // All three conditions must hold. For example, query(5, 2, 8) returns only rows whose
        // status is 8, school id is 5 and type is 2.
        QueryBuilder where = qb.where(AppFunctionDao.Properties.Status.eq(status), AppFunctionDao.Properties.SchoolId.eq(schoolId), AppFunctionDao.Properties.Type.eq(type));
        List<AppFunction> appFunctions = where.list();
        return appFunctions;
    }

    /**
     * 根据学校id获取
     *
     * @param schoolId
     * @param status   是否显示（0 1 2 8）
     * @return
     */
    public List<AppFunction> query(int schoolId, int status) {
        QueryBuilder qb = mDao.queryBuilder();
        QueryBuilder where = qb.where(AppFunctionDao.Properties.Status.eq(status), AppFunctionDao.Properties.SchoolId.eq(schoolId));
        List<AppFunction> appFunctions = where.list();
        return appFunctions;
    }

    public AppFunction queryById(int id) {
        // unique() returns null when no row has this id and throws a greenDAO DaoException if more
        // than one does.
        AppFunction appFunction = (AppFunction) mDao.queryBuilder().where(AppFunctionDao.Properties.Id.eq(id)).unique();
        return appFunction;
    }

    /**
     * 按sequence排序
     *
     * @param schoolId
     * @param type
     * @return
     */
    public List<AppFunction> queryByType(int schoolId, int type) {

        QueryBuilder builder = mDao.queryBuilder().where(AppFunctionDao.Properties.Type.eq(type), AppFunctionDao.Properties.Status.eq(8), AppFunctionDao.Properties.SchoolId.eq(schoolId));
        // Sorts the status-8 matches for this school and type by ascending sequence, so the lowest
        // sequence comes first.
        builder.orderAsc(AppFunctionDao.Properties.Sequence);

        List<AppFunction> list = builder.list();

        return list;
    }
}
