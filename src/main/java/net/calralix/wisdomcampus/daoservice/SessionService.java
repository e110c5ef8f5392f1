/*
 * Gives typed access to the session DAO and returns the most recently created Session.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.SessionDao;
import net.calralix.wisdomcampus.model.Session;

import org.greenrobot.greendao.AbstractDao;

public class SessionService extends BaseService{
    public SessionService(AbstractDao dao) {
        super(dao);
    }

    public SessionDao getDao() {
        // Casting the inherited mDao throws ClassCastException if the service was built with a
        // different DAO.
        return (SessionDao) mDao;
    }

    public Session getLastSession() {
        Session result;
        // All sessions are sorted by creation time, newest first, and the first one is taken. An
        // empty result gives null.
        List list = mDao.queryBuilder().orderDesc(SessionDao.Properties.CreateTime).list();
        if (list == null || list.size() == 0)
            result = null;
        else
            result = (Session) list.get(0);
        return result;
    }
}
