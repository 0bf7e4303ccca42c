/*
 * GalleryGuideDao maps GalleryGuide to the GALLERY_GUIDE table. Its columns are a GUID primary
 * key; text for code, short description, thumbnail path and title; integers for color, sort index
 * and status; and two booleans, deleted and visited. Booleans are written as 1 or 0 and read back
 * as true for any nonzero value, and Short and Integer fields widen to long when bound. Loaded
 * guides are attached to the DaoSession so their gallery-point relation can resolve. deleteCascade
 * collects the guide's gallery-point ids, deletes the guide, then cascades the delete to each
 * point still present.
 */
package cz.jalmevel.cityguide.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.jalmevel.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;
import java.util.HashSet;
import java.util.Set;

/** 
 * DAO for table "GALLERY_GUIDE".
*/
public class GalleryGuideDao extends EternalDao<GalleryGuide, Long> {

    public static final String TABLENAME = "GALLERY_GUIDE";

    /**
     * Properties of entity GalleryGuide.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Color = new Property(2, Short.class, "color", false, "COLOR");
        /**
         * Declared Boolean but stored in an INTEGER column; bindValues and readEntity carry out
         * the 1/0 mapping.
         */
        public final static Property Deleted = new Property(3, Boolean.class, "deleted", false, "DELETED");
        public final static Property ShortDesc = new Property(4, String.class, "shortDesc", false, "SHORT_DESC");
        public final static Property SortIndex = new Property(5, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property Status = new Property(6, Short.class, "status", false, "STATUS");
        public final static Property ThumbnailPath = new Property(7, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Visited = new Property(9, Boolean.class, "visited", false, "VISITED");
    };

    /**
     * Only the two-argument constructor sets this. With the other constructor, attachEntity passes
     * null and loaded guides stay detached.
     */
    private DaoSession daoSession;

    public GalleryGuideDao(DaoConfig config) {
        super(config);
    }

    public GalleryGuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans and Shorts both use INTEGER columns, since SQLite has no separate boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_GUIDE' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'CODE' TEXT," + // 1: code
                "'COLOR' INTEGER," + // 2: color
                "'DELETED' INTEGER," + // 3: deleted
                "'SHORT_DESC' TEXT," + // 4: shortDesc
                "'SORT_INDEX' INTEGER," + // 5: sortIndex
                "'STATUS' INTEGER," + // 6: status
                "'THUMBNAIL_PATH' TEXT," + // 7: thumbnailPath
                "'TITLE' TEXT," + // 8: title
                "'VISITED' INTEGER);"); // 9: visited
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_GUIDE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryGuide entity) {
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        Short color = entity.getColor();
        if (color != null) {
            // The Short color widens to long here and comes back through getShort when read.
            stmt.bindLong(3, color);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true is stored as 1 and false as 0. A null deleted flag leaves the column NULL,
            // which reads back as null, not false.
            stmt.bindLong(4, deleted ? 1L: 0L);
        }
 
        String shortDesc = entity.getShortDesc();
        if (shortDesc != null) {
            stmt.bindString(5, shortDesc);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            // sortIndex is an Integer bound as long at index 6 and read with getInt from offset +
            // 5.
            stmt.bindLong(6, sortIndex);
        }
 
        Short status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(8, thumbnailPath);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        Boolean visited = entity.getVisited();
        if (visited != null) {
            // visited follows the same 1/0 rule, at bind index 10 for ordinal 9.
            stmt.bindLong(10, visited ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(GalleryGuide entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryGuide readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Boolean columns decode as getShort != 0, so a stored 2
        // reads as true and 0 as false, while NULL stays null.
        GalleryGuide entity = new GalleryGuide( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deleted
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shortDesc
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sortIndex
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnailPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // visited
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryGuide entity, int offset) {
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        // Uses the same boolean decoding as the constructor path, so both readEntity forms agree.
        entity.setDeleted(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setShortDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSortIndex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
        entity.setThumbnailPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVisited(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryGuide entity, long rowId) {
        // GUID aliases the rowid, so the row id from the insert becomes the guid.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GalleryGuide entity) {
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

    @Override
    public void deleteCascade(GalleryGuide entity) {
        Set<Long> idSet = new HashSet<Long>();
        // The points are read through the guide's relation while the guide row still exists, and
        // their ids are copied into a set, which also drops duplicates.
        List<GalleryGuideGalleryPoint> galleryGuideGalleryPointsToRemove = entity.getGalleryGuideGalleryPoints();
        for (GalleryGuideGalleryPoint item : galleryGuideGalleryPointsToRemove) {
            idSet.add(item.getGuid());
        }

        // The children are loaded and cascaded only after the parent row has been deleted.
        delete(entity);

        GalleryGuideGalleryPointDao galleryGuideGalleryPointDao = ((GalleryGuideGalleryPointDao) getSession().getDao(GalleryGuideGalleryPoint.class));
        for (Long itemId : idSet) {
            // A point removed in the meantime loads as null and is skipped rather than failing the
            // cascade.
            GalleryGuideGalleryPoint item = galleryGuideGalleryPointDao.load(itemId);
            if (item != null) {
                // Each point gets its own deleteCascade, so the removal reaches whatever that DAO
                // cascades to in turn.
                galleryGuideGalleryPointDao.deleteCascade(item);
            }
        }
    }

}
