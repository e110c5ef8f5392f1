/*
 * Maps DictItem objects to rows of the DICT_ITEM SQLite table through greenDAO's AbstractDao,
 * keyed by a long held in the _id column. Writes go through bindValues, which fills a prepared
 * statement's parameters in column order. Reads go through readKey and the two readEntity methods,
 * which pull the same columns from a cursor starting at a caller-given offset. Property ordinals,
 * the CREATE TABLE column order, bind indexes minus one and cursor offsets must all agree, so
 * adding or moving a column means editing every one of them together.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.DictItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DICT_ITEM".
*/
public class DictItemDao extends AbstractDao<DictItem, Long> {

    /**
     * Must equal the quoted table name written out in createTable and dropTable; nothing ties
     * those literals to this constant.
     */
    public static final String TABLENAME = "DICT_ITEM";

    /**
     * Properties of entity DictItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in createTable and its cursor offset, so Sequence
         * at ordinal 4 is read at offset + 4 and bound as parameter 5.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property DictCode = new Property(1, String.class, "dictCode", false, "DICT_CODE");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Sequence = new Property(4, int.class, "sequence", false, "SEQUENCE");
    }


    public DictItemDao(DaoConfig config) {
        super(config);
    }
    
    public DictItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DICT_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DICT_CODE\" TEXT," + // 1: dictCode
                "\"CODE\" TEXT," + // 2: code
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"SEQUENCE\" INTEGER NOT NULL );"); // 4: sequence
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICT_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictItem entity) {
        // Clearing resets every parameter to NULL, so a null string field that is skipped below is
        // stored as NULL rather than as a value left over from the previous entity on a reused
        // statement.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so ordinal 0 binds at index 1; the primitive id can't be
        // null and is always bound.
        stmt.bindLong(1, entity.getId());
 
        String dictCode = entity.getDictCode();
        if (dictCode != null) {
            stmt.bindString(2, dictCode);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        stmt.bindLong(5, entity.getSequence());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DictItem entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement; both
        // bodies must stay identical or the two write paths store different rows.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String dictCode = entity.getDictCode();
        if (dictCode != null) {
            stmt.bindString(2, dictCode);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        stmt.bindLong(5, entity.getSequence());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DictItem readEntity(Cursor cursor, int offset) {
        // Only the three TEXT columns are checked with isNull; _id and SEQUENCE are NOT NULL in
        // the schema, so they are read directly. With offset 2, for example, id comes from cursor
        // column 2 and sequence from column 6.
        DictItem entity = new DictItem( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dictCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.getInt(offset + 4) // sequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DictItem entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setDictCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSequence(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DictItem entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so later updates and
        // deletes find the right row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DictItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DictItem entity) {
        // Always throws; the key is a primitive long that can't be null, so there is no keyless
        // state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
