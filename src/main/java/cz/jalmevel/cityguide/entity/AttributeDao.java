/*
 * greenDAO mapping for the ATTRIBUTE table. Properties fixes each field's ordinal and column.
 * createTable and dropTable manage the schema, and bindValues, readKey and both readEntity
 * overloads convert between Attribute and SQLite using those same ordinals. attachEntity gives
 * loaded entities the session that their active methods need. _queryItem_ItemAttributes builds one
 * cached query lazily under a lock and runs thread-bound copies of it to list an item's attributes
 * by SORT_INDEX.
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
 * DAO for table "ATTRIBUTE".
*/
public class AttributeDao extends EternalDao<Attribute, Long> {

    public static final String TABLENAME = "ATTRIBUTE";

    /**
     * Properties of entity Attribute.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal, the first argument, is the cursor offset used by readKey and readEntity;
         * the bindValues index is the ordinal plus one. For example, Path is ordinal 1, read at
         * offset+1 and bound at 2. GUID is the only primary key.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property SortIndex = new Property(2, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Value = new Property(6, String.class, "value", false, "VALUE");
        public final static Property AttributeItem = new Property(7, Long.class, "attributeItem", false, "ATTRIBUTE_ITEM");
    };

    /**
     * attachEntity passes this to every entity. The config-only constructor leaves it null, so
     * entities attached through such a DAO stay detached.
     */
    private DaoSession daoSession;

    private Query<Attribute> item_ItemAttributesQuery;

    public AttributeDao(DaoConfig config) {
        super(config);
    }

    public AttributeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'ATTRIBUTE' (...), so
        // running it on an existing table does nothing; with false the same call is an SQLite
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes GUID SQLite's rowid alias, so an insert with a null guid gets
        // a generated key, which updateKeyAfterInsert stores back.
        db.execSQL("CREATE TABLE " + constraint + "'ATTRIBUTE' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'PATH' TEXT," + // 1: path
                "'SORT_INDEX' INTEGER," + // 2: sortIndex
                "'TEXT' TEXT," + // 3: text
                "'TYPE' INTEGER," + // 4: type
                "'URL' TEXT," + // 5: url
                "'VALUE' TEXT," + // 6: value
                "'ATTRIBUTE_ITEM' INTEGER);"); // 7: attributeItem
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Uses the same quoted name as createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTRIBUTE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attribute entity) {
        // Null fields are skipped rather than bound, so clearing first is what leaves them NULL
        // instead of the previous entity's values on a reused statement.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // SQLite bind indexes start at 1: guid is ordinal 0 and is bound at 1.
            stmt.bindLong(1, guid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            // Integer fields bind through bindLong; SQLite keeps them all as INTEGER.
            stmt.bindLong(3, sortIndex);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(7, value);
        }
 
        Long attributeItem = entity.getAttributeItem();
        if (attributeItem != null) {
            stmt.bindLong(8, attributeItem);
        }
    }

    @Override
    protected void attachEntity(Attribute entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so every loaded entity gets this DAO's session and its
        // delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; it is nonzero when other columns
        // come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Attribute readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as Java null, where getInt or getLong would give 0.
        Attribute entity = new Attribute( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // value
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // attributeItem
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attribute entity, int offset) {
        // Refills an existing entity in place, as a refresh needs, using the same offsets as the
        // constructor form.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAttributeItem(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attribute entity, long rowId) {
        // The rowId is the GUID itself, since GUID is the rowid alias; an insert with a null guid
        // that SQLite numbers 42 leaves guid 42.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Attribute entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows updates in place, which Attribute.update relies on.
        return true;
    }

    /** Internal query to resolve the "itemAttributes" to-many relationship. */
    public List<Attribute> _queryItem_ItemAttributes(Long attributeItem) {
        // The lock only guards the lazy build, so two threads cannot both create the query;
        // running it happens outside the lock.
        synchronized (this) {
            if (item_ItemAttributesQuery == null) {
                QueryBuilder<Attribute> queryBuilder = queryBuilder();
                // eq(null) only creates the parameter slot; setParameter(0, ...) below fills it on
                // every call.
                queryBuilder.where(Properties.AttributeItem.eq(null));
                // Results come in ascending SORT_INDEX, and SQLite puts rows with NULL there
                // first.
                queryBuilder.orderRaw("SORT_INDEX ASC");
                item_ItemAttributesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to this thread, so setting its parameter does not
        // race other callers.
        Query<Attribute> query = item_ItemAttributesQuery.forCurrentThread();
        // A null attributeItem binds NULL, and ATTRIBUTE_ITEM = NULL matches no row in SQL, so the
        // list is then empty.
        query.setParameter(0, attributeItem);
        return query.list();
    }

}
