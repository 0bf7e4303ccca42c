package org.taltevik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import de.jockels.open.Environment2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage helper which picks the application root directories on the primary and,
 * if available, the secondary external storage.
 * On Android 4.4+ the directories are taken from {@link Context#getExternalFilesDirs(String)},
 * on older systems {@link Environment2} is used:
 * <ul>
 * <li>1. {@link Environment2#getPrimaryExternalStorage()}</li>
 * <li>2. {@link Environment2#getSecondaryExternalCacheDir(Context)}</li>
 * </ul>
 * If the primary external storage has no cache directory, the secondary one (if any)
 * is used as the only storage.
 */
public class StorageHelper {

	private final static String TAG = StorageHelper.class.getSimpleName();

	/**
	 * Amount of bytes which is kept free on primary storage.
	 */
	private static final long PRIMARY_SAFE_FREE_SPACE = 4000000;

	/**
	 * Amount of bytes which is kept free on secondary external storage.
	 */
	private static final long SECONDARY_SAFE_FREE_SPACE = 9000000;

	/**
	 * Coef on range 0-1 which says how much part of free space on selected storage
	 * allows to use.
	 */
	private static final float COEF_FREE_SPACE = 0.93f;

	private static StorageHelper instance;

	/**
	 * Call after start application
	 * @param context context for use in init
	 * @param preferSecondaryExternalStorage tells if secondary external storage should be used first
	 */
	public static void init(Context context, boolean preferSecondaryExternalStorage) {
		// Each call replaces the shared instance, so callers holding an older instance keep its
		// directories until they call getInstance again.
		instance = new StorageHelper(context, preferSecondaryExternalStorage);
	}

	/**
	 * Singleton access method
	 * @return shared instance of {@link StorageHelper}
	 */
	public static StorageHelper getInstance() {
		// Fails fast because every other method reads appRootDirs, which only the constructor's
		// refresh sets.
		if (instance == null) {
			throw new RuntimeException("Call init method before use StorageHelper!");
		}

		return instance;
	}

	/**
	 * Array with valid directory root to storage available on device
	 */
	private File[] appRootDirs;
	private Map<String, File> relativePathToFile;
	private boolean preferSecondaryExternalStorage;

	/**
	 * The constructor only calls refresh, so appRootDirs is always assigned before the instance is
	 * published.
	 */
	private StorageHelper(Context context, boolean preferSecondaryExternalStorage) {
		refresh(context, preferSecondaryExternalStorage);
	}

	/**
	 * Refresh storage helper setup. Good to call it sometime to ensure that we have still available
	 * valid directories.
	 * @param preferSecondaryExternalStorage tells if external storage we should use first
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void refresh(Context context, boolean preferSecondaryExternalStorage) {
        // The lookup cache is cleared on every refresh, because paths found under old roots may no
        // longer exist.
        relativePathToFile = new HashMap<String, File>();
        this.preferSecondaryExternalStorage = preferSecondaryExternalStorage;

        // Work much simpler on KITKAT
        if (Build.VERSION.SDK_INT >= 19) {
            // The parent of each app files dir is used as the root, so "files/Caches" and "Caches"
            // below can both be reached from it.
            File[] externalFilesDirs = context.getExternalFilesDirs(null);
            List<File> dirs = new ArrayList<File>();

            if (externalFilesDirs != null && externalFilesDirs.length > 0) {
                for (File dir : externalFilesDirs) {
					// may be null
					if (dir == null) continue;

                    File parent = dir.getParentFile();

					// may be null
					if (parent == null) continue;

                    dirs.add(parent);

                    Log.i(TAG, "External dir: " + parent.getPath() + " is " + parent.getUsableSpace() + " free.");
                }
            }

            // When no usable dir comes back on 19+, the older detection path below runs as a
            // fallback.
            if (dirs.size() > 0) {
				// We have at least one storage available so lets setup it
				appRootDirs = new File[dirs.size()];
                // Index 0 is whatever the platform lists first, and index 1 onward are the other
                // volumes. Primary and secondary checks rely on this order.
                appRootDirs = dirs.toArray(appRootDirs);
                return;
            }
        }

        // Slot 1 is sized before it is known whether the secondary cache dir resolves, so the
        // array shrinks to one slot when the dir is null.
        if (de.jockels.open.Environment2.isSecondaryExternalStorageAvailable()) {
            setAppRootDirs(new File[2]);
            try {
                File secondaryCacheDir = de.jockels.open.Environment2.getSecondaryExternalCacheDir(context);
                if (secondaryCacheDir != null) {
                    ensureDirExists(secondaryCacheDir);
                    getAppRootDirs()[1] = secondaryCacheDir.getParentFile();
                    Log.i(TAG, "For removable " + getAppRootDirs()[1].getPath() + " is " + getAppRootDirs()[1].getUsableSpace() + " free.");
                } else {
                    setAppRootDirs(new File[1]);
                }
            } catch (Exception e) {
                // may throw exception if external not available, but for
                // simplicity we should ignore it even we checked before...
                setAppRootDirs(new File[1]);
            }
        } else {
            setAppRootDirs(new File[1]);
        }

        // Without a primary cache dir, the secondary root, if any, moves into slot 0 so that index
        // 0 always means "first usable storage".
        if (de.jockels.open.Environment2.getPrimaryExternalStorage().getCacheDir(context) == null) {
            // user not set default disk... we must do something nasty ;-/
            if(getAppRootDirs().length == 2 && getAppRootDirs()[1] != null) {
                // okay we will set up secondary storage, maybe it's wrong
                // but we not have better choice...
                File cacheDir = getAppRootDirs()[1];
                // Only a second slot that holds a root is moved into slot 0.
                setAppRootDirs(new File[1]);
                getAppRootDirs()[0] = cacheDir; // ensure we have always primary storage...
            } else {
                // so okay... we can't use any external storage, crap!
                setAppRootDirs(new File[0]);
            }
        } else {
            // The cache dir is created before getParentFile so that the root stored in slot 0
            // exists on disk.
            File cacheDir = de.jockels.open.Environment2.getPrimaryExternalStorage().getCacheDir(context);
            ensureDirExists(cacheDir);
            getAppRootDirs()[0] = cacheDir.getParentFile();
            Log.i(TAG, "For primary " + getAppRootDirs()[0].getPath() + " is " + getAppRootDirs()[0].getUsableSpace() + " free.");
        }
	}

	public boolean isSecondaryExternalStorageAvailable() {
		// This is true whenever a second slot exists, even if that slot holds null.
		return getAppRootDirs().length >= 2;
	}

	/**
	 * Try to find file on valid storages, regardless of whether selected
	 * for use preferred secondary external storage. File is searched under "Caches"
	 * of every root first and then under "files/Caches", where a hit there wins.
	 *
	 * @param relativePath relative path to file to look up
	 * @return file related to relative path or null if not exists. The file can
	 * be also a directory
	 */
	public File findFile(String relativePath) {
		if (relativePath == null) {
			return null;
		}
		// A cached path is returned without checking that it still exists.
		File file = relativePathToFile.get(relativePath);
		if (file == null) {
			for (File root : getAppRootDirs()) {
				File cacheDir = new File(root, "Caches");
				File supposedFile = new File(cacheDir, relativePath);
				if (supposedFile.exists()) {
					file = supposedFile;
					relativePathToFile.put(relativePath, file);
					break;
				}
			}

			// This second pass runs even after a hit above, so a match under "files/Caches"
			// overwrites the one from "Caches" and also replaces it in the map.
			for (File root : getAppRootDirs()) {
				File cacheDir = new File(new File(root, "files"), "Caches");
				File supposedFile = new File(cacheDir, relativePath);
				if (supposedFile.exists()) {
					file = supposedFile;
					relativePathToFile.put(relativePath, file);
					break;
				}
			}
		}
		return file;
	}

	/**
	 * Try to find best place on storage usage to save a file with defined size and
	 * relative path
	 * @param relativePath relative path to file which will be saved on storage
	 * @param fileSize desired size of file
	 * @return file which pointing on supposed place in storage or null if not enough space
	 */
	public File saveFile(String relativePath, long fileSize) {
		// Only the parent directory is created, and the file itself is left for the caller to
		// write.
		File desiredFile = checkSpace(relativePath, fileSize);

		if (desiredFile != null) {
			ensureDirExists(desiredFile.getParentFile());
		}

		return desiredFile;
	}

	/**
	 * Method which checks if there is available determined amount of bytes
	 * on primary storage.
	 * @param fileSize required amount of bytes
	 * @return free space available at primary storage which is not reserved
	 * for system usage or 0 if not enough free space available
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public long spaceAvailableAtPrimaryStorage(long fileSize) {

		// No storage at all
		if (getAppRootDirs().length == 0) {
			return 0;
		}

		// The usable space is reduced by the reserve. For example, 10,000,000 usable gives
		// 6,000,000 available, which fits a 5,000,000 byte file but not a 6,000,000 byte one,
		// because the check is strictly greater than.
		long availableSpace = getAppRootDirs()[0].getUsableSpace() - PRIMARY_SAFE_FREE_SPACE;
		return availableSpace > fileSize ? availableSpace : 0;
	}

	/**
	 * Checks if there is possible to save desired amount of bytes at secondary external storage.
	 *
	 * @param fileSize required amount of bytes
	 * @return free space available at secondary external storage
	 * or 0 if not enough free space available
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public long spaceAvailableAtSecondaryExternalStorage(long fileSize) {

		// Just check if secondary is here
		if (getAppRootDirs().length <= 1) {
			return 0;
		}

		// The secondary reserve is larger, so 10,000,000 usable leaves 1,000,000 bytes available.
		long availableSpace = getAppRootDirs()[1].getUsableSpace() - SECONDARY_SAFE_FREE_SPACE;
		return availableSpace > fileSize ? availableSpace : 0;
	}

	/**
	 * Method which checks if there is space available for new file with given size and
	 * picks the storage for it. The chosen storage is logged.
	 * @param fileSize size of planned file to put in storage
	 * @param relativePathToFile write file to storage under this path
	 * @return file to which file will be moved after or null if not safe space
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public File checkSpace(String relativePathToFile, long fileSize) {

		// If we have at least one storage and prefer to user secondary, check if fix it size
		int useStorage = getAppRootDirs().length < 2 || !isPreferSecondaryExternalStorage() ? 0
				: spaceAvailableAtSecondaryExternalStorage(fileSize) > 0 ? 1
				: 0;

		// So primary prefer or no secondary or size not fix
		if (useStorage == 0) {
			// Do we have free place at primary external memory?
			if (spaceAvailableAtPrimaryStorage(fileSize) == 0) {
				// Fall back to secondary if it has room
				if (spaceAvailableAtSecondaryExternalStorage(fileSize) > 0) {
					// Ok hard choice, but let's try secondary
					useStorage = 1;
				} else {
					// Hm, we have no free place neither on primary nor on
					// secondary external
					return null;
				}
			}
		}

		Log.d(TAG, "Free space available at "
				+ (useStorage == 0 ? "primary" : "secondary external")
				+ " for file " + relativePathToFile
				+ " with size " + fileSize);

		// The result is a root plus the relative path. Unlike findFile, it does not add "Caches".
		final File desiredPlace = new File(getAppRootDirs()[useStorage], relativePathToFile);
		return desiredPlace;
	}

	/**
	 * Creates directory or directory structure if it dont exists,
	 * skips if directory already exists
	 *
	 * @param dir directory structure to ensure
	 */
	public static void ensureDirExists(File dir) {
		// Parents are created first by recursion, and mkdirs then creates this directory. A null
		// parent at the top of the path is not handled.
		if (!dir.exists()) {
			ensureDirExists(dir.getParentFile());
			if (!dir.mkdirs()) {
				String errorMsg = "Cannot create directory " + dir;
				Log.e(TAG, errorMsg);
				throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR, errorMsg);
			}
		}
	}

	/**
	 * Ensures that there is enough free space for planned file
	 *
	 * @param fileSize size of planned file
	 * @return true if enough free space available
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public boolean isFreeSpaceForFile(long fileSize) {
		for (File root : getAppRootDirs()) {
			// Only 93% of usable space counts. For example, 1,000,000 usable gives 930,000, and
			// any single root that is large enough is sufficient.
			if ((long)(COEF_FREE_SPACE * root.getUsableSpace()) > fileSize) {
				return true;
			}
		}
		return false;
	}
	
    public File[] getAppRootDirs() {
        return appRootDirs;
    }

    private void setAppRootDirs(File[] appRootDirs) {
        this.appRootDirs = appRootDirs;
    }

    public boolean isPreferSecondaryExternalStorage() {
		return preferSecondaryExternalStorage;
	}
}
