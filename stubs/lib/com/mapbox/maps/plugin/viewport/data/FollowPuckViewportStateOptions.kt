// Stand-in for Mapbox Maps v10's follow-puck viewport options (not served by the Maven registry).
package com.mapbox.maps.plugin.viewport.data

sealed class FollowPuckViewportStateBearing {
    class Constant(val bearing: Double) : FollowPuckViewportStateBearing()
}

class FollowPuckViewportStateOptions private constructor(val zoom: Double?, val pitch: Double?, val bearing: FollowPuckViewportStateBearing?) {
    class Builder {
        /**
         * Unset values stay null here, while Mapbox's builder supplies its own defaults.
         */
        private var zoom: Double? = null
        private var pitch: Double? = null
        private var bearing: FollowPuckViewportStateBearing? = null
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun bearing(bearing: FollowPuckViewportStateBearing?) = apply { this.bearing = bearing }
        fun build() = FollowPuckViewportStateOptions(zoom, pitch, bearing)
    }
}
