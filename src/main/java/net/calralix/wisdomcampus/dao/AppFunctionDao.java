/*
 * Maps AppFunction objects to rows of the APP_FUNCTION SQLite table for greenDAO, which calls
 * these overrides when inserting, updating and loading. The static Properties describe fourteen
 * columns in the same order that createTable declares them. bindValues writes them as statement
 * parameters 1 to 14, and readEntity reads them back from cursor positions offset + 0 to offset +
 * 13, so the four lists must stay in step. The key is a primitive long supplied by the caller: it
 * is always bound, never read as null, and hasKey cannot be answered for it.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.service.AppFunction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "APP_FUNCTION".
*/
public class AppFunctionDao extends AbstractDao<AppFunction, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "APP_FUNCTION";

    /**
     * Properties of entity AppFunction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property ordinal is zero-based, while statement parameters are one-based. For example,
         * Trigge has ordinal 6, is bound at parameter 7 and is read at offset + 6. The true flag
         * marks Id as the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property SchoolId = new Property(3, int.class, "schoolId", false, "SCHOOL_ID");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Trigge = new Property(6, String.class, "trigge", false, "TRIGGE");
        public final static Property TriggeType = new Property(7, int.class, "triggeType", false, "TRIGGE_TYPE");
        public final static Property SwitchStatus = new Property(8, int.class, "switchStatus", false, "SWITCH_STATUS");
        public final static Property Sequence = new Property(9, int.class, "sequence", false, "SEQUENCE");
        public final static Property SubDesc1 = new Property(10, String.class, "subDesc1", false, "SUB_DESC1");
        public final static Property SubAddTime1 = new Property(11, String.class, "subAddTime1", false, "SUB_ADD_TIME1");
        public final static Property SubDesc2 = new Property(12, String.class, "subDesc2", false, "SUB_DESC2");
        public final static Property SubAddTime2 = new Property(13, String.class, "subAddTime2", false, "SUB_ADD_TIME2");
    }


    public AppFunctionDao(DaoConfig config) {
        super(config);
    }
    
    public AppFunctionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists; with false, creating it a second time raises an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by int or long fields are NOT NULL. The key is INTEGER PRIMARY KEY
        // without AUTOINCREMENT, so in SQLite it is the row id itself and takes the value bound
        // from getId.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_FUNCTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT," + // 2: icon
                "\"SCHOOL_ID\" INTEGER NOT NULL ," + // 3: schoolId
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"TRIGGE\" TEXT," + // 6: trigge
                "\"TRIGGE_TYPE\" INTEGER NOT NULL ," + // 7: triggeType
                "\"SWITCH_STATUS\" INTEGER NOT NULL ," + // 8: switchStatus
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 9: sequence
                "\"SUB_DESC1\" TEXT," + // 10: subDesc1
                "\"SUB_ADD_TIME1\" TEXT," + // 11: subAddTime1
                "\"SUB_DESC2\" TEXT," + // 12: subDesc2
                "\"SUB_ADD_TIME2\" TEXT);"); // 13: subAddTime2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_FUNCTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppFunction entity) {
        // Clearing first resets every parameter to NULL. A String field whose getter returns null
        // is skipped below, so it is stored as NULL instead of keeping a value bound earlier on
        // the same statement object.
        stmt.clearBindings();
        // The id is bound unconditionally, unlike the String columns, because its Property type is
        // the primitive long.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
        // The int fields are always bound; they correspond to the NOT NULL columns of the schema,
        // parameters 4 to 6 and later 8 to 10.
        stmt.bindLong(4, entity.getSchoolId());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStatus());
 
        String trigge = entity.getTrigge();
        if (trigge != null) {
            stmt.bindString(7, trigge);
        }
        stmt.bindLong(8, entity.getTriggeType());
        stmt.bindLong(9, entity.getSwitchStatus());
        stmt.bindLong(10, entity.getSequence());
 
        String subDesc1 = entity.getSubDesc1();
        if (subDesc1 != null) {
            stmt.bindString(11, subDesc1);
        }
 
        String subAddTime1 = entity.getSubAddTime1();
        if (subAddTime1 != null) {
            stmt.bindString(12, subAddTime1);
        }
 
        String subDesc2 = entity.getSubDesc2();
        if (subDesc2 != null) {
            stmt.bindString(13, subDesc2);
        }
 
        String subAddTime2 = entity.getSubAddTime2();
        if (subAddTime2 != null) {
            stmt.bindString(14, subAddTime2);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppFunction entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android statement. The two
        // must be edited together, or the two write paths would store different columns.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
        stmt.bindLong(4, entity.getSchoolId());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStatus());
 
        String trigge = entity.getTrigge();
        if (trigge != null) {
            stmt.bindString(7, trigge);
        }
        stmt.bindLong(8, entity.getTriggeType());
        stmt.bindLong(9, entity.getSwitchStatus());
        stmt.bindLong(10, entity.getSequence());
 
        String subDesc1 = entity.getSubDesc1();
        if (subDesc1 != null) {
            stmt.bindString(11, subDesc1);
        }
 
        String subAddTime1 = entity.getSubAddTime1();
        if (subAddTime1 != null) {
            stmt.bindString(12, subAddTime1);
        }
 
        String subDesc2 = entity.getSubDesc2();
        if (subDesc2 != null) {
            stmt.bindString(13, subDesc2);
        }
 
        String subAddTime2 = entity.getSubAddTime2();
        if (subAddTime2 != null) {
            stmt.bindString(14, subAddTime2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's range with no null check, since the
        // column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppFunction readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so with offset 0 the
        // name is column 1 and subAddTime2 is column 13. Nullable TEXT columns go through isNull
        // so SQL NULL becomes Java null. The arguments follow column order, so the AppFunction
        // constructor must take them in that order.
        AppFunction entity = new AppFunction( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.getInt(offset + 3), // schoolId
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // trigge
            cursor.getInt(offset + 7), // triggeType
            cursor.getInt(offset + 8), // switchStatus
            cursor.getInt(offset + 9), // sequence
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // subDesc1
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subAddTime1
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // subDesc2
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // subAddTime2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppFunction entity, int offset) {
        // Overwrites every field of an existing instance from the same column positions as the
        // constructing readEntity; keeping both in step means an entity looks the same whichever
        // path loaded it.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchoolId(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setTrigge(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTriggeType(cursor.getInt(offset + 7));
        entity.setSwitchStatus(cursor.getInt(offset + 8));
        entity.setSequence(cursor.getInt(offset + 9));
        entity.setSubDesc1(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubAddTime1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSubDesc2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubAddTime2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppFunction entity, long rowId) {
        // Receives the SQLite row id after an insert. Because "_id" is INTEGER PRIMARY KEY, that
        // row id is the id that was bound, so the entity keeps its value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppFunction entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AppFunction entity) {
        // The key is a primitive long that always holds a value, so whether a key is present
        // cannot be tested; every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
