/*
 * Reads Notification rows through the inherited greenDAO mDao, always ordered by creation time
 * with the newest first. queryMaxId reports the server id of the newest row, and queryLastTen and
 * queryPaging return slices of one type.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.NotificationDao;
import net.calralix.wisdomcampus.model.Notification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class NotificationService extends BaseService {
    public NotificationService(AbstractDao dao) {
        super(dao);
    }

    public int queryMaxId() {
        QueryBuilder qb = mDao.queryBuilder();
        qb.orderDesc(NotificationDao.Properties.CreateTime);
        //按创建时间从新到旧排序
        List result = qb.list();
        // An empty table yields 0. Otherwise the method returns the server id of the row with the
        // latest creation time.
        if (result.size() == 0) {
            return 0;
        } else {
            Notification notification = (Notification) result.get(0);
            return notification.getServerId();
        }
    }


    /**
     * 最新的10条
     *
     * @param typeId
     * @return
     */
    public List<Notification> queryLastTen(int typeId) {
        QueryBuilder qb = mDao.queryBuilder();
        qb.where(NotificationDao.Properties.TypeId.eq(typeId));
        qb.orderDesc(NotificationDao.Properties.CreateTime);

        // Keeps at most the 10 newest rows of this type.
        qb.limit(10);

        List<Notification> data = qb.list();

        return data;
    }

    /**
     * 分页
     *
     * @param typeId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public List<Notification> queryPaging(int typeId, int pageIndex, int pageSize) {
        QueryBuilder qb = mDao.queryBuilder();
        qb.where(NotificationDao.Properties.TypeId.eq(typeId));
        qb.orderDesc(NotificationDao.Properties.CreateTime);

        qb.limit(pageSize);
        // pageIndex starts at 0. With pageSize 20, page 0 skips no rows, while page 2 skips 40
        // rows and returns rows 41 to 60.
        qb.offset(pageIndex* pageSize);
        List<Notification> data = qb.list();

        return data;
    }

}
