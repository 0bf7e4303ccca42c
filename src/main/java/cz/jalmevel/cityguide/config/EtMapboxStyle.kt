/*
 * Holds two nullable style strings; the street constant fills only style and leaves uri null.
 */
package cz.jalmevel.cityguide.config

// A map style: its own style URI, or one of the renderer's named styles.
class EtMapboxStyle(val uri: String?, val style: String?) {
    companion object {
        val street = EtMapboxStyle(null, "mapbox://styles/mapbox/streets-v12")
    }
}
