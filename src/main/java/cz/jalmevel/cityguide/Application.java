/*
 * Application subclass that sets up storage, preferences, the greenDAO database and WorkManager at
 * startup, then exposes them through the static nested App class. App also holds a lazily built
 * Picasso, item and login listener lists that are fired over copies, and a few flags stored in
 * preferences. super.onCreate must run first, because App.getContext reads the context that
 * BaseApp stores there.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import cz.jalmevel.BaseApp;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.DaoMaster;
import cz.jalmevel.cityguide.entity.DaoSession;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.ItemChangeListener;
import cz.jalmevel.cityguide.util.LoginChangeListener;
import cz.jalmevel.cityguide.util.Preferences;

import de.greenrobot.dao.AbstractDao;

import org.taltevik.StorageHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

public class Application extends BaseApp implements Configuration.Provider {

    public static final String DB_NAME = "cityguide.db";

    @Override
    public void onCreate() {
        // Sets BaseApp's context and handler, which everything below and in App relies on.
        super.onCreate();
        StorageHelper.init(this, false);
        App.preferences = new Preferences(this);
        // getWritableDatabase opens or creates the file now, on the main thread, so App.getDB is
        // non-null for the rest of the process.
        App.db = new Database(new DaoMaster.DevOpenHelper(this, DB_NAME, null).getWritableDatabase());
        // library manifests are not merged, so WorkManager's own initializer does not run
        WorkManager.getInstance(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default settings. WorkManager.getInstance in onCreate triggers on-demand initialization,
        // which asks this provider for them.
        return new Configuration.Builder().build();
    }

    /** The greenDAO master with the clean-up the developer options use. */
    public static class Database extends DaoMaster {

        public Database(SQLiteDatabase db) {
            super(db);
        }

        /** Deletes every row but the Content one (the user and the update address). */
        public void cleanDB() {
            // Uses a fresh session on each call; its DAOs share this master's database.
            DaoSession s = newSession();
            AbstractDao<?, ?>[] daos = {s.getAttributeDao(), s.getItemDao(), s.getContactDao(), s.getContactCardDao(),
                    s.getSectionDao(), s.getGalleryGuideDao(), s.getGalleryPointDao(), s.getGalleryGuideGalleryPointDao(),
                    s.getMediaCardDao(), s.getGalleryPointMediaCardDao()};
            for (AbstractDao<?, ?> dao : daos) {
                dao.deleteAll();
            }
        }
    }

    public static class App {

        /**
         * Preference keys for the reward flag and for the set of ids marked for cleaning.
         */
        private static final String REWARD_IMPORTED = "REWARD_IMPORTED";
        private static final String NOTIFICATION_FOR_CLEANING = "NOTIFICATION_FOR_CLEANING";

        private static Preferences preferences;
        private static Database db;
        private static Picasso picasso;
        /**
         * Plain lists: duplicates are kept, so a listener added twice is called twice, and remove
         * drops only one copy.
         */
        private static final List<ItemChangeListener> itemChangeListeners = new ArrayList<ItemChangeListener>();
        private static final List<LoginChangeListener> loginChangeListeners = new ArrayList<LoginChangeListener>();

        public static Context getContext() {
            return BaseApp.getContext();
        }

        public static Handler getHandler() {
            return BaseApp.getHandler();
        }

        public static Preferences getPreferences() {
            return preferences;
        }

        public static Database getDB() {
            return db;
        }

        /**
         * Built once, on the first call; synchronized so two threads cannot create two instances.
         * It needs onCreate to have run so the context exists.
         */
        public static synchronized Picasso getPicasso() {
            if (picasso == null) {
                picasso = new Picasso.Builder(getContext()).build();
            }
            return picasso;
        }

        public static void addItemChangeListener(ItemChangeListener listener) {
            itemChangeListeners.add(listener);
        }

        public static void removeItemChangeListener(ItemChangeListener listener) {
            itemChangeListeners.remove(listener);
        }

        public static void fireItemChangeListeners(Item item) {
            // Iterates over a copy, so a listener may remove itself during the callback without a
            // ConcurrentModificationException.
            for (ItemChangeListener listener : new ArrayList<ItemChangeListener>(itemChangeListeners)) {
                listener.onItemChange(item);
            }
        }

        public static void addLoginChangeListener(LoginChangeListener listener) {
            loginChangeListeners.add(listener);
        }

        public static void removeLoginChangeListener(LoginChangeListener listener) {
            loginChangeListeners.remove(listener);
        }

        public static void fireLoginChangeListeners(Content user) {
            for (LoginChangeListener listener : new ArrayList<LoginChangeListener>(loginChangeListeners)) {
                listener.onLoginChange(user);
            }
        }

        public static String getOneSignalId() {
            return OneSignal.getDeviceState().getUserId();
        }

        public static ArrayList<Long> getNotificationForCleaningList() {
            // Returns a new list on each call; an absent key yields an empty list.
            return new ArrayList<Long>(preferences.getLongSet(NOTIFICATION_FOR_CLEANING, new HashSet<Long>()));
        }

        public static void setNotificationForCleaning(long guid, boolean on) {
            // Reads, changes and writes back the whole set. E.g. a stored {5, 7} with (7, false)
            // becomes {5}; removing an id that is absent rewrites the set unchanged.
            Set<Long> guids = new HashSet<Long>(getNotificationForCleaningList());
            if (on) guids.add(guid); else guids.remove(guid);
            preferences.putLongSet(NOTIFICATION_FOR_CLEANING, guids);
        }

        public static boolean getRewardImproted() {
            // False until setRewardImported is first called; after that the flag persists in
            // preferences.
            return preferences.getBoolean(REWARD_IMPORTED, false);
        }

        public static void setRewardImported() {
            preferences.putBoolean(REWARD_IMPORTED, true);
        }
    }
}
