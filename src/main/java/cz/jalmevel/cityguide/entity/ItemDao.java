/*
 * Persists Item entities in the SQLite table ITEM through greenDAO, mapping twenty columns in one
 * fixed order. That order is shared by createTable, bindValues, both readEntity methods and
 * Properties: a field's cursor offset equals its Property ordinal, and its statement binding index
 * is one higher. Writes go from the entity through bindValues into a prepared statement. Reads go
 * from a cursor through readEntity, and attachEntity then gives the entity the session so it can
 * resolve its own relations. Two cached parameterised queries return the items of a contact card
 * or of a section, and deleteCascade removes an item together with its attributes.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemDao extends EternalDao<Item, Long> {

    public static final String TABLENAME = "ITEM";

    /**
     * Set only by the two-argument constructor; attachEntity passes this value to every attached
     * entity, so with the one-argument constructor it passes null.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use under the DAO's lock and reused afterwards; only the bound
     * parameter changes between calls.
     */
    private Query<Item> contactCard_ContactCardItemsQuery;
    private Query<Item> section_SectionItemsQuery;

    public ItemDao(DaoConfig config) {
        super(config);
    }

    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Column order here must match the Properties ordinals and the binding indices in bindValues,
     * since both work by position. Dates are stored as INTEGER milliseconds and Booleans as
     * INTEGER 0 or 1. With ifNotExists true, both the table and the index statement gain IF NOT
     * EXISTS, so repeated calls do not fail.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ITEM' (" +
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'END_DATE' INTEGER," + // 1: endDate
                "'START_DATE' INTEGER," + // 2: startDate
                "'HIDDEN' INTEGER," + // 3: hidden
                "'LATITUDE' REAL," + // 4: latitude
                "'LONGITUDE' REAL," + // 5: longitude
                "'ICON_ID' INTEGER," + // 6: iconId
                "'PLACE' TEXT," + // 7: place
                "'RELEASE_DATE' INTEGER," + // 8: releaseDate
                "'SUBTITLE' TEXT," + // 9: subtitle
                "'TEXT' TEXT," + // 10: text
                "'TIME' TEXT," + // 11: time
                "'TITLE' TEXT," + // 12: title
                "'URL' TEXT," + // 13: url
                "'VISITED_DATE' INTEGER," + // 14: visitedDate
                "'THUMBNAIL_PATH' TEXT," + // 15: thumbnailPath
                "'SEARCH_TEXT' TEXT," + // 16: searchText
                "'ITEM_SECTION' INTEGER," + // 17: itemSection
                "'SORT_INDEX' INTEGER," + // 18: sortIndex
                "'ITEM_CONTACT_CARD' INTEGER);"); // 19: itemContactCard
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ITEM_GUID ON ITEM"
                + " (GUID);");
    }

    /**
     * With ifExists false, dropping a table that does not exist makes execSQL throw an
     * SQLException.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity) {
        // The statement is reused across entities, so clearing comes first: any field skipped
        // below for being null stays NULL instead of keeping the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        // Binding indices are one above the Property ordinal because SQLite parameters count from
        // 1. A null guid is left unbound, so SQLite assigns the rowid on insert.
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        // Dates are stored as epoch milliseconds; for example, a Date 1000 ms after the epoch is
        // bound as the integer 1000.
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(2, endDate.getTime());
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(3, startDate.getTime());
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // True is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(4, hidden ? 1l: 0l);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // The Float is widened to double for binding and narrowed back by getFloat when read.
            stmt.bindDouble(5, latitude);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
 
        Integer iconId = entity.getIconId();
        if (iconId != null) {
            stmt.bindLong(7, iconId);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(8, place);
        }
 
        java.util.Date releaseDate = entity.getReleaseDate();
        if (releaseDate != null) {
            stmt.bindLong(9, releaseDate.getTime());
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(10, subtitle);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(11, text);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(12, time);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(14, url);
        }
 
        java.util.Date visitedDate = entity.getVisitedDate();
        if (visitedDate != null) {
            stmt.bindLong(15, visitedDate.getTime());
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(16, thumbnailPath);
        }
 
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(17, searchText);
        }
 
        Long itemSection = entity.getItemSection();
        if (itemSection != null) {
            stmt.bindLong(18, itemSection);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(19, sortIndex);
        }
 
        Long itemContactCard = entity.getItemContactCard();
        if (itemContactCard != null) {
            stmt.bindLong(20, itemContactCard);
        }
    }

    @Override
    protected void attachEntity(Item entity) {
        // The superclass runs first, then the session is injected so the entity's lazy relation
        // getters and active operations can use it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the GUID column at the start of the entity's block; offset lets that block
        // start anywhere in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and SQL NULL becomes Java null rather
        // than 0 or false; for example, with offset 5 the title is read from cursor column 17.
        Item entity = new Item( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // endDate
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hidden
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // iconId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // place
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // releaseDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subtitle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // text
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // time
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // title
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // url
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // visitedDate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnailPath
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // searchText
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // itemSection
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // sortIndex
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // itemContactCard
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // Uses the same mapping as the constructing variant but overwrites every field of an
        // existing instance, setting a field to null wherever its column is NULL.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setStartDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setHidden(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setIconId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlace(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReleaseDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSubtitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVisitedDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setThumbnailPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSearchText(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setItemSection(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setSortIndex(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setItemContactCard(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Item entity, long rowId) {
        // GUID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so the rowid
        // returned by the insert is the new key and is written back into the entity.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Item entity) {
        // Returns null both for a null entity and for one whose guid is still unset.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    
    /**
     * Returns the items whose ITEM_CONTACT_CARD equals the given id, in no defined order. The null
     * passed to eq is a placeholder filled by setParameter. That call acts on the copy returned by
     * forCurrentThread, so threads do not overwrite each other's parameter.
     */
    public List<Item> _queryContactCard_ContactCardItems(Long itemContactCard) {
        // Locking on the DAO lets only one thread build and store the shared query;
        // forCurrentThread is then called outside the lock.
        synchronized (this) {
            if (contactCard_ContactCardItemsQuery == null) {
                QueryBuilder<Item> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemContactCard.eq(null));
                contactCard_ContactCardItemsQuery = queryBuilder.build();
            }
        }
        Query<Item> query = contactCard_ContactCardItemsQuery.forCurrentThread();
        query.setParameter(0, itemContactCard);
        return query.list();
    }
    
    /**
     * Works like the contact-card lookup but filters on ITEM_SECTION and orders by SORT_INDEX
     * ascending, so callers get a section's items in their stored order.
     */
    public List<Item> _querySection_SectionItems(Long itemSection) {
        synchronized (this) {
            if (section_SectionItemsQuery == null) {
                QueryBuilder<Item> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemSection.eq(null));
                queryBuilder.orderRaw("SORT_INDEX ASC");
                section_SectionItemsQuery = queryBuilder.build();
            }
        }
        Query<Item> query = section_SectionItemsQuery.forCurrentThread();
        query.setParameter(0, itemSection);
        return query.list();
    }

    @Override
    public void deleteCascade(Item entity) {
        // Attribute ids are gathered before the item row is removed, and the set drops duplicate
        // ids so each attribute is handled once.
        Set<Long> idSet = new HashSet<Long>();

        List<Attribute> itemAttributesToRemove = entity.getItemAttributes();
        for (Attribute item : itemAttributesToRemove) {
            idSet.add(item.getGuid());
        }

        // The item row itself is deleted before any of its attributes.
        delete(entity);

        // Each attribute is reloaded by id and passed to AttributeDao.deleteCascade, which carries
        // the cascade further. An id whose row no longer exists loads as null and is skipped.
        AttributeDao attributeDao = ((AttributeDao) getSession().getDao(Attribute.class));
        for (Long itemId : idSet) {
            Attribute item = attributeDao.load(itemId);
            if (item != null) {
                attributeDao.deleteCascade(item);
            }
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows through this DAO.
        return true;
    }
    
    /** Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {

        /**
         * The first argument is the column position used for cursor offsets; true in the fourth
         * argument marks GUID as the primary key.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property EndDate = new Property(1, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property StartDate = new Property(2, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property Hidden = new Property(3, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Latitude = new Property(4, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, Float.class, "longitude", false, "LONGITUDE");
        public final static Property IconId = new Property(6, Integer.class, "iconId", false, "ICON_ID");
        public final static Property Place = new Property(7, String.class, "place", false, "PLACE");
        public final static Property ReleaseDate = new Property(8, java.util.Date.class, "releaseDate", false, "RELEASE_DATE");
        public final static Property Subtitle = new Property(9, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Text = new Property(10, String.class, "text", false, "TEXT");
        public final static Property Time = new Property(11, String.class, "time", false, "TIME");
        public final static Property Title = new Property(12, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(13, String.class, "url", false, "URL");
        public final static Property VisitedDate = new Property(14, java.util.Date.class, "visitedDate", false, "VISITED_DATE");
        public final static Property ThumbnailPath = new Property(15, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property SearchText = new Property(16, String.class, "searchText", false, "SEARCH_TEXT");
        public final static Property ItemSection = new Property(17, Long.class, "itemSection", false, "ITEM_SECTION");
        public final static Property SortIndex = new Property(18, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property ItemContactCard = new Property(19, Long.class, "itemContactCard", false, "ITEM_CONTACT_CARD");
    };

}
