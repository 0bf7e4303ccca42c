/*
 * Holds a media card's fields on top of the guid and timestamp inherited from SyncObject, and
 * becomes linked to greenDAO once __setDaoSession is called with a session. After that, the entity
 * can lazily load its gallery-point links and delete, update or refresh itself through
 * MediaCardDao; before it, those calls throw DaoException. updateProperty and getProperty give
 * string-keyed access to the same fields and fall back to SyncObject for names they do not handle.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

public class MediaCard extends SyncObject {

    private Boolean deleted;
    private Boolean dirtyText;
    private String mediaUrl;
    private String text;
    private String thumbnailPath;
    private String title;
    private Integer type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MediaCardDao myDao;

    /**
     * Null means not yet loaded: getMediaCardGalleryPoints fills it on first call and
     * resetMediaCardGalleryPoints clears it.
     */
    private List<GalleryPointMediaCard> mediaCardGalleryPoints;

    public MediaCard() {
    }

    /**
     * Only the key is set; every other field stays null.
     */
    public MediaCard(Long guid) {
        this.guid = guid;
    }

    /**
     * guid and timestamp are written to fields inherited from SyncObject, not declared here.
     */
    public MediaCard(Boolean deleted, Boolean dirtyText, Long guid, String mediaUrl, String text, String thumbnailPath, Long timestamp, String title, Integer type) {
        this.deleted = deleted;
        this.dirtyText = dirtyText;
        this.guid = guid;
        this.mediaUrl = mediaUrl;
        this.text = text;
        this.thumbnailPath = thumbnailPath;
        this.timestamp = timestamp;
        this.title = title;
        this.type = type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both fields become null, so the relation getter and
        // the active operations throw DaoException again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMediaCardDao() : null;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getDirtyText() {
        return dirtyText;
    }

    public void setDirtyText(Boolean dirtyText) {
        this.dirtyText = dirtyText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<GalleryPointMediaCard> getMediaCardGalleryPoints() {
        // The query runs outside the lock. If two threads race, both query, but only the first
        // result is stored, and both callers get that stored list back.
        if (mediaCardGalleryPoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryPointMediaCardDao targetDao = daoSession.getGalleryPointMediaCardDao();
            // Links are looked up by this card's guid, so the relation reflects whatever key the
            // entity holds at first access.
            List<GalleryPointMediaCard> mediaCardGalleryPointsNew = targetDao._queryMediaCard_MediaCardGalleryPoints(guid);
            synchronized (this) {
                if(mediaCardGalleryPoints == null) {
                    mediaCardGalleryPoints = mediaCardGalleryPointsNew;
                }
            }
        }
        return mediaCardGalleryPoints;
    }

    public void setMediaCardGalleryPoints(List<GalleryPointMediaCard> mediaCardGalleryPoints) {
        this.mediaCardGalleryPoints = mediaCardGalleryPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMediaCardGalleryPoints() {
        // The next getMediaCardGalleryPoints call queries the database again; a list handed out
        // earlier is left as it was.
        mediaCardGalleryPoints = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /**
     * Hands the whole cascade to MediaCardDao. Like the other active operations, it needs an
     * earlier __setDaoSession call with a non-null session.
     */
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
    public void updateProperty(String propertyName, Object propertyValue) {
    	// propertyName must not be null because equals is called on it. The value is cast to the
    	// field's type, so a value of the wrong type throws ClassCastException. Names not matched
    	// here go to SyncObject.
    	if (propertyName.equals("deleted")) {
    		deleted = (Boolean) propertyValue;
    	} else if (propertyName.equals("dirtyText")) {
    		dirtyText = (Boolean) propertyValue;
    	} else if (propertyName.equals("mediaUrl")) {
    		mediaUrl = (String) propertyValue;
    	} else if (propertyName.equals("text")) {
    		text = (String) propertyValue;
    	} else if (propertyName.equals("thumbnailPath")) {
    		thumbnailPath = (String) propertyValue;
    	} else if (propertyName.equals("title")) {
    		title = (String) propertyValue;
    	} else if (propertyName.equals("type")) {
    		type = (Integer) propertyValue;
    	} else {
    		super.updateProperty(propertyName, propertyValue);
    	}
    }

    @Override
	public Object getProperty(String propertyName) {
    	if (propertyName.equals("deleted")) {
    		return deleted;
    	} else if (propertyName.equals("dirtyText")) {
    		return dirtyText;
    	} else if (propertyName.equals("mediaUrl")) {
    		return mediaUrl;
    	} else if (propertyName.equals("text")) {
    		return text;
    	} else if (propertyName.equals("thumbnailPath")) {
    		return thumbnailPath;
    	} else if (propertyName.equals("title")) {
    		return title;
    	} else if (propertyName.equals("type")) {
    		return type;
    	} else if (propertyName.equals("mediaCardGalleryPoints")) {
    		// Reading this name triggers the lazy load, so it may query the database, or throw
    		// DaoException when the entity is detached.
    		return getMediaCardGalleryPoints();
    	} else {
    		return super.getProperty(propertyName);
    	}
    }

}
