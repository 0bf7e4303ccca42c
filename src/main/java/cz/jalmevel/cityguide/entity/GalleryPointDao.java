/*
 * Maps GalleryPoint entities to and from the thirteen-column GALLERY_POINT SQLite table. One
 * column order is shared by the Properties ordinals, the CREATE TABLE statement, the 1-based
 * statement bindings and the 0-based cursor offsets. Writes go through bindValues, reads go
 * through readKey and the two readEntity methods, and a new row's key comes back through
 * updateKeyAfterInsert. Entities receive the DAO session on attach, and deleteCascade removes a
 * point together with its gallery-guide and media-card bond rows through those bonds' own DAOs.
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
 * DAO for table GALLERY_POINT.
*/
public class GalleryPointDao extends EternalDao<GalleryPoint, Long> {

    public static final String TABLENAME = "GALLERY_POINT";

    /**
     * Properties of entity GalleryPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column positions in createTable and the cursor offsets below;
         * only Guid is flagged as the primary key, and it sits at ordinal 3, not 0.
         */
        public final static Property Artist = new Property(0, String.class, "artist", false, "ARTIST");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Deleted = new Property(2, Boolean.class, "deleted", false, "DELETED");
        public final static Property Guid = new Property(3, Long.class, "guid", true, "GUID");
        public final static Property ImagePath = new Property(4, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property Latitude = new Property(5, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(6, Float.class, "longitude", false, "LONGITUDE");
        public final static Property MarkerText = new Property(7, String.class, "markerText", false, "MARKER_TEXT");
        public final static Property MediaCardsDefinitionUrl = new Property(8, String.class, "mediaCardsDefinitionUrl", false, "MEDIA_CARDS_DEFINITION_URL");
        public final static Property Perex = new Property(9, String.class, "perex", false, "PEREX");
        public final static Property ShortText = new Property(10, String.class, "shortText", false, "SHORT_TEXT");
        public final static Property ThumbnailPath = new Property(11, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Title = new Property(12, String.class, "title", false, "TITLE");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;


    public GalleryPointDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'GALLERY_POINT'
        // (...), so running it against an existing table is not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid;
        // that is why updateKeyAfterInsert can copy the insert's rowId into it.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_POINT' (" + //
                "'ARTIST' TEXT," + // 0: artist
                "'CODE' TEXT," + // 1: code
                "'DELETED' INTEGER," + // 2: deleted
                "'GUID' INTEGER PRIMARY KEY ," + // 3: guid
                "'IMAGE_PATH' TEXT," + // 4: imagePath
                "'LATITUDE' REAL," + // 5: latitude
                "'LONGITUDE' REAL," + // 6: longitude
                "'MARKER_TEXT' TEXT," + // 7: markerText
                "'MEDIA_CARDS_DEFINITION_URL' TEXT," + // 8: mediaCardsDefinitionUrl
                "'PEREX' TEXT," + // 9: perex
                "'SHORT_TEXT' TEXT," + // 10: shortText
                "'THUMBNAIL_PATH' TEXT," + // 11: thumbnailPath
                "'TITLE' TEXT);"); // 12: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, SQLite fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_POINT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryPoint entity) {
        // Clearing first means any parameter skipped below for a null field is left unbound and
        // written as NULL, rather than keeping a value from an earlier binding.
        stmt.clearBindings();
 
        String artist = entity.getArtist();
        if (artist != null) {
            // Bind indices are the property ordinal plus one: artist, ordinal 0, binds at 1, and
            // title, ordinal 12, binds at 13.
            stmt.bindString(1, artist);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Booleans are stored as 1 or 0 in the INTEGER column.
            stmt.bindLong(3, deleted ? 1L: 0L);
        }
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // A null guid leaves GUID unbound, so on insert SQLite assigns it a new rowid.
            stmt.bindLong(4, guid);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // The Float is widened to double for the REAL column; readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(6, latitude);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(7, longitude);
        }
 
        String markerText = entity.getMarkerText();
        if (markerText != null) {
            stmt.bindString(8, markerText);
        }
 
        String mediaCardsDefinitionUrl = entity.getMediaCardsDefinitionUrl();
        if (mediaCardsDefinitionUrl != null) {
            stmt.bindString(9, mediaCardsDefinitionUrl);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(10, perex);
        }
 
        String shortText = entity.getShortText();
        if (shortText != null) {
            stmt.bindString(11, shortText);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(12, thumbnailPath);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }
    }

    @Override
    protected void attachEntity(GalleryPoint entity) {
        super.attachEntity(entity);
        // Gives the entity the same session this DAO was built with, which may be null; it runs
        // after the base attach.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; GUID is the fourth
        // column, so its value is at offset + 3.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }    

    /** @inheritdoc */
    @Override
    public GalleryPoint readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order; a
        // NULL column yields a null field, and deleted becomes true for any non-zero stored value.
        GalleryPoint entity = new GalleryPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // artist
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // deleted
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // guid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imagePath
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // latitude
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // longitude
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // markerText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mediaCardsDefinitionUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // perex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // shortText
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnailPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryPoint entity, int offset) {
        // Overwrites every field of an existing instance from the row at offset, including guid,
        // so NULL columns clear the matching fields.
        entity.setArtist(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeleted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setGuid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setImagePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLatitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setMarkerText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMediaCardsDefinitionUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPerex(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShortText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnailPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryPoint entity, long rowId) {
        // Copies the new rowid into guid so the entity carries the key it was stored under; an
        // insert that returns rowId 42 leaves getGuid() at 42.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryPoint entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    @Override
    public void deleteCascade(GalleryPoint entity) {

        // collect the keys of all bonds before the entity is deleted
        Set<Long> galleryGuideBonds = new HashSet<Long>();
        // entity must not be null here; the HashSets drop duplicate bond keys, so each bond is
        // loaded and deleted once.
        for (GalleryGuideGalleryPoint current : entity.getGalleryPointGalleryGuides()) {
            galleryGuideBonds.add(current.getGuid());
        }

        Set<Long> mediaCardBonds = new HashSet<Long>();
        for (GalleryPointMediaCard current : entity.getGalleryPointMediaCards()) {
            mediaCardBonds.add(current.getGuid());
        }

        // delete "me"
        delete(entity);

        // delete all galleryGuideBonds (cascade)
        GalleryGuideGalleryPointDao galleryGuideDao = (GalleryGuideGalleryPointDao)getSession().getDao(GalleryGuideGalleryPoint.class);
        // Each bond is reloaded by key rather than reused from the list; a key whose row no longer
        // exists loads as null and is skipped, and deleteCascade on the bond removes whatever
        // depends on that bond in turn.
        for (Long current : galleryGuideBonds) {
            GalleryGuideGalleryPoint galleryGuideBondToDelete = galleryGuideDao.load(current);

            if (galleryGuideBondToDelete != null) {
                galleryGuideDao.deleteCascade(galleryGuideBondToDelete);
            }
        }

        // delete all mediaCardBonds (cascade)
        GalleryPointMediaCardDao mediaCardDao = (GalleryPointMediaCardDao)getSession().getDao(GalleryPointMediaCard.class);
        // Same pass for the media-card bonds, run only after the gallery-guide bonds are done.
        for (Long current : mediaCardBonds) {
            GalleryPointMediaCard mediaCardBondToDelete = mediaCardDao.load(current);

            if (mediaCardBondToDelete != null) {
                mediaCardDao.deleteCascade(mediaCardBondToDelete);
            }
        }
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on GalleryPoint entities through this DAO.
        return true;
    }
    
}
