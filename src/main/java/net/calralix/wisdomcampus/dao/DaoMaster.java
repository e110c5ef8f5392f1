/*
 * Ties the fourteen table DAOs together for greenDAO schema version 1. The static helpers create
 * or drop every table. The constructor registers each DAO class so that sessions can be built from
 * the resulting configs. The nested open helpers decide what happens when the database on the
 * device is new or has an older schema version. createAllTables, dropAllTables and the constructor
 * name the same DAOs, so adding an entity means adding it to all three.
 */
package net.calralix.wisdomcampus.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; raising it makes DevOpenHelper's onUpgrade
     * run on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The same ifNotExists flag reaches every createTable call, so all tables are created in
        // one mode.
        CourseDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        DictItemDao.createTable(db, ifNotExists);
        BuyerCartSkuDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        NotificationTypeDao.createTable(db, ifNotExists);
        SafeRankDegreeDao.createTable(db, ifNotExists);
        AppFunctionDao.createTable(db, ifNotExists);
        NotiContentDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        NoteGroupDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CourseDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        DictItemDao.dropTable(db, ifExists);
        BuyerCartSkuDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        NotificationTypeDao.dropTable(db, ifExists);
        SafeRankDegreeDao.dropTable(db, ifExists);
        AppFunctionDao.dropTable(db, ifExists);
        NotiContentDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        NoteGroupDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig kept in daoConfigMap, which newSession hands to
        // every DaoSession.
        registerDaoClass(CourseDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(DictItemDao.class);
        registerDaoClass(BuyerCartSkuDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(NotificationTypeDao.class);
        registerDaoClass(SafeRankDegreeDao.class);
        registerDaoClass(AppFunctionDao.class);
        registerDaoClass(NotiContentDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(NoteGroupDao.class);
    }

    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so loading the same key twice within
        // one session returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a new database, where no table exists
            // yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table is dropped with IF EXISTS and then recreated empty, so an upgrade
            // discards all stored rows.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
