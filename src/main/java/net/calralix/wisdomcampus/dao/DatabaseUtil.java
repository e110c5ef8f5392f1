/*
 * Hands out one lazily created service per entity table. Each public getter builds its service on
 * first call from the matching DAO, which it takes from DatabaseCore's DaoSession. It then caches
 * that service in a static field and returns the same instance on every later call. The private
 * DAO getters are reached only on that first call, so DatabaseCore's session must be ready before
 * any service is first requested. The managers in the daomanager package call these getters from
 * their constructors and keep the result.
 */
package net.calralix.wisdomcampus.dao;

import net.calralix.wisdomcampus.daoservice.AppFunctionService;
import net.calralix.wisdomcampus.daoservice.BuyerCartSkuService;
import net.calralix.wisdomcampus.daoservice.CourseService;
import net.calralix.wisdomcampus.daoservice.DictItemService;
import net.calralix.wisdomcampus.daoservice.NoteGroupService;
import net.calralix.wisdomcampus.daoservice.NoteService;
import net.calralix.wisdomcampus.daoservice.NotiContentService;
import net.calralix.wisdomcampus.daoservice.NotificationService;
import net.calralix.wisdomcampus.daoservice.NotificationTypeService;
import net.calralix.wisdomcampus.daoservice.SafeRankDegreeService;
import net.calralix.wisdomcampus.daoservice.SessionService;
import net.calralix.wisdomcampus.daoservice.UserService;

public class DatabaseUtil {
    /**
     * Each field stays null until its getter first runs, then holds the one service returned for
     * the rest of the process.
     */
    private static AppFunctionService appFunctionService;
    private static UserService userService;
    private static NotificationTypeService notificationTypeService;
    private static NotificationService notificationService;
    private static NotiContentService notiContentService;
    private static NoteService noteService;
    private static NoteGroupService noteGroupService;
    private static CourseService courseService;
    private static SafeRankDegreeService safeRankDegreeService;
    private static DictItemService dictItemService;
    private static SessionService sessionService;
    private static BuyerCartSkuService buyerCartSkuService;

    /**
     * Asks the session for the DAO on every call, but only the first getBuyerCartSkuService call
     * reaches it.
     */
    private static BuyerCartSkuDao getBuyerCartSkuDao() {
        return DatabaseCore.getDaoSession().getBuyerCartSkuDao();
    }


    public static BuyerCartSkuService getBuyerCartSkuService() {
        // The service is built once and keeps the DAO it got then. Later calls do not fetch a DAO
        // again, so a newer DaoSession from DatabaseCore is not picked up here.
        if (buyerCartSkuService == null) {
            buyerCartSkuService = new BuyerCartSkuService(getBuyerCartSkuDao());
        }
        return buyerCartSkuService;
    }

    /**
     * Used only while dictItemService is still null.
     */
    private static DictItemDao getDictItemDao() {
        return DatabaseCore.getDaoSession().getDictItemDao();
    }


    /**
     * Lazily created and cached like every other service getter in this class.
     */
    public static DictItemService getDictItemService() {
        if (dictItemService == null) {
            dictItemService = new DictItemService(getDictItemDao());
        }
        return dictItemService;
    }


    private static AppFunctionDao getAppFunctionDao() {
        return DatabaseCore.getDaoSession().getAppFunctionDao();
    }


    /**
     * The first call wires the service to the AppFunctionDao of the current session; every later
     * call returns that same object.
     */
    public static AppFunctionService getAppFunctionService() {
        if (appFunctionService == null) {
            appFunctionService = new AppFunctionService(getAppFunctionDao());
        }
        return appFunctionService;
    }

    private static NotiContentDao getNotiContentDao() {
        return DatabaseCore.getDaoSession().getNotiContentDao();
    }


    public static NotiContentService getNotiContentService() {
        if (notiContentService == null) {
            notiContentService = new NotiContentService(getNotiContentDao());
        }
        return notiContentService;
    }

    private static NoteDao getNoteDao() {
        return DatabaseCore.getDaoSession().getNoteDao();
    }


    /**
     * The same NoteService instance is shared by every caller once created.
     */
    public static NoteService getNoteService() {
        if (noteService == null) {
            noteService = new NoteService(getNoteDao());
        }
        return noteService;
    }

    private static NoteGroupDao getNoteGroupDao() {
        return DatabaseCore.getDaoSession().getNoteGroupDao();
    }


    public static NoteGroupService getNoteGroupService() {
        if (noteGroupService == null) {
            noteGroupService = new NoteGroupService(getNoteGroupDao());
        }
        return noteGroupService;
    }

    private static CourseDao getCourseDao() {
        return DatabaseCore.getDaoSession().getCourseDao();
    }


    /**
     * CourseManager obtains its service through this getter and stores it.
     */
    public static CourseService getCourseService() {
        if (courseService == null) {
            courseService = new CourseService(getCourseDao());
        }
        return courseService;
    }

    private static SafeRankDegreeDao getSafeRankDegreeDao() {
        return DatabaseCore.getDaoSession().getSafeRankDegreeDao();
    }


    public static SafeRankDegreeService getSafeRankDegreeService() {
        if (safeRankDegreeService == null) {
            safeRankDegreeService = new SafeRankDegreeService(getSafeRankDegreeDao());
        }
        return safeRankDegreeService;
    }

    private static SessionDao getSessionDao() {
        return DatabaseCore.getDaoSession().getSessionDao();
    }


    public static SessionService getSessionService() {
        if (sessionService == null) {
            sessionService = new SessionService(getSessionDao());
        }
        return sessionService;
    }

    /**
     * These three DAO getters are only reached from the user, notification type and notification
     * service getters below.
     */
    private static UserDao getUserDao() {
        return DatabaseCore.getDaoSession().getUserDao();
    }

    private static NotificationTypeDao getNotificationTypeDao() {
        return DatabaseCore.getDaoSession().getNotificationTypeDao();
    }

    private static NotificationDao getNotificationDao() {
        return DatabaseCore.getDaoSession().getNotificationDao();
    }


    /**
     * Built on first call from getUserDao, then reused.
     */
    public static UserService getUserService() {
        if (userService == null) {
            userService = new UserService(getUserDao());
        }
        return userService;
    }

    public static NotificationTypeService getNotificationTypeService() {
        if (notificationTypeService == null) {
            notificationTypeService = new NotificationTypeService(getNotificationTypeDao());
        }
        return notificationTypeService;
    }

    /**
     * The service wraps the NotificationDao taken when this first runs.
     */
    public static NotificationService getNotificationService() {
        if (notificationService == null) {
            notificationService = new NotificationService(getNotificationDao());
        }
        return notificationService;
    }

}
