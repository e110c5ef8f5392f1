/*
 * Maps NotiContent objects to the NOTI_CONTENT table through greenDAO's AbstractDao, keyed by a
 * long in the _id column. bindValues writes one object into ten statement parameters, and readKey
 * and the readEntity methods rebuild it from a cursor row starting at a given offset. Title,
 * summary, recvmsg, content and addTime are nullable TEXT, while typeId, status, readStatus and
 * system are NOT NULL integers held in int fields. Every column's ordinal, createTable position,
 * bind index minus one and cursor offset must match in every method.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.service.NotiContent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTI_CONTENT".
*/
public class NotiContentDao extends AbstractDao<NotiContent, Long> {

    /**
     * Kept equal by hand to the "NOTI_CONTENT" literal in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTI_CONTENT";

    /**
     * Properties of entity NotiContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are the cursor offsets, so ReadStatus at ordinal 8 is read at offset + 8
         * and bound as parameter 9.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property Recvmsg = new Property(3, String.class, "recvmsg", false, "RECVMSG");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property TypeId = new Property(5, int.class, "typeId", false, "TYPE_ID");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        /**
         * AddTime is a String in a TEXT column, so it is stored and compared as text.
         */
        public final static Property AddTime = new Property(7, String.class, "addTime", false, "ADD_TIME");
        public final static Property ReadStatus = new Property(8, int.class, "readStatus", false, "READ_STATUS");
        /**
         * Inside Properties, the simple name System refers to this field rather than
         * java.lang.System, so code added there must qualify java.lang.System fully.
         */
        public final static Property System = new Property(9, int.class, "system", false, "SYSTEM");
    }


    public NotiContentDao(DaoConfig config) {
        super(config);
    }
    
    public NotiContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IF NOT EXISTS is prepended only when requested, letting repeated setup calls run without
        // an error.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTI_CONTENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"SUMMARY\" TEXT," + // 2: summary
                "\"RECVMSG\" TEXT," + // 3: recvmsg
                "\"CONTENT\" TEXT," + // 4: content
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 5: typeId
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"ADD_TIME\" TEXT," + // 7: addTime
                "\"READ_STATUS\" INTEGER NOT NULL ," + // 8: readStatus
                "\"SYSTEM\" INTEGER NOT NULL );"); // 9: system
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTI_CONTENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotiContent entity) {
        // Clearing first leaves every parameter NULL, so null strings skipped below are stored as
        // NULL rather than as stale values.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String recvmsg = entity.getRecvmsg();
        if (recvmsg != null) {
            stmt.bindString(4, recvmsg);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        // TYPE_ID and STATUS are NOT NULL and backed by int fields, so both are always bound, at
        // parameters 6 and 7.
        stmt.bindLong(6, entity.getTypeId());
        stmt.bindLong(7, entity.getStatus());
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(8, addTime);
        }
        // READ_STATUS and SYSTEM, the last two parameters, are likewise always bound from
        // primitives.
        stmt.bindLong(9, entity.getReadStatus());
        stmt.bindLong(10, entity.getSystem());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotiContent entity) {
        // Repeats the DatabaseStatement bindings for Android's SQLiteStatement; both bodies must
        // stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String recvmsg = entity.getRecvmsg();
        if (recvmsg != null) {
            stmt.bindString(4, recvmsg);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getTypeId());
        stmt.bindLong(7, entity.getStatus());
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(8, addTime);
        }
        stmt.bindLong(9, entity.getReadStatus());
        stmt.bindLong(10, entity.getSystem());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NotiContent readEntity(Cursor cursor, int offset) {
        // TEXT columns go through isNull so NULL cells become null fields; the NOT NULL integer
        // columns are read directly. With offset 3, for example, content comes from column 7 and
        // system from column 12.
        NotiContent entity = new NotiContent( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recvmsg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // typeId
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // addTime
            cursor.getInt(offset + 8), // readStatus
            cursor.getInt(offset + 9) // system
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotiContent entity, int offset) {
        // Overwrites every field of an existing NotiContent from the row, matching the constructor
        // path's offsets.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecvmsg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTypeId(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setAddTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReadStatus(cursor.getInt(offset + 8));
        entity.setSystem(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NotiContent entity, long rowId) {
        // Sets the entity's id to the row id returned by the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NotiContent entity) {
        // Null entity yields a null key; otherwise the boxed id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NotiContent entity) {
        // Always throws; a primitive long key cannot be absent.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks NotiContent as changeable after loading, which the in-place
        // readEntity overload depends on.
        return true;
    }
    
}
