/*
 * Stores Session objects, each holding two optional text tokens plus an expiry value and a
 * creation time, in the SESSION table for the base AbstractDao. The base class calls bindValues to
 * write an entity and readEntity to rebuild one from a cursor; both use the same five-column
 * layout, with ordinal n read at cursor column offset+n and bound at position n+1. An insert with
 * a null id gets its key from SQLite, which updateKeyAfterInsert copies into the entity.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.Session;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SESSION".
*/
public class SessionDao extends AbstractDao<Session, Long> {

    /**
     * Table name; it matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The one primary-key property, backed by the "_id" row-id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Both token properties are nullable TEXT columns; null fields are stored as SQL NULL.
         */
        public final static Property AccessToken = new Property(1, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(2, String.class, "refreshToken", false, "REFRESH_TOKEN");
        /**
         * Primitive long, so EXPIRE is NOT NULL and read with getLong without a null check.
         */
        public final static Property Expire = new Property(3, long.class, "expire", false, "EXPIRE");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
    }


    public SessionDao(DaoConfig config) {
        super(config);
    }
    
    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, running this when SESSION already exists fails with an SQL
        // error; true turns it into a no-op.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCESS_TOKEN\" TEXT," + // 1: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 2: refreshToken
                "\"EXPIRE\" INTEGER NOT NULL ," + // 3: expire
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 4: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Adds "IF EXISTS " when asked, so dropping an absent table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Session entity) {
        // Resets all positions to NULL because null tokens are skipped below; a reused statement
        // would otherwise carry the previous session's tokens.
        stmt.clearBindings();
 
        // Leaving position 1 NULL lets SQLite assign the AUTOINCREMENT key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Position 2 = ordinal 1 + 1; the same offset applies to every column.
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(3, refreshToken);
        }
        // expire and createTime are primitives, always bound at positions 4 and 5.
        stmt.bindLong(4, entity.getExpire());
        stmt.bindLong(5, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Session entity) {
        // Same bindings as the DatabaseStatement overload; keep both in step when columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(3, refreshToken);
        }
        stmt.bindLong(4, entity.getExpire());
        stmt.bindLong(5, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column at offset holds SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // With offset 2, id comes from column 2, the tokens from 3 and 4, expire from 5 and
        // createTime from 6.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accessToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // refreshToken
            cursor.getLong(offset + 3), // expire
            cursor.getLong(offset + 4) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Refills an existing instance from the same five columns as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccessToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRefreshToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpire(cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Session entity, long rowId) {
        // Copies the inserted row's id into the entity so later updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Session entity) {
        // Null for a null entity and for one that has not been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Session entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to change entities in place, as updateKeyAfterInsert does.
        return true;
    }
    
}
