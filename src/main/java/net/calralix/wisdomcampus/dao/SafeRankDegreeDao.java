/*
 * Maps SafeRankDegree objects to the SAFE_RANK_DEGREE table through greenDAO's AbstractDao, keyed
 * by a Long id stored in the "_id" column. Properties describes the six columns with their
 * ordinal, Java type and column name. createTable, both bindValues overloads and both readEntity
 * methods rely on the same column order 0 to 5, so adding or moving a column means changing all of
 * them together. Binding copies an entity into an insert or update statement. Reading builds or
 * refills an entity from a cursor row, starting at a given offset. updateKeyAfterInsert copies the
 * generated row id back into the entity.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.SafeRankDegree;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SafeRankDegreeDao extends AbstractDao<SafeRankDegree, Long> {

    public static final String TABLENAME = "SAFE_RANK_DEGREE";

    /**
     * The ordinals equal the cursor offsets used in readEntity and are one less than the bind
     * indexes, because SQL parameters are numbered from 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property ResourceName = new Property(1, String.class, "resourceName", false, "RESOURCE_NAME");
        public final static Property Height = new Property(2, double.class, "height", false, "HEIGHT");
        public final static Property Middle = new Property(3, double.class, "middle", false, "MIDDLE");
        public final static Property Low = new Property(4, double.class, "low", false, "LOW");
        public final static Property PassLine = new Property(5, double.class, "passLine", false, "PASS_LINE");
    }


    public SafeRankDegreeDao(DaoConfig config) {
        super(config);
    }

    public SafeRankDegreeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so creating the table again does not fail when it
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SAFE_RANK_DEGREE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"RESOURCE_NAME\" TEXT," + // 1: resourceName
                "\"HEIGHT\" REAL NOT NULL ," + // 2: height
                "\"MIDDLE\" REAL NOT NULL ," + // 3: middle
                "\"LOW\" REAL NOT NULL ," + // 4: low
                "\"PASS_LINE\" REAL NOT NULL );"); // 5: passLine
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SAFE_RANK_DEGREE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SafeRankDegree entity) {
        // Bindings are cleared first so that a null resourceName leaves parameter 2 unbound, which
        // stores SQL NULL. Without this, a value from a previous entity could stay bound on a
        // reused statement.
        stmt.clearBindings();
        // The id is bound at parameter 1 unconditionally. The four REAL columns are NOT NULL and
        // are bound directly.
        stmt.bindLong(1, entity.getId());

        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(2, resourceName);
        }
        stmt.bindDouble(3, entity.getHeight());
        stmt.bindDouble(4, entity.getMiddle());
        stmt.bindDouble(5, entity.getLow());
        stmt.bindDouble(6, entity.getPassLine());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement. The
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SafeRankDegree entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(2, resourceName);
        }
        stmt.bindDouble(3, entity.getHeight());
        stmt.bindDouble(4, entity.getMiddle());
        stmt.bindDouble(5, entity.getLow());
        stmt.bindDouble(6, entity.getPassLine());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the row.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SafeRankDegree readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin. With offset 0, id comes from column 0 and
        // passLine from column 5. RESOURCE_NAME is the only nullable column, so it alone is
        // checked with isNull.
        SafeRankDegree entity = new SafeRankDegree( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // resourceName
                cursor.getDouble(offset + 2), // height
                cursor.getDouble(offset + 3), // middle
                cursor.getDouble(offset + 4), // low
                cursor.getDouble(offset + 5) // passLine
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SafeRankDegree entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructing
        // readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setResourceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeight(cursor.getDouble(offset + 2));
        entity.setMiddle(cursor.getDouble(offset + 3));
        entity.setLow(cursor.getDouble(offset + 4));
        entity.setPassLine(cursor.getDouble(offset + 5));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(SafeRankDegree entity, long rowId) {
        // The row id returned by the insert becomes both the entity's id and the returned key. For
        // example, rowId 42 makes getId() return 42 afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(SafeRankDegree entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SafeRankDegree entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates against these entities.
        return true;
    }

}
