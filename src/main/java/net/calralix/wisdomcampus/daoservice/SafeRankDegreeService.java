/*
 * Looks up a single SafeRankDegree row by its resource name through the inherited greenDAO mDao.
 */
package net.calralix.wisdomcampus.daoservice;

import net.calralix.wisdomcampus.dao.SafeRankDegreeDao;
import net.calralix.wisdomcampus.model.SafeRankDegree;

import org.greenrobot.greendao.AbstractDao;

public class SafeRankDegreeService extends BaseService {
    public SafeRankDegreeService(AbstractDao dao) {
        super(dao);
    }

    public SafeRankDegree queryByResourceName(String resourceName) {
        // unique() returns null when no row has this name and throws DaoException if several do.
        SafeRankDegree result=(SafeRankDegree)mDao.queryBuilder().where(SafeRankDegreeDao.Properties.ResourceName.eq(resourceName)).unique();
        return result;
    }
}
