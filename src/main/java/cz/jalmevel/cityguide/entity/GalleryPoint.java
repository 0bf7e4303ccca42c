/*
 * Holds one gallery point's texts, media paths, coordinates and deleted flag, plus two lazily
 * loaded to-many lists: its guide links and its media cards. The list getters query through the
 * DaoSession given to __setDaoSession, which also supplies the DAO used by delete, deleteCascade,
 * update and refresh, so the entity must be attached before any of these. getProperty and
 * updateProperty give name-based access to the same fields and pass unknown names to SyncObject.
 * The guid field is not declared here but inherited.
 */
package cz.jalmevel.cityguide.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "GALLERY_POINT".
 */
public class GalleryPoint extends SyncObject {

    private String artist;
    private String code;
    private Boolean deleted;
    private String imagePath;
    private Float latitude;
    private Float longitude;
    private String markerText;
    private String mediaCardsDefinitionUrl;
    private String perex;
    private String shortText;
    private String thumbnailPath;
    private String title;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GalleryPointDao myDao;

    /**
     * Null means not loaded yet; the getters fill these on first access and the reset methods set
     * them back to null.
     */
    private List<GalleryGuideGalleryPoint> galleryPointGalleryGuides;
    private List<GalleryPointMediaCard> galleryPointMediaCards;

    public GalleryPoint() {
    }

    /**
     * Sets only the key; every other field stays null until loaded or set.
     */
    public GalleryPoint(Long guid) {
        this.guid = guid;
    }

