/*
 * Binds the notification type DAO to the base service and adds no queries of its own.
 */
package net.calralix.wisdomcampus.daoservice;

import org.greenrobot.greendao.AbstractDao;

public class NotificationTypeService extends BaseService{
    public NotificationTypeService(AbstractDao dao) {
        super(dao);
    }
}
