/*
 * Persists NotificationType objects in the NOTIFICATION_TYPE table for the base AbstractDao, which
 * issues the SQL and calls these methods to bind an entity's fields or to read one back from a
 * cursor row. Its six columns keep one layout everywhere: property ordinal n, cursor column
 * offset+n, statement position n+1. SERVER_ID and CREATE_TIME are NOT NULL and map to primitive
 * fields, while the three text fields and the id may be NULL. The table must exist, created
 * through createTable, before entities are stored or loaded.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.NotificationType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATION_TYPE".
*/
public class NotificationTypeDao extends AbstractDao<NotificationType, Long> {

    /**
     * Table name; it matches the quoted name in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "NOTIFICATION_TYPE";

    /**
     * Properties of entity NotificationType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The one property flagged as primary key; it maps to the "_id" column that holds the
         * SQLite row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, int.class, "serverId", false, "SERVER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        /**
         * Ordinal 5 is the last column; its primitive long type is why CREATE_TIME is declared NOT
         * NULL.
         */
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
    }


    /**
     * Builds the DAO from its configuration, with no session passed to the base class.
     */
    public NotificationTypeDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds "IF NOT EXISTS ", so a second call on an existing table succeeds
        // without changing it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"NAME\" TEXT," + // 2: name
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"ICON\" TEXT," + // 4: icon
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes dropping an absent table a no-op instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationType entity) {
        // Clears all parameters to NULL, since null text fields are skipped below and a reused
        // statement would otherwise keep the previous entity's values.
        stmt.clearBindings();
 
        // An unbound id stays NULL, which lets SQLite choose the AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // serverId is a primitive and is bound unconditionally at position 2.
        stmt.bindLong(2, entity.getServerId());
 
        // Position 3 = ordinal 2 + 1; each bind index is its property ordinal plus one.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        // createTime closes the row at position 6, matching the sixth column.
        stmt.bindLong(6, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationType entity) {
        // Mirrors the DatabaseStatement overload line for line; the two must change together or
        // the two statement types would write different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        stmt.bindLong(6, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block, returning null for SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NotificationType readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are read as 0 to 5; a larger offset shifts all six, for
        // cursors where this entity's columns come after others.
        NotificationType entity = new NotificationType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.getLong(offset + 5) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotificationType entity, int offset) {
        // Overwrites every field of an existing instance from the same six columns the constructor
        // path reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NotificationType entity, long rowId) {
        // Stores the row id of the inserted row so the entity can be found again for updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NotificationType entity) {
        // Yields null for a null entity as well as for one not yet saved.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NotificationType entity) {
        // Dereferences the entity, so unlike getKey it needs a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class modify entities in place, as updateKeyAfterInsert does when setting
        // the id.
        return true;
    }
    
}
