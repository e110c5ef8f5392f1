/*
 * Opens the app database once through DaoMaster's DevOpenHelper and holds one shared DaoSession,
 * which getDaoSession returns and which stays null until init has run.
 */
package net.calralix.wisdomcampus.dao;

import android.content.Context;

/**
 * 数据库入口：打开应用的SQLite数据库并持有唯一的DaoSession
 */
public class DatabaseCore {
    private static final String DB_NAME = "wisdomcampus.db";

    private static volatile DaoSession daoSession;

    /**
     * 打开数据库（只在第一次调用时打开，之后的调用不再重复打开）
     */
    public static synchronized void init(Context context) {
        if (daoSession != null) {
            return;
        }
        // The application context keeps the helper from holding on to an Activity.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