    /**
     * Arguments are in alphabetical order of field name, which puts guid fourth, between deleted
     * and imagePath.
     */
    public GalleryPoint(String artist, String code, Boolean deleted, Long guid, String imagePath, Float latitude, Float longitude, String markerText, String mediaCardsDefinitionUrl, String perex, String shortText, String thumbnailPath, String title) {
        this.artist = artist;
        this.code = code;
        this.deleted = deleted;
        this.guid = guid;
        this.imagePath = imagePath;
        this.latitude = latitude;
        this.longitude = longitude;
        this.markerText = markerText;
        this.mediaCardsDefinitionUrl = mediaCardsDefinitionUrl;
        this.perex = perex;
        this.shortText = shortText;
        this.thumbnailPath = thumbnailPath;
        this.title = title;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao as well, so later active calls throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGalleryPointDao() : null;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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

    public String getMarkerText() {
        return markerText;
    }

    public void setMarkerText(String markerText) {
        this.markerText = markerText;
    }

    public String getMediaCardsDefinitionUrl() {
        return mediaCardsDefinitionUrl;
    }

    public void setMediaCardsDefinitionUrl(String mediaCardsDefinitionUrl) {
        this.mediaCardsDefinitionUrl = mediaCardsDefinitionUrl;
    }

    public String getPerex() {
        return perex;
    }

    public void setPerex(String perex) {
        this.perex = perex;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GalleryGuideGalleryPoint> getGalleryPointGalleryGuides() {
        // Check, query, then check again under the lock: two threads may both run the query, but
        // only the first result is stored and both return that stored list.
        if (galleryPointGalleryGuides == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Only this point's GUID filters the rows, so links whose deleted flag is set are
            // included; rows come back ordered by sort index ascending.
            List<GalleryGuideGalleryPoint> galleryPointGalleryGuidesNew = daoSession.getGalleryGuideGalleryPointDao()._queryGalleryPoint_GalleryPointGalleryGuides(guid);
            synchronized (this) {
                if(galleryPointGalleryGuides == null) {
                    galleryPointGalleryGuides = galleryPointGalleryGuidesNew;
                }
            }
        }
        return galleryPointGalleryGuides;
    }

    /**
     * Replaces the cached list only; nothing is written to the database.
     */
    public void setGalleryPointGalleryGuides(List<GalleryGuideGalleryPoint> galleryPointGalleryGuides) {
    	this.galleryPointGalleryGuides = galleryPointGalleryGuides;
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryPointGalleryGuides() {
        // Locks the same monitor as the getter's store step; the next get runs the query again.
        galleryPointGalleryGuides = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GalleryPointMediaCard> getGalleryPointMediaCards() {
        // Same lazy pattern as the guide links, loaded through the media-card DAO by this point's
        // GUID.
        if (galleryPointMediaCards == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<GalleryPointMediaCard> galleryPointMediaCardsNew = daoSession.getGalleryPointMediaCardDao()._queryGalleryPoint_GalleryPointMediaCards(guid);
            synchronized (this) {
                if(galleryPointMediaCards == null) {
                    galleryPointMediaCards = galleryPointMediaCardsNew;
                }
            }
        }
        return galleryPointMediaCards;
    }

    public void setGalleryPointMediaCards(List<GalleryPointMediaCard> galleryPointMediaCards) {
    	this.galleryPointMediaCards = galleryPointMediaCards;
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryPointMediaCards() {
        galleryPointMediaCards = null;
    }

	@Override
	public Object getProperty(String fieldName) {
		// Relation names call the lazy getters, so asking for them on a detached entity throws
		// DaoException; names not matched here go to SyncObject.
		if(fieldName.equals("artist"))
			return this.artist;
		else if(fieldName.equals("code"))
			return this.code;
		else if(fieldName.equals("deleted"))
			return this.deleted;
		else if(fieldName.equals("imagePath"))
			return this.imagePath;
		else if(fieldName.equals("latitude"))
			return this.latitude;
		else if(fieldName.equals("longitude"))
			return this.longitude;
		else if(fieldName.equals("markerText"))
			return this.markerText;
		else if(fieldName.equals("mediaCardsDefinitionUrl"))
			return this.mediaCardsDefinitionUrl;
		else if(fieldName.equals("perex"))
			return this.perex;
		else if(fieldName.equals("shortText"))
			return this.shortText;
		else if(fieldName.equals("thumbnailPath"))
			return this.thumbnailPath;
		else if(fieldName.equals("title"))
			return this.title;
		else if(fieldName.equals("galleryPointGalleryGuides"))
			return this.getGalleryPointGalleryGuides();
		else if(fieldName.equals("galleryPointMediaCards"))
			return this.getGalleryPointMediaCards();
		else 
			return super.getProperty(fieldName);
	}
	
	@Override
	public void updateProperty(String fieldName, Object value) {
		// Each value is cast to the field's type, so a value of the wrong type throws
		// ClassCastException; the two relation lists cannot be set here and pass to SyncObject
		// with the other unmatched names.
		if(fieldName.equals("artist"))
			this.artist = (String)value;
		else if(fieldName.equals("code"))
			this.code = (String)value;
		else if(fieldName.equals("deleted"))
			this.deleted = (Boolean)value;
		else if(fieldName.equals("imagePath"))
			this.imagePath = (String)value;
		else if(fieldName.equals("latitude"))
			this.latitude = (Float)value;
		else if(fieldName.equals("longitude"))
			this.longitude = (Float)value;
		else if(fieldName.equals("markerText"))
			this.markerText = (String)value;
		else if(fieldName.equals("mediaCardsDefinitionUrl"))
			this.mediaCardsDefinitionUrl = (String)value;
		else if(fieldName.equals("perex"))
			this.perex = (String)value;
		else if(fieldName.equals("shortText"))
			this.shortText = (String)value;
		else if(fieldName.equals("thumbnailPath"))
			this.thumbnailPath = (String)value;
		else if(fieldName.equals("title"))
			this.title = (String)value;
		else
			super.updateProperty(fieldName, value);
	}
	
    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao stays null until __setDaoSession runs with a non-null session, hence the same
        // detached check in every active method.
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
    
    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes all current field values over the stored row that has this GUID.
        myDao.update(this);
    }
        
    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads every field from the database into this instance, discarding changes that were
        // not saved.
        myDao.refresh(this);
    }
    
}
