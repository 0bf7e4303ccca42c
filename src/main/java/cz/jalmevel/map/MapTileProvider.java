/*
 * Map tiles that also report the area and zoom range they cover, plus a close call that ends their
 * use.
 */
package cz.jalmevel.map;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileProvider;

/**
 * A tile source for the map that knows the area and zoom levels it covers.
 */
public interface MapTileProvider extends TileProvider {

    LatLngBounds getBounds();

    float getMinZoom();

    float getMaxZoom();

    void close();
}
