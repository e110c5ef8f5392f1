/*
 * Maps User objects to the USER table for the base AbstractDao, which builds the SQL statements
 * and calls back here to bind a user's fields or to read one from a cursor row. The table has 29
 * columns, and every method follows one layout: property ordinal n is cursor column offset+n and
 * bind position n+1. Most fields are nullable TEXT; SEX is a nullable INTEGER backed by a boxed
 * Integer, and USER_TYPE, REAL_NAME_STATUS, HOST and CREATE_TIME are NOT NULL because they map to
 * primitives. A column added or moved has to be changed in Properties, createTable, both
 * bindValues overloads and both readEntity methods together. The table must exist, via
 * createTable, before users are stored or loaded.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Table name; it matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property with the primary-key flag set; it maps to the "_id" row-id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * serviceId is a String, not a number, so it is stored as nullable TEXT like the fields
         * after it.
         */
        public final static Property ServiceId = new Property(1, String.class, "serviceId", false, "SERVICE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Alias = new Property(3, String.class, "alias", false, "ALIAS");
        public final static Property Pinyin = new Property(4, String.class, "pinyin", false, "PINYIN");
        public final static Property Portrait = new Property(5, String.class, "portrait", false, "PORTRAIT");
        public final static Property Pwd = new Property(6, String.class, "pwd", false, "PWD");
        /**
         * Boxed Integer rather than int, which is why SEX is the one INTEGER column without NOT
         * NULL and why both bind and read paths check it for null.
         */
        public final static Property Sex = new Property(7, Integer.class, "sex", false, "SEX");
        public final static Property Mobile = new Property(8, String.class, "mobile", false, "MOBILE");
        public final static Property IdNo = new Property(9, String.class, "idNo", false, "ID_NO");
        public final static Property StudentNo = new Property(10, String.class, "studentNo", false, "STUDENT_NO");
        public final static Property SchoolId = new Property(11, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(12, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property DepId = new Property(13, String.class, "depId", false, "DEP_ID");
        public final static Property DepartmentName = new Property(14, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property ProId = new Property(15, String.class, "proId", false, "PRO_ID");
        public final static Property ClaId = new Property(16, String.class, "claId", false, "CLA_ID");
        public final static Property ClassName = new Property(17, String.class, "className", false, "CLASS_NAME");
        public final static Property Birthday = new Property(18, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Email = new Property(19, String.class, "email", false, "EMAIL");
        public final static Property Hobby = new Property(20, String.class, "hobby", false, "HOBBY");
        public final static Property SchoolYear = new Property(21, String.class, "schoolYear", false, "SCHOOL_YEAR");
        public final static Property Signature = new Property(22, String.class, "signature", false, "SIGNATURE");
        public final static Property Hometown = new Property(23, String.class, "hometown", false, "HOMETOWN");
        public final static Property Area = new Property(24, String.class, "area", false, "AREA");
        /**
         * userType and the three properties after it are primitives; their columns are NOT NULL
         * and are bound and read with no null checks.
         */
        public final static Property UserType = new Property(25, int.class, "userType", false, "USER_TYPE");
        public final static Property RealNameStatus = new Property(26, int.class, "realNameStatus", false, "REAL_NAME_STATUS");
        public final static Property Host = new Property(27, int.class, "host", false, "HOST");
        /**
         * Ordinal 28 is the last of 29 properties, so the bind positions run from 1 to 29.
         */
        public final static Property CreateTime = new Property(28, long.class, "createTime", false, "CREATE_TIME");
    }


    /**
     * Builds the DAO from its configuration, with no session handed to the base class.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the session to the base class along with the configuration.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS "USER" (, so calling it on an
        // existing table changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The trailing comments give each column's ordinal; their order must match Properties and
        // the bind and read methods.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVICE_ID\" TEXT," + // 1: serviceId
                "\"NAME\" TEXT," + // 2: name
                "\"ALIAS\" TEXT," + // 3: alias
                "\"PINYIN\" TEXT," + // 4: pinyin
                "\"PORTRAIT\" TEXT," + // 5: portrait
                "\"PWD\" TEXT," + // 6: pwd
                "\"SEX\" INTEGER," + // 7: sex
                "\"MOBILE\" TEXT," + // 8: mobile
                "\"ID_NO\" TEXT," + // 9: idNo
                "\"STUDENT_NO\" TEXT," + // 10: studentNo
                "\"SCHOOL_ID\" TEXT," + // 11: schoolId
                "\"SCHOOL_NAME\" TEXT," + // 12: schoolName
                "\"DEP_ID\" TEXT," + // 13: depId
                "\"DEPARTMENT_NAME\" TEXT," + // 14: departmentName
                "\"PRO_ID\" TEXT," + // 15: proId
                "\"CLA_ID\" TEXT," + // 16: claId
                "\"CLASS_NAME\" TEXT," + // 17: className
                "\"BIRTHDAY\" TEXT," + // 18: birthday
                "\"EMAIL\" TEXT," + // 19: email
                "\"HOBBY\" TEXT," + // 20: hobby
                "\"SCHOOL_YEAR\" TEXT," + // 21: schoolYear
                "\"SIGNATURE\" TEXT," + // 22: signature
                "\"HOMETOWN\" TEXT," + // 23: hometown
                "\"AREA\" TEXT," + // 24: area
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 25: userType
                "\"REAL_NAME_STATUS\" INTEGER NOT NULL ," + // 26: realNameStatus
                "\"HOST\" INTEGER NOT NULL ," + // 27: host
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 28: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true keeps dropping a missing table from raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clears every position to NULL, since each nullable field below is skipped rather than
        // bound when null; a reused statement would otherwise keep the previous user's values in
        // those positions.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL so SQLite assigns the AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // From here on each nullable field is bound at its ordinal plus one, so serviceId at
        // ordinal 1 lands at position 2.
        String serviceId = entity.getServiceId();
        if (serviceId != null) {
            stmt.bindString(2, serviceId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(4, alias);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(5, pinyin);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }
 
        // pwd at ordinal 6 goes to position 7; as with the other text fields, a null value leaves
        // that position NULL.
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(7, pwd);
        }
 
        // sex is the one numeric field checked for null; it is bound with bindLong, so an Integer
        // like 1 is stored as INTEGER 1.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(8, sex);
        }
 
        // For a User whose id and sex are null and whose other fields are all set, positions 1 and
        // 8 stay NULL and the other 27 are bound.
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String idNo = entity.getIdNo();
        if (idNo != null) {
            stmt.bindString(10, idNo);
        }
 
        String studentNo = entity.getStudentNo();
        if (studentNo != null) {
            stmt.bindString(11, studentNo);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(12, schoolId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(13, schoolName);
        }
 
        // depId, ordinal 13, is bound at position 14; the positions from here to area keep the
        // ordinal-plus-one rule.
        String depId = entity.getDepId();
        if (depId != null) {
            stmt.bindString(14, depId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(15, departmentName);
        }
 
        String proId = entity.getProId();
        if (proId != null) {
            stmt.bindString(16, proId);
        }
 
        String claId = entity.getClaId();
        if (claId != null) {
            stmt.bindString(17, claId);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(18, className);
        }
 
        // birthday is kept as text, not as a date type, and is bound as given at position 19.
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(19, birthday);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(20, email);
        }
 
        String hobby = entity.getHobby();
        if (hobby != null) {
            stmt.bindString(21, hobby);
        }
 
        String schoolYear = entity.getSchoolYear();
        if (schoolYear != null) {
            stmt.bindString(22, schoolYear);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(23, signature);
        }
 
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.bindString(24, hometown);
        }
 
        // area, ordinal 24, is the last nullable field, at position 25.
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(25, area);
        }
        // The four primitive fields are bound unconditionally at positions 26 to 29.
        stmt.bindLong(26, entity.getUserType());
        stmt.bindLong(27, entity.getRealNameStatus());
        stmt.bindLong(28, entity.getHost());
        // createTime fills position 29, the last column.
        stmt.bindLong(29, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Binds the same values at the same positions as the DatabaseStatement overload, so both
        // statement types write identical rows; the two must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serviceId = entity.getServiceId();
        if (serviceId != null) {
            stmt.bindString(2, serviceId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(4, alias);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(5, pinyin);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(7, pwd);
        }
 
        // Same null check for the boxed sex value as in the other overload.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(8, sex);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String idNo = entity.getIdNo();
        if (idNo != null) {
            stmt.bindString(10, idNo);
        }
 
        String studentNo = entity.getStudentNo();
        if (studentNo != null) {
            stmt.bindString(11, studentNo);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(12, schoolId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(13, schoolName);
        }
 
        String depId = entity.getDepId();
        if (depId != null) {
            stmt.bindString(14, depId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(15, departmentName);
        }
 
        String proId = entity.getProId();
        if (proId != null) {
            stmt.bindString(16, proId);
        }
 
        String claId = entity.getClaId();
        if (claId != null) {
            stmt.bindString(17, claId);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(18, className);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(19, birthday);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(20, email);
        }
 
        String hobby = entity.getHobby();
        if (hobby != null) {
            stmt.bindString(21, hobby);
        }
 
        String schoolYear = entity.getSchoolYear();
        if (schoolYear != null) {
            stmt.bindString(22, schoolYear);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(23, signature);
        }
 
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.bindString(24, hometown);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(25, area);
        }
        // As above, the primitive fields go to positions 26 to 29 with no null checks.
        stmt.bindLong(26, entity.getUserType());
        stmt.bindLong(27, entity.getRealNameStatus());
        stmt.bindLong(28, entity.getHost());
        stmt.bindLong(29, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the user's block, returning null for SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are read as 0 to 28; a larger offset, say 5, shifts them to 5
        // to 33, for cursors where the user's columns follow others. sex is read with getInt only
        // when its column is not NULL, so a missing value stays null rather than becoming 0.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // alias
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pinyin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // portrait
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pwd
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mobile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // idNo
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // studentNo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // schoolId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // schoolName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // depId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // departmentName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // proId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // claId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // className
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // birthday
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // email
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // hobby
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // schoolYear
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // signature
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // hometown
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // area
            cursor.getInt(offset + 25), // userType
            cursor.getInt(offset + 26), // realNameStatus
            cursor.getInt(offset + 27), // host
            cursor.getLong(offset + 28) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing instance from the same 29 columns the constructor
        // path reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServiceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlias(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPinyin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPortrait(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPwd(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // As in the constructor path, a NULL SEX column sets sex to null, not 0.
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIdNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStudentNo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSchoolId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSchoolName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDepId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDepartmentName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setClaId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setClassName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBirthday(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEmail(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setHobby(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSchoolYear(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSignature(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setHometown(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setArea(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // The primitive fields are read with no null checks, which the NOT NULL columns support.
        entity.setUserType(cursor.getInt(offset + 25));
        entity.setRealNameStatus(cursor.getInt(offset + 26));
        entity.setHost(cursor.getInt(offset + 27));
        // createTime is read from offset + 28, the last column of the block.
        entity.setCreateTime(cursor.getLong(offset + 28));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the inserted row's id so later updates and deletes reach that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Returns null for a null entity and for a user not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(User entity) {
        // Dereferences the entity, so unlike getKey it requires a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that users may be changed in place, which updateKeyAfterInsert and
        // the three-argument readEntity rely on.
        return true;
    }
    
}
