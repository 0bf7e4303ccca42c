/*
 * A join record links one gallery guide to one gallery point and carries a sort index and a
 * deleted flag, stored through greenDAO. The two foreign keys live as plain Long fields. The
 * referenced GalleryGuide and GalleryPoint objects load lazily through the attached DaoSession,
 * and each is cached together with the key it was loaded for. A session must be attached through
 * __setDaoSession before the relation getters or delete, update and refresh are called; otherwise
 * they throw DaoException. updateProperty and getProperty map this class's own column names onto
 * fields and hand any other name to SyncObject.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

public class GalleryGuideGalleryPoint extends SyncObject {

    /**
     * Wrapper types let every column hold null, which stays distinct from false or zero.
     */
    private Boolean deleted;
    private Integer galleryPointSortIndex;
    private Long galleryGuideGalleryPointGalleryGuide;
    private Long galleryGuideGalleryPointGalleryPoint;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GalleryGuideGalleryPointDao myDao;

    /**
     * Cached related object, valid only while galleryGuide__resolvedKey equals the current foreign
     * key field.
     */
    private GalleryGuide galleryGuide;
    /**
     * Key that the cached galleryGuide was loaded or set for; null means nothing is cached.
     */
    private Long galleryGuide__resolvedKey;

    private GalleryPoint galleryPoint;
    private Long galleryPoint__resolvedKey;

    public GalleryGuideGalleryPoint() {
    }

    public GalleryGuideGalleryPoint(Long guid) {
        this.guid = guid;
    }

    /**
     * Argument order here (deleted, sort index, guid, then the two keys) differs from the field
     * declaration order, so callers must follow this signature exactly.
     */
    public GalleryGuideGalleryPoint(Boolean deleted, Integer galleryPointSortIndex, Long guid, Long galleryGuideGalleryPointGalleryGuide, Long galleryGuideGalleryPointGalleryPoint) {
        this.deleted = deleted;
        this.galleryPointSortIndex = galleryPointSortIndex;
        this.guid = guid;
        this.galleryGuideGalleryPointGalleryGuide = galleryGuideGalleryPointGalleryGuide;
        this.galleryGuideGalleryPointGalleryPoint = galleryGuideGalleryPointGalleryPoint;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then fail as detached.
        myDao = daoSession != null ? daoSession.getGalleryGuideGalleryPointDao() : null;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getGalleryPointSortIndex() {
        return galleryPointSortIndex;
    }

    public void setGalleryPointSortIndex(Integer galleryPointSortIndex) {
        this.galleryPointSortIndex = galleryPointSortIndex;
    }

    public Long getGalleryGuideGalleryPointGalleryGuide() {
        return galleryGuideGalleryPointGalleryGuide;
    }

    public void setGalleryGuideGalleryPointGalleryGuide(Long galleryGuideGalleryPointGalleryGuide) {
        this.galleryGuideGalleryPointGalleryGuide = galleryGuideGalleryPointGalleryGuide;
    }

    public Long getGalleryGuideGalleryPointGalleryPoint() {
        return galleryGuideGalleryPointGalleryPoint;
    }

    public void setGalleryGuideGalleryPointGalleryPoint(Long galleryGuideGalleryPointGalleryPoint) {
        this.galleryGuideGalleryPointGalleryPoint = galleryGuideGalleryPointGalleryPoint;
    }

    /** To-one relationship, resolved on first access. */
    public GalleryGuide getGalleryGuide() {
        Long __key = this.galleryGuideGalleryPointGalleryGuide;
        // Reloads when nothing is cached or the foreign key changed since the last load. For
        // example, after setGalleryGuideGalleryPointGalleryGuide(7L) with a cached key of 5, the
        // next call loads guide 7. A null foreign key never counts as cached, so it is looked up
        // again on every call.
        if (galleryGuide__resolvedKey == null || !galleryGuide__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryGuideDao targetDao = daoSession.getGalleryGuideDao();
            // The load runs outside the lock; only publishing the object and its key together is
            // synchronized.
            GalleryGuide galleryGuideNew = targetDao.load(__key);
            synchronized (this) {
                galleryGuide = galleryGuideNew;
                galleryGuide__resolvedKey = __key;
            }
        }
        return galleryGuide;
    }

    public void setGalleryGuide(GalleryGuide galleryGuide) {
        synchronized (this) {
            this.galleryGuide = galleryGuide;
            // Keeps the foreign key, the cached object and the resolved key in step, so the next
            // getGalleryGuide returns this object without a database read.
            galleryGuideGalleryPointGalleryGuide = galleryGuide == null ? null : galleryGuide.getGuid();
            galleryGuide__resolvedKey = galleryGuideGalleryPointGalleryGuide;
        }
    }

    /** To-one relationship, resolved on first access. */
    public GalleryPoint getGalleryPoint() {
        Long __key = this.galleryGuideGalleryPointGalleryPoint;
        // Same cache rule as getGalleryGuide, keyed on the gallery point foreign key.
        if (galleryPoint__resolvedKey == null || !galleryPoint__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryPointDao targetDao = daoSession.getGalleryPointDao();
            GalleryPoint galleryPointNew = targetDao.load(__key);
            synchronized (this) {
                galleryPoint = galleryPointNew;
                galleryPoint__resolvedKey = __key;
            }
        }
        return galleryPoint;
    }

    public void setGalleryPoint(GalleryPoint galleryPoint) {
        synchronized (this) {
            this.galleryPoint = galleryPoint;
            galleryGuideGalleryPointGalleryPoint = galleryPoint == null ? null : galleryPoint.getGuid();
            galleryPoint__resolvedKey = galleryGuideGalleryPointGalleryPoint;
        }
    }

    public void delete() {
        // All active-entity operations need myDao from an attached session and throw DaoException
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
        // propertyName must not be null, or the first equals throws NullPointerException. Values
        // are cast directly: a wrong type throws ClassCastException, while null clears the field.
        if (propertyName.equals("deleted")) {
            deleted = (Boolean) propertyValue;
        } else if (propertyName.equals("galleryPointSortIndex")) {
            galleryPointSortIndex = (Integer) propertyValue;
        } else if (propertyName.equals("galleryGuideGalleryPointGalleryGuide")) {
            galleryGuideGalleryPointGalleryGuide = (Long) propertyValue;
        } else if (propertyName.equals("galleryGuideGalleryPointGalleryPoint")) {
            galleryGuideGalleryPointGalleryPoint = (Long) propertyValue;
        } else {
            super.updateProperty(propertyName, propertyValue);
        }
    }

    @Override
    public Object getProperty(String propertyName) {
        // Returns only the stored key fields, never the resolved related objects.
        if (propertyName.equals("deleted")) {
            return deleted;
        } else if (propertyName.equals("galleryPointSortIndex")) {
            return galleryPointSortIndex;
        } else if (propertyName.equals("galleryGuideGalleryPointGalleryGuide")) {
            return galleryGuideGalleryPointGalleryGuide;
        } else if (propertyName.equals("galleryGuideGalleryPointGalleryPoint")) {
            return galleryGuideGalleryPointGalleryPoint;
        } else {
            return super.getProperty(propertyName);
        }
    }

}
