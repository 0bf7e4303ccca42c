/*
 * ContactCardDao maps ContactCard to the CONTACT_CARD table, which has three columns: GUID as the
 * integer primary key, then TEXT and TITLE. Each Properties ordinal equals the column's position
 * in the table and its position relative to the cursor offset when reading. When writing, the bind
 * index is the ordinal plus one. Cards it loads are attached to its DaoSession so their relations
 * resolve. deleteCascade gathers the card's contact ids, deletes the card, then hands each contact
 * still present to the contact DAO's own deleteCascade.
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
 * DAO for table "CONTACT_CARD".
*/
public class ContactCardDao extends EternalDao<ContactCard, Long> {

    public static final String TABLENAME = "CONTACT_CARD";

    /**
     * Properties of entity ContactCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
    };

    private DaoSession daoSession;

    /**
     * With this constructor daoSession stays null, so attachEntity passes null and every card
     * loaded through it is detached.
     */
    public ContactCardDao(DaoConfig config) {
        super(config);
    }

    public ContactCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT_CARD' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'TEXT' TEXT," + // 1: text
                "'TITLE' TEXT);"); // 2: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT_CARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactCard entity) {
        // Clearing first makes every field skipped below bind as NULL, so a reused statement never
        // keeps a value from the previous entity.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
    }

    @Override
    protected void attachEntity(ContactCard entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 3, the guid is
        // read from column 3, the text from column 4 and the title from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactCard readEntity(Cursor cursor, int offset) {
        ContactCard entity = new ContactCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // title
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactCard entity, int offset) {
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactCard entity, long rowId) {
        // GUID is declared INTEGER PRIMARY KEY, so SQLite's rowid for the new row is the key. A
        // card inserted with a null guid that gets rowId 12 ends up with guid 12.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ContactCard entity) {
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
    public void deleteCascade(ContactCard entity) {
        Set<Long> idSet = new HashSet<Long>();
        // The child ids are taken from the relation before the card row is removed. This call
        // throws DaoException if the card is detached, and it may return a list cached earlier.
        List<Contact> contactCardContactsToRemove = entity.getContactCardContacts();
        for (Contact item : contactCardContactsToRemove) {
            idSet.add(item.getGuid());
        }

        delete(entity);

        ContactDao contactDao = ((ContactDao) getSession().getDao(Contact.class));
        for (Long itemId : idSet) {
            // A contact already gone by the time it is loaded comes back null and is skipped. The
            // set also drops duplicate ids.
            Contact item = contactDao.load(itemId);
            if (item != null) {
                contactDao.deleteCascade(item);
            }
        }
    }

}
