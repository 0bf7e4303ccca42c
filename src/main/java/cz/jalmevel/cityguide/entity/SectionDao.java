/*
 * Maps rows of the SQLite SECTION table to Section objects and back for greenDAO. createTable and
 * dropTable manage the schema. bindValues writes an entity into an insert or update statement, and
 * readEntity and readKey read it back from a cursor. updateKeyAfterInsert then stores the new row
 * id in the entity. Column order is shared by Properties, the CREATE statement, the bind indexes
 * and the cursor offsets, so all four must change together; _querySection_SectionSections lists
 * the child sections of one parent, ordered by SORT_INDEX.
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
 * DAO for table "SECTION".
*/
public class SectionDao extends EternalDao<Section, Long> {

    public static final String TABLENAME = "SECTION";

    /**
     * Properties of entity Section.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals 0 to 9 match the column positions read in readEntity, and Guid is the
         * only one flagged as primary key.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Control = new Property(1, Integer.class, "control", false, "CONTROL");
        public final static Property IconId = new Property(2, Integer.class, "iconId", false, "ICON_ID");
        public final static Property SearchText = new Property(3, String.class, "searchText", false, "SEARCH_TEXT");
        public final static Property SortIndex = new Property(4, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property Subtitle = new Property(5, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        /**
         * Holds a parent section's GUID; rows whose value equals a given parent are that parent's
         * children in _querySection_SectionSections.
         */
        public final static Property SectionSection = new Property(9, Long.class, "sectionSection", false, "SECTION_SECTION");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands the entity
     * a null session.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and reused after that; the build is guarded by the lock in
     * _querySection_SectionSections.
     */
    private Query<Section> section_SectionSectionsQuery;

    public SectionDao(DaoConfig config) {
        super(config);
    }

    public SectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID declared as INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a
        // null GUID gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'SECTION' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'CONTROL' INTEGER," + // 1: control
                "'ICON_ID' INTEGER," + // 2: iconId
                "'SEARCH_TEXT' TEXT," + // 3: searchText
                "'SORT_INDEX' INTEGER," + // 4: sortIndex
                "'SUBTITLE' TEXT," + // 5: subtitle
                "'TITLE' TEXT," + // 6: title
                "'TYPE' INTEGER," + // 7: type
                "'URL' TEXT," + // 8: url
                "'SECTION_SECTION' INTEGER);"); // 9: sectionSection
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SECTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Section entity) {
        // Clearing first makes every field left unbound below go in as NULL, rather than a value
        // bound for an earlier entity on this reused statement.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // Bind indexes are one-based, one more than the Property ordinal: guid is ordinal 0
            // and bind index 1.
            stmt.bindLong(1, guid);
        }
 
        Integer control = entity.getControl();
        if (control != null) {
            stmt.bindLong(2, control);
        }
 
        Integer iconId = entity.getIconId();
        if (iconId != null) {
            stmt.bindLong(3, iconId);
        }
 
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(4, searchText);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(5, sortIndex);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(6, subtitle);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        Long sectionSection = entity.getSectionSection();
        if (sectionSection != null) {
            stmt.bindLong(10, sectionSection);
        }
    }

    @Override
    protected void attachEntity(Section entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so the same reader works when
        // other columns come before them; GUID is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Section readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL column becomes a null field rather than
        // a number.
        Section entity = new Section( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // control
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // iconId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // searchText
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sortIndex
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subtitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // sectionSection
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Section entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor-based
        // reader above.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setControl(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIconId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSearchText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSubtitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSectionSection(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Section entity, long rowId) {
        // The row id of the insert is the GUID, because GUID is the INTEGER PRIMARY KEY; for
        // example, row id 42 becomes guid 42.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Section entity) {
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

    /** Internal query to resolve the "sectionSections" to-many relationship. */
    public List<Section> _querySection_SectionSections(Long sectionSection) {
        // The lock keeps two threads from both building the query; only the build is synchronized,
        // not the query run.
        synchronized (this) {
            if (section_SectionSectionsQuery == null) {
                QueryBuilder<Section> queryBuilder = queryBuilder();
                // eq(null) only creates a placeholder; setParameter below fills it with the
                // parent's GUID on every call.
                queryBuilder.where(Properties.SectionSection.eq(null));
                queryBuilder.orderRaw("SORT_INDEX ASC");
                section_SectionSectionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb a call running on another thread.
        Query<Section> query = section_SectionSectionsQuery.forCurrentThread();
        // Passing null returns no rows, because SQL equality with NULL is never true.
        query.setParameter(0, sectionSection);
        return query.list();
    }

}
