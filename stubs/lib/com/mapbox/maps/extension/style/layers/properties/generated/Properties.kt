// Stand-in for Mapbox Maps v10's layer property values (not served by the Maven registry).
package com.mapbox.maps.extension.style.layers.properties.generated

/**
 * Only BOTTOM exists here; Mapbox also offers center, the sides and the corners.
 */
enum class IconAnchor(val value: String) { BOTTOM("bottom") }

enum class Visibility(val value: String) { VISIBLE("visible"), NONE("none") }
