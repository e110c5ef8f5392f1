/*
 * Maps Message objects to the MESSAGE table through greenDAO's AbstractDao, keyed by a long in the
 * _id column. bindValues turns one Message into the eleven parameters of an insert or update
 * statement, and readKey and the readEntity methods rebuild a Message from a cursor row beginning
 * at a given offset. The schema mixes NOT NULL integer columns, which map to primitive fields,
 * with nullable INTEGER and TEXT columns, which map to Integer and String fields. Each column's
 * ordinal, its place in createTable, its bind index minus one and its cursor offset must stay
 * equal across all these methods.
 */
package net.calralix.wisdomcampus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.calralix.wisdomcampus.model.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Has to match the quoted "MESSAGE" literal used by createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 10 and double as cursor offsets; for example Duration, ordinal 10, is
         * read at offset + 10 and bound as parameter 11.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property CvsId = new Property(1, long.class, "cvsId", false, "CVS_ID");
        public final static Property MsgType = new Property(2, int.class, "msgType", false, "MSG_TYPE");
        /**
         * Declared as Integer rather than int because USER_ID has no NOT NULL constraint; the same
         * holds for SendStatus, ReadStatus and DeleteStatus, while MsgType stays int to match its
         * NOT NULL column.
         */
        public final static Property UserId = new Property(3, Integer.class, "userId", false, "USER_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property SendStatus = new Property(5, Integer.class, "sendStatus", false, "SEND_STATUS");
        public final static Property ReadStatus = new Property(6, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property SendTime = new Property(7, long.class, "sendTime", false, "SEND_TIME");
        public final static Property DeleteStatus = new Property(8, Integer.class, "deleteStatus", false, "DELETE_STATUS");
        public final static Property MediaFilePath = new Property(9, String.class, "mediaFilePath", false, "MEDIA_FILE_PATH");
        public final static Property Duration = new Property(10, long.class, "duration", false, "DURATION");
    }


    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four columns marked NOT NULL besides _id match the primitive long and int fields; an
        // entity can always supply them, so inserts never violate the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CVS_ID\" INTEGER NOT NULL ," + // 1: cvsId
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 2: msgType
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"CONTENT\" TEXT," + // 4: content
                "\"SEND_STATUS\" INTEGER," + // 5: sendStatus
                "\"READ_STATUS\" INTEGER," + // 6: readStatus
                "\"SEND_TIME\" INTEGER NOT NULL ," + // 7: sendTime
                "\"DELETE_STATUS\" INTEGER," + // 8: deleteStatus
                "\"MEDIA_FILE_PATH\" TEXT," + // 9: mediaFilePath
                "\"DURATION\" INTEGER NOT NULL );"); // 10: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that was never created is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Parameters left unbound after clearing are NULL, which is how the null Integer and
        // String fields skipped below end up as SQL NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCvsId());
        stmt.bindLong(3, entity.getMsgType());
 
        // Boxed Integer values are unboxed and widened to long for bindLong only after the null
        // check; binding them directly would throw a NullPointerException on a null field.
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(6, sendStatus);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(7, readStatus);
        }
        // Parameter 8 is SEND_TIME; non-null fields like this one are bound unconditionally
        // between the optional ones, so the order follows column position, not nullability.
        stmt.bindLong(8, entity.getSendTime());
 
        Integer deleteStatus = entity.getDeleteStatus();
        if (deleteStatus != null) {
            stmt.bindLong(9, deleteStatus);
        }
 
        String mediaFilePath = entity.getMediaFilePath();
        if (mediaFilePath != null) {
            stmt.bindString(10, mediaFilePath);
        }
        stmt.bindLong(11, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Mirrors the DatabaseStatement overload exactly for Android's SQLiteStatement; an edit to
        // one body must be repeated in the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCvsId());
        stmt.bindLong(3, entity.getMsgType());
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(6, sendStatus);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(7, readStatus);
        }
        stmt.bindLong(8, entity.getSendTime());
 
        Integer deleteStatus = entity.getDeleteStatus();
        if (deleteStatus != null) {
            stmt.bindLong(9, deleteStatus);
        }
 
        String mediaFilePath = entity.getMediaFilePath();
        if (mediaFilePath != null) {
            stmt.bindString(10, mediaFilePath);
        }
        stmt.bindLong(11, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Nullable integer columns are tested with isNull before getInt, since getInt on NULL does
        // not yield null. NOT NULL columns skip the test. With offset 0, CVS_ID is column 1 and
        // MEDIA_FILE_PATH column 9.
        Message entity = new Message( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // cvsId
            cursor.getInt(offset + 2), // msgType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sendStatus
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // readStatus
            cursor.getLong(offset + 7), // sendTime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // deleteStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mediaFilePath
            cursor.getLong(offset + 10) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refreshes an existing Message in place from the row, field by field, with the same
        // offsets and null handling as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCvsId(cursor.getLong(offset + 1));
        entity.setMsgType(cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSendStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setReadStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSendTime(cursor.getLong(offset + 7));
        entity.setDeleteStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMediaFilePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuration(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes the row id chosen by SQLite back into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed into a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Message entity) {
        // Always throws, since a primitive long key is never absent.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
