/*
 * Reads and deletes User rows by their host value through the inherited greenDAO mDao. getHost
 * picks the newest row with host 3, and deleteCurrentLoginUser removes that same row.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.UserDao;
import net.calralix.wisdomcampus.model.User;

import org.greenrobot.greendao.AbstractDao;

public class UserService extends BaseService {
    public UserService(AbstractDao dao) {
        super(dao);
    }

    public UserDao getDao() {
        return (UserDao) mDao;
    }

    public User getHost() {
        User result;
        // Several rows may carry host 3. Sorting by creation time, newest first, makes the newest
        // one win, and an empty result gives null.
        List list = mDao.queryBuilder().where(UserDao.Properties.Host.eq(3)).orderDesc(UserDao.Properties.CreateTime).list();

        if (list == null || list.size() == 0)
            result = null;
        else
            result = (User) list.get(0);
        return result;
    }

    public List<User> getUsers(int logined) {
        // Returns every user whose host column equals the given value, unsorted.
        List<User> list = mDao.queryBuilder().where(UserDao.Properties.Host.eq(logined)).list();
        return list;
    }

    public void deleteCurrentLoginUser() {
        User currentLoginer=getHost();
        // Nothing is deleted when getHost finds no row.
        if (currentLoginer != null)
            mDao.delete(currentLoginer);
    }
}
