/*
 * ContentDao maps Content to the CONTENT table: a GUID integer primary key followed by fourteen
 * text columns for an update URL and the user's address, name, contact and login fields. Writing
 * binds each non-null getter at its ordinal plus one. Both readEntity forms read the same columns
 * from offset plus ordinal and turn a NULL column into a null field. Content has no relations
 * here, so this DAO neither keeps the session nor attaches entities to it. Inserts copy the new
 * row id into guid.
 */
package cz.jalmevel.cityguide.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cz.jalmevel.greendao.EternalDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTENT".
*/
public class ContentDao extends EternalDao<Content, Long> {

    public static final String TABLENAME = "CONTENT";

    /**
     * Properties of entity Content.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 14 follow the CREATE TABLE order. Changing one means changing bindValues,
         * both readEntity methods and the table together.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property UpdateContentUrl = new Property(1, String.class, "updateContentUrl", false, "UPDATE_CONTENT_URL");
        public final static Property UserCity = new Property(2, String.class, "userCity", false, "USER_CITY");
        public final static Property UserEmail = new Property(3, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property UserHouseNumber = new Property(4, String.class, "userHouseNumber", false, "USER_HOUSE_NUMBER");
        public final static Property UserLandRegistryNumber = new Property(5, String.class, "userLandRegistryNumber", false, "USER_LAND_REGISTRY_NUMBER");
        public final static Property UserFirstName = new Property(6, String.class, "userFirstName", false, "USER_FIRST_NAME");
        public final static Property UserLastName = new Property(7, String.class, "userLastName", false, "USER_LAST_NAME");
        public final static Property UserPassword = new Property(8, String.class, "userPassword", false, "USER_PASSWORD");
        public final static Property UserRegion = new Property(9, String.class, "userRegion", false, "USER_REGION");
        public final static Property UserStreet = new Property(10, String.class, "userStreet", false, "USER_STREET");
        public final static Property UserThumbnailPath = new Property(11, String.class, "userThumbnailPath", false, "USER_THUMBNAIL_PATH");
        public final static Property UserToken = new Property(12, String.class, "userToken", false, "USER_TOKEN");
        public final static Property UserZip = new Property(13, String.class, "userZip", false, "USER_ZIP");
        public final static Property UserPhoneNumber = new Property(14, String.class, "userPhoneNumber", false, "USER_PHONE_NUMBER");
    };

    public ContentDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is handed only to the base class; unlike the other DAOs, there is no
     * attachEntity override that would pass it to loaded entities.
     */
    public ContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except GUID is TEXT, so all the user fields are stored and read back as
        // strings.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'UPDATE_CONTENT_URL' TEXT," + // 1: updateContentUrl
                "'USER_CITY' TEXT," + // 2: userCity
                "'USER_EMAIL' TEXT," + // 3: userEmail
                "'USER_HOUSE_NUMBER' TEXT," + // 4: userHouseNumber
                "'USER_LAND_REGISTRY_NUMBER' TEXT," + // 5: userLandRegistryNumber
                "'USER_FIRST_NAME' TEXT," + // 6: userFirstName
                "'USER_LAST_NAME' TEXT," + // 7: userLastName
                "'USER_PASSWORD' TEXT," + // 8: userPassword
                "'USER_REGION' TEXT," + // 9: userRegion
                "'USER_STREET' TEXT," + // 10: userStreet
                "'USER_THUMBNAIL_PATH' TEXT," + // 11: userThumbnailPath
                "'USER_TOKEN' TEXT," + // 12: userToken
                "'USER_ZIP' TEXT," + // 13: userZip
                "'USER_PHONE_NUMBER' TEXT);"); // 14: userPhoneNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Content entity) {
        // After clearBindings, every field skipped below is NULL in the statement, so a null
        // getter stores NULL rather than a value left from an earlier entity.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // Bind indexes are 1-based. guid, at ordinal 0, is index 1, and the last column,
            // userPhoneNumber at ordinal 14, is index 15.
            stmt.bindLong(1, guid);
        }
 
        String updateContentUrl = entity.getUpdateContentUrl();
        if (updateContentUrl != null) {
            stmt.bindString(2, updateContentUrl);
        }
 
        String userCity = entity.getUserCity();
        if (userCity != null) {
            stmt.bindString(3, userCity);
        }
 
        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(4, userEmail);
        }
 
        String userHouseNumber = entity.getUserHouseNumber();
        if (userHouseNumber != null) {
            stmt.bindString(5, userHouseNumber);
        }
 
        String userLandRegistryNumber = entity.getUserLandRegistryNumber();
        if (userLandRegistryNumber != null) {
            stmt.bindString(6, userLandRegistryNumber);
        }
 
        String userFirstName = entity.getUserFirstName();
        if (userFirstName != null) {
            // The first and last names occupy adjacent indexes 7 and 8, matching ordinals 6 and 7.
            stmt.bindString(7, userFirstName);
        }
 
        String userLastName = entity.getUserLastName();
        if (userLastName != null) {
            stmt.bindString(8, userLastName);
        }
 
        String userPassword = entity.getUserPassword();
        if (userPassword != null) {
            stmt.bindString(9, userPassword);
        }
 
        String userRegion = entity.getUserRegion();
        if (userRegion != null) {
            stmt.bindString(10, userRegion);
        }
 
        String userStreet = entity.getUserStreet();
        if (userStreet != null) {
            stmt.bindString(11, userStreet);
        }
 
        String userThumbnailPath = entity.getUserThumbnailPath();
        if (userThumbnailPath != null) {
            stmt.bindString(12, userThumbnailPath);
        }
 
        String userToken = entity.getUserToken();
        if (userToken != null) {
            stmt.bindString(13, userToken);
        }
 
        String userZip = entity.getUserZip();
        if (userZip != null) {
            // userZip is ordinal 13, so it binds at index 14 and is read back from offset + 13.
            stmt.bindString(14, userZip);
        }
 
        String userPhoneNumber = entity.getUserPhoneNumber();
        if (userPhoneNumber != null) {
            stmt.bindString(15, userPhoneNumber);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, so a cursor row without a guid yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Content readEntity(Cursor cursor, int offset) {
        // The constructor arguments must stay in column order. With offset 0, the cursor's columns
        // 0 to 14 fill guid through userPhoneNumber.
        Content entity = new Content( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // updateContentUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userCity
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userEmail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userHouseNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userLandRegistryNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userFirstName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userLastName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userPassword
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userRegion
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userStreet
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userThumbnailPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // userToken
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userZip
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // userPhoneNumber
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Content entity, int offset) {
        // Refills an existing Content in place from the same columns, overwriting every field,
        // with null wherever the column is NULL.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUpdateContentUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserCity(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserHouseNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserLandRegistryNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserFirstName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserLastName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserPassword(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserRegion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserStreet(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserThumbnailPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserToken(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserZip(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserPhoneNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Content entity, long rowId) {
        // GUID is INTEGER PRIMARY KEY and so aliases SQLite's rowid. An insert with a null guid
        // that lands as row 5 sets guid to 5.
        entity.setGuid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Content entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
