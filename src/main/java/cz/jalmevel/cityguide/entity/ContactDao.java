/*
 * ContactDao maps Contact to the CONTACT table, with columns GUID (primary key), TITLE, an integer
 * TYPE, VALUE and CONTACT_CONTACT_CARD, which holds the guid of the owning contact card. Writing
 * binds each non-null field at its ordinal plus one, and reading takes it from the cursor at
 * offset plus ordinal. Loaded contacts get the DaoSession through attachEntity.
 * _queryContactCard_ContactCardContacts serves ContactCard.getContactCardContacts: it builds one
 * filtered query on first use, then runs a per-thread copy with the card's guid as the parameter.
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
 * DAO for table "CONTACT".
*/
public class ContactDao extends EternalDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        /**
         * Ordinal 4 is the last column, so it binds at index 5 and is read from offset + 4.
         */
        public final static Property ContactContactCard = new Property(4, Long.class, "contactContactCard", false, "CONTACT_CONTACT_CARD");
    };

    private DaoSession daoSession;

    /**
     * Built lazily under the DAO's lock and then reused for every card; only its parameter changes
     * between calls.
     */
    private Query<Contact> contactCard_ContactCardContactsQuery;

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Only this constructor keeps the session; with the one-argument form, attachEntity hands
        // contacts a null session.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'TITLE' TEXT," + // 1: title
                "'TYPE' INTEGER," + // 2: type
                "'VALUE' TEXT," + // 3: value
                "'CONTACT_CONTACT_CARD' INTEGER);"); // 4: contactContactCard
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer type widens to long for binding and is read back with getInt.
            stmt.bindLong(3, type);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
 
        Long contactContactCard = entity.getContactContactCard();
        if (contactContactCard != null) {
            // A null owner reference leaves the column NULL, and the per-card query never matches
            // such a row, because SQL equality with NULL is never true.
            stmt.bindLong(5, contactContactCard);
        }
    }

    @Override
    protected void attachEntity(Contact entity) {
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
    public Contact readEntity(Cursor cursor, int offset) {
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // value
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // contactContactCard
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContactContactCard(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Because GUID is the rowid alias, the row id from the insert becomes the contact's guid.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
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

    /** Internal query to resolve the "contactCardContacts" to-many relationship. */
    public List<Contact> _queryContactCard_ContactCardContacts(Long contactContactCard) {
        synchronized (this) {
            // The check and the build both happen under the lock, so only one shared query is ever
            // created. The null given to eq is only a placeholder that setParameter replaces.
            if (contactCard_ContactCardContactsQuery == null) {
                QueryBuilder<Contact> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ContactContactCard.eq(null));
                contactCard_ContactCardContactsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting parameter 0 here cannot
        // change a query another thread is running.
        Query<Contact> query = contactCard_ContactCardContactsQuery.forCurrentThread();
        query.setParameter(0, contactContactCard);
        // Returns every contact whose CONTACT_CONTACT_CARD equals the given card guid, or an empty
        // list when none match.
        return query.list();
    }

}
