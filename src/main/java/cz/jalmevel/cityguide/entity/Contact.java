/*
 * A greenDAO active entity for contact rows, with the same pattern as Attribute. Once
 * __setDaoSession has given it a session, delete, deleteCascade, update and refresh run through
 * ContactDao. getProperty and updateProperty expose title, type, value and contactContactCard by
 * name and pass other names up to SyncObject, which also holds guid.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

public class Contact extends SyncObject {

    private String title;
    private Integer type;
    private String value;
    private Long contactContactCard;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    public Contact() {
    }

    public Contact(Long guid) {
        // Sets only guid; the other fields stay null until they are set or loaded.
        this.guid = guid;
    }

    /**
     * Parameters follow the field order that getProperty and updateProperty also use.
     */
    public Contact(Long guid, String title, Integer type, String value, Long contactContactCard) {
        this.guid = guid;
        this.title = title;
        this.type = type;
        this.value = value;
        this.contactContactCard = contactContactCard;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; myDao only ever comes from the session's
        // getContactDao.
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getContactContactCard() {
        return contactContactCard;
    }

    public void setContactContactCard(Long contactContactCard) {
        this.contactContactCard = contactContactCard;
    }

    public void delete() {
        // DaoException here means no session has been set, or that it was set to null; the same
        // guard comes before deleteCascade, update and refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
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
        // Reloads these fields from the stored row through myDao, which discards unsaved changes.
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String propertyName, Object propertyValue) {
        // Matching is exact and case-sensitive on Java names. A value of the wrong type throws
        // ClassCastException; for example, an Integer for "contactContactCard" fails the cast to
        // Long.
        if (propertyName.equals("title")) {
            title = (String) propertyValue;
        } else if (propertyName.equals("type")) {
            type = (Integer) propertyValue;
        } else if (propertyName.equals("value")) {
            value = (String) propertyValue;
        } else if (propertyName.equals("contactContactCard")) {
            contactContactCard = (Long) propertyValue;
        } else {
            // Other names, "guid" included, go to SyncObject.
            super.updateProperty(propertyName, propertyValue);
        }
    }

    @Override
    public Object getProperty(String propertyName) {
        // Returns the boxed field, so an unset field comes back as null.
        if (propertyName.equals("title")) {
            return title;
        } else if (propertyName.equals("type")) {
            return type;
        } else if (propertyName.equals("value")) {
            return value;
        } else if (propertyName.equals("contactContactCard")) {
            return contactContactCard;
        } else {
            return super.getProperty(propertyName);
        }
    }

}
