/*
 * Stores a gallery guide's display and state fields and lazily loads its join rows to gallery
 * points. The first getGalleryGuideGalleryPoints call queries through the DaoSession and caches
 * the list until resetGalleryGuideGalleryPoints clears it. delete, deleteCascade, update and
 * refresh forward to this entity's DAO. They need __setDaoSession to have attached a session
 * first. Fields can also be read and written by name through getProperty and updateProperty.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

/**
 * Gallery guide;
 * ordered collection of gallery points
 * 
 * @see GalleryPoint
 */
public class GalleryGuide extends SyncObject {

    /**
     * All fields are boxed types, so each one can be null, and code that unboxes them, for example
     * using sortIndex as an int, must check for null first.
     */
    private String code;
    private Short color;
    private Boolean deleted;
    private String shortDesc;
    private Integer sortIndex;
    private Short status;
    private String thumbnailPath;
    private String title;
    private Boolean visited;
    /**
     * Cache for the to-many relation. null means not yet loaded or reset, and it is not filled by
     * any constructor.
     */
    private List<GalleryGuideGalleryPoint> galleryGuideGalleryPoints;

    public GalleryGuide() {
    }

    /**
     * Sets only the inherited guid, which is also the key used to look up this guide's join rows.
     */
    public GalleryGuide(Long guid) {
        this.guid = guid;
    }

    public GalleryGuide(Long guid, String code, Short color, Boolean deleted, String shortDesc, Integer sortIndex, Short status, String thumbnailPath, String title, Boolean visited) {
        this.guid = guid;
        this.code = code;
        this.color = color;
        this.deleted = deleted;
        this.shortDesc = shortDesc;
        this.sortIndex = sortIndex;
        this.status = status;
        this.thumbnailPath = thumbnailPath;
        this.title = title;
        this.visited = visited;
    }

    /**
     * Transient fields are not serialised, so a deserialised instance behaves as detached until
     * __setDaoSession runs again.
     */
    private transient DaoSession daoSession;
    private transient GalleryGuideDao myDao;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGalleryGuideDao() : null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Short getColor() {
        return color;
    }

    public void setColor(Short color) {
        this.color = color;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getVisited() {
        return visited;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GalleryGuideGalleryPoint> getGalleryGuideGalleryPoints() {
        // The lazy load runs only while the cache is null. An empty list returned by the query is
        // cached, and later calls do not query again.
        if (galleryGuideGalleryPoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads can both query. Only the first
            // result is kept.
            List<GalleryGuideGalleryPoint> galleryGuideGalleryPointsNew = daoSession.getGalleryGuideGalleryPointDao()._queryGalleryGuide_GalleryGuideGalleryPoints(guid);
            synchronized (this) {
                // Checks again under the lock so that a list another thread stored in the meantime
                // is not overwritten. All callers then share one list.
                if(galleryGuideGalleryPoints == null) {
                    galleryGuideGalleryPoints = galleryGuideGalleryPointsNew;
                }
            }
        }
        return galleryGuideGalleryPoints;
    }

    /** Sets the to-many relationship without touching the database. */
    public void setGalleryGuideGalleryPoints(List<GalleryGuideGalleryPoint> galleryGuideGalleryPoints) {
        // Does not check the list or write anything to the database. The given list simply
        // replaces the cache until the next reset.
        this.galleryGuideGalleryPoints = galleryGuideGalleryPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryGuideGalleryPoints() {
        // Synchronised on the same monitor as the assignment in the getter, so a reset cannot
        // interleave with that assignment.
        galleryGuideGalleryPoints = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity created with new and never
        // attached always ends up here. The same guard protects deleteCascade, update and refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#deleteCascade(Object)}. Entity must attached to an entity context. */
    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.deleteCascade(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String propertyName, Object value){
        // The casts follow the field types exactly. updateProperty("sortIndex", 3) works because 3
        // autoboxes to Integer, but updateProperty("color", 3) throws ClassCastException because
        // color expects a Short.
        if (propertyName.equals("code")) {
                this.code = (String) value;
        } else if (propertyName.equals("color")) {
                this.color = (Short) value;
        } else if (propertyName.equals("deleted")) {
                this.deleted = (Boolean) value;
        } else if (propertyName.equals("shortDesc")) {
                this.shortDesc = (String) value;
        } else if (propertyName.equals("sortIndex")) {
                this.sortIndex = (Integer) value;
        } else if (propertyName.equals("status")) {
                this.status = (Short) value;
        } else if (propertyName.equals("thumbnailPath")) {
                this.thumbnailPath = (String) value;
        } else if (propertyName.equals("title")) {
                this.title = (String) value;
        } else if (propertyName.equals("visited")) {
                this.visited = (Boolean) value;
        }else{
            // The galleryGuideGalleryPoints relation has no branch here, so setting it by name
            // goes to the superclass. It does not replace the cached list.
            super.updateProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(String propertyName){
        if(propertyName.equals("code")){
                return this.code;

        }else   if(propertyName.equals("color")){
                return this.color;

        }else   if(propertyName.equals("deleted")){
                return this.deleted;

        }else   if(propertyName.equals("shortDesc")){
                return this.shortDesc;

        }else   if(propertyName.equals("sortIndex")){
                return this.sortIndex;

        }else   if(propertyName.equals("status")){
                return this.status;

        }else   if(propertyName.equals("thumbnailPath")){
                return this.thumbnailPath;

        }else   if(propertyName.equals("title")){
                return this.title;

        }else   if(propertyName.equals("visited")){
                return this.visited;

        }else   if(propertyName.equals("galleryGuideGalleryPoints")){
                // Goes through the lazy getter rather than reading the field. A read by name can
                // therefore query the database, or throw DaoException when the entity is detached
                // and nothing is cached.
                return this.getGalleryGuideGalleryPoints();

        }
        // Reached only for names not handled above, including guid.
        return super.getProperty(propertyName);
    }
}
