/*
 * A greenDAO active entity for the ATTRIBUTE table. AttributeDao fills it from cursors and hands
 * it the session through __setDaoSession, after which delete, deleteCascade, update and refresh
 * run through that DAO. attributeItem is the value that AttributeDao._queryItem_ItemAttributes
 * matches when it lists an item's attributes. updateProperty and getProperty expose the same
 * fields by name and pass other names up to SyncObject.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

public class Attribute extends SyncObject {

    private String path;
    private Integer sortIndex;
    private String text;
    private Integer type;
    private String url;
    private String value;
    /**
     * Rows share an attributeItem value with the key passed to _queryItem_ItemAttributes, which is
     * how one item's attributes are found.
     */
    private Long attributeItem;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttributeDao myDao;

    /**
     * Leaves every field null, like a blank row to fill later.
     */
    public Attribute() {
    }

    public Attribute(Long guid) {
        // guid is a SyncObject field and is the only one set here.
        this.guid = guid;
    }

    /**
     * Arguments follow the column ordinals 0 to 7, the order AttributeDao.readEntity passes them
     * in.
     */
    public Attribute(Long guid, String path, Integer sortIndex, String text, Integer type, String url, String value, Long attributeItem) {
        this.guid = guid;
        this.path = path;
        this.sortIndex = sortIndex;
        this.text = text;
        this.type = type;
        this.url = url;
        this.value = value;
        this.attributeItem = attributeItem;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null and the active methods below
        // throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAttributeDao() : null;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getAttributeItem() {
        return attributeItem;
    }

    public void setAttributeItem(Long attributeItem) {
        this.attributeItem = attributeItem;
    }

    public void delete() {
        // An entity not yet attached through AttributeDao.attachEntity has no myDao and fails here
        // with DaoException; the other active methods share this guard.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The cascade itself is the behavior of AttributeDao's inherited deleteCascade.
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
        // Reloads the fields from the stored row, which discards unsaved changes.
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String propertyName, Object propertyValue) {
        // Names are Java property names, not columns: "sortIndex", not "SORT_INDEX". A value of
        // the wrong type throws ClassCastException; for example, an Integer for "attributeItem"
        // fails the cast to Long.
        if (propertyName.equals("path")) {
            path = (String) propertyValue;
        } else if (propertyName.equals("sortIndex")) {
            sortIndex = (Integer) propertyValue;
        } else if (propertyName.equals("text")) {
            text = (String) propertyValue;
        } else if (propertyName.equals("type")) {
            type = (Integer) propertyValue;
        } else if (propertyName.equals("url")) {
            url = (String) propertyValue;
        } else if (propertyName.equals("value")) {
            value = (String) propertyValue;
        } else if (propertyName.equals("attributeItem")) {
            attributeItem = (Long) propertyValue;
        } else {
            // Names not listed here, including "guid", go to SyncObject's handling.
            super.updateProperty(propertyName, propertyValue);
        }
    }

    @Override
    public Object getProperty(String propertyName) {
        // Mirrors updateProperty and returns the boxed field, so an unset field comes back as
        // null.
        if (propertyName.equals("path")) {
            return path;
        } else if (propertyName.equals("sortIndex")) {
            return sortIndex;
        } else if (propertyName.equals("text")) {
            return text;
        } else if (propertyName.equals("type")) {
            return type;
        } else if (propertyName.equals("url")) {
            return url;
        } else if (propertyName.equals("value")) {
            return value;
        } else if (propertyName.equals("attributeItem")) {
            return attributeItem;
        } else {
            return super.getProperty(propertyName);
        }
    }

}
