/*
 * Turns tile requests into map tiles read from a local byte source that subclasses supply. getTile
 * first mirrors the row index and asks the subclass whether the tile exists. It then pulls the
 * tile's bytes through getTileInputStream and buffers them fully in readTileImage before wrapping
 * them in a 256x256 Tile. A missing stream or a read failure ends as NO_TILE rather than an
 * exception. createRetinaTiles separately stitches four encoded tiles into one double-size PNG.
 */
package cz.jalmevel.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides tiles from some local source.
 */
public abstract class LocalMapTileProvider implements MapTileProvider {
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Flip y coordinate
        y = fixYCoordinate(y, zoom);

        // Subclasses see the flipped y in hasTile and getTileInputStream, so their row numbering
        // must count from the opposite edge to the caller's.
        if (!hasTile(x, y, zoom)) {
            return NO_TILE;
        }

        byte[] image = readTileImage(x, y, zoom);
        return (image == null) ? NO_TILE : new Tile(TILE_WIDTH, TILE_HEIGHT, image);
    }

    protected abstract boolean hasTile(int x, int y, int zoom);

    @Override
    public abstract LatLngBounds getBounds();

    @Override
    public abstract float getMinZoom();

    @Override
    public abstract float getMaxZoom();

    protected abstract InputStream getTileInputStream(int x, int y, int zoom);

    /**
     * Decodes four encoded tiles and draws them on a 512x512 canvas: the first at bottom-left, the
     * second at bottom-right, the third at top-left and the fourth at top-right. It returns the
     * result as lossless PNG bytes. Every array must be non-null, since its length is read.
     */
    public byte[] createRetinaTiles(byte[] imageData1, byte[] imageData2, byte[] imageData3, byte[] imageData4) {
        Bitmap bmp_dst = Bitmap.createBitmap(2 * TILE_WIDTH, 2 * TILE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(bmp_dst);

        Paint ptn = new Paint();

        Bitmap bmp1 = BitmapFactory.decodeByteArray(imageData1, 0, imageData1.length);
        Bitmap bmp2 = BitmapFactory.decodeByteArray(imageData2, 0, imageData2.length);
        Bitmap bmp3 = BitmapFactory.decodeByteArray(imageData3, 0, imageData3.length);
        Bitmap bmp4 = BitmapFactory.decodeByteArray(imageData4, 0, imageData4.length);

        cnv.drawBitmap(bmp1, 0.0f, TILE_HEIGHT, ptn);
        cnv.drawBitmap(bmp2, TILE_WIDTH, TILE_HEIGHT, ptn);
        cnv.drawBitmap(bmp3, 0.0f, 0.0f, ptn);
        cnv.drawBitmap(bmp4, TILE_WIDTH, 0.0f, ptn);

        cnv.save();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp_dst.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] image = baos.toByteArray();
        return image;
    }

    /**
     * Copies the subclass stream into a byte array. It returns null when there is no stream, on an
     * IOException, or if memory runs out while buffering. Both streams are closed afterwards, and
     * close errors are ignored.
     */
    private byte[] readTileImage(int x, int y, int zoom) {
        InputStream ins = null;
        ByteArrayOutputStream buffer = null;
        try {
            ins = getTileInputStream(x, y, zoom);
            // don't waste your time reading nothing
            if (ins == null) {
                return null;
            }
            buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[BUFFER_SIZE];

            while ((nRead = ins.read(data, 0, BUFFER_SIZE)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();

            return buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ignored) {
                }
            }

            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Mirrors the row among the 2^zoom rows at this zoom: at zoom 2 there are 4 rows, so y=0
     * becomes 3 and y=3 becomes 0. Applying it twice gives back the original y.
     */
    private int fixYCoordinate(int y, int zoom) {
        return (1 << zoom) - y - 1;
    }

    @Override
    public void close() {

    }
}
