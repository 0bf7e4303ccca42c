/*
 * A list entry holds a title, texts, dates, coordinates, an icon, a URL and a thumbnail path,
 * stored through greenDAO and exposed as a ListItem. Its itemSection and itemContactCard fields
 * hold foreign keys as plain Long values. Its attributes form a to-many list, loaded lazily from
 * AttributeDao by this item's guid and cached until reset. Relation loading and the delete, update
 * and refresh operations work only after __setDaoSession has attached a session; otherwise they
 * throw DaoException. updateProperty and getProperty give name-based access to every column and
 * pass unknown names to SyncObject.
 */
package cz.jalmevel.cityguide.entity;

import cz.jalmevel.cityguide.ListItem;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

public class Item extends SyncObject implements ListItem {

    /**
     * All fields use nullable types, so a missing column value stays null instead of becoming a
     * default.
     */
    private java.util.Date endDate;
    private java.util.Date startDate;
    private Boolean hidden;
    private Float latitude;
    private Float longitude;
    private Integer iconId;
    private String place;
    private java.util.Date releaseDate;
    private String subtitle;
    private String text;
    private String time;
    private String title;
    private String url;
    private java.util.Date visitedDate;
    private String thumbnailPath;
    private String searchText;
    /**
     * Key of a section, held as a raw value; no Section object is resolved or cached here.
     */
    private Long itemSection;
    private Integer sortIndex;
    private Long itemContactCard;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ItemDao myDao;

    /**
     * Null means not yet loaded; the getter fills it on first use and resetItemAttributes clears
     * it again.
     */
    private List<Attribute> itemAttributes;

    public Item() {
    }

    public Item(Long guid) {
        this.guid = guid;
    }

