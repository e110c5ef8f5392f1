/*
 * Maps Notification objects to rows of the NOTIFICATION table for the base AbstractDao, which
 * builds the SQL statements and calls back into these methods to bind fields and to rebuild
 * objects from cursors. The Properties ordinals, the column order in createTable, the bind
 * positions and the cursor offsets all describe one layout: ordinal n is cursor column offset+n
 * and bind position n+1. createTable must have run on the database before entities are saved or
 * loaded. When an entity is inserted without an id, SQLite assigns the row id and
 * updateKeyAfterInsert writes it back into the entity.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.Notification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATION".
*/
public class NotificationDao extends AbstractDao<Notification, Long> {

    /**
     * Table name; it matches the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the one property flagged as primary key (fourth argument true), and it maps
         * to the "_id" column rather than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as primitive int, so the column is INTEGER NOT NULL and the read methods call
         * getInt without a null check.
         */
        public final static Property ServerId = new Property(1, int.class, "serverId", false, "SERVER_ID");
        public final static Property TypeId = new Property(2, int.class, "typeId", false, "TYPE_ID");
        /**
         * String properties map to nullable TEXT columns: a null field is stored as SQL NULL and
         * read back as null.
         */
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(4, String.class, "summary", false, "SUMMARY");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property ReadStatus = new Property(6, int.class, "readStatus", false, "READ_STATUS");
        public final static Property CreateTime = new Property(7, long.class, "createTime", false, "CREATE_TIME");
    }


    /**
     * Builds the DAO from its configuration alone, with no session passed to the base class.
     */
    public NotificationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also hands the session to the base class.
     */
    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "NOTIFICATION" (,
        // so running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 2: typeId
                "\"TITLE\" TEXT," + // 3: title
                "\"SUMMARY\" TEXT," + // 4: summary
                "\"CONTENT\" TEXT," + // 5: content
                "\"READ_STATUS\" INTEGER NOT NULL ," + // 6: readStatus
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 7: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; true turns
        // that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        // Resets every parameter to NULL first, because a statement can be reused for several
        // entities and the nullable fields below are skipped, not bound, when null; without this a
        // previous entity's id or title would be written into this row.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // value for "_id".
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind positions are 1-based, so ordinal 1 (serverId) goes to position 2 and ordinal 2
        // (typeId) to position 3.
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getTypeId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getReadStatus());
        // createTime, ordinal 7, fills position 8, the last of the eight columns.
        stmt.bindLong(8, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        // Binds the same values in the same positions as the DatabaseStatement overload, so both
        // statement types write identical rows; a column change has to be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getTypeId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getReadStatus());
        stmt.bindLong(8, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; a NULL there yields null rather than
        // a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in the cursor: with offset 3, id is
        // read from column 3 and createTime from column 10.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // serverId
            cursor.getInt(offset + 2), // typeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // summary
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getInt(offset + 6), // readStatus
            cursor.getLong(offset + 7) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Refills an existing instance instead of allocating a new one, reading the same columns
        // as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getInt(offset + 1));
        entity.setTypeId(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReadStatus(cursor.getInt(offset + 6));
        entity.setCreateTime(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Notification entity, long rowId) {
        // rowId is the "_id" value of the row just inserted; storing it links the in-memory entity
        // to that row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notification entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Notification entity) {
        // Unlike getKey, this dereferences the entity, so it expects a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities may be changed in place, which updateKeyAfterInsert
        // and the three-argument readEntity rely on.
        return true;
    }
    
}
