/*
 * Singleton that passes notification reads and writes to the service from DatabaseUtil and turns
 * write failures into a false result. The two writers catch any Exception, print its stack trace
 * and return false. Reads let exceptions propagate.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.NotificationService;
import net.calralix.wisdomcampus.model.Notification;

public class NotificationManager {
    private static NotificationService notificationService;

    static class SingleHolder {
        private static final NotificationManager instance = new NotificationManager();
    }

    private NotificationManager() {
        if (notificationService == null) {
            notificationService = DatabaseUtil.getNotificationService();
        }
    }

    public static NotificationManager getInstance() {
        return SingleHolder.instance;
    }

    public int queryMaxId() {
        return notificationService.queryMaxId();
    }

    /**
     * True means only that the service call returned without throwing. It says nothing about how
     * many rows changed.
     */
    public boolean saveOrUpdate(List<Notification> notifications) {
        try {
            notificationService.saveOrUpdate(notifications);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<Notification> queryLastTen(int type) {
        return notificationService.queryLastTen(type);
    }

    /**
     * Argument order differs: callers pass page, rows, type, but the service takes type, page,
     * rows. So queryPaging(2, 10, 1) calls the service with (1, 2, 10).
     */
    public List<Notification> queryPaging(int page, int rows, int type) {
        return notificationService.queryPaging(type, page, rows);
    }

    public boolean update(Notification notification) {
        try {
            notificationService.update(notification);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
