/*
 * Maps MessageDB objects to rows of the SQLite table MESSAGE_DB for greenDAO's AbstractDao. The
 * same 16-column order appears in four places: the Properties ordinals, the column list in
 * createTable, the 1-based parameters in both bindValues methods and the cursor offsets in both
 * readEntity methods. Adding or moving a column therefore means changing all four together. Writes
 * go from entity to statement through bindValues, reads go from cursor to entity through
 * readEntity, and after an insert updateKeyAfterInsert copies the new row id into the entity.
 * Primitive fields map to NOT NULL columns, and String or Long fields map to nullable ones.
 */
package com.lorsalin.takingtaxi.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lorsalin.takingtaxi.model.MessageDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE_DB".
*/
public class MessageDBDao extends AbstractDao<MessageDB, Long> {

    /**
     * createTable and dropTable spell this name out themselves, so a rename must change them as
     * well.
     */
    public static final String TABLENAME = "MESSAGE_DB";

    /**
     * Properties of entity MessageDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column index that readEntity adds to its offset; Id is the primary
         * key and is stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SendId = new Property(1, int.class, "sendId", false, "SEND_ID");
        public final static Property ReceiveId = new Property(2, int.class, "receiveId", false, "RECEIVE_ID");
        public final static Property FriendId = new Property(3, int.class, "friendId", false, "FRIEND_ID");
        public final static Property MessageType = new Property(4, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property ReadStatus = new Property(5, int.class, "readStatus", false, "READ_STATUS");
        public final static Property FriendSamewayId = new Property(6, int.class, "friendSamewayId", false, "FRIEND_SAMEWAY_ID");
        public final static Property SameWayNameInfo = new Property(7, String.class, "sameWayNameInfo", false, "SAME_WAY_NAME_INFO");
        public final static Property SamewayId = new Property(8, int.class, "samewayId", false, "SAMEWAY_ID");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property IsRead = new Property(10, boolean.class, "isRead", false, "IS_READ");
        public final static Property ImageUrl = new Property(11, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property NickName = new Property(12, String.class, "nickName", false, "NICK_NAME");
        public final static Property StartTime = new Property(13, String.class, "startTime", false, "START_TIME");
        public final static Property VoiceTime = new Property(14, int.class, "voiceTime", false, "VOICE_TIME");
        public final static Property Time = new Property(15, Long.class, "time", false, "TIME");
    }


    public MessageDBDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor, which ties the DAO to its session.
     */
    public MessageDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: ifNotExists true gives CREATE TABLE IF NOT EXISTS "MESSAGE_DB" (...), which
        // does nothing when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it whenever the bound id is
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEND_ID\" INTEGER NOT NULL ," + // 1: sendId
                "\"RECEIVE_ID\" INTEGER NOT NULL ," + // 2: receiveId
                "\"FRIEND_ID\" INTEGER NOT NULL ," + // 3: friendId
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 4: messageType
                "\"READ_STATUS\" INTEGER NOT NULL ," + // 5: readStatus
                "\"FRIEND_SAMEWAY_ID\" INTEGER NOT NULL ," + // 6: friendSamewayId
                "\"SAME_WAY_NAME_INFO\" TEXT," + // 7: sameWayNameInfo
                "\"SAMEWAY_ID\" INTEGER NOT NULL ," + // 8: samewayId
                "\"CONTENT\" TEXT," + // 9: content
                "\"IS_READ\" INTEGER NOT NULL ," + // 10: isRead
                "\"IMAGE_URL\" TEXT," + // 11: imageUrl
                "\"NICK_NAME\" TEXT," + // 12: nickName
                "\"START_TIME\" TEXT," + // 13: startTime
                "\"VOICE_TIME\" INTEGER NOT NULL ," + // 14: voiceTime
                "\"TIME\" INTEGER);"); // 15: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: ifExists true gives DROP TABLE IF EXISTS "MESSAGE_DB", which does not fail when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageDB entity) {
        // Statements are reused for many entities, and null fields are skipped below. Without
        // clearing, a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, one above the Properties ordinal: id has ordinal 0 and uses
            // parameter 1. A null id stays NULL, so AUTOINCREMENT picks the key.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSendId());
        stmt.bindLong(3, entity.getReceiveId());
        stmt.bindLong(4, entity.getFriendId());
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.getReadStatus());
        stmt.bindLong(7, entity.getFriendSamewayId());
 
        String sameWayNameInfo = entity.getSameWayNameInfo();
        if (sameWayNameInfo != null) {
            stmt.bindString(8, sameWayNameInfo);
        }
        stmt.bindLong(9, entity.getSamewayId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
        // isRead is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(11, entity.getIsRead() ? 1L: 0L);
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(12, imageUrl);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(13, nickName);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(14, startTime);
        }
        stmt.bindLong(15, entity.getVoiceTime());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(16, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageDB entity) {
        // Makes the same bindings as the DatabaseStatement overload, but on a raw SQLiteStatement;
        // the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSendId());
        stmt.bindLong(3, entity.getReceiveId());
        stmt.bindLong(4, entity.getFriendId());
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.getReadStatus());
        stmt.bindLong(7, entity.getFriendSamewayId());
 
        String sameWayNameInfo = entity.getSameWayNameInfo();
        if (sameWayNameInfo != null) {
            stmt.bindString(8, sameWayNameInfo);
        }
        stmt.bindLong(9, entity.getSamewayId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
        stmt.bindLong(11, entity.getIsRead() ? 1L: 0L);
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(12, imageUrl);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(13, nickName);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(14, startTime);
        }
        stmt.bindLong(15, entity.getVoiceTime());
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(16, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; a NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageDB readEntity(Cursor cursor, int offset) {
        // Arguments follow the MessageDB constructor's parameter order. Nullable columns are
        // checked with isNull, so a NULL text or time column becomes null instead of being read.
        MessageDB entity = new MessageDB(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sendId
            cursor.getInt(offset + 2), // receiveId
            cursor.getInt(offset + 3), // friendId
            cursor.getInt(offset + 4), // messageType
            cursor.getInt(offset + 5), // readStatus
            cursor.getInt(offset + 6), // friendSamewayId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sameWayNameInfo
            cursor.getInt(offset + 8), // samewayId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.getShort(offset + 10) != 0, // isRead
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imageUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // nickName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // startTime
            cursor.getInt(offset + 14), // voiceTime
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageDB entity, int offset) {
        // Overwrites every field of an existing object from the row at offset, so a loaded entity
        // can be reloaded in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendId(cursor.getInt(offset + 1));
        entity.setReceiveId(cursor.getInt(offset + 2));
        entity.setFriendId(cursor.getInt(offset + 3));
        entity.setMessageType(cursor.getInt(offset + 4));
        entity.setReadStatus(cursor.getInt(offset + 5));
        entity.setFriendSamewayId(cursor.getInt(offset + 6));
        entity.setSameWayNameInfo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSamewayId(cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsRead(cursor.getShort(offset + 10) != 0);
        entity.setImageUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNickName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStartTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVoiceTime(cursor.getInt(offset + 14));
        entity.setTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageDB entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid equals _id, so the entity gets the key
        // that was just assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageDB entity) {
        // Returns null for a null entity as well as for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MessageDB entity) {
        // Unlike getKey, this dereferences entity, so the argument must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that MessageDB objects may be modified after they are loaded.
        return true;
    }
    
}
