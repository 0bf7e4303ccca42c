/*
 * ContactCard holds a text and a title keyed by the guid it inherits from SyncObject, and it
 * reaches its contacts and items through a DaoSession. ContactCardDao attaches each card it loads
 * by calling __setDaoSession, which also caches the card DAO. Until a card is attached, the
 * relation getters and delete, update and refresh all throw DaoException. A relation list is
 * fetched on its first get by asking the child DAO for rows matching this card's guid, and it is
 * kept until a reset clears it. updateProperty and getProperty give SyncObject access to the same
 * fields by name.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

public class ContactCard extends SyncObject {

    private String text;
    private String title;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactCardDao myDao;

    private List<Contact> contactCardContacts;
    private List<Item> contactCardItems;

    public ContactCard() {
    }

    public ContactCard(Long guid) {
        this.guid = guid;
    }

    public ContactCard(Long guid, String text, String title) {
        this.guid = guid;
        this.text = text;
        this.title = title;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity, so every active operation
        // below throws.
        myDao = daoSession != null ? daoSession.getContactCardDao() : null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Contact> getContactCardContacts() {
        // The query runs outside the lock. If two threads race here, both may query, but only the
        // first list stored is kept and both callers return that one.
        if (contactCardContacts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Contact> contactCardContactsNew = daoSession.getContactDao()._queryContactCard_ContactCardContacts(guid);
            synchronized (this) {
                if(contactCardContacts == null) {
                    contactCardContacts = contactCardContactsNew;
                }
            }
        }
        return contactCardContacts;
    }

    public void setContactCardContacts(List<Contact> contactCardContacts) {
        // This setter is not synchronized, and it only replaces the cached list without touching
        // the database; a later reset discards whatever was set.
        this.contactCardContacts = contactCardContacts;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContactCardContacts() {
        contactCardContacts = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Item> getContactCardItems() {
        if (contactCardItems == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Items are matched by this card's guid, which is passed through unchanged even when
            // it is null.
            List<Item> contactCardItemsNew = daoSession.getItemDao()._queryContactCard_ContactCardItems(guid);
            synchronized (this) {
                if(contactCardItems == null) {
                    contactCardItems = contactCardItemsNew;
                }
            }
        }
        return contactCardItems;
    }

    public void setContactCardItems(List<Item> contactCardItems) {
        this.contactCardItems = contactCardItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContactCardItems() {
        contactCardItems = null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The delete goes through the DAO. deleteCascade below also removes the linked contacts.
        myDao.delete(this);
    }

    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.deleteCascade(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String propertyName, Object propertyValue) {
        // propertyName must be non-null because equals is called on it. The value is cast, so
        // anything other than a String for text or title throws ClassCastException.
        if (propertyName.equals("text")) {
            text = (String) propertyValue;
        } else if (propertyName.equals("title")) {
            title = (String) propertyValue;
        } else {
            super.updateProperty(propertyName, propertyValue);
        }
    }

    @Override
    public Object getProperty(String propertyName) {
        if (propertyName.equals("text")) {
            return text;
        } else if (propertyName.equals("title")) {
            return title;
        } else if (propertyName.equals("contactCardContacts")) {
            // Reading a relation by name can run a database query, and it throws DaoException on a
            // detached card.
            return getContactCardContacts();
        } else if (propertyName.equals("contactCardItems")) {
            return getContactCardItems();
        } else {
            return super.getProperty(propertyName);
        }
    }

}
