/*
 * Static helpers for stream and file I/O on Android: copying streams, files and packaged assets,
 * reading whole files into memory, creating and deleting files and directories, and locating
 * per-app folders on external storage. Several copy and read paths funnel into copy, which moves
 * data in 1 KB chunks and closes both streams when done, so callers give up the streams they pass
 * in. Most failures are wrapped in unchecked RuntimeException, while the asset-folder copies and
 * closeSilently only log and carry on. The directory getters all build on externalStorageAppRoot
 * and ensureDirExists, so asking for a folder also creates it.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.taltevik.StorageHelper;

public class IOUtils {

    private static final String TAG = "IOUtils";

    /**
     * Closes a possibly null resource; an IOException from close is only logged as a warning,
     * while unchecked exceptions still propagate.
     */
    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Error while closing closable", e);
        }
    }

    /**
     * Same null guard as closeSilently, but an IOException reaches the caller.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Reads until read returns -1 and writes only the len bytes filled on each pass. Both streams
     * are closed in every case, including success, so neither may be used afterwards; any failure
     * comes out as a RuntimeException.
     */
    public static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[1024];
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Error while copying streams", ex);
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    /**
     * Creates or truncates destFile and fills it from the stream; the parent directory must
     * already exist. The passed stream is closed here whether or not the copy succeeds.
     */
    public static void copyFile(InputStream is, File destFile) {
        byte[] buf = new byte[1024];
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Cannot copy asset files", ex);
        } finally {
            closeSilently(is);
            closeSilently(os);
        }
    }

    public static void copyFile(File srcFile, File destFile) {
        byte[] buf = new byte[1024];
        InputStream is = null;
        OutputStream os = null;
        try {
            // The input is opened first, so a missing source file leaves the destination as it was;
            // a file copied onto itself is left as it is.
            if (srcFile.getCanonicalFile().equals(destFile.getCanonicalFile())) {
                return;
            }
            is = new BufferedInputStream(new FileInputStream(srcFile));
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Cannot copy files", ex);
        } finally {
            closeSilently(is);
            closeSilently(os);
        }
    }

    /**
     * Copies one asset to the path copiedFileName, creating its parent folders first. With
     * ignoreExceptions true, every failure, on copy or on close, is only logged and the method
     * returns normally; with false it is rethrown as a RuntimeException.
     */
    public static void copyAssetsFile(Context ctx, String sourceName, String copiedFileName, boolean ignoreExceptions) {
        AssetManager am = ctx.getAssets();

        InputStream in = null;
        FileOutputStream os = null;
        try {

            in = am.open(sourceName);
            File destination = new File(copiedFileName);
            File destinationFolder = destination.getParentFile();
            ensureDirExists(destinationFolder);
            os = new FileOutputStream(destination);
            copy(in, os);
        } catch (Exception e) {

            Log.e(TAG, "Cannot copy asset file " + sourceName + " to " + copiedFileName, e);

            if (!ignoreExceptions) {
                throw new RuntimeException("Cannot copy asset file " + sourceName + " to " + copiedFileName, e);
            }
        } finally {
            // On the normal path copy has already closed both streams; these calls close whatever
            // was left open when an earlier step failed, e.g. in stays open if creating the folder
            // or the output file throws.
            try {
                close(in);
                close(os);
            } catch (Exception ex) {
                Log.e(TAG, "Cannot close " + sourceName + " or " + copiedFileName, ex);
                if (!ignoreExceptions) {
                    throw new RuntimeException("Cannot close " + sourceName + " or " + copiedFileName, ex);
                }
            }
        }
    }

    /**
     * Copies the direct entries of an asset folder and keeps the asset path under destFolder:
     * folderPath "fonts", entry "a.ttf" and destFolder "/x" give "/x/fonts/a.ttf". There is no
     * recursion into subfolders, and a failure on one entry is logged before the loop moves on to
     * the next.
     */
    public static void copyAssetsFolder(Context ctx, String folderPath, String destFolder) {
        AssetManager am = ctx.getAssets();
        String[] files = null;
        try {
            files = am.list(folderPath);
        } catch (IOException e) {
            Log.e("IOUtils", e.getMessage());
        }

        for (String file : files)
            try {
                String assetFolderPath = folderPath + "/" + file;
                InputStream is = am.open(assetFolderPath);
                String destFileName = destFolder + "/" + assetFolderPath;
                File destFile = new File(destFileName);
                File destFolderPackage = destFile.getParentFile();
                ensureDirExists(destFolderPackage);
                OutputStream os = new FileOutputStream(destFileName);
                copy(is, os);
                is.close();
                os.flush();
                os.close();
            } catch (Exception e) {
                Log.e("IOUtils", e.getMessage());
            }
    }

    /**
     * Same per-entry loop as copyAssetsFolder, but each destination File comes from
     * StorageHelper.saveFile, given the asset path and the constant shown; its parent folders are
     * created before writing, and copy closes both streams.
     */
    public static void copyAssetsFolderUsingStorageHelper(Context ctx, String folderPath) {
        AssetManager am = ctx.getAssets();
        String[] files = null;
        try {
            files = am.list(folderPath);
        } catch (IOException e) {
            Log.e("IOUtils", e.getMessage());
        }

        for (String file : files)
            try {
                String assetFolderPath = folderPath + "/" + file;
                InputStream is = am.open(assetFolderPath);
                File destFile = StorageHelper.getInstance().saveFile(assetFolderPath, 10000000L);
                File destFolderPackage = destFile.getParentFile();
                ensureDirExists(destFolderPackage);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
                copy(is, os);
            } catch (Exception e) {
                Log.e("IOUtils", e.getMessage());
            }
    }

    /**
     * Loads the whole file into memory, so file size is bounded by the heap; any failure to open
     * or read surfaces as a RuntimeException.
     */
    public static byte[] readFileAsBytes(File file) {
        BufferedInputStream bin = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            bin = new BufferedInputStream(new FileInputStream(file));
            copy(bin, bout);
            return bout.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("Cannot read file", e);
        } finally {
            closeSilently(bin);
            closeSilently(bout);
        }
    }

    /**
     * An unknown charsetName throws and is wrapped, like read failures, in a RuntimeException.
     */
    public static String readFileAsString(File file, String charsetName) {
        try {
            return new String(readFileAsBytes(file), charsetName);
        } catch (Exception ex) {
            throw new RuntimeException("Cannot read file", ex);
        }
    }


    /**
     * Returns the same dir so calls can be chained. The boolean from mkdirs is ignored, and exists
     * is also true when a plain file sits at the path, so neither case is reported here.
     */
    public static File ensureDirExists(final File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * With ensureWritable true only MEDIA_MOUNTED passes; with false, both mounted and mounted
     * read-only pass. Any state that does not pass throws a RuntimeException instead of returning
     * a flag.
     */
    public static void checkExternalStorageState(boolean ensureWritable) throws RuntimeException {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other
            // states, but all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if (ensureWritable && mExternalStorageWriteable) {
            return; // all ok
        } else if (ensureWritable || !mExternalStorageAvailable) {
            throw new RuntimeException("External storage cannot be used (readonly=" + ensureWritable + ")");
        }
    }

    /**
     * Builds <external storage root>/Android/data/<package name> and creates it when missing, so
     * every call may touch the file system.
     */
    public static File externalStorageAppRoot(Context context) {
        File extAppsRoot = Environment.getExternalStorageDirectory();
        String pName = context.getPackageName();
        File appExternalRoot = ensureDirExists(new File(extAppsRoot.getPath() + "/Android/data/" + pName));
        return appExternalRoot;
    }

    /**
     * Each of these getters returns a named subfolder (data, tmp, img-cache) of
     * externalStorageAppRoot, creating both the app root and the subfolder on demand.
     */
    public static File getAppDataDirectory(Context context) {
        return ensureDirExists(new File(externalStorageAppRoot(context), "data"));
    }

    public static File getTmpDirectory(Context context) {
        return ensureDirExists(new File(externalStorageAppRoot(context), "tmp"));
    }

    public static File getImageCacheDirectory(Context context) {
        return ensureDirExists(new File(externalStorageAppRoot(context), "img-cache"));
    }

    /**
     * Returns null rather than a File when StringUtils.isEmpty holds for the name.
     */
    public static File file(String fileName) {
        return StringUtils.isEmpty(fileName) ? null : new File(fileName);
    }

    public static boolean isFileExists(File f) {
        return f != null && f.exists();
    }

    public static boolean isFileExists(String filename) {
        return StringUtils.isNotEmpty(filename) && isFileExists(new File(filename));
    }

    /**
     * Returns false when the name is empty, no file exists there, or File.delete fails.
     */
    public static boolean deleteFileIfExists(String filename) {
        if (StringUtils.isNotEmpty(filename)) {
            return deleteFileIfExists(new File(filename));
        }
        return false;
    }

    public static boolean deleteFileIfExists(File f) {
        if (isFileExists(f)) {
            return f.delete();
        }
        return false;
    }

    /**
     * Deletes depth-first: children go before their directory because a directory can only be
     * deleted once it is empty. The results of delete are ignored, so a partial delete passes
     * silently.
     */
    public static void deleteRecursive(java.io.File fileOrDirectory) {

        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            for (java.io.File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Integer division truncates: 1,572,864 bytes (1.5 MiB) gives 1, and anything under 1,048,576
     * gives 0.
     */
    public static long bytesToMegabytes(long bytes) {
        long MEGABYTE = 1024L * 1024L;
        return bytes / MEGABYTE;
    }

    /**
     * Consumes and closes the caller's stream; bout.toString() decodes with the platform default
     * charset.
     */
    public static String readInputStreamAsString(InputStream is) {
        BufferedInputStream bin = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            bin = new BufferedInputStream(is);
            copy(bin, bout);
            return bout.toString();
        } catch (Exception e) {
            throw new RuntimeException("Cannot read file", e);
        } finally {
            closeSilently(bin);
            closeSilently(bout);
        }
    }
}
