/*
 * Maps Conversation objects to the CONVERSATION table for greenDAO. All seven columns, the key
 * included, are nullable and backed by wrapper types. bindValues leaves a parameter unbound when
 * its getter returns null, and both readEntity methods turn SQL NULL back into null. The key is
 * assigned by SQLite: an entity inserted with a null id gets its new row id written back through
 * updateKeyAfterInsert, after which hasKey reports true. Properties, createTable, bindValues and
 * readEntity list the columns in one order that must stay the same.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.Conversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CONVERSATION".
*/
public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Long and Integer types mark columns that may hold NULL. Id is ordinal 0, bound as
         * parameter 1 and read at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserServiceId = new Property(1, Integer.class, "userServiceId", false, "USER_SERVICE_ID");
        public final static Property UnreadMsgCount = new Property(2, Integer.class, "unreadMsgCount", false, "UNREAD_MSG_COUNT");
        public final static Property LastUpdateTime = new Property(3, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property CreatedTime = new Property(4, Long.class, "createdTime", false, "CREATED_TIME");
        public final static Property DeleteStatus = new Property(5, Integer.class, "deleteStatus", false, "DELETE_STATUS");
        public final static Property DeleteTime = new Property(6, Long.class, "deleteTime", false, "DELETE_TIME");
    }


    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creating an existing table into a no-op; without it the statement
        // fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite choose the key when NULL is inserted and never reuse the id
        // of a deleted row. No other column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_SERVICE_ID\" INTEGER," + // 1: userServiceId
                "\"UNREAD_MSG_COUNT\" INTEGER," + // 2: unreadMsgCount
                "\"LAST_UPDATE_TIME\" INTEGER," + // 3: lastUpdateTime
                "\"CREATED_TIME\" INTEGER," + // 4: createdTime
                "\"DELETE_STATUS\" INTEGER," + // 5: deleteStatus
                "\"DELETE_TIME\" INTEGER);"); // 6: deleteTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Resets all seven parameters to NULL first, so a skipped null field is stored as NULL and
        // a null id lets SQLite assign the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer userServiceId = entity.getUserServiceId();
        if (userServiceId != null) {
            // Integer values are widened to long for binding; for example, an unreadMsgCount of 3
            // is bound as 3L at parameter 3.
            stmt.bindLong(2, userServiceId);
        }
 
        Integer unreadMsgCount = entity.getUnreadMsgCount();
        if (unreadMsgCount != null) {
            stmt.bindLong(3, unreadMsgCount);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(4, lastUpdateTime);
        }
 
        Long createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindLong(5, createdTime);
        }
 
        Integer deleteStatus = entity.getDeleteStatus();
        if (deleteStatus != null) {
            stmt.bindLong(6, deleteStatus);
        }
 
        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(7, deleteTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Mirror of the DatabaseStatement overload; both must bind the same parameter for each
        // field.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer userServiceId = entity.getUserServiceId();
        if (userServiceId != null) {
            stmt.bindLong(2, userServiceId);
        }
 
        Integer unreadMsgCount = entity.getUnreadMsgCount();
        if (unreadMsgCount != null) {
            stmt.bindLong(3, unreadMsgCount);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(4, lastUpdateTime);
        }
 
        Long createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindLong(5, createdTime);
        }
 
        Integer deleteStatus = entity.getDeleteStatus();
        if (deleteStatus != null) {
            stmt.bindLong(6, deleteStatus);
        }
 
        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(7, deleteTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a row whose key column is NULL, which a Long key allows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull, so an unset count or time comes back as null rather
        // than 0. With offset 0, deleteTime is read from column 6.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userServiceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // unreadMsgCount
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastUpdateTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createdTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // deleteStatus
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // deleteTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Refreshes an existing instance field by field from the same positions as the
        // constructing path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserServiceId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUnreadMsgCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreatedTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDeleteStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDeleteTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // Writes the SQLite row id back into the entity, so one inserted with a null id afterwards
        // has a key and hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Conversation entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Conversation entity) {
        // Dereferences entity, so unlike getKey it does not accept null. It reports false until an
        // id is set or written back after insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
