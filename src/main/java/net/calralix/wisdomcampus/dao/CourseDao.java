/*
 * Maps Course objects to the COURSE table for greenDAO. Each row holds five texts, four required
 * integers (day, period, spanNum, weekType) and workWeek. The key is a nullable Long that SQLite
 * assigns on insert when it is null, and updateKeyAfterInsert copies it back. Text columns may be
 * NULL, so they are skipped when binding and null-checked when reading. The four integer columns
 * are NOT NULL and are always bound and read directly. Properties, createTable, both bindValues
 * and both readEntity list the eleven columns in one order that must stay in step.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.course.Course;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COURSE".
*/
public class CourseDao extends AbstractDao<Course, Long> {

    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key in the "_id" column. A column's ordinal plus one is its statement
         * parameter, so Day, with ordinal 6, binds at 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Teacher = new Property(3, String.class, "teacher", false, "TEACHER");
        public final static Property ClassRoomName = new Property(4, String.class, "classRoomName", false, "CLASS_ROOM_NAME");
        public final static Property Des = new Property(5, String.class, "des", false, "DES");
        /**
         * int.class marks a field that cannot be null; these four map to the NOT NULL columns in
         * createTable.
         */
        public final static Property Day = new Property(6, int.class, "day", false, "DAY");
        public final static Property Period = new Property(7, int.class, "period", false, "PERIOD");
        public final static Property SpanNum = new Property(8, int.class, "spanNum", false, "SPAN_NUM");
        public final static Property WeekType = new Property(9, int.class, "weekType", false, "WEEK_TYPE");
        public final static Property WorkWeek = new Property(10, String.class, "workWeek", false, "WORK_WEEK");
    }


    public CourseDao(DaoConfig config) {
        super(config);
    }
    
    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Chooses between CREATE TABLE IF NOT EXISTS, which skips an existing table, and plain
        // CREATE TABLE, which fails on one.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key uses AUTOINCREMENT, so inserting NULL makes SQLite choose an id larger than any
        // used before in this table. Only the four int columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"TEACHER\" TEXT," + // 3: teacher
                "\"CLASS_ROOM_NAME\" TEXT," + // 4: classRoomName
                "\"DES\" TEXT," + // 5: des
                "\"DAY\" INTEGER NOT NULL ," + // 6: day
                "\"PERIOD\" INTEGER NOT NULL ," + // 7: period
                "\"SPAN_NUM\" INTEGER NOT NULL ," + // 8: spanNum
                "\"WEEK_TYPE\" INTEGER NOT NULL ," + // 9: weekType
                "\"WORK_WEEK\" TEXT);"); // 10: workWeek
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Clearing leaves every parameter NULL until bound. A null id, userId, name, teacher,
        // classRoomName, des or workWeek is therefore stored as NULL, and a null id makes SQLite
        // pick the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(4, teacher);
        }
 
        String classRoomName = entity.getClassRoomName();
        if (classRoomName != null) {
            stmt.bindString(5, classRoomName);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(6, des);
        }
        // Primitive int values are always bound; parameters 7 to 10 correspond to ordinals 6 to 9.
        stmt.bindLong(7, entity.getDay());
        stmt.bindLong(8, entity.getPeriod());
        stmt.bindLong(9, entity.getSpanNum());
        stmt.bindLong(10, entity.getWeekType());
 
        String workWeek = entity.getWorkWeek();
        if (workWeek != null) {
            stmt.bindString(11, workWeek);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Identical binding for the SQLiteStatement path; a change to one overload must be
        // repeated in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(4, teacher);
        }
 
        String classRoomName = entity.getClassRoomName();
        if (classRoomName != null) {
            stmt.bindString(5, classRoomName);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(6, des);
        }
        stmt.bindLong(7, entity.getDay());
        stmt.bindLong(8, entity.getPeriod());
        stmt.bindLong(9, entity.getSpanNum());
        stmt.bindLong(10, entity.getWeekType());
 
        String workWeek = entity.getWorkWeek();
        if (workWeek != null) {
            stmt.bindString(11, workWeek);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key with a null check, since the Long key can be NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Text columns use isNull so SQL NULL becomes null, while the int columns are read with
        // getInt directly. With offset 0, day comes from column 6 and workWeek from column 10.
        Course entity = new Course( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // teacher
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // classRoomName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // des
            cursor.getInt(offset + 6), // day
            cursor.getInt(offset + 7), // period
            cursor.getInt(offset + 8), // spanNum
            cursor.getInt(offset + 9), // weekType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // workWeek
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Fills an existing Course from the same positions as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeacher(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClassRoomName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDay(cursor.getInt(offset + 6));
        entity.setPeriod(cursor.getInt(offset + 7));
        entity.setSpanNum(cursor.getInt(offset + 8));
        entity.setWeekType(cursor.getInt(offset + 9));
        entity.setWorkWeek(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Course entity, long rowId) {
        // Stores the row id SQLite assigned, so a Course inserted with a null id comes out of the
        // insert with its id set.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Course entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Course entity) {
        // A Course has a key once its id is non-null; the entity itself must not be null here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
