/*
 * Maps GalleryGuideGalleryPoint entities to and from the GALLERY_GUIDE_GALLERY_POINT table, whose
 * rows link a gallery guide to a gallery point by GUID and carry a sort index and a deleted flag.
 * bindValues and the two readEntity methods move the five columns in one fixed order, while
 * readKey and updateKeyAfterInsert tie the GUID column to the key. The deep-load methods run one
 * cached SELECT that left-joins both related tables, then split each row by column offsets into
 * the link entity and its two related entities. The DaoSession passed to the two-argument
 * constructor supplies the related DAOs and is attached to every loaded entity.
 */
package cz.jalmevel.cityguide.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.jalmevel.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "GALLERY_GUIDE_GALLERY_POINT".
*/
public class GalleryGuideGalleryPointDao extends EternalDao<GalleryGuideGalleryPoint, Long> {

    public static final String TABLENAME = "GALLERY_GUIDE_GALLERY_POINT";

    /**
     * Properties of entity GalleryGuideGalleryPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the column order of createTable and readEntity, and bindValues
         * uses each ordinal plus one; Guid is the only property flagged as primary key.
         */
        public final static Property Deleted = new Property(0, Boolean.class, "deleted", false, "DELETED");
        public final static Property GalleryPointSortIndex = new Property(1, Integer.class, "galleryPointSortIndex", false, "GALLERY_POINT_SORT_INDEX");
        public final static Property Guid = new Property(2, Long.class, "guid", true, "GUID");
        public final static Property GalleryGuideGalleryPointGalleryGuide = new Property(3, Long.class, "galleryGuideGalleryPointGalleryGuide", false, "GALLERY_GUIDE_GALLERY_POINT_GALLERY_GUIDE");
        public final static Property GalleryGuideGalleryPointGalleryPoint = new Property(4, Long.class, "galleryGuideGalleryPointGalleryPoint", false, "GALLERY_GUIDE_GALLERY_POINT_GALLERY_POINT");
    };

    /**
     * Set only by the two-argument constructor; getSelectDeep, loadCurrentDeep and attachEntity
     * all read it.
     */
    private DaoSession daoSession;


    private String selectDeep;

    /**
     * The SELECT list holds this table's columns (alias T), then GalleryGuide's (T0), then
     * GalleryPoint's (T1), and loadCurrentDeep depends on exactly that order for its offsets. LEFT
     * JOIN keeps a link row even when a referenced GUID is null or matches nothing, and the joined
     * columns then read as null. The trailing space lets a WHERE clause be appended directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getGalleryGuideDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getGalleryPointDao().getAllColumns());
            builder.append(" FROM GALLERY_GUIDE_GALLERY_POINT T");
            builder.append(" LEFT JOIN GALLERY_GUIDE T0 ON T.\"GALLERY_GUIDE_GALLERY_POINT_GALLERY_GUIDE\"=T0.\"GUID\"");
            builder.append(" LEFT JOIN GALLERY_POINT T1 ON T.\"GALLERY_GUIDE_GALLERY_POINT_GALLERY_POINT\"=T1.\"GUID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads the link entity from column 0, then advances the offset by each DAO's column count.
     * With this table's five columns, the GalleryGuide starts at column 5 and the GalleryPoint at
     * 5 plus the GalleryGuide column count.
     */
    protected GalleryGuideGalleryPoint loadCurrentDeep(Cursor cursor, boolean lock) {
        GalleryGuideGalleryPoint entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        GalleryGuide galleryGuide = loadCurrentOther(daoSession.getGalleryGuideDao(), cursor, offset);
        entity.setGalleryGuide(galleryGuide);
        offset += daoSession.getGalleryGuideDao().getAllColumns().length;

        GalleryPoint galleryPoint = loadCurrentOther(daoSession.getGalleryPointDao(), cursor, offset);
        entity.setGalleryPoint(galleryPoint);

        return entity;    
    }
    

    /**
     * Loads an entity together with its related entities by its key; returns null if the key is null or no row matches.
     * @throws IllegalStateException if more than one row matches
     */
    public GalleryGuideGalleryPoint loadDeep(Long key) {
        // The key is bound as the one query argument, so the lookup only works with a
        // single-column key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Produces the deep SELECT followed by WHERE on T's GUID column with one placeholder,
        // filled from the key as text.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock=true because this single load does not already hold the identity-scope
            // lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every exit path: a found row, no row, or the thrown exception.
            cursor.close();
        }
    }
    
    /**
     * Reads all available rows from the given cursor and returns a list of GalleryGuideGalleryPoint objects
     * with their related entities; an empty cursor gives an empty list.
     */
    public List<GalleryGuideGalleryPoint> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<GalleryGuideGalleryPoint> list = new ArrayList<GalleryGuideGalleryPoint>(count);
        
        if (cursor.moveToFirst()) {
            // When an identity scope exists it is locked once for the whole batch and sized to the
            // row count, so each row is loaded with lock=false; the finally block releases the
            // lock even if one row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<GalleryGuideGalleryPoint> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GalleryGuideGalleryPoint> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended straight after the joined SELECT, so it must use the
        // aliases T, T0 and T1 and normally starts with WHERE or ORDER BY, e.g. queryDeep("WHERE
        // T.DELETED=?", "0").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    public GalleryGuideGalleryPointDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryGuideGalleryPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement succeeds on an existing table; GUID declared INTEGER
        // PRIMARY KEY makes it SQLite's rowid, which updateKeyAfterInsert copies back.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_GUIDE_GALLERY_POINT' (" + //
                "'DELETED' INTEGER," + // 0: deleted
                "'GALLERY_POINT_SORT_INDEX' INTEGER," + // 1: galleryPointSortIndex
                "'GUID' INTEGER PRIMARY KEY ," + // 2: guid
                "'GALLERY_GUIDE_GALLERY_POINT_GALLERY_GUIDE' INTEGER," + // 3: galleryGuideGalleryPointGalleryGuide
                "'GALLERY_GUIDE_GALLERY_POINT_GALLERY_POINT' INTEGER);"); // 4: galleryGuideGalleryPointGalleryPoint
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_GUIDE_GALLERY_POINT'";
        db.execSQL(sql);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryGuideGalleryPoint entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite stores as
        // NULL, rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true is stored as 1 and false as 0; parameter indices are 1-based, one more than the
            // property ordinal.
            stmt.bindLong(1, deleted ? 1l: 0l);
        }
 
        Integer galleryPointSortIndex = entity.getGalleryPointSortIndex();
        if (galleryPointSortIndex != null) {
            stmt.bindLong(2, galleryPointSortIndex);
        }
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(3, guid);
        }
 
        Long galleryGuideGalleryPointGalleryGuide = entity.getGalleryGuideGalleryPointGalleryGuide();
        if (galleryGuideGalleryPointGalleryGuide != null) {
            stmt.bindLong(4, galleryGuideGalleryPointGalleryGuide);
        }
 
        Long galleryGuideGalleryPointGalleryPoint = entity.getGalleryGuideGalleryPointGalleryPoint();
        if (galleryGuideGalleryPointGalleryPoint != null) {
            stmt.bindLong(5, galleryGuideGalleryPointGalleryPoint);
        }
    }

    @Override
	protected void attachEntity(GalleryGuideGalleryPoint entity) {
		super.attachEntity(entity);
		// Each attached entity receives this DAO's session so its relation getters and active
		// methods can reach the database.
		entity.__setDaoSession(daoSession);
	}

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // GUID is the third column of this table's block, hence offset + 2.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    
    
    /** @inheritdoc */
    @Override
    public GalleryGuideGalleryPoint readEntity(Cursor cursor, int offset) {
        // NULL columns stay null; a stored DELETED value reads as true for any non-zero number.
        GalleryGuideGalleryPoint entity = new GalleryGuideGalleryPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0, // deleted
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // galleryPointSortIndex
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // guid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // galleryGuideGalleryPointGalleryGuide
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // galleryGuideGalleryPointGalleryPoint
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryGuideGalleryPoint entity, int offset) {
        // Overwrites every field of an existing instance, setting null wherever the column is
        // NULL.
        entity.setDeleted(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
        entity.setGalleryPointSortIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setGuid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setGalleryGuideGalleryPointGalleryGuide(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setGalleryGuideGalleryPointGalleryPoint(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryGuideGalleryPoint entity, long rowId) {
        // The new row id is the GUID because GUID is the INTEGER PRIMARY KEY column.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryGuideGalleryPoint entity) {
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /**
     * Built lazily under this DAO's monitor and then shared by all threads.
     */
    private Query<GalleryGuideGalleryPoint> galleryGuide_GalleryGuideGalleryPointsQuery;

    /** Internal query to resolve the "galleryGuideGalleryPoints" to-many relationship of GalleryGuide. */
    public List<GalleryGuideGalleryPoint> _queryGalleryGuide_GalleryGuideGalleryPoints(Long galleryGuideGuid) {
        synchronized (this) {
            // eq(null) reserves parameter 0, which each call fills with the guide GUID; results
            // are ordered by sort index ascending.
            if (galleryGuide_GalleryGuideGalleryPointsQuery == null) {
                QueryBuilder<GalleryGuideGalleryPoint> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryGuideGalleryPointGalleryGuide.eq(null));
                queryBuilder.orderRaw("GALLERY_POINT_SORT_INDEX ASC");
                galleryGuide_GalleryGuideGalleryPointsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot clash
        // with another thread using the shared query.
        Query<GalleryGuideGalleryPoint> query = galleryGuide_GalleryGuideGalleryPointsQuery.forCurrentThread();
        query.setParameter(0, galleryGuideGuid);
        return query.list();
    }

    private Query<GalleryGuideGalleryPoint> galleryPoint_GalleryPointGalleryGuidesQuery;

    /** Internal query to resolve the "galleryPointGalleryGuides" to-many relationship of GalleryPoint. */
    public List<GalleryGuideGalleryPoint> _queryGalleryPoint_GalleryPointGalleryGuides(Long galleryPointGuid) {
        synchronized (this) {
            if (galleryPoint_GalleryPointGalleryGuidesQuery == null) {
                QueryBuilder<GalleryGuideGalleryPoint> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryGuideGalleryPointGalleryPoint.eq(null));
                queryBuilder.orderRaw("GALLERY_POINT_SORT_INDEX ASC");
                galleryPoint_GalleryPointGalleryGuidesQuery = queryBuilder.build();
            }
        }
        Query<GalleryGuideGalleryPoint> query = galleryPoint_GalleryPointGalleryGuidesQuery.forCurrentThread();
        query.setParameter(0, galleryPointGuid);
        return query.list();
    }

    @Override
    public void deleteCascade(GalleryGuideGalleryPoint object) {
    	// Deletes only this row; no GalleryGuide or GalleryPoint row is touched.
    	delete(object);
    }
}
