/*
 * A section is stored through greenDAO, with sectionSection holding another section's key as a raw
 * value. Two lazily loaded to-many lists hold the items and sections found by this section's guid.
 * Each list is queried once through the matching DAO on first access, cached, and cleared by its
 * reset method so the next access reads fresh rows. An attached DaoSession, set through
 * __setDaoSession, is needed for both lists and for delete, update and refresh. updateProperty and
 * getProperty give name-based access to columns, and getProperty also exposes both relation lists.
 */
package cz.jalmevel.cityguide.entity;

import cz.jalmevel.cityguide.ListItem;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

public class Section extends SyncObject implements ListItem {

    /**
     * control and type are kept as raw integers; this class gives their values no meaning.
     */
    private Integer control;
    private Integer iconId;
    private String searchText;
    private Integer sortIndex;
    private String subtitle;
    private String title;
    private Integer type;
    private String url;
    /**
     * Raw key of another section; no Section object is resolved or cached for it here.
     */
    private Long sectionSection;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SectionDao myDao;

    /**
     * Both lists are null until first loaded, and null again after their reset methods run.
     */
    private List<Item> sectionItems;
    private List<Section> sectionSections;

    public Section() {
    }

    public Section(Long guid) {
        this.guid = guid;
    }

    /**
     * Arguments are assigned by position with guid first. Several neighbours share a type, such as
     * the String fields or control, iconId, sortIndex and type as Integer, so a misordered call
     * still compiles.
     */
    public Section(Long guid, Integer control, Integer iconId, String searchText, Integer sortIndex, String subtitle, String title, Integer type, String url, Long sectionSection) {
        this.guid = guid;
        this.control = control;
        this.iconId = iconId;
        this.searchText = searchText;
        this.sortIndex = sortIndex;
        this.subtitle = subtitle;
        this.title = title;
        this.type = type;
        this.url = url;
        this.sectionSection = sectionSection;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears both references, leaving the entity detached.
        myDao = daoSession != null ? daoSession.getSectionDao() : null;
    }

    public Integer getControl() {
        return control;
    }

    public void setControl(Integer control) {
        this.control = control;
    }

    public Integer getIconId() {
        return iconId;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getSectionSection() {
        return sectionSection;
    }

    public void setSectionSection(Long sectionSection) {
        this.sectionSection = sectionSection;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Item> getSectionItems() {
        // Only null triggers a query, so an empty result stays cached until resetSectionItems is
        // called.
        if (sectionItems == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Item> sectionItemsNew = daoSession.getItemDao()._querySection_SectionItems(guid);
            // The re-check under the lock keeps the first published list when two threads load at
            // once; the slower thread's result is discarded.
            synchronized (this) {
                if(sectionItems == null) {
                    sectionItems = sectionItemsNew;
                }
            }
        }
        return sectionItems;
    }

    public void setSectionItems(List<Item> sectionItems) {
        // Overwrites only the cached list; no rows are written or changed.
        this.sectionItems = sectionItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSectionItems() {
        // Shares the instance lock with the publish step in getSectionItems, so a reset and an
        // install never interleave.
        sectionItems = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Section> getSectionSections() {
        if (sectionSections == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy load as the items, through SectionDao and keyed by this section's guid.
            List<Section> sectionSectionsNew = daoSession.getSectionDao()._querySection_SectionSections(guid);
            synchronized (this) {
                if(sectionSections == null) {
                    sectionSections = sectionSectionsNew;
                }
            }
        }
        return sectionSections;
    }

    public void setSectionSections(List<Section> sectionSections) {
        this.sectionSections = sectionSections;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSectionSections() {
        sectionSections = null;
    }

    public void delete() {
        // Active operations need the DAO from an attached session and throw DaoException
        // otherwise.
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
        // A null propertyName throws NullPointerException. Values are cast directly, so a wrong
        // type fails with ClassCastException and null clears the field.
        if (propertyName.equals("control")) {
            control = (Integer) propertyValue;
        } else if (propertyName.equals("iconId")) {
            iconId = (Integer) propertyValue;
        } else if (propertyName.equals("searchText")) {
            searchText = (String) propertyValue;
        } else if (propertyName.equals("sortIndex")) {
            sortIndex = (Integer) propertyValue;
        } else if (propertyName.equals("subtitle")) {
            subtitle = (String) propertyValue;
        } else if (propertyName.equals("title")) {
            title = (String) propertyValue;
        } else if (propertyName.equals("type")) {
            type = (Integer) propertyValue;
        } else if (propertyName.equals("url")) {
            url = (String) propertyValue;
        } else if (propertyName.equals("sectionSection")) {
            sectionSection = (Long) propertyValue;
        } else {
            super.updateProperty(propertyName, propertyValue);
        }
    }

    @Override
    public Object getProperty(String propertyName) {
        if (propertyName.equals("control")) {
            return control;
        } else if (propertyName.equals("iconId")) {
            return iconId;
        } else if (propertyName.equals("searchText")) {
            return searchText;
        } else if (propertyName.equals("sortIndex")) {
            return sortIndex;
        } else if (propertyName.equals("subtitle")) {
            return subtitle;
        } else if (propertyName.equals("title")) {
            return title;
        } else if (propertyName.equals("type")) {
            return type;
        } else if (propertyName.equals("url")) {
            return url;
        } else if (propertyName.equals("sectionSection")) {
            return sectionSection;
        } else if (propertyName.equals("sectionItems")) {
            // These two names load the relation lists, so reading them may hit the database or
            // throw DaoException when the entity is detached; updateProperty has no matching
            // branches.
            return getSectionItems();
        } else if (propertyName.equals("sectionSections")) {
            return getSectionSections();
        } else {
            return super.getProperty(propertyName);
        }
    }

}
