/*
 * GalleryPointMediaCard entities map to the GALLERY_POINT_MEDIA_CARD SQLite table. The code
 * creates and drops the table, binds entity fields into insert and update statements, and rebuilds
 * entities from cursor rows. Column positions are shared by createTable, the Properties ordinals,
 * bindValues (one-based) and both readEntity overloads, so adding or moving a column means
 * changing all of them together. GUID is the primary key and takes the SQLite row id after insert.
 * Two cached, parameterised queries list the link rows for a given gallery point, ordered by sort
 * index, or for a given media card.
 */
package cz.jalmevel.cityguide.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.jalmevel.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GALLERY_POINT_MEDIA_CARD".
*/
public class GalleryPointMediaCardDao extends EternalDao<GalleryPointMediaCard, Long> {

    public static final String TABLENAME = "GALLERY_POINT_MEDIA_CARD";

    /**
     * Properties of entity GalleryPointMediaCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name; only Guid is the key.
         */
        public final static Property Deleted = new Property(0, Boolean.class, "deleted", false, "DELETED");
        public final static Property Guid = new Property(1, Long.class, "guid", true, "GUID");
        public final static Property MediaCardSortIndex = new Property(2, Integer.class, "mediaCardSortIndex", false, "MEDIA_CARD_SORT_INDEX");
        public final static Property GalleryPointMediaCardGalleryPoint = new Property(3, Long.class, "galleryPointMediaCardGalleryPoint", false, "GALLERY_POINT_MEDIA_CARD_GALLERY_POINT");
        public final static Property GalleryPointMediaCardMediaCard = new Property(4, Long.class, "galleryPointMediaCardMediaCard", false, "GALLERY_POINT_MEDIA_CARD_MEDIA_CARD");
    };

    /**
     * Session handed to every attached entity; it stays null when the single-argument constructor
     * is used.
     */
    private DaoSession daoSession;

    private Query<GalleryPointMediaCard> galleryPoint_GalleryPointMediaCardsQuery;
    private Query<GalleryPointMediaCard> mediaCard_MediaCardGalleryPointsQuery;

    public GalleryPointMediaCardDao(DaoConfig config) {
        super(config);
    }

    public GalleryPointMediaCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement reads CREATE TABLE IF NOT EXISTS and does not fail
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_POINT_MEDIA_CARD' (" + //
                "'DELETED' INTEGER," + // 0: deleted
                "'GUID' INTEGER PRIMARY KEY ," + // 1: guid
                "'MEDIA_CARD_SORT_INDEX' INTEGER," + // 2: mediaCardSortIndex
                "'GALLERY_POINT_MEDIA_CARD_GALLERY_POINT' INTEGER," + // 3: galleryPointMediaCardGalleryPoint
                "'GALLERY_POINT_MEDIA_CARD_MEDIA_CARD' INTEGER);"); // 4: galleryPointMediaCardMediaCard
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_POINT_MEDIA_CARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryPointMediaCard entity) {
        // Clearing first matters because a statement may be reused. A null field skips its bind,
        // and only after clearing does that parameter go in as NULL rather than as the previous
        // entity's value.
        stmt.clearBindings();
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Booleans are stored as 1 or 0 in an INTEGER column; readEntity turns any non-zero
            // value back into true.
            stmt.bindLong(1, deleted ? 1L: 0L);
        }
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(2, guid);
        }
 
        Integer mediaCardSortIndex = entity.getMediaCardSortIndex();
        if (mediaCardSortIndex != null) {
            stmt.bindLong(3, mediaCardSortIndex);
        }
 
        Long galleryPointMediaCardGalleryPoint = entity.getGalleryPointMediaCardGalleryPoint();
        if (galleryPointMediaCardGalleryPoint != null) {
            stmt.bindLong(4, galleryPointMediaCardGalleryPoint);
        }
 
        Long galleryPointMediaCardMediaCard = entity.getGalleryPointMediaCardMediaCard();
        if (galleryPointMediaCardMediaCard != null) {
            stmt.bindLong(5, galleryPointMediaCardMediaCard);
        }
    }

    @Override
    protected void attachEntity(GalleryPointMediaCard entity) {
        super.attachEntity(entity);
        // Passes the session to the entity after the base attach, so its relation getters and
        // active operations can reach other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column 1, not 0, because DELETED comes first; for a row starting at
        // offset 3, the key is read from cursor column 4.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public GalleryPointMediaCard readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 4 follow the CREATE TABLE column order; the offset lets the same code read
        // a row embedded in a wider joined cursor.
        GalleryPointMediaCard entity = new GalleryPointMediaCard( //
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0, // deleted
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mediaCardSortIndex
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // galleryPointMediaCardGalleryPoint
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // galleryPointMediaCardMediaCard
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryPointMediaCard entity, int offset) {
        entity.setDeleted(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMediaCardSortIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setGalleryPointMediaCardGalleryPoint(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setGalleryPointMediaCardMediaCard(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryPointMediaCard entity, long rowId) {
        // GUID is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so the
        // row id returned by the insert is the entity's key.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GalleryPointMediaCard entity) {
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities may be modified, so it can write the
        // generated key back through updateKeyAfterInsert.
        return true;
    }

    /** Internal query to resolve the "galleryPointMediaCards" to-many relationship. */
    public List<GalleryPointMediaCard> _queryGalleryPoint_GalleryPointMediaCards(Long galleryPointMediaCardGalleryPoint) {
        // The query is built once under the DAO lock and then reused; eq(null) only reserves
        // parameter 0, which each call fills with the real gallery point key.
        synchronized (this) {
            if (galleryPoint_GalleryPointMediaCardsQuery == null) {
                QueryBuilder<GalleryPointMediaCard> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryPointMediaCardGalleryPoint.eq(null));
                // Rows follow MEDIA_CARD_SORT_INDEX ascending, and SQLite sorts rows with a null
                // index first.
                queryBuilder.orderRaw("MEDIA_CARD_SORT_INDEX ASC");
                galleryPoint_GalleryPointMediaCardsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query copy, so setting the parameter here
        // cannot disturb a concurrent call on another thread.
        Query<GalleryPointMediaCard> query = galleryPoint_GalleryPointMediaCardsQuery.forCurrentThread();
        query.setParameter(0, galleryPointMediaCardGalleryPoint);
        return query.list();
    }

    /** Internal query to resolve the "mediaCardGalleryPoints" to-many relationship. */
    public List<GalleryPointMediaCard> _queryMediaCard_MediaCardGalleryPoints(Long galleryPointMediaCardMediaCard) {
        synchronized (this) {
            if (mediaCard_MediaCardGalleryPointsQuery == null) {
                QueryBuilder<GalleryPointMediaCard> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryPointMediaCardMediaCard.eq(null));
                // Unlike the gallery point query, this one has no ORDER BY, so the list comes back
                // in whatever order SQLite returns.
                mediaCard_MediaCardGalleryPointsQuery = queryBuilder.build();
            }
        }
        Query<GalleryPointMediaCard> query = mediaCard_MediaCardGalleryPointsQuery.forCurrentThread();
        query.setParameter(0, galleryPointMediaCardMediaCard);
        return query.list();
    }

}
