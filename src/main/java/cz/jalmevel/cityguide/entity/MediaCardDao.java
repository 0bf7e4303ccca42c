/*
 * Maps MediaCard objects to rows of the MEDIA_CARD SQLite table through the greenDAO machinery
 * reached via EternalDao. Four places must agree on column order: the Properties ordinals, the
 * column order in createTable, the bind positions in bindValues and the cursor offsets in
 * readEntity. Column n is bound at position n+1 and read at offset+n. GUID is the key: readKey
 * reads it, and updateKeyAfterInsert writes back the row id SQLite assigns. The session given to
 * the two-argument constructor is handed to each attached entity, and deleteCascade uses it to
 * reach the join-table DAO.
 */
package cz.jalmevel.cityguide.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.jalmevel.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashSet;
import java.util.Set;

/** 
 * DAO for table "MEDIA_CARD".
*/
public class MediaCardDao extends EternalDao<MediaCard, Long> {

    /**
     * Must match the table name spelled out separately in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "MEDIA_CARD";

    /**
     * Properties of entity MediaCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 are column positions and must match the CREATE TABLE order and the
         * readEntity offsets, so adding or reordering a property means changing all three places;
         * Guid is the only one flagged as primary key.
         */
        public final static Property Deleted = new Property(0, Boolean.class, "deleted", false, "DELETED");
        public final static Property DirtyText = new Property(1, Boolean.class, "dirtyText", false, "DIRTY_TEXT");
        public final static Property Guid = new Property(2, Long.class, "guid", true, "GUID");
        public final static Property MediaUrl = new Property(3, String.class, "mediaUrl", false, "MEDIA_URL");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property ThumbnailPath = new Property(5, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * on to each entity.
     */
    private DaoSession daoSession;


    public MediaCardDao(DaoConfig config) {
        super(config);
    }
    
    public MediaCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the call runs against a database that already has the table without SQLite
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0 or 1, and GUID as INTEGER PRIMARY KEY, which in SQLite
        // aliases the rowid, so an insert without a GUID gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_CARD' (" + //
                "'DELETED' INTEGER," + // 0: deleted
                "'DIRTY_TEXT' INTEGER," + // 1: dirtyText
                "'GUID' INTEGER PRIMARY KEY ," + // 2: guid
                "'MEDIA_URL' TEXT," + // 3: mediaUrl
                "'TEXT' TEXT," + // 4: text
                "'THUMBNAIL_PATH' TEXT," + // 5: thumbnailPath
                "'TIMESTAMP' INTEGER," + // 6: timestamp
                "'TITLE' TEXT," + // 7: title
                "'TYPE' INTEGER);"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_CARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaCard entity) {
        // The statement is reused and a null field skips its bind, so without clearing, the
        // previous entity's value would stay at that position instead of NULL.
        stmt.clearBindings();
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Booleans go in as 1 or 0; a null leaves the slot unbound, so the column is written
            // as NULL.
            stmt.bindLong(1, deleted ? 1L: 0L);
        }
 
        Boolean dirtyText = entity.getDirtyText();
        if (dirtyText != null) {
            stmt.bindLong(2, dirtyText ? 1L: 0L);
        }
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // A null guid leaves the key unbound, so SQLite picks the row id on insert and
            // updateKeyAfterInsert copies it back.
            stmt.bindLong(3, guid);
        }
 
        String mediaUrl = entity.getMediaUrl();
        if (mediaUrl != null) {
            stmt.bindString(4, mediaUrl);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(6, thumbnailPath);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
    }

    @Override
    protected void attachEntity(MediaCard entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so each entity passing through this DAO carries the session
        // this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column 2 (GUID), not column 0, so the offset is shifted by 2; a NULL
        // GUID yields a null key.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public MediaCard readEntity(Cursor cursor, int offset) {
        // Each boolean is read by testing the stored short against zero, so 0 gives false and any
        // other value true; every NULL column becomes null rather than a default such as 0. The
        // argument order must match the MediaCard constructor.
        MediaCard entity = new MediaCard( //
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0, // deleted
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // dirtyText
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // guid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mediaUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbnailPath
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaCard entity, int offset) {
        // Uses the same mapping as the constructor-based readEntity but fills an existing object,
        // so every field is overwritten, including those that are now NULL.
        entity.setDeleted(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
        entity.setDirtyText(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setGuid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMediaUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbnailPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaCard entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id is the GUID; for example, inserting with guid null
        // and getting rowId 42 leaves entity.getGuid() equal to 42.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaCard entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     *  Deleting a entity and all links
     */
    @Override
    public void deleteCascade(MediaCard obj) {
        /** set referenced ids for delete cascade */
        Set<Long> mediaCardGalleryPoint = new HashSet<Long>();
        // The GUIDs of the linked join rows are collected before the card is deleted, while the
        // relation can still be read from the object.
        for (GalleryPointMediaCard p : obj.getMediaCardGalleryPoints()) {
            mediaCardGalleryPoint.add(p.getGuid());
        }

        delete(obj);

        /** delete referenced objects for delete cascade */
        GalleryPointMediaCardDao mediaCardGalleryPointDao = (GalleryPointMediaCardDao) this.getSession()
                .getDao(GalleryPointMediaCard.class);
        // Each link is reloaded by GUID and deleted only if it still exists, so a link already
        // removed is skipped; the HashSet also drops duplicate GUIDs.
        for (Long guid : mediaCardGalleryPoint) {
            GalleryPointMediaCard c = mediaCardGalleryPointDao.load(guid);
            if (c != null) {
                mediaCardGalleryPointDao.deleteCascade(c);
            }
        }
    }
}
