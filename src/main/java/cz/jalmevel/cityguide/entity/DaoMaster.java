/*
 * Sets up the SQLite schema for eleven entity DAOs at one schema version. Static helpers create or
 * drop every table. An OpenHelper creates the tables when a database is first created, and
 * DevOpenHelper rebuilds them when the version changes. An instance registers each DAO class so
 * that newSession can build a DaoSession from the resulting config map.
 */
package cz.jalmevel.cityguide.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper and to the superclass. Opening an existing database that has a
     * lower stored version makes Android call onUpgrade. With DevOpenHelper, that wipes every
     * table.
     */
    public final static int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The ifNotExists flag is forwarded unchanged to each DAO. With false, creating a table
        // that already exists fails.
        ContentDao.createTable(db, ifNotExists);
        AttributeDao.createTable(db, ifNotExists);
        ItemDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ContactCardDao.createTable(db, ifNotExists);
        SectionDao.createTable(db, ifNotExists);
        GalleryGuideDao.createTable(db, ifNotExists);
        GalleryPointDao.createTable(db, ifNotExists);
        GalleryGuideGalleryPointDao.createTable(db, ifNotExists);
        MediaCardDao.createTable(db, ifNotExists);
        GalleryPointMediaCardDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ContentDao.dropTable(db, ifExists);
        AttributeDao.dropTable(db, ifExists);
        ItemDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        ContactCardDao.dropTable(db, ifExists);
        SectionDao.dropTable(db, ifExists);
        GalleryGuideDao.dropTable(db, ifExists);
        GalleryPointDao.dropTable(db, ifExists);
        GalleryGuideGalleryPointDao.dropTable(db, ifExists);
        MediaCardDao.dropTable(db, ifExists);
        GalleryPointMediaCardDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because onUpgrade is not implemented. A subclass must decide how to move data
     * between schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Uses false because onCreate runs only for a newly created database, where none of
            // the tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops before recreating, so every stored row is lost on any version change.
            // ifExists=true lets the drop succeed even if some tables are already missing.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class becomes a key in daoConfigMap. DaoSession looks up all eleven
        // keys, so a DAO missing here makes its lookup return null and the session constructor
        // fail.
        registerDaoClass(ContentDao.class);
        registerDaoClass(AttributeDao.class);
        registerDaoClass(ItemDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ContactCardDao.class);
        registerDaoClass(SectionDao.class);
        registerDaoClass(GalleryGuideDao.class);
        registerDaoClass(GalleryPointDao.class);
        registerDaoClass(GalleryGuideGalleryPointDao.class);
        registerDaoClass(MediaCardDao.class);
        registerDaoClass(GalleryPointMediaCardDao.class);
    }
    
   @Override
   public DaoSession newSession() {
        // The default session uses the Session identity scope type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    } 
}
