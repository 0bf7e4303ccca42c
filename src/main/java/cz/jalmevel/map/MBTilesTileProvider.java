/*
 * Serves map tiles and their metadata from an open SQLite database in the .mbtiles layout. Tile
 * bytes come from the tiles table, matched on column, row and zoom level, with the row already
 * mirrored by the base class. Bounds and zoom limits are read lazily from the metadata table on
 * first request and cached in fields. Zoom limits fall back to scanning the tiles table when the
 * metadata can't be read. The database is owned here once passed in, since close() closes it.
 */
package cz.jalmevel.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Reads tiles from '.mbtiles' files.
 */
public class MBTilesTileProvider extends LocalMapTileProvider {
    private static final String TAG = MBTilesTileProvider.class.getSimpleName();

    public final static String TABLE_TILES = "tiles";
    public final static String COL_TILES_ZOOM_LEVEL = "zoom_level";
    public final static String COL_TILES_TILE_COLUMN = "tile_column";
    public final static String COL_TILES_TILE_ROW = "tile_row";
    public final static String COL_TILES_TILE_DATA = "tile_data";

    /**
     * Null means not yet resolved; the getters below fill these on first call and reuse them
     * afterwards.
     */
    private Float minZoom = null;
    private Float maxZoom = null;
    private LatLngBounds bounds = null;

    private final SQLiteDatabase mDatabase;

    public MBTilesTileProvider(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Closes the database handle passed to the constructor, ending access for every query in this
     * class.
     */
    @Override
    public void close() {
        if (mDatabase != null) {
            Log.d(TAG, "Closing MAP DB " + mDatabase.getPath());
            mDatabase.close();
        }
    }

    /**
     * Expects the metadata value as four comma-separated numbers in the order left, bottom, right,
     * top, that is west longitude, south latitude, east longitude, north latitude. For
     * "12.0,48.5,18.9,51.1" it returns southwest (48.5, 12.0) and northeast (51.1, 18.9). A
     * missing row or a malformed value propagates as an exception, and the cursor is closed either
     * way.
     */
    private LatLngBounds resolveBoundaries() {
        Cursor cursor = mDatabase.rawQuery("Select value from metadata where name = ?", new String[]{"bounds"});
        try {
            cursor.moveToFirst();
            String bounds = cursor.getString(0);
            String[] boundsParts = bounds.split(",");
            double left = Double.valueOf(boundsParts[0]);
            double bottom = Double.valueOf(boundsParts[1]);
            double right = Double.valueOf(boundsParts[2]);
            double top = Double.valueOf(boundsParts[3]);
            return new LatLngBounds(new LatLng(bottom, left), new LatLng(top, right));
        } finally {
            cursor.close();
        }
    }

    /**
     * Any exception from the metadata lookup, such as an empty cursor when the minZoom row is
     * absent, switches to taking the smallest zoom_level stored in tiles. The integer result
     * widens to float.
     */
    private float resolveMinZoom() {
        try {
            Log.d(TAG, "Loading min zoom leves from meta data...");
            // Let's try to read it from metadata table
            Cursor cursor = mDatabase.rawQuery("Select value from metadata where name = ?", new String[]{"minZoom"});
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
                Log.d(TAG, "Loading max zoom leves from meta data done");
            }
        } catch (Exception e) {
            Log.i(TAG, "Zoom level metadata not found - let's query it");
            Log.d(TAG, "Loading min max zoom leves using request...");
            Cursor cursor = mDatabase.rawQuery("Select min(zoom_level) from tiles", new String[0]);
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
                Log.d(TAG, "Loading min max zoom leves using request done");
            }
        }
    }

    /**
     * Mirrors resolveMinZoom for the maxZoom metadata key, falling back to the largest zoom_level
     * in tiles.
     */
    private float resolveMaxZoom() {
        try {
            Log.d(TAG, "Loading min zoom leves from meta data...");
            // Let's try to read it from metadata table
            Cursor cursor = mDatabase.rawQuery("Select value from metadata where name = ?", new String[]{"maxZoom"});
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
                Log.d(TAG, "Loading max zoom leves from meta data done");
            }
        } catch (Exception e) {
            Log.i(TAG, "Zoom level metadata not found - let's query it");
            Log.d(TAG, "Loading max zoom leves using request...");
            Cursor cursor = mDatabase.rawQuery("Select max(zoom_level) from tiles", new String[0]);
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
                Log.d(TAG, "Loading max zoom leves using request done");
            }
        }
    }

    @Override
    public String toString() {
        return (TAG + "[mDatabase=" + mDatabase.getPath() + "]");
    }

    @Override
    protected boolean hasTile(int x, int y, int zoom) {
        return true;
    }

    @Override
    protected InputStream getTileInputStream(int x, int y, int zoom) {
        try {
            String[] columns = {COL_TILES_TILE_DATA};
            String[] args = {Integer.toString(x), Integer.toString(y), Integer.toString(zoom)};
            InputStream ins = null;
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(TABLE_TILES, columns, COL_TILES_TILE_COLUMN + "=? and " + COL_TILES_TILE_ROW + "=? and " + COL_TILES_ZOOM_LEVEL + "=?", args, null, null, null);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // getBlob returns a byte array, so this stream stays readable after the cursor
                    // is closed in the finally block.
                    ins = new ByteArrayInputStream(cursor.getBlob(0));
                }
                return ins;
            } catch (Exception e) {
                Log.e(TAG, "Cannot read maptile stream x=" + x + " y=" + y + " zoom=" + zoom);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "Error getting db stream: x=" + x + " y=" + y + " zoom=" + zoom, e);
        }
        return null;
    }

    @Override
    public float getMinZoom() {
        if (minZoom == null) {
            minZoom = resolveMinZoom();
        }
        return minZoom;
    }

    @Override
    public float getMaxZoom() {
        if (maxZoom == null) {
            maxZoom = resolveMaxZoom();
        }
        return maxZoom;
    }

    @Override
    public LatLngBounds getBounds() {
        if (bounds == null) {
            bounds = resolveBoundaries();
        }
        return bounds;
    }
}