    /**
     * guid comes first in this constructor, and endDate precedes startDate. Arguments are assigned
     * by position, so swapping two of the same type, such as the two dates or any two Strings,
     * still compiles.
     */
    public Item(Long guid, java.util.Date endDate, java.util.Date startDate, Boolean hidden, Float latitude, Float longitude, Integer iconId, String place, java.util.Date releaseDate, String subtitle, String text, String time, String title, String url, java.util.Date visitedDate, String thumbnailPath, String searchText, Long itemSection, Integer sortIndex, Long itemContactCard) {
        this.guid = guid;
        this.endDate = endDate;
        this.startDate = startDate;
        this.hidden = hidden;
        this.latitude = latitude;
        this.longitude = longitude;
        this.iconId = iconId;
        this.place = place;
        this.releaseDate = releaseDate;
        this.subtitle = subtitle;
        this.text = text;
        this.time = time;
        this.title = title;
        this.url = url;
        this.visitedDate = visitedDate;
        this.thumbnailPath = thumbnailPath;
        this.searchText = searchText;
        this.itemSection = itemSection;
        this.sortIndex = sortIndex;
        this.itemContactCard = itemContactCard;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both references become null and later active
        // operations throw DaoException.
        myDao = daoSession != null ? daoSession.getItemDao() : null;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Integer getIconId() {
        return iconId;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public java.util.Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(java.util.Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public java.util.Date getVisitedDate() {
        return visitedDate;
    }

    public void setVisitedDate(java.util.Date visitedDate) {
        this.visitedDate = visitedDate;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public Long getItemSection() {
        return itemSection;
    }

    public void setItemSection(Long itemSection) {
        this.itemSection = itemSection;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Long getItemContactCard() {
        return itemContactCard;
    }

    public void setItemContactCard(Long itemContactCard) {
        this.itemContactCard = itemContactCard;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Attribute> getItemAttributes() {
        // Only a null list triggers a query; an empty list from an earlier load stays cached and
        // is returned without querying again.
        if (itemAttributes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, keyed by this item's guid as it is at call time.
            List<Attribute> itemAttributesNew = daoSession.getAttributeDao()._queryItem_ItemAttributes(guid);
            synchronized (this) {
                // Second check under the lock: if another thread published a list in the meantime,
                // that list is kept and this thread's result is dropped, so all callers see one
                // instance.
                if(itemAttributes == null) {
                    itemAttributes = itemAttributesNew;
                }
            }
        }
        return itemAttributes;
    }

    public void setItemAttributes(List<Attribute> itemAttributes) {
        // Replaces the cached list without a lock and without any database write; the attribute
        // rows themselves stay as they are.
        this.itemAttributes = itemAttributes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItemAttributes() {
        // Synchronized on the same instance as the publishing block in getItemAttributes, so a
        // reset cannot interleave with a list being installed.
        itemAttributes = null;
    }

    public void delete() {
        // All four active-entity operations need the DAO set by __setDaoSession and throw
        // DaoException when the entity is detached.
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
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String propertyName, Object propertyValue) {
        // A null propertyName throws NullPointerException at the first equals. Values are cast
        // directly: a wrong runtime type throws ClassCastException, and null clears the field.
        if (propertyName.equals("endDate")) {
            endDate = (java.util.Date) propertyValue;
        } else if (propertyName.equals("startDate")) {
            startDate = (java.util.Date) propertyValue;
        } else if (propertyName.equals("hidden")) {
            hidden = (Boolean) propertyValue;
        } else if (propertyName.equals("latitude")) {
            latitude = (Float) propertyValue;
        } else if (propertyName.equals("longitude")) {
            longitude = (Float) propertyValue;
        } else if (propertyName.equals("iconId")) {
            iconId = (Integer) propertyValue;
        } else if (propertyName.equals("place")) {
            place = (String) propertyValue;
        } else if (propertyName.equals("releaseDate")) {
            releaseDate = (java.util.Date) propertyValue;
        } else if (propertyName.equals("subtitle")) {
            subtitle = (String) propertyValue;
        } else if (propertyName.equals("text")) {
            text = (String) propertyValue;
        } else if (propertyName.equals("time")) {
            time = (String) propertyValue;
        } else if (propertyName.equals("title")) {
            title = (String) propertyValue;
        } else if (propertyName.equals("url")) {
            url = (String) propertyValue;
        } else if (propertyName.equals("visitedDate")) {
            visitedDate = (java.util.Date) propertyValue;
        } else if (propertyName.equals("thumbnailPath")) {
            thumbnailPath = (String) propertyValue;
        } else if (propertyName.equals("searchText")) {
            searchText = (String) propertyValue;
        } else if (propertyName.equals("itemSection")) {
            itemSection = (Long) propertyValue;
        } else if (propertyName.equals("sortIndex")) {
            sortIndex = (Integer) propertyValue;
        } else if (propertyName.equals("itemContactCard")) {
            itemContactCard = (Long) propertyValue;
        } else {
            // Any other name goes to SyncObject, including itemAttributes, which has no branch in
            // this method.
            super.updateProperty(propertyName, propertyValue);
        }
    }

    @Override
    public Object getProperty(String propertyName) {
        if (propertyName.equals("endDate")) {
            return endDate;
        } else if (propertyName.equals("startDate")) {
            return startDate;
        } else if (propertyName.equals("hidden")) {
            return hidden;
        } else if (propertyName.equals("latitude")) {
            return latitude;
        } else if (propertyName.equals("longitude")) {
            return longitude;
        } else if (propertyName.equals("iconId")) {
            return iconId;
        } else if (propertyName.equals("place")) {
            return place;
        } else if (propertyName.equals("releaseDate")) {
            return releaseDate;
        } else if (propertyName.equals("subtitle")) {
            return subtitle;
        } else if (propertyName.equals("text")) {
            return text;
        } else if (propertyName.equals("time")) {
            return time;
        } else if (propertyName.equals("title")) {
            return title;
        } else if (propertyName.equals("url")) {
            return url;
        } else if (propertyName.equals("visitedDate")) {
            return visitedDate;
        } else if (propertyName.equals("thumbnailPath")) {
            return thumbnailPath;
        } else if (propertyName.equals("searchText")) {
            return searchText;
        } else if (propertyName.equals("itemSection")) {
            return itemSection;
        } else if (propertyName.equals("sortIndex")) {
            return sortIndex;
        } else if (propertyName.equals("itemContactCard")) {
            return itemContactCard;
        } else if (propertyName.equals("itemAttributes")) {
            // Unlike the plain fields, this name triggers the lazy load, so it can query the
            // database or throw DaoException on a detached entity.
            return getItemAttributes();
        } else {
            return super.getProperty(propertyName);
        }
    }

}
