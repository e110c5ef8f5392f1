/*
 * Maps Note objects to the NOTE table through greenDAO's AbstractDao, keyed by a long in the _id
 * column. bindValues turns one Note into the eleven positional parameters of a write statement,
 * and readKey and the readEntity methods read the same eleven columns back from a cursor starting
 * at a given offset. Text fields may be NULL, while group id, type, encrypt status and both
 * timestamps are NOT NULL integer columns held in primitive fields. A column's ordinal, its place
 * in createTable, its bind index minus one and its cursor offset must remain identical everywhere.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.note.Note;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTE".
*/
public class NoteDao extends AbstractDao<Note, Long> {

    /**
     * Kept equal by hand to the "NOTE" literal in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTE";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the _id primary key; every ordinal doubles as the cursor offset, so
         * LastOprTime at ordinal 10 is read at offset + 10 and bound as parameter 11.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property GroupId = new Property(2, long.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(3, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property BgColor = new Property(7, String.class, "bgColor", false, "BG_COLOR");
        public final static Property EncryptStatus = new Property(8, int.class, "encryptStatus", false, "ENCRYPT_STATUS");
        /**
         * CreateTime and LastOprTime are stored as INTEGER columns holding a long, unlike
         * NoteGroup, whose times are TEXT.
         */
        public final static Property CreateTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
        public final static Property LastOprTime = new Property(10, long.class, "lastOprTime", false, "LAST_OPR_TIME");
    }


    public NoteDao(DaoConfig config) {
        super(config);
    }
    
    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor offsets used by readEntity; inserting a column in the
        // middle shifts every later offset and bind index.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 2: groupId
                "\"GROUP_NAME\" TEXT," + // 3: groupName
                "\"TITLE\" TEXT," + // 4: title
                "\"CONTENT\" TEXT," + // 5: content
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"BG_COLOR\" TEXT," + // 7: bgColor
                "\"ENCRYPT_STATUS\" INTEGER NOT NULL ," + // 8: encryptStatus
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 9: createTime
                "\"LAST_OPR_TIME\" INTEGER NOT NULL );"); // 10: lastOprTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        // Clearing returns all parameters to NULL, so the null strings skipped below are written
        // as NULL instead of stale values from an earlier bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // GROUP_ID is NOT NULL and the field is a primitive long, so it is always bound at
        // parameter 3, between the optional user id and group name.
        stmt.bindLong(3, entity.getGroupId());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getType());
 
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(8, bgColor);
        }
        // The last three parameters, 9 to 11, are primitives and always bound, so every write sets
        // ENCRYPT_STATUS and both timestamps.
        stmt.bindLong(9, entity.getEncryptStatus());
        stmt.bindLong(10, entity.getCreateTime());
        stmt.bindLong(11, entity.getLastOprTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        // Identical bindings for Android's SQLiteStatement; keep this body in step with the
        // DatabaseStatement overload.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getGroupId());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getType());
 
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(8, bgColor);
        }
        stmt.bindLong(9, entity.getEncryptStatus());
        stmt.bindLong(10, entity.getCreateTime());
        stmt.bindLong(11, entity.getLastOprTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Nullable TEXT columns are checked with isNull before reading; NOT NULL integer columns
        // are read directly. With offset 4, for example, title comes from column 8 and createTime
        // from column 13.
        Note entity = new Note( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getLong(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bgColor
            cursor.getInt(offset + 8), // encryptStatus
            cursor.getLong(offset + 9), // createTime
            cursor.getLong(offset + 10) // lastOprTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Overwrites all eleven fields of an existing Note from the row, in the same order and
        // with the same null handling as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.getLong(offset + 2));
        entity.setGroupName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setBgColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEncryptStatus(cursor.getInt(offset + 8));
        entity.setCreateTime(cursor.getLong(offset + 9));
        entity.setLastOprTime(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        // Assigns the SQLite row id to the entity after insert, so it matches the stored _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Note entity) {
        // Returns null for a null entity, otherwise the boxed id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Note entity) {
        // Always throws; a primitive long key is never missing.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Note objects can be changed after loading, as the
        // in-place readEntity overload does.
        return true;
    }
    
}
