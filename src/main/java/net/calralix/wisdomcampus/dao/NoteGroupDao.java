/*
 * Maps NoteGroup objects to the NOTE_GROUP table through greenDAO's AbstractDao, keyed by a long
 * in the _id column. bindValues writes one NoteGroup into the five statement parameters, and
 * readKey and the readEntity methods rebuild it from a cursor row starting at a given offset.
 * Apart from _id, every column is nullable TEXT, including the two time columns, so each of those
 * four fields is bound or read only after a null check. Ordinals, createTable order, bind indexes
 * minus one and cursor offsets must stay aligned.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.note.NoteGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTE_GROUP".
*/
public class NoteGroupDao extends AbstractDao<NoteGroup, Long> {

    /**
     * Must stay equal to the quoted "NOTE_GROUP" literal in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTE_GROUP";

    /**
     * Properties of entity NoteGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * CreateTime and UpdateTime are Strings stored in TEXT columns, so the database keeps them
         * as written and compares them as text, not as numbers.
         */
        public final static Property CreateTime = new Property(3, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(4, String.class, "updateTime", false, "UPDATE_TIME");
    }


    public NoteGroupDao(DaoConfig config) {
        super(config);
    }
    
    public NoteGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id carries NOT NULL; the other four columns accept NULL, matching their String
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"CREATE_TIME\" TEXT," + // 3: createTime
                "\"UPDATE_TIME\" TEXT);"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteGroup entity) {
        // Clearing matters here because four of the five parameters are optional; without it a
        // skipped null would reuse the earlier entity's value on a reused statement.
        stmt.clearBindings();
        // The primitive id is the one value bound unconditionally, at 1-based index 1.
        stmt.bindLong(1, entity.getId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(4, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteGroup entity) {
        // Same five bindings for Android's SQLiteStatement; both overloads must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(4, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NoteGroup readEntity(Cursor cursor, int offset) {
        // Each TEXT column is tested with isNull first so a NULL cell becomes a null field. With
        // offset 1, for example, name is read from column 3 and updateTime from column 5.
        NoteGroup entity = new NoteGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoteGroup entity, int offset) {
        // Refreshes an existing NoteGroup in place using the same offsets as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NoteGroup entity, long rowId) {
        // Puts the row id SQLite produced on insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NoteGroup entity) {
        // Null entity gives a null key; otherwise the boxed primitive id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NoteGroup entity) {
        // Always throws, since the primitive long key can never be null.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
