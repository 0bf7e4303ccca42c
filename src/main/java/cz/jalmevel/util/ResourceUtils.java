/*
 * Maps a stored resource path to a local file, and then to a URI.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.net.Uri;

import org.taltevik.StorageHelper;

import java.io.File;

/**
 * Downloaded resources: a path kept in the database is relative to the storage's caches.
 */
public class ResourceUtils {

    public static File pathFile(Context context, String path) {
        // StorageHelper does the lookup. A null result means the file is not there, which is how
        // resourceURI reads it.
        return StorageHelper.getInstance().findFile(path);
    }

    /** The local file's URI, or null where it is not downloaded. */
    public static String resourceURI(Context context, String path) {
        File file = pathFile(context, path);
        return file == null ? null : Uri.fromFile(file).toString();
    }

    /** The local file's URI, else the remote url. */
    public static String resourceURI(Context context, String url, String path) {
        String local = resourceURI(context, path);
        // So a caller can always show the resource, from disk when it is available and from the
        // network otherwise.
        return local == null ? url : local;
    }
}
