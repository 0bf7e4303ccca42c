/*
 * Holds one bond row linking a gallery point to a media card, with a sort index for the card, a
 * deleted flag and the two foreign keys. The referenced GalleryPoint and MediaCard are loaded
 * lazily through the DAO session set by __setDaoSession. Each is cached together with the key it
 * was loaded for, so changing a foreign key makes the next getter call reload. The active
 * operations delete, deleteCascade, update and refresh forward to this entity's own DAO, and
 * updateProperty and getProperty give name-based access to the four fields declared here, passing
 * other names to SyncObject.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

/**
 * Bond between a gallery point and a media card.
 */
public class GalleryPointMediaCard extends SyncObject {

    private Boolean deleted;
    private Integer mediaCardSortIndex;
    /**
     * Foreign key to the gallery point's guid; setGalleryPoint keeps it in step with the cached
     * object.
     */
    private Long galleryPointMediaCardGalleryPoint;
    private Long galleryPointMediaCardMediaCard;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GalleryPointMediaCardDao myDao;

    private GalleryPoint galleryPoint;
    /**
     * Key the cached galleryPoint was loaded or set for; null means nothing counts as resolved
     * yet.
     */
    private Long galleryPoint__resolvedKey;

    private MediaCard mediaCard;
    private Long mediaCard__resolvedKey;

    public GalleryPointMediaCard() {
    }

    public GalleryPointMediaCard(Long guid) {
        // guid is not declared in this class; it comes from SyncObject.
        this.guid = guid;
    }

    public GalleryPointMediaCard(Boolean deleted, Long guid, Integer mediaCardSortIndex, Long galleryPointMediaCardGalleryPoint, Long galleryPointMediaCardMediaCard) {
        this.deleted = deleted;
        this.guid = guid;
        this.mediaCardSortIndex = mediaCardSortIndex;
        this.galleryPointMediaCardGalleryPoint = galleryPointMediaCardGalleryPoint;
        this.galleryPointMediaCardMediaCard = galleryPointMediaCardMediaCard;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the active methods below then
        // throw.
        myDao = daoSession != null ? daoSession.getGalleryPointMediaCardDao() : null;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getMediaCardSortIndex() {
        return mediaCardSortIndex;
    }

    public void setMediaCardSortIndex(Integer mediaCardSortIndex) {
        this.mediaCardSortIndex = mediaCardSortIndex;
    }

    public Long getGalleryPointMediaCardGalleryPoint() {
        return galleryPointMediaCardGalleryPoint;
    }

    public void setGalleryPointMediaCardGalleryPoint(Long galleryPointMediaCardGalleryPoint) {
        this.galleryPointMediaCardGalleryPoint = galleryPointMediaCardGalleryPoint;
    }

    public Long getGalleryPointMediaCardMediaCard() {
        return galleryPointMediaCardMediaCard;
    }

    public void setGalleryPointMediaCardMediaCard(Long galleryPointMediaCardMediaCard) {
        this.galleryPointMediaCardMediaCard = galleryPointMediaCardMediaCard;
    }

    /** To-one relationship, resolved on first access. */
    public GalleryPoint getGalleryPoint() {
        Long __key = this.galleryPointMediaCardGalleryPoint;
        // The cache is reused only when the resolved key equals the current foreign key. For
        // example, after resolving key 5 and then setting the foreign key to 7, the next call
        // loads key 7. A null key never counts as resolved, so the lookup runs on every call.
        if (galleryPoint__resolvedKey == null || !galleryPoint__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryPointDao targetDao = daoSession.getGalleryPointDao();
            GalleryPoint galleryPointNew = targetDao.load(__key);
            // Only the assignment is locked, not the load, so the cached object and its key are
            // written as a pair.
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
            // Deriving the foreign key from the object and recording it as resolved means a later
            // getGalleryPoint returns this object without a database load; null clears both.
            galleryPointMediaCardGalleryPoint = galleryPoint == null ? null : galleryPoint.getGuid();
            galleryPoint__resolvedKey = galleryPointMediaCardGalleryPoint;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MediaCard getMediaCard() {
        Long __key = this.galleryPointMediaCardMediaCard;
        // Same cache check as getGalleryPoint, keyed on galleryPointMediaCardMediaCard.
        if (mediaCard__resolvedKey == null || !mediaCard__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MediaCardDao targetDao = daoSession.getMediaCardDao();
            MediaCard mediaCardNew = targetDao.load(__key);
            synchronized (this) {
                mediaCard = mediaCardNew;
            	mediaCard__resolvedKey = __key;
            }
        }
        return mediaCard;
    }

    public void setMediaCard(MediaCard mediaCard) {
        synchronized (this) {
            this.mediaCard = mediaCard;
            galleryPointMediaCardMediaCard = mediaCard == null ? null : mediaCard.getGuid();
            mediaCard__resolvedKey = galleryPointMediaCardMediaCard;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        // myDao is set only once __setDaoSession has been called with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Deletes this entity and its bonds through its DAO. Entity must be attached to a DAO context. */
    public void deleteCascade() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.deleteCascade(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public void updateProperty(String name, Object value) {
        // Values are cast to the field's type, so a value of another type, such as an Integer for
        // a foreign key, throws ClassCastException. Changing a foreign key here leaves the
        // resolved cache alone, but the getters' key comparison still forces a reload.
        if (name.equals("deleted")) {
			this.deleted = (Boolean) value;
		} else if (name.equals("mediaCardSortIndex")) {
			this.mediaCardSortIndex = (Integer) value;
		} else if (name.equals("galleryPointMediaCardGalleryPoint")) {
			this.galleryPointMediaCardGalleryPoint = (Long) value;
		} else if (name.equals("galleryPointMediaCardMediaCard")) {
			this.galleryPointMediaCardMediaCard = (Long) value;
		} else {
			super.updateProperty(name, value);
		}
    }
    
    @Override
    public Object getProperty(String name) {
		// Mirrors the names handled by updateProperty; any other name is answered by SyncObject's
		// getProperty.
		if (name.equals("deleted")) {
			return this.deleted;
    	} else if (name.equals("mediaCardSortIndex")) {
			return this.mediaCardSortIndex;
    	} else if (name.equals("galleryPointMediaCardGalleryPoint")) {
			return this.galleryPointMediaCardGalleryPoint;
    	} else if (name.equals("galleryPointMediaCardMediaCard")) {
			return this.galleryPointMediaCardMediaCard;
		} else {
			return super.getProperty(name);
		}
    }

}
