/*
 * Builds the per-session set of the eleven DAOs and gives access to them. The constructor copies
 * each DAO's config from the map that DaoMaster built and sets up an identity scope of the
 * requested type. It then creates the DAO against this session and registers it under its entity
 * class. The clear method empties all eleven identity scopes at once.
 */
package cz.jalmevel.cityguide.entity;

import android.database.sqlite.SQLiteDatabase;

import cz.jalmevel.greendao.EternalDaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends EternalDaoSession {

    /**
     * Each session holds its own config copies. Their identity scopes belong to this session
     * alone, and clear() empties only these.
     */
    private final DaoConfig contentDaoConfig;
    private final DaoConfig attributeDaoConfig;
    private final DaoConfig itemDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig contactCardDaoConfig;
    private final DaoConfig sectionDaoConfig;
    private final DaoConfig galleryGuideDaoConfig;
    private final DaoConfig galleryPointDaoConfig;
    private final DaoConfig galleryGuideGalleryPointDaoConfig;
    private final DaoConfig mediaCardDaoConfig;
    private final DaoConfig galleryPointMediaCardDaoConfig;

    /**
     * Created once in the constructor and never replaced, so every getter returns the same
     * instance for the whole life of the session.
     */
    private final ContentDao contentDao;
    private final AttributeDao attributeDao;
    private final ItemDao itemDao;
    private final ContactDao contactDao;
    private final ContactCardDao contactCardDao;
    private final SectionDao sectionDao;
    private final GalleryGuideDao galleryGuideDao;
    private final GalleryPointDao galleryPointDao;
    private final GalleryGuideGalleryPointDao galleryGuideGalleryPointDao;
    private final MediaCardDao mediaCardDao;
    private final GalleryPointMediaCardDao galleryPointMediaCardDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The database handle goes to the EternalDaoSession superclass, which this class does not
        // otherwise call apart from registerDao.
        super(db);

        // Cloning keeps the shared DaoMaster config untouched, so identity scopes set up here are
        // not shared with other sessions. If DaoMaster did not register the class, get returns
        // null and clone throws NullPointerException.
        contentDaoConfig = daoConfigMap.get(ContentDao.class).clone();
        contentDaoConfig.initIdentityScope(type);

        attributeDaoConfig = daoConfigMap.get(AttributeDao.class).clone();
        attributeDaoConfig.initIdentityScope(type);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        contactCardDaoConfig = daoConfigMap.get(ContactCardDao.class).clone();
        contactCardDaoConfig.initIdentityScope(type);

        sectionDaoConfig = daoConfigMap.get(SectionDao.class).clone();
        sectionDaoConfig.initIdentityScope(type);

        galleryGuideDaoConfig = daoConfigMap.get(GalleryGuideDao.class).clone();
        galleryGuideDaoConfig.initIdentityScope(type);

        galleryPointDaoConfig = daoConfigMap.get(GalleryPointDao.class).clone();
        galleryPointDaoConfig.initIdentityScope(type);

        galleryGuideGalleryPointDaoConfig = daoConfigMap.get(GalleryGuideGalleryPointDao.class).clone();
        galleryGuideGalleryPointDaoConfig.initIdentityScope(type);

        mediaCardDaoConfig = daoConfigMap.get(MediaCardDao.class).clone();
        mediaCardDaoConfig.initIdentityScope(type);

        galleryPointMediaCardDaoConfig = daoConfigMap.get(GalleryPointMediaCardDao.class).clone();
        galleryPointMediaCardDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope. Each one receives
        // this session, which its entities later get through __setDaoSession.
        contentDao = new ContentDao(contentDaoConfig, this);
        attributeDao = new AttributeDao(attributeDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        contactCardDao = new ContactCardDao(contactCardDaoConfig, this);
        sectionDao = new SectionDao(sectionDaoConfig, this);
        galleryGuideDao = new GalleryGuideDao(galleryGuideDaoConfig, this);
        galleryPointDao = new GalleryPointDao(galleryPointDaoConfig, this);
        galleryGuideGalleryPointDao = new GalleryGuideGalleryPointDao(galleryGuideGalleryPointDaoConfig, this);
        mediaCardDao = new MediaCardDao(mediaCardDaoConfig, this);
        galleryPointMediaCardDao = new GalleryPointMediaCardDao(galleryPointMediaCardDaoConfig, this);

        // Links each entity class to its DAO, so the superclass can find the DAO from an entity's
        // class.
        registerDao(Content.class, contentDao);
        registerDao(Attribute.class, attributeDao);
        registerDao(Item.class, itemDao);
        registerDao(Contact.class, contactDao);
        registerDao(ContactCard.class, contactCardDao);
        registerDao(Section.class, sectionDao);
        registerDao(GalleryGuide.class, galleryGuideDao);
        registerDao(GalleryPoint.class, galleryPointDao);
        registerDao(GalleryGuideGalleryPoint.class, galleryGuideGalleryPointDao);
        registerDao(MediaCard.class, mediaCardDao);
        registerDao(GalleryPointMediaCard.class, galleryPointMediaCardDao);
    }
    
    /**
     * Drops all cached entity instances from the eleven identity scopes, so the next load reads
     * fresh objects from the database. Rows in the database are not touched.
     */
    public void clear() {
        contentDaoConfig.getIdentityScope().clear();
        attributeDaoConfig.getIdentityScope().clear();
        itemDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        contactCardDaoConfig.getIdentityScope().clear();
        sectionDaoConfig.getIdentityScope().clear();
        galleryGuideDaoConfig.getIdentityScope().clear();
        galleryPointDaoConfig.getIdentityScope().clear();
        galleryGuideGalleryPointDaoConfig.getIdentityScope().clear();
        mediaCardDaoConfig.getIdentityScope().clear();
        galleryPointMediaCardDaoConfig.getIdentityScope().clear();
    }

    public ContentDao getContentDao() {
        return contentDao;
    }

    public AttributeDao getAttributeDao() {
        return attributeDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ContactCardDao getContactCardDao() {
        return contactCardDao;
    }

    public SectionDao getSectionDao() {
        return sectionDao;
    }

    public GalleryGuideDao getGalleryGuideDao() {
        return galleryGuideDao;
    }

    public GalleryPointDao getGalleryPointDao() {
        return galleryPointDao;
    }

    public GalleryGuideGalleryPointDao getGalleryGuideGalleryPointDao() {
        return galleryGuideGalleryPointDao;
    }

    public MediaCardDao getMediaCardDao() {
        return mediaCardDao;
    }

    public GalleryPointMediaCardDao getGalleryPointMediaCardDao() {
        return galleryPointMediaCardDao;
    }

}
