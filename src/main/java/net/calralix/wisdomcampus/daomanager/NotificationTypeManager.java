/*
 * Singleton that writes notification-type lists through the service from DatabaseUtil, resolved
 * once via SingleHolder. Both methods turn any thrown Exception into false without logging it, so
 * a caller sees only the boolean.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.NotificationTypeService;
import net.calralix.wisdomcampus.model.NotificationType;

public class NotificationTypeManager {

    private static NotificationTypeService notificationTypeService;

    static class SingleHolder {
        private static final NotificationTypeManager instance = new NotificationTypeManager();
    }

    private NotificationTypeManager() {
        if (notificationTypeService == null) {
            notificationTypeService = DatabaseUtil.getNotificationTypeService();
        }
    }

    public static NotificationTypeManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Calls the service's plain save, as opposed to saveOrUpdate below. Success means only that no
     * exception was thrown.
     */
    public boolean saveAll(List<NotificationType> notificationTypes) {
        try {
            notificationTypeService.save(notificationTypes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same false-on-exception rule as saveAll, but the list goes to the service's saveOrUpdate.
     */
    public boolean saveOrUpdate(List<NotificationType> notificationTypes) {
        try {
            notificationTypeService.saveOrUpdate(notificationTypes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
